/*
 * Mutable holder for one document log row as read back, with every field nullable and null until
 * filled. Beyond the DocInsertLogDto fields it has box, decodedPdf, blankA and blankB, which match
 * by name the BOX, DECODED_PDF, BLANK_A and BLANK_B roles in OptLogConst.
 */
package com.galnodex.datamobile.data.db.dto

class DocSelectLogDto {
    var id: Int? = null
    var docId: String? = null
    var artId: String? = null
    var barcode: String? = null
    var cell: String? = null
    var sn: String? = null
    var sn2: String? = null
    var pack: String? = null
    var qty: Float? = null
    var pdf: String? = null
    var datamatrix: String? = null
    var box: String? = null
    var decodedPdf: String? = null
    var blankA: String? = null
    var blankB: String? = null
    var outId: String? = null
    var cancelDate: String? = null
    var transactionId: Int? = null

    var date: String? = null
    var username: String? = null
    var bottlingDate: String? = null
    var changedPrice: Float? = null
    var isSend: Boolean? = null
    var isDeleted: Boolean? = null
    var isPalletArt: Boolean? = null
}
