package com.galnodex.datamobile.data.db.consts

/**
 * Column names of a document task table (docSelectTask, docInsertTask).
 * A nullable name is a column the table doesn't have.
 */
interface IDocTaskConst {
    val TABLE: String
    val ID: String
    val DOC_ID: String
    val ART_ID: String
    val BARCODE: String
    val CELL: String
    val SN: String
    val SN2: String
    val BOX: String?
    val PACK: String?
    val QTY: String
    val LIMIT: String
    val IS_PRINTED: String
    val IS_FINISHED_CELL: String
    val COMMENT: String
    val PDF: String?
    val PRICE: String
    val TOLERANCE: String
}
