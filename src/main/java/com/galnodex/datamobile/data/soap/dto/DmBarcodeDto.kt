/*
 * Mutable barcode record whose barcode, name, coef and isDeleted all start as null.
 */
package com.galnodex.datamobile.data.soap.dto

class DmBarcodeDto {
    var barcode: String? =null
    var name : String? = null
    var coef : Float? = null
    var isDeleted : Boolean? =null
}
