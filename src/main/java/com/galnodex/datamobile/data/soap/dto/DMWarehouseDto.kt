/*
 * Mutable holder for a warehouse id and name, both null until assigned.
 */
package com.galnodex.datamobile.data.soap.dto

//один склад
class DMWarehouseDto {
    var dmWarehouseId : String? =null
    var dmWarehouseName : String? =null
}
