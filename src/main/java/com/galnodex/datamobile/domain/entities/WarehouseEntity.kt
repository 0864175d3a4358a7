package com.galnodex.datamobile.domain.entities

/** A warehouse (table warehouses). */
class WarehouseEntity {
    var id: String = ""
    var name: String = ""
}
