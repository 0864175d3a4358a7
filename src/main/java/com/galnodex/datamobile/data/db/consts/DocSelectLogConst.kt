/*
 * Maps IDocLogConst onto docSelectLog, the counterpart of docInsertLog: most names match, but here
 * BOX, DECODED_PDF, BLANK_A and BLANK_B are real columns, while PALLET stays null.
 */
package com.galnodex.datamobile.data.db.consts

object DocSelectLogConst : IDocLogConst {
    override val TABLE: String = "docSelectLog"
    override val ID: String = "rowID"
    override val DOC_ID: String = "docID"
    override val ART_ID: String = "artID"
    override val BARCODE: String = "barcode"
    override val CELL: String = "cell"
    override val SN: String = "SN"
    override val SN2: String = "SN2"
    /**
     * PALLET is null in both log tables shown, so neither of them has a pallet column.
     */
    override val PALLET: Nothing? = null
    override val PACK: String = "pack"
    override val QTY: String = "qty"
    override val USERNAME: String = "userName"
    override val IS_SEND: String = "IsSend"
    override val DATE: String = "DateRow"
    override val PDF: String = "BarcodePDF"
    override val DATAMATRIX: String = "BarcodeDataMatrix"
    override val BOTTLING_DATE: String = "DateBottling"
    override val IS_DELETED: String = "IsDeleted"
    override val CHANGED_PRICE: String = "ChangedPrice"
    /**
     * BoxPack is also the column that docSelectTask uses for BOX, so the log and task tables share
     * this name.
     */
    override val BOX: String = "BoxPack"
    override val DECODED_PDF: String = "DecodedBarcodePDF"
    override val BLANK_A: String = "BlankA"
    override val BLANK_B: String = "BlankB"
    override val IS_PALLET_ART: String = "IsPalletArt"
    override val OUT_ID = "outGroupRowId"
    override val CANCEL_DATE = "cancelDateRow"
    override val TRANSACION_ID = "scanCounter"
}
