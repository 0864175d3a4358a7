/*
 * Mutable carrier for one document task row to insert. Every field is nullable and null by
 * default.
 */
package com.galnodex.datamobile.data.db.dto

class DocInsertTaskDto {
    var id: Int? = null
    var docId: String? = null
    var artId: String? = null
    var barcode: String? = null
    var cell: String? = null
    var sn: String? = null
    var sn2: String? = null
    var qty: Float? = null
    var isFinishedCell: Boolean? = null
    var isPrinted: Boolean? = null
    var price: Float? = null
    var comment: String? = null

    var limit: Float? = null
    var tolerance: Float? = null
}
