package com.galnodex.datamobile.data.db.consts

/**
 * Column names of a document log table (docSelectLog, docInsertLog, DocEgaisOptLog).
 * A nullable name is a column the table doesn't have.
 */
interface IDocLogConst {
    val TABLE: String
    val ID: String
    val DOC_ID: String
    val ART_ID: String
    val BARCODE: String
    val CELL: String
    val SN: String
    val SN2: String?
    val PALLET: String?
    val BOX: String?
    val PACK: String
    val QTY: String
    val USERNAME: String
    val IS_SEND: String
    val DATE: String
    val PDF: String
    val DATAMATRIX: String
    val DECODED_PDF: String?
    val BOTTLING_DATE: String
    val IS_DELETED: String
    val CHANGED_PRICE: String
    val BLANK_A: String?
    val BLANK_B: String?
    val IS_PALLET_ART: String
    val OUT_ID: String
    val CANCEL_DATE: String
    val TRANSACION_ID: String
}
