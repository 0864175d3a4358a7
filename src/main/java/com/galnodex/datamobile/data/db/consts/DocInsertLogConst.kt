/*
 * Supplies the docInsertLog table's column names through the IDocLogConst interface, so code
 * written against that interface can address this log table or DocSelectLogConst's table just by
 * being handed a different object. The two objects share most column names and differ only in
 * which optional columns exist.
 */
package com.galnodex.datamobile.data.db.consts

object DocInsertLogConst : IDocLogConst {
    override val TABLE: String = "docInsertLog"
    override val ID: String = "rowID"
    override val DOC_ID: String = "docID"
    override val ART_ID: String = "artID"
    override val BARCODE: String = "barcode"
    override val CELL: String = "cell"
    override val SN: String = "SN"
    override val SN2: String = "SN2"
    /**
     * PALLET, BOX, DECODED_PDF, BLANK_A and BLANK_B are typed Nothing? and are always null here,
     * meaning this table has no such column; the interface type therefore admits null, and callers
     * must check before using the name.
     */
    override val PALLET: Nothing? = null
    override val BOX: Nothing? = null
    override val PACK: String = "pack"
    override val QTY: String = "qty"
    override val USERNAME: String = "userName"
    override val IS_SEND: String = "IsSend"
    override val DATE: String = "DateRow"
    override val PDF: String = "BarcodePDF"
    override val DATAMATRIX: String = "BarcodeDataMatrix"
    override val DECODED_PDF: Nothing? = null
    override val BOTTLING_DATE: String = "DateBottling"
    override val IS_DELETED: String = "IsDeleted"
    override val CHANGED_PRICE: String = "ChangedPrice"
    override val BLANK_A: Nothing? = null
    override val BLANK_B: Nothing? = null
    override val IS_PALLET_ART: String = "IsPalletArt"
    /**
     * OUT_ID, CANCEL_DATE and TRANSACION_ID have their String type inferred, and the last one maps
     * to the scanCounter column.
     */
    override val OUT_ID = "outGroupRowId"
    override val CANCEL_DATE = "cancelDateRow"
    override val TRANSACION_ID = "scanCounter"
}
