/*
 * Mutable holder for an article with its barcode, qty, sn, and cell, pack, box and pallet codes,
 * plus pdf, decodedPdf, datamatrix, bottlingDate and isCompared values, all null by default.
 */
package com.galnodex.datamobile.data.soap.dto

class DmPackArtDto {
    var dmArtDto: DmArtDto? =null
    var dmBarcodeDto: DmBarcodeDto? =null
    var qty : Float? = null
    var sn : String? = null
    var cell : String? = null
    var pack:String? = null
    var box :String? =null
    var pallet : String? =null
    var pdf: String? =null
    var decodedPdf : String? =null
    var datamatrix : String? =null
    var bottlingDate : String? =null
    var isCompared : Boolean? =null
}
