package com.galnodex.datamobile.domain.entities

/** A client (table clients). */
class ClientEntity {
    var id: String = ""
    var name: String = ""
    var barcode: String = ""
}
