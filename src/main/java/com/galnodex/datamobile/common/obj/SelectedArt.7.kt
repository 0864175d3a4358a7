package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.utils.UtilsNew
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class SelectedArt() :
    Parcelable, Comparable<SelectedArt> {

    /**
     * ID in db
     */
    var rowID: Int = 0

    /**
     * Date row added
     */
    var date: String = ""

    var username: String = ""

    /**
     * Article
     */
    var art: Art? = Art()

    /**
     * EGAIS Article
     */
    var egaisArt: EgaisArt = EgaisArt()

    /**
     * Pack
     */
    var pack: String = ""

    /**
     * BoxPack
     */
    var boxPack: String = ""

    /**
     * Pallet
     */
    var pallet: String = ""

    /**
     * Pallet article
     */
    var palletArt: Boolean = false

    /**
     * BlankA
     */
    var blankA: String = ""

    /**
     * BlankB
     */
    var blankB: String = ""

    /**
     * Cell
     */
    var cell: Cell = Cell()

    /**
     * Quantity
     */
    var qty: Float = 0F

    /**
     * Serial number 1
     */
    var sn: String = ""

    /**
     * Serial number 2
     */
    var sn2: String = ""

    /**
     * Table for save
     */
    var table: String = ""

    /**
     * Barcode
     */
    var barcode: Barcode = Barcode()

    /**
     * Data matrix barcode.
     */
    var dataMatrixBarcode: String = ""

    /**
     * Date bottling.
     */
    var dateBottling: String = ""


    /**
     * Dates compare as text, so order follows the stored string form. An item whose own date is
     * empty always sorts after the other, even when the other is empty too.
     */
    override fun compareTo(other: SelectedArt): Int {
        return if (date.isNullOrEmpty()) 1 else date.compareTo(other.date)
    }

    companion object {

        /**
         * @param query SQL
         * @param rowID Row ID for SelectedArt
         */
        fun getByRowID(query: String, rowID: Int): SelectedArt? {
            // Stays null when the query returns no rows. With several rows, each overwrites the
            // last, so the final row wins.
            var selectedArt: SelectedArt? = null
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                selectedArt = SelectedArt()
                // The row ID comes from the argument and is not read from the cursor.
                selectedArt.rowID = rowID
                selectedArt.barcode.Barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                selectedArt.art?.id = cursor.getString(cursor.getColumnIndex("ArtID"))
                // Copies the article ID and name into the EGAIS article so both hold the same
                // values.
                selectedArt.egaisArt.id = selectedArt.art?.id!!
                // The stored quantity is negated here, so a stored 2.5 is returned as -2.5.
                selectedArt.qty = -cursor.getDouble(cursor.getColumnIndex("Qty")).toFloat()
                selectedArt.art?.name = cursor.getString(cursor.getColumnIndex("ArtName"))
                selectedArt.egaisArt.name = selectedArt.art?.name!!
                selectedArt.pack = cursor.getString(cursor.getColumnIndex("Pack"))
                selectedArt.sn = cursor.getString(cursor.getColumnIndex("SN"))
                // SN2 is optional in the query and falls back to an empty string. Columns read
                // without such a check must be present, or the read fails on index -1.
                selectedArt.sn2 = if (cursor.getColumnIndex("SN2") == -1) "" else cursor.getString(cursor.getColumnIndex("SN2"))
                selectedArt.cell.barcode = cursor.getString(cursor.getColumnIndex("Cell"))
                selectedArt.username = cursor.getString(cursor.getColumnIndex("UserName"))
                selectedArt.egaisArt.pdfBarcode = cursor.getString(cursor.getColumnIndex("BarcodePDF"))
                selectedArt.egaisArt.alcocode = cursor.getString(cursor.getColumnIndex("DecodedBarcodePDF"))
                // Converts the bottling date from "dd-MM-yyyy H:mm:ss" text to the "ddMMyy" form.
                selectedArt.dateBottling = UtilsNew.getInstance().getDateBottling(cursor.getString(cursor.getColumnIndex("DateBottling")), "dd-MM-yyyy H:mm:ss", "ddMMyy")
                selectedArt.dataMatrixBarcode = cursor.getString(cursor.getColumnIndex("BarcodeDataMatrix"))
                selectedArt.boxPack = cursor.getString(cursor.getColumnIndex("BoxPack"))
                selectedArt.blankA = cursor.getString(cursor.getColumnIndex("BlankA"))
                selectedArt.blankB = cursor.getString(cursor.getColumnIndex("BlankB"))
                // TableName, DateRow, IsPalletArt and Pallet are optional and keep their defaults
                // when the column is absent.
                if (cursor.getColumnIndex("TableName") > -1)
                    selectedArt.table = cursor.getString(cursor.getColumnIndex("TableName"))
                if (cursor.getColumnIndex("DateRow") > -1)
                    selectedArt.date = cursor.getString(cursor.getColumnIndex("DateRow"))
                if (cursor.getColumnIndex("IsPalletArt") > -1)
                    selectedArt.palletArt = (cursor.getInt(cursor.getColumnIndex("IsPalletArt")) > 0)
                if (cursor.getColumnIndex("Pallet") > -1)
                    selectedArt.pallet = cursor.getString(cursor.getColumnIndex("Pallet"))
            }
            cursor.close()
            return selectedArt
        }

        /**
         * Mark row as deleted
         */
        fun setDeletedRowLog(tableLog: String, rowID: Int) {
            // Shorthand that marks the row deleted and applies no extra filter.
            setDeletedRowLog(tableLog, rowID, true)
        }

        /**
         * Mark row as deleted
         */
        fun setDeletedRowLog(tableLog: String, rowID: Int, isDeleted: Boolean, filter: String? = null) {
            // Stamps cancelDateRow with the current time and sets IsSend to 0 along with the
            // delete flag. A non-empty filter is appended verbatim as an extra AND condition.
            SQLiteDB.getInstance().execSQL("UPDATE $tableLog SET \n" +
                    "cancelDateRow = ${SimpleDateFormat("dd.MM.yyyy H:mm:ss")
                            .format(Date()).toSql()}, \n" +
                    "IsDeleted = ${isDeleted.toSql()}, \n" +
                    "IsSend = 0 \n" +
                    "WHERE rowID = ${rowID.toSql()}" +
                    (if (filter.isNullOrEmpty()) "" else "\n AND $filter"))
        }

        /**
         * Mark rows with the given PDF barcode as deleted
         */
        fun setDeletedRowLogByPDF(isDeleted: Boolean, outID: String, pdfBarcode: String, isOpt: Boolean) {
            // isOpt selects DocEgaisOptLog instead of docSelectLog. The update itself is identical
            // for both and covers every row with this PDF barcode in the document.
            if (!isOpt) {
                SQLiteDB.getInstance().execSQL("UPDATE docSelectLog SET \n" +
                        "  IsDeleted = ${isDeleted.toSql()}, \n" +
                        "cancelDateRow = ${SimpleDateFormat("dd.MM.yyyy H:mm:ss")
                                .format(Date()).toSql()}, \n" +
                        "  IsSend = 0 \n" +
                        "WHERE BarcodePDF = ${pdfBarcode.toSql()} \n" +
                        "  AND docID = ${outID.toSql()}")
            } else {
                SQLiteDB.getInstance().execSQL("UPDATE DocEgaisOptLog SET \n" +
                        "  IsDeleted = ${isDeleted.toSql()}, \n" +
                        "cancelDateRow = ${SimpleDateFormat("dd.MM.yyyy H:mm:ss")
                                .format(Date()).toSql()}, \n" +
                        "  IsSend = 0 \n" +
                        "WHERE BarcodePDF = ${pdfBarcode.toSql()} \n" +
                        "  AND docID = ${outID.toSql()}")
            }
        }

        /**
         * Read from cursor article and barcode.
         */
        fun readArtAndBCFromCursor(cursor: Cursor): SelectedArt {
            // Every column read here must exist in the cursor except ArtUseSN. The barcode text
            // itself is not read.
            val art = SelectedArt()
            art.art?.id = cursor.getString(cursor.getColumnIndex("ArtID"))
            art.art?.name = cursor.getString(cursor.getColumnIndex("ArtName"))
            art.art?.price = cursor.getFloat(cursor.getColumnIndex("Price"))
            art.art?.priceDiscount = cursor.getFloat(cursor.getColumnIndex("PriceDiscount"))
            art.art?.attr1 = cursor.getString(cursor.getColumnIndex("Attr1"))
            art.art?.attr2 = cursor.getString(cursor.getColumnIndex("Attr2"))
            art.art?.attr3 = cursor.getString(cursor.getColumnIndex("Attr3"))
            art.art?.attr4 = cursor.getString(cursor.getColumnIndex("Attr4"))
            art.art?.attr5 = cursor.getString(cursor.getColumnIndex("Attr5"))
            art.art?.attr6 = cursor.getString(cursor.getColumnIndex("Attr6"))
            art.art?.attr7 = cursor.getString(cursor.getColumnIndex("Attr7"))
            art.art?.attr8 = cursor.getString(cursor.getColumnIndex("Attr8"))
            art.art?.attr9 = cursor.getString(cursor.getColumnIndex("Attr9"))
            art.art?.attr10 = cursor.getString(cursor.getColumnIndex("Attr10"))
            art.art?.markType = Enums.MarkType.getByValue(cursor.getInt(cursor.getColumnIndex("MarkType")))
            art.barcode.Quant = cursor.getFloat(cursor.getColumnIndex("BarcodeQuant"))
            art.barcode.Name = cursor.getString(cursor.getColumnIndex("BarcodeName"))
            // useSN is set only when the column exists, and it is true only for a value of exactly
            // 1.
            if (cursor.getColumnIndex("ArtUseSN") != -1)
                art.art?.useSN = (cursor.getInt(cursor.getColumnIndex("ArtUseSN")) == 1)
            return art
        }

        /**
         * Get selected art by id
         * @param ArtID String
         * @return Art articles {@link SelectedArt}
         */
        fun getByID(ArtID: String): ArrayList<SelectedArt>? {
            try {
                var art: SelectedArt
                val artList = ArrayList<SelectedArt>()
                // BarcodeQuant and BarcodeName are selected as empty constants so the shared
                // reader finds those columns. IFNULL keeps string reads from returning null. An
                // empty MarkType or UseSN reads as 0.
                val query = "SELECT '' as BarcodeQuant," +
                        "  '' as BarcodeName," +
                        "  IFNULL(a.id, '') as ArtID," +
                        "  IFNULL(a.name, '') as ArtName," +
                        "  IFNULL(a.price, 0) as Price," +
                        "  IFNULL(a.priceDiscount, 0) as PriceDiscount," +
                        "  IFNULL(a.Attr1, '') as Attr1," +
                        "  IFNULL(a.Attr2, '') as Attr2," +
                        "  IFNULL(a.Attr3, '') as Attr3," +
                        "  IFNULL(a.Attr4, '') as Attr4," +
                        "  IFNULL(a.Attr5, '') as Attr5," +
                        "  IFNULL(a.Attr6, '') as Attr6," +
                        "  IFNULL(a.Attr7, '') as Attr7," +
                        "  IFNULL(a.Attr8, '') as Attr8," +
                        "  IFNULL(a.Attr9, '') as Attr9," +
                        "  IFNULL(a.Attr10, '') as Attr10, " +
                        "IFNULL(a.MarkType, '') as MarkType, " +
                        "IFNULL(a.UseSN, '') as ArtUseSN " +
                        " FROM arts as a " +
                        " WHERE a.id = ${ArtID.toSql()}"
                val cursor = SQLiteDB.getInstance().rawQuery(query, null)
                while (cursor.moveToNext()) {
                    art = readArtAndBCFromCursor(cursor)
                    // No barcode is joined here, so the barcode text is cleared.
                    art.barcode.Barcode = ""
                    artList.add(art)
                }
                cursor.close()
                // An ID with no match gives an empty list. Null is returned only when an exception
                // is caught.
                return artList
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }
    }
}
