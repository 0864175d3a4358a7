/*
 * Maps the IDocTaskConst interface onto the docInsertTask table's columns, so task-handling code
 * can work with both insert and select task tables through one contract.
 */
package com.galnodex.datamobile.data.db.consts

object DocInsertTaskConst : IDocTaskConst {
    override val TABLE: String = "docInsertTask"
    override val ID: String = "rowID"
    override val DOC_ID: String = "docID"
    override val ART_ID: String = "artID"
    override val BARCODE: String = "barcode"
    override val CELL: String = "cell"
    override val SN: String = "SN"
    override val SN2: String = "SN2"
    /**
     * BOX, PACK and PDF are always null because this table has none of those columns.
     */
    override val BOX: Nothing? = null
    override val PACK: Nothing? = null
    /**
     * The task quantity lives in a column named Task, and LIMIT points at tasklimit.
     */
    override val QTY: String = "Task"
    override val LIMIT: String = "tasklimit"
    override val IS_PRINTED: String = "IsPrinted"
    override val IS_FINISHED_CELL: String = "IsFinishedCell"
    override val COMMENT: String = "Comment"
    override val PDF: Nothing? = null
    override val PRICE: String = "Price"
    override val TOLERANCE: String = "artTolerance"
}
