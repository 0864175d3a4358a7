/*
 * A mutable scan-log row used for several log tables. Text columns default to empty strings and
 * qty to 0. id, changed price, the three flags and the transaction id are nullable, so an unset
 * value differs from a stored one. clone copies every field into a new instance.
 */
package com.galnodex.datamobile.domain.entities

/**
 * A scan log row of a document (tables docSelectLog, docInsertLog, DocEgaisOptLog).
 */
class LogEntity {
    /**
     * clone copies the id as well, so a copy carries the same row id as its source.
     */
    var id: Int? = null
    var docId: String = ""
    var artId: String = ""
    var barcode: String = ""
    var cell: String = ""
    var sn: String = ""
    var sn2: String = ""
    var pack: String = ""
    var pallet: String = ""
    var box: String = ""
    var qty: Float = 0f
    var username: String = ""
    var daterow: String = ""
    var pdf: String = ""
    var datamatrix: String = ""
    var bottlingDate: String = ""
    var decodedPdf: String = ""
    var blankA: String = ""
    var blankB: String = ""
    var outGroupRowId: String = ""
    var cancelDateRow: String = ""
    var changedPrice: Float? = null
    var isSend: Boolean? = null
    var isDeleted: Boolean? = null
    var isPalletArt: Boolean? = null
    var transactionId: Int? = null

    /**
     * A field-by-field copy of strings, numbers and nullable values, so editing the copy does not
     * change the source. A field added to the class must also be added here, or clones drop it.
     */
    fun clone(): LogEntity {
        val to = LogEntity()
        to.id = id; to.docId = docId; to.artId = artId; to.barcode = barcode; to.cell = cell
        to.sn = sn; to.sn2 = sn2; to.pack = pack; to.pallet = pallet; to.box = box; to.qty = qty
        to.username = username; to.daterow = daterow; to.pdf = pdf; to.datamatrix = datamatrix
        to.bottlingDate = bottlingDate; to.decodedPdf = decodedPdf; to.blankA = blankA; to.blankB = blankB
        to.outGroupRowId = outGroupRowId; to.cancelDateRow = cancelDateRow; to.changedPrice = changedPrice
        to.isSend = isSend; to.isDeleted = isDeleted; to.isPalletArt = isPalletArt; to.transactionId = transactionId
        return to
    }
}
