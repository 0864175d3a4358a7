/*
 * A mutable DocEgaisOptLog row in which every field is nullable. OptLogDao.insert writes each
 * non-id field to its column, stores null as SQL NULL, and then sets id from the new row.
 */
package com.galnodex.datamobile.data.db.dto

/**
 * A DocEgaisOptLog row (columns in OptLogConst); null means the column was absent or NULL.
 */
class OptLogDto {
    var id: Int? = null
    var docId: String? = null
    var artId: String? = null
    var barcode: String? = null
    var cell: String? = null
    var sn: String? = null
    var pack: String? = null
    var pallet: String? = null
    var qty: Float? = null
    var username: String? = null
    /**
     * Boolean flags such as this one are stored as 1 or 0 by OptLogDao.
     */
    var send: Boolean? = null
    var date: String? = null
    var pdf: String? = null
    var datamatrix: String? = null
    var bottlingDate: String? = null
    var deleted: Boolean? = null
    var changedPrice: Float? = null
    var box: String? = null
    var decodedPdf: String? = null
    var blankA: String? = null
    var blankB: String? = null
    var palletArt: Boolean? = null
    var outId: String? = null
    var cancelDate: String? = null
    var transactionId: Int? = null
}
