package com.galnodex.datamobile.domain.entities

/**
 * A task line of a document: what is to be picked (art, barcode, serials, place, marks) and how much.
 */
class TaskEntity {
    var docId: String = ""
    var artId: String = ""
    var barcode: String = ""
    var sn: String = ""
    var sn2: String = ""
    var cell: String = ""
    var pack: String = ""
    var box: String = ""
    var pallet: String = ""
    var pdf: String = ""
    var decodedPdf: String = ""
    var qty: Float = 0f
    var isCompared: Boolean = false
}
