/*
 * Mutable holder for one article entry: its barcode, qty, sn, and cell, pack, box and pallet
 * codes, all nullable.
 */
package com.galnodex.datamobile.data.soap.dto

class DmCellArtDto {
    var dmArtDto: DmArtDto? =null
    var dmBarcodeDto: DmBarcodeDto? =null
    var qty : Float? = null
    var sn : String?  = null
    var cell : String?=null
    var pack:String? =null
    var box :String?=null
    var pallet : String? =null
}
