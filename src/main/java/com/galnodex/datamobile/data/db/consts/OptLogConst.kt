/*
 * Maps every column role declared by IDocLogConst to a concrete column name in the DocEgaisOptLog
 * table. Code written against the interface can then build queries for this log table without
 * hard-coding its column names.
 */
package com.galnodex.datamobile.data.db.consts

object OptLogConst : IDocLogConst {
    override val TABLE: String = "DocEgaisOptLog"
    override val ID: String = "rowID"
    override val DOC_ID: String = "docID"
    override val ART_ID: String = "artID"
    override val BARCODE: String = "barcode"
    override val CELL: String = "cell"
    override val SN: String = "SN"
    /**
     * Typed Nothing? and fixed to null, so this table has no second serial-number column. The
     * override compiles only because the interface property is nullable, and callers reading it
     * through the interface get null.
     */
    override val SN2: Nothing? = null
    override val PACK: String = "Pack"
    override val PALLET: String = "pallet"
    override val QTY: String = "Qty"
    override val USERNAME: String = "userName"
    override val IS_SEND: String = "IsSend"
    override val DATE: String = "DateRow"
    override val PDF: String = "BarcodePDF"
    override val DATAMATRIX: String = "BarcodeDataMatrix"
    override val BOTTLING_DATE: String = "DateBottling"
    override val IS_DELETED: String = "IsDeleted"
    override val CHANGED_PRICE: String = "ChangedPrice"
    override val BOX: String = "BoxPack"
    override val DECODED_PDF: String = "DecodedBarcodePDF"
    override val BLANK_A: String = "BlankA"
    override val BLANK_B: String = "BlankB"
    override val IS_PALLET_ART: String = "IsPalletArt"
    override val OUT_ID: String = "outGroupRowId"
    override val CANCEL_DATE: String = "cancelDateRow"
    override val TRANSACION_ID: String = "scanCounter"

}
