/*
 * Maps IDocTaskConst onto docSelectTask and gives a column name for every property, including the
 * PDF, pack and box ones that docInsertTask leaves null.
 */
package com.galnodex.datamobile.data.db.consts

object DocSelectTaskConst : IDocTaskConst {
    override val TABLE: String = "docSelectTask"
    override val ID: String = "rowID"
    override val DOC_ID: String = "docID"
    override val ART_ID: String = "artID"
    override val BARCODE: String = "barcode"
    override val CELL: String = "cell"
    override val SN: String = "SN"
    override val SN2: String = "SN2"
    override val QTY: String = "Task"
    override val LIMIT: String = "tasklimit"
    override val IS_PRINTED: String = "IsPrinted"
    override val IS_FINISHED_CELL: String = "IsFinishedCell"
    override val COMMENT: String = "Comment"
    /**
     * The PDF column here is PDFBarcode, whereas the select log table uses BarcodePDF, so the two
     * names are not interchangeable.
     */
    override val PDF: String = "PDFBarcode"
    override val PRICE: String = "Price"
    override val PACK: String = "Pack"
    override val BOX: String = "BoxPack"
    override val TOLERANCE: String = "artTolerance"
}
