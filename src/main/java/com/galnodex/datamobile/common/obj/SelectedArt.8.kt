package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.utils.UtilsNew

class SelectedArt :
    Parcelable, Comparable<SelectedArt> {
    var art: Art? = Art()
    var egaisArt: EgaisArt = EgaisArt()
        private set
    var limitQty = 0f
    var barcode = Barcode()
    var cell = Cell()
        private set
    var price = 0f
    var changedPrice = 0f
    var taskQty = 0f
    var taskSN = ""
    var qty = 0f
    var sn = ""
    var sn2 = ""
    var pack = ""
    var boxPack = ""
    var blankA = ""
    var blankB = ""
    var dataMatrixBarcode = ""
    var dateBottling = ""
    var date = ""

    var rowID = 0
    var isPalletArt = false
    var kiz = Kiz()
    var scanCounter = 0L

    var pallet = ""

    /**
     * Sorts by article name, ignoring case. Throws if either art is null.
     */
    override fun compareTo(other: SelectedArt): Int {
        val oSelectedArt = other.art
        return art!!.name.compareTo(oSelectedArt!!.name, ignoreCase = true)
    }

    constructor() {
        art = Art()
        barcode = Barcode()
        egaisArt = EgaisArt()
        cell = Cell()
        kiz = Kiz()
    }

    /**
     * The read order here must match the order in which the fields are written to the parcel
     * exactly, or every later field is misread. sn2, blankA, blankB, dataMatrixBarcode,
     * dateBottling and date are not read, so they keep their empty defaults after a round trip.
     * Each readParcelable result is forced with !!, so a null entry throws.
     */
    constructor(parcel: Parcel) {
        art = parcel.readParcelable<Art>(Art::class.java.classLoader)!!
        egaisArt = parcel.readParcelable<EgaisArt>(EgaisArt::class.java.classLoader)!!
        barcode = parcel.readParcelable<Barcode>(Barcode::class.java.classLoader)!!
        cell = parcel.readParcelable<Cell>(Cell::class.java.classLoader)!!
        limitQty = parcel.readFloat()
        price = parcel.readFloat()
        changedPrice = parcel.readFloat()
        taskQty = parcel.readFloat()
        taskSN = parcel.readString().toString()
        qty = parcel.readFloat()
        sn = parcel.readString().toString()
        pack = parcel.readString().toString()
        boxPack = parcel.readString().toString()
        rowID = parcel.readInt()
        isPalletArt = parcel.readByte().toInt() != 0
        kiz = parcel.readParcelable<Kiz>(Kiz::class.java.classLoader)!!
        scanCounter = parcel.readLong()
        pallet = parcel.readString().toString()
    }

    companion object {
        @Throws(Exception::class)
        fun readDocLogFromCursor(cursor: Cursor): SelectedArt {
            val selectedArt = SelectedArt()

            selectedArt.art!!.id = cursor.getString(cursor.getColumnIndex("ArtID"))
            // ОИД-код по ТРД
            if (selectedArt.art!!.id.startsWith("8e")) {
                selectedArt.egaisArt.id = selectedArt.art!!.id
                if (cursor.getColumnIndex("ArtID2") != -1) {
                    selectedArt.art!!.id = cursor.getString(cursor.getColumnIndex("ArtID2"))
                }
            } else {
                selectedArt.egaisArt.id = ""
            }

            selectedArt.barcode.Barcode =
                cursor.getString(cursor.getColumnIndex("Barcode"))
            selectedArt.sn = cursor.getString(cursor.getColumnIndex("SN"))
            selectedArt.sn2 = if (cursor.getColumnIndex("SN2") != -1) {cursor.getString(cursor.getColumnIndex("SN2"))} else ""
            selectedArt.cell.barcode = cursor.getString(cursor.getColumnIndex("Cell"))
            selectedArt.qty = cursor.getFloat(cursor.getColumnIndex("Qty"))
            selectedArt.pack = cursor.getString(cursor.getColumnIndex("Pack"))
            selectedArt.boxPack = cursor.getString(cursor.getColumnIndex("BoxPack"))

            // Название артикула по ТМЦ
            selectedArt.art!!.name = cursor.getString(cursor.getColumnIndex("ArtName"))
            // Название артикула по ТРД
            selectedArt.egaisArt.name = selectedArt.art!!.name
            selectedArt.rowID = cursor.getInt(cursor.getColumnIndex("RowID"))

            selectedArt.changedPrice = cursor.getFloat(cursor.getColumnIndex("ChangedPrice"))
            // ОИД-код по ТРД
            selectedArt.egaisArt.pdfBarcode = cursor.getString(cursor.getColumnIndex("BarcodePDF"))
            // Алкокод в формате А0 по ТРД
            selectedArt.egaisArt.alcocode =
                cursor.getString(cursor.getColumnIndex("DecodedBarcodePDF"))
            selectedArt.dataMatrixBarcode =
                cursor.getString(cursor.getColumnIndex("BarcodeDataMatrix"))
            // Turns the stored "dd-MM-yyyy H:mm:ss" text into the compact "ddMMyy" form.
            selectedArt.dateBottling =
                UtilsNew.getInstance().getDateBottling(cursor.getString(cursor.getColumnIndex("DateBottling")), "dd-MM-yyyy H:mm:ss", "ddMMyy")
            selectedArt.blankA = cursor.getString(cursor.getColumnIndex("BlankA"))
            selectedArt.blankB = cursor.getString(cursor.getColumnIndex("BlankB"))

            if (cursor.getColumnIndex("IsPalletArt") > -1) {
                // Any positive stored value counts as a pallet article, not only 1.
                selectedArt.isPalletArt = cursor.getInt(cursor.getColumnIndex("IsPalletArt")) > 0
            }

            if ((cursor.getColumnIndex("DateRow")) > -1) {
                selectedArt.date = cursor.getString(cursor.getColumnIndex("DateRow"))
            }
            if ((cursor.getColumnIndex("scanCounter")) > -1) {
                selectedArt.scanCounter = cursor.getLong(cursor.getColumnIndex("scanCounter"))
            }
            if ((cursor.getColumnIndex("Pallet")) > -1) {
                selectedArt.pallet = cursor.getString(cursor.getColumnIndex("Pallet"))
            }

            return selectedArt
        }

        @Suppress("LocalVariableName")
        @Throws(Exception::class)
        fun changePriceArt(
            tableLog: String, rowID: Int, artID: String,
            cell: String?, docOutID: String, price: Float
        ): Boolean {
            var vTScript =
                ("UPDATE " + tableLog + " SET \n"
                        + " IsSend = 0,\n"
                        + " ChangedPrice = " + price + " \n"
                        + "WHERE docID = " + toSql(docOutID) + " \n"
                        + "\t\tAND artID = " + toSql(artID) + "\n"
                        + "       AND rowID = " + toSql(rowID))

            vTScript += (if (cell.isNullOrEmpty()) "" else "\n       AND cell = " + toSql(cell))

            SQLiteDB.getInstance().execSQL(vTScript)
            return true
        }

        @Throws(Exception::class)
        fun getChangedPriceForArt(
            tableLog: String, mArtID: String, mDocOutID: String,
            mCell: String?
        ): Float {
            val sqlScripts = ("SELECT IFNULL(MAX(ChangedPrice), 0) AS ChangedPrice\n"
                    + "FROM " + tableLog + " \n"
                    + "WHERE docID = " + toSql(mDocOutID) + " \n"
                    + "\t\tAND artID = " + toSql(mArtID) + " \n"
                    + (if (mCell != null) ("\t\tAND cell = " + toSql(mCell) + " \n ") else "")
                    + "\t\tAND IsDeleted=0 ")

            val rs = SQLiteDB.getInstance().rawQuery(sqlScripts, null)

            var result = 0f

            // The aggregate always yields exactly one row, so this loop assigns once.
            while (rs.moveToNext()) {
                result = rs.getFloat(rs.getColumnIndex("ChangedPrice"))
            }
            rs.close()

            return result
        }

        @Throws(Exception::class)
        fun updatePackOnDoc(
            tableLog: String, docOutID: String, pack: String
        ): Boolean {
            val sqlScript = ("UPDATE " + tableLog +
                    " SET Pack = " + toSql(pack) + ",     IsSend = 0 WHERE docID =" + toSql(docOutID) + " AND IFNULL(Pack, '') = ''"
                    )

            SQLiteDB.getInstance().execSQL(sqlScript)
            return true
        }

        /**
         * Ищет артикула в таблице по алкокоду или коду маркировки
         * @param docOutID для отбора по ТИДу к которому принадлежит артикул
         */
        @Throws(Exception::class)
        fun findArtInBaseByKiz(barcodeArgs: BarcodeArgs?, docOutID: String, tableTask: String): ArrayList<SelectedArt>? {
            val artArrayList = ArrayList<SelectedArt>()

            // The Kotlin Boolean fullKiz is spliced into the SQL as the text true or false, both
            // in the CASE and in the choice of conditions.
            fun buildQuery(fullKiz: Boolean): String {
                val kizCondition = when {
                    fullKiz -> {
                        "AND barcQuant = 1"
                    }
                    barcodeArgs?.alcocode?.isNotEmpty() != false -> {
                        """AND ifnull(trim(barcName), '') = ''
                        AND (SELECT count(barcQuant) == 1 FROM $tableTask t WHERE t.docID = m.docID AND t.ArtID = m.artIDN)"""
                    }
                    else -> {
                        // после алкокода обязательно указать AND barcQuant = 1 иначе возможно появление почти пустых артикулов.
                        // это артикула может искаться если был ранее алкокод у маркируемых артикулов
                        """AND ifnull(trim(barcName), '') != ''
                        AND barName = ${toSql(barcodeArgs.alcocode)}
                        AND barQuant = 1 -- """
                    }
                }
                // rowID is fixed at 0 because these rows come from the task, not from the log.
                // DISTINCT collapses task lines that project to identical values.
                return """SELECT Distinct CAST(0 AS INT)                                  AS rowID,
                                          l.ArtID                                       AS artIDN,
                                          l.Pack                                        AS pack,
                                          l.BoxPack                                     AS boxPack,
                                          l.Qty                                         AS dstTask,
                                          ifnull(l.SN, '')                              AS dstSN,
                                          ifnull(l.Cell, '')                            AS dstCell,
                                          ifnull(l.Limit1, 0)                           AS dstLimit,
                                          ifnull(a.ArtName, '')                         AS nameArt,
                                          ifnull(a.Attr1, '')                           AS attr1Art,
                                          ifnull(a.Attr2, '')                           AS attr2Art,
                                          ifnull(a.Attr3, '')                           AS attr3Art,
                                          ifnull(a.Attr4, '')                           AS attr4Art,
                                          ifnull(a.Attr5, '')                           AS attr5Art,
                                          ifnull(a.Attr6, '')                           AS attr6Art,
                                          ifnull(a.Attr7, '')                           AS attr7Art,
                                          ifnull(a.Attr8, '')                           AS attr8Art,
                                          ifnull(a.Attr9, '')                           AS attr9Art,
                                          ifnull(a.Attr10, '')                          AS attr10Art,
                                          ifnull(a.Price, 0)                            AS priceArt, 
                                          ifnull(a.PriceDiscount, 0)                    AS priceArtDiscount, 
                                          l.Price                                       AS TaskPrice,
                                          ifnull(a.UseSN, 0)                            AS UseSN,
                                          ifnull(a.MarkType, 0)                         AS MarkType,
                                          (SELECT ifnull(b.Barcode, '')
                                           FROM Barcodes b
                                           WHERE b.ArtID == l.ArtID
                                             AND trim(ifnull(b.Quant, 1)) <= ifnull(l.Pack, 1)
                                             AND b.Quant >= CASE WHEN ${fullKiz} THEN 1 ELSE 0 END
                                           LIMIT 1)                                     AS barcName,
                                          (SELECT ifnull(b.Quant, 1)
                                           FROM Barcodes b
                                           WHERE b.ArtID == l.ArtID
                                             AND trim(ifnull(b.Quant, 1)) <= ifnull(l.Pack, 1)
                                           LIMIT 1)                                     AS barcQuant
                        FROM ${tableTask} l
                                 LEFT OUTER JOIN ${DB.Arts} a
                                                 ON (l.ArtID = a.ArtID)
                        WHERE l.DocID = ${toSql(docOutID)}
                         ${if (barcodeArgs?.docID?.isNotEmpty() == true) "AND m.go_in_id = ${toSql(barcodeArgs.docID)}" else ""}
                          -- режим поиска по алкокоду
                          ${if (barcodeArgs?.alcocode?.isNotEmpty() != false) "" else """
                                  AND l.artID in (
                                        SELECT b.ArtID FROM
                                        (SELECT artID FROM Barcodes WHERE Barcode = ${toSql(barcodeArgs.alcocode)} 
                                            AND ${toSql(UtilsNew.getInstance().getStartPeriodString())} BETWEEN DateBeg AND DateEnd
                                        ) b                                            
                                  )"""}
                          ${if (barcodeArgs?.barcode?.isNotEmpty() != true) "" else """
                                  AND l.artID in (
                                        SELECT b.ArtID FROM
                                        (SELECT artID FROM Barcodes WHERE Barcode = ${toSql(barcodeArgs.barcode)}
                                            AND ${toSql(UtilsNew.getInstance().getStartPeriodString())} BETWEEN DateBeg AND DateEnd
                                        ) b                                            
                                  )"""}
                          -- AND trim(coalesce(l.barcName, '')) = ''
                          ${when {
                                    fullKiz -> "AND ifnull(l.Pack, 1) > 1"
                                    barcodeArgs?.alcocode?.isNotEmpty() != false -> "AND ifnull(trim(barName), '') = ''"
                                    else -> ""
                                }
                            }
                          ${if (barcodeArgs?.fullBarcode?.isNotBlank() != true) "" else """AND (ifnull(sn, '') = ${toSql(barcodeArgs.sn)}
                                  OR ? LIKE '%' || substr(ifnull(sn, ''), 8) || '_%')
                            AND ifnull(Pallet, '') = ${if (barcodeArgs.sscc?.isNotEmpty() == true) toSql(
                                barcodeArgs.sscc
                            ) else "ifnull(Pallet, '')"}"""
                            }
                          $kizCondition
                    """
            }

            // First pass. Each row gets the scanned KIZ copied from barcodeArgs.
            var cursor = SQLiteDB.getInstance().rawQuery(buildQuery(false), null)
            while (cursor.moveToNext()) {
                val selectedArt = parseFromCursorForTask(cursor, barcodeArgs)
                barcodeArgs?.let { selectedArt.kiz = it.kiz }
                artArrayList.add(selectedArt)
            }
            cursor.close()

            // Second pass, run only when the first pass found nothing.
            if (artArrayList.isEmpty()) {
                cursor = SQLiteDB.getInstance().rawQuery(buildQuery(true), null)
                while (cursor.moveToNext()) {
                    val selectedArt = parseFromCursorForTask(cursor, barcodeArgs)
                    barcodeArgs?.let { selectedArt.kiz = it.kiz }
                    artArrayList.add(selectedArt)
                }
                cursor.close()
            }

            return artArrayList
        }

        /**
         * Парсит артикул из [Cursor]
         */
        @Throws(Exception::class)
        fun parseFromCursorForTask(cursor: Cursor, barcodeArgs: BarcodeArgs?): SelectedArt {
            val result = SelectedArt()

            result.art?.id = cursor.getString(cursor.getColumnIndex("artIDN"))
            result.art?.price = cursor.getFloat(cursor.getColumnIndex("priceArt"))
            result.art?.priceDiscount = cursor.getFloat(cursor.getColumnIndex("priceArtDiscount"))
            result.taskQty = cursor.getFloat(cursor.getColumnIndex("dstTask"))
            result.taskSN = cursor.getString(cursor.getColumnIndex("dstSN"))
            result.art?.name = cursor.getString(cursor.getColumnIndex("nameArt"))
            result.cell.barcode = cursor.getString(cursor.getColumnIndex("dstCell"))
            result.limitQty = cursor.getFloat(cursor.getColumnIndex("dstLimit"))

            result.art?.attr1 = cursor.getString(cursor.getColumnIndex("attr1Art"))
            result.art?.attr2 = cursor.getString(cursor.getColumnIndex("attr2Art"))
            result.art?.attr3 = cursor.getString(cursor.getColumnIndex("attr3Art"))
            result.art?.attr4 = cursor.getString(cursor.getColumnIndex("attr4Art"))
            result.art?.attr5 = cursor.getString(cursor.getColumnIndex("attr5Art"))
            result.art?.attr6 = cursor.getString(cursor.getColumnIndex("attr6Art"))
            result.art?.attr7 = cursor.getString(cursor.getColumnIndex("attr7Art"))
            result.art?.attr8 = cursor.getString(cursor.getColumnIndex("attr8Art"))
            result.art?.attr9 = cursor.getString(cursor.getColumnIndex("attr9Art"))
            result.art?.attr10 = cursor.getString(cursor.getColumnIndex("attr10Art"))

            // Only a stored value of exactly 1 enables serial numbers. Any other value disables
            // them.
            result.art?.useSN = cursor.getInt(cursor.getColumnIndex("UseSN")) == 1
            result.art?.markType = Enums.MarkType.getByValue(cursor.getInt(cursor.getColumnIndex("MarkType")))

            result.price = cursor.getFloat(cursor.getColumnIndex("TaskPrice"))

            result.barcode.Name = cursor.getString(cursor.getColumnIndex("barcName"))
            result.barcode.Quant = cursor.getFloat(cursor.getColumnIndex("barcQuant"))

            // The scanned barcode and KIZ replace the values from the database. sn is taken from
            // the KIZ, so it is set only when barcodeArgs is present.
            if (barcodeArgs != null) {
                result.barcode.Barcode = barcodeArgs.barcode
                result.kiz = barcodeArgs.kiz
                result.sn = result.kiz.sn
                result.barcode.FullBarcode = barcodeArgs.fullBarcode
            }

            return result
        }
    }
}
