package com.galnodex.datamobile.data.db.consts

/**
 * Column names for the DocEgaisOptLog table, read through the IDocLogConst getters. The fields are
 * private and nothing here reassigns them, so each getter always returns the same name.
 */
object OptLogConst : IDocLogConst {
    private var TABLE: String = "DocEgaisOptLog"
    private var ID: String = "rowID"
    private var DOC_ID: String = "docID"
    private var ART_ID: String = "artID"
    private var BARCODE: String = "barcode"
    private var CELL: String = "cell"
    private var SN: String = "SN"
    private val SN2: Void? = null
    private var PACK: String = "Pack"
    private var PALLET: String = "pallet"
    private var QTY: String = "Qty"
    private var USERNAME: String = "userName"
    private var IS_SEND: String = "IsSend"
    private var DATE: String = "DateRow"
    private var PDF: String = "BarcodePDF"
    private var DATAMATRIX: String = "BarcodeDataMatrix"
    private var BOTTLING_DATE: String = "DateBottling"
    private var IS_DELETED: String = "IsDeleted"
    private var CHANGED_PRICE: String = "ChangedPrice"
    private var BOX: String = "BoxPack"
    private var DECODED_PDF: String = "DecodedBarcodePDF"
    private var BLANK_A: String = "BlankA"
    private var BLANK_B: String = "BlankB"
    private var IS_PALLET_ART: String = "IsPalletArt"
    /**
     * The property name and the column name differ: OUT_ID reads "outGroupRowId".
     */
    private var OUT_ID: String = "outGroupRowId"
    private var CANCEL_DATE: String = "cancelDateRow"
    /**
     * TRANSACION_ID maps to the "scanCounter" column, not a column named after the transaction.
     */
    private var TRANSACION_ID: String = "scanCounter"

    override fun getTABLE(): String {
        return TABLE
    }

    override fun getID(): String {
        return ID
    }

    override fun getDOC_ID(): String {
        return DOC_ID
    }

    override fun getART_ID(): String {
        return ART_ID
    }

    override fun getBARCODE(): String {
        return BARCODE
    }

    override fun getCELL(): String {
        return CELL
    }

    override fun getSN(): String {
        return SN
    }

    override fun getSN2(): Void? {
        return SN2
    }

    override fun getPACK(): String {
        return PACK
    }

    override fun getPALLET(): String {
        return PALLET
    }

    override fun getQTY(): String {
        return QTY
    }

    override fun getUSERNAME(): String {
        return USERNAME
    }

    override fun getIS_SEND(): String {
        return IS_SEND
    }

    override fun getDATE(): String {
        return DATE
    }

    override fun getPDF(): String {
        return PDF
    }

    override fun getDATAMATRIX(): String {
        return DATAMATRIX
    }

    override fun getBOTTLING_DATE(): String {
        return BOTTLING_DATE
    }

    override fun getIS_DELETED(): String {
        return IS_DELETED
    }

    override fun getCHANGED_PRICE(): String {
        return CHANGED_PRICE
    }

    override fun getBOX(): String {
        return BOX
    }

    override fun getDECODED_PDF(): String {
        return DECODED_PDF
    }

    override fun getBLANK_A(): String {
        return BLANK_A
    }

    override fun getBLANK_B(): String {
        return BLANK_B
    }

    override fun getIS_PALLET_ART(): String {
        return IS_PALLET_ART
    }

    override fun getOUT_ID(): String {
        return OUT_ID
    }

    override fun getCANCEL_DATE(): String {
        return CANCEL_DATE
    }

    /**
     * The getter keeps the interface's TRANSACION_ID spelling, so renaming it here breaks the
     * override.
     */
    override fun getTRANSACION_ID(): String {
        return TRANSACION_ID
    }
}
