package com.galnodex.datamobile.data.db.dto

/**
 * Warehouse info
 */
class WarehouseDto {

  /** Warehouse id*/
  var id: String? = null
  /** Warehouse name */
  var name: String? = null
}
