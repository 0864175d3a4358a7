package com.galnodex.datamobile.common.obj

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.extensions.round3
import com.galnodex.datamobile.common.extensions.toSOAP
import com.galnodex.datamobile.common.extensions.toSOAPDateTime
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.SQLiteDB

/**
 * One scanned or selected article row: quantities, serials, packaging and marking data, carried
 * between screens as a Parcelable and sent out as SOAP fields.
 */
class SelectedArt() : Parcelable, Comparable<SelectedArt> {
    var rowID: Int = 0
    var art: Art? = Art()
    var barcode: Barcode = Barcode()
    var egaisArt: EgaisArt = EgaisArt()
    var cell: Cell = Cell()
    var taskQty: Float = 0f
    var limitQty: Float = 0f
    var price: Float = 0f
    var selectedQty: Float = 1f
    var qty: Float = 1f
    var qtyInBox: Int = 0
    var changedPrice: Float = 0f
    var taskSN: String = ""
    var sn: String = ""
    var sn2: String = ""
    var taskComment: String = ""
    var pack: String = ""
    var boxPack: String = ""
    var pallet: String = ""
    var table: String = ""
    var username: String = ""
    var isSend: Boolean = false
    var qtyPDFScanned: Int = 0
    var dataMatrixBarcode: String = ""
    var dateBottling: String = ""
    var date: String = ""
    var blankA: String = ""
    var blankB: String = ""
    var isPalletArt: Boolean = false
    var taskWasChanged: Boolean = false
    var limitWasChanged: Boolean = false
    var outGroupRowId: String = ""
    var kiz: Kiz = Kiz()
    var logRowsCount: Int = 0
    var artTolerance: Float = 0f

    // Extra SQL conditions on the marking code and EAN of the scanned KIZ
    private fun getMarkingQueryPart(template: Template, docTypeTask: Enums.DMDocTypeTask, docOutID: String): String{
        // Stays empty unless the template marks the document as a markings document, so callers
        // can always append the result to a WHERE clause.
        var result = ""

        if (template.markingSettings.isMarkingsDoc){
            if (kiz.fullBarcode.isNotEmpty()) result = " AND PDFBarcode = ${kiz.fullBarcode.toSql()} "
            // Uses += so that the EAN condition is added after the full-barcode condition when
            // both are present.
            if (kiz.ean.isNotEmpty()) result += " AND Barcode = ${kiz.ean.toSql()} "
        }

        return result
    }

    @Throws(Exception::class)
    fun verifyQtyInDocOpt(template: TemplateEgaisOpt, docOutID: String, needCheckSNOnTask: Boolean = true): SelectedArt {

        // With the DM_STANDART licence the document is never queried, and task and limit are
        // reported as zero.
        if (DMLicType.DM_STANDART) {
            taskQty = 0.0f
            limitQty = 0.0f
            return this
        }

        val isPDFoptCheck = template.typeCheckArt == Enums.TypeCheckArtEgaisOpt.PDF417

        var useSQLPallet = false
        var useSQLBoxPack = false

        // Pallet articles skip the pallet and box filters, so they match every pallet and box of
        // the article.
        if (!isPalletArt) {
            useSQLPallet = pallet.isNotEmpty()
            useSQLBoxPack = boxPack.isNotEmpty()
            }

        // The serial filter applies only when both the caller asks for it and the check type is
        // EGAIS_ART_PART.
        val useSQLSN = (needCheckSNOnTask) && (template.typeCheckArt == Enums.TypeCheckArtEgaisOpt.EGAIS_ART_PART)

        // Log rows contribute only fact and task rows contribute only task and tasklimit. After
        // the UNION ALL, the outer SUMs give one row with all three totals, and IFNULL turns an
        // empty side into 0.
        val sql =

            "SELECT IFNULL(SUM(fact), 0) AS fact, \n" +
                    "          IFNULL(SUM(tasklimit), 0) AS tasklimit, \n" +
                    "          IFNULL((SELECT Rest " +
                    "                  FROM Arts " +
                    "                  WHERE id = ${art?.id.toSql()}), 0) AS cardlimit, \n" +
                    "         IFNULL(SUM(task), 0) AS task \n" +
                    " FROM   (SELECT  qty AS fact,  \n" +
                    "                 0 AS task,  \n" +
                    "                 0 AS tasklimit,  \n" +
                    "         artID \n" +
                    "         FROM DocEgaisOptLog \n" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "             AND IsDeleted=0  \n" +
                    "             AND artID = ${(if (template.typeCheckArt == Enums.TypeCheckArtEgaisOpt.ART) art?.id else egaisArt.id).toSql()} " +

                    (if (useSQLPallet) " AND Pallet = ${pallet.toSql()}" else "") +
                    (if (useSQLBoxPack) " AND BoxPack = ${boxPack.toSql()}" else "") +
                    (if (useSQLSN) " AND SN = ${sn.toSql()}" else "") +
                    (if (isPDFoptCheck) " AND BarcodePDF = ${egaisArt.pdfBarcode.toSql()}" else "") +

                    "         UNION ALL  \n" +
                    "         SELECT  0 AS fact,  \n" +
                    "                 task,  \n" +
                    "                 tasklimit,  \n" +
                    "                 artID " +
                    "         FROM DocEgaisOptTask \n" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "         AND artID = ${(if (template.typeCheckArt == Enums.TypeCheckArtEgaisOpt.ART) art?.id else egaisArt.id).toSql()}" +

                    (if (useSQLPallet) " AND Pallet = ${pallet.toSql()}" else "") +
                    (if (useSQLBoxPack) " AND BoxPack = ${boxPack.toSql()}" else "") +
                    (if (useSQLSN) " AND SN = ${sn.toSql()}" else "") +
                    (if (isPDFoptCheck) " AND PDFBarcode = ${egaisArt.pdfBarcode.toSql()}" else "") +
                    " ) AS t "

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        var fact: Float
        var task: Float
        var limit: Float

        // The aggregate query returns exactly one row, so this loop body runs once.
        while (cursor.moveToNext()) {
            fact = cursor.getFloat(cursor.getColumnIndex("fact"))
            task = cursor.getFloat(cursor.getColumnIndex("task"))
            limit = cursor.getFloat(cursor.getColumnIndex("tasklimit"))

            if (fact != 0.0f) {
                // Converts base units into scanned packs. For example, a fact of 12 with Quant 6
                // gives 2.0, rounded to three decimals.
                fact = (fact / barcode.Quant).round3()
            }
            // The scanned quantity is replaced by the document fact, not added to it.
            selectedQty = fact

            if (limit != 0.0f && barcode.Quant > 0) {
                limit = (limit / barcode.Quant).round3()
            }
            limitQty = limit

            if (task != 0.0f && barcode.Quant > 0) {
                task = (task / barcode.Quant).round3()
            }
            taskQty = task
        }

        cursor.close()

        return this
    }

    fun findInTaskByKizPreviosuly(docTypeTask: Enums.DMDocTypeTask, docID: String, kiz: String): Boolean{
        // Select documents use docSelectTask, and every other type uses docInsertTask.
        val db = if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectTask" else "docInsertTask"

        val sql = "Select count(*) as count From $db where docID = ${docID.toSql()} And PDFBarcode = ${kiz.toSql()}"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        val found = cursor.moveToNext() && cursor.getFloat(cursor.getColumnIndex("count")) != 0.0f
        cursor.close()
        return found
    }

    fun findInTaskByEanPreviosuly(docTypeTask: Enums.DMDocTypeTask, docID: String, kiz: String): Boolean{
        val db = if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectTask" else "docInsertTask"

        val sql = "Select count(*) as count From $db where docID = ${docID.toSql()} And Barcode = ${kiz.toSql()}"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        val found = cursor.moveToNext() && cursor.getFloat(cursor.getColumnIndex("count")) != 0.0f
        cursor.close()
        return found
    }

    @Throws(Exception::class)
    fun getDocRecSOAPObject(useEgais: Boolean, isEgaisOpt: Boolean): String {
        val soap = SOAPData()

        // The full barcode is sent only when the setting is on and the full barcode is not blank.
        // Otherwise the short barcode is sent.
        val barcodeFromFull = run {
            if (DMSettings.BCTemplates_UnloadFullBC) {
                if (barcode.FullBarcode.isNotBlank()) barcode.FullBarcode else
                    barcode.Barcode
            } else {
                barcode.Barcode
            }
        }

        // Requires art to be non-null, because the art!! calls below throw otherwise.
        soap.add("DMBarcode", barcodeFromFull.toSOAP())

            .add("DMSN", if (DMSettings.UseSecondarySN && sn.isNotBlank() && sn2.isNotBlank()) "${sn}${Constants.SN2Separator}${sn2}".toSOAP() else sn.toSOAP())
            .add("DMCell",  cell.barcode.toSOAP())
            .add("DMArtID",  art!!.id.toSOAP())
            .add("DMPackID", pack.toSOAP())
            .add("DMQuant", "%.3f".format(qty).replace(",", "."))
            .add("DMArtName", (if (useEgais && egaisArt.name.isNotEmpty()) egaisArt.name.toSOAP() else art!!.name.toSOAP()))
            .add("DMLimit",  limitQty.toSOAP())
            .add("DMPDFBarcode",  egaisArt.pdfBarcode.toSOAP())
            .add("DMDataMatrixBarcode",  dataMatrixBarcode.toSOAP())
            .add("DMDateBottling",  dateBottling.toSOAP())
            .add("DMRowID",  rowID.toSOAP())
            .add("DMDecodedPDFBarcode",  egaisArt.alcocode.toSOAP())
            .add("DMBlankA",  blankA.toSOAP())
            .add("DMBlankB",  blankB.toSOAP())
            .add("DMRFIDTagID", "")
            .add("DMChangedPrice",  changedPrice.toSOAP())
            .add("DMBoxPackID",  boxPack.toSOAP())
            .add("DMTable", "")
            .add("DMArtEgaisID",  egaisArt.id.toSOAP())
            .add("DMPrice",  price.toSOAP())
            .add("DMDate",  date.toSOAPDateTime())
            .add("DMGroupId", outGroupRowId.toSOAP())
            .add("DMWeightTask", artTolerance.toSOAP())

        // The pallet field is added only for EGAIS opt documents.
        if (isEgaisOpt) soap.add("DMPalletID",  pallet.toSOAP())

        return soap.toString()
    }


    /**
     * Fields are written in a fixed order and type, so any reader of this parcel must read them
     * back in exactly this sequence. Booleans are written as bytes 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rowID)
        parcel.writeParcelable(art, flags)
        parcel.writeParcelable(barcode, flags)
        parcel.writeParcelable(egaisArt, flags)
        parcel.writeParcelable(cell, flags)
        parcel.writeFloat(taskQty)
        parcel.writeFloat(limitQty)
        parcel.writeFloat(price)
        parcel.writeFloat(selectedQty)
        parcel.writeFloat(qty)
        parcel.writeInt(qtyInBox)
        parcel.writeFloat(changedPrice)
        parcel.writeString(taskSN)
        parcel.writeString(sn)
        parcel.writeString(sn2)
        parcel.writeString(taskComment)
        parcel.writeString(pack)
        parcel.writeString(boxPack)
        parcel.writeString(pallet)
        parcel.writeString(table)
        parcel.writeString(username)
        parcel.writeByte(if (isSend) 1 else 0)
        parcel.writeInt(qtyPDFScanned)
        parcel.writeString(dataMatrixBarcode)
        parcel.writeString(dateBottling)
        parcel.writeString(date)
        parcel.writeString(blankA)
        parcel.writeString(blankB)
        parcel.writeByte(if (isPalletArt) 1 else 0)
        parcel.writeByte(if (taskWasChanged) 1 else 0)
        parcel.writeByte(if (limitWasChanged) 1 else 0)
        parcel.writeString(outGroupRowId)
        parcel.writeParcelable(kiz, flags)
        parcel.writeInt(logRowsCount)
        parcel.writeFloat(artTolerance)
    }

    override fun equals(other: Any?): Boolean {
        // Equality follows the ordering, so two rows are equal whenever compareTo returns 0.
        return other is SelectedArt && compareTo(other) == 0
    }

    // Цена для таблицы доп ифны
    fun getPriceForAdditionalInfo():Float{
        var priceForAdditionalInfo = price
        // The negated comparison also sends NaN and non-positive prices to the article price,
        // which is 0 when art is null.
        if (!(priceForAdditionalInfo >0)) {
            priceForAdditionalInfo = art?.price ?: 0.0f
        }
        return priceForAdditionalInfo
    }

    // Сумма для таблицы доп ифны
    fun getSumOfAllForAdditionalInfo(currency:String):String{
        // Price priority is a non-zero changedPrice, then a positive price, then the article
        // price. For example, selectedQty 2 at price 10.5 gives "21.00 " plus the currency. Throws
        // if it falls through to the article price while art is null.
        val sumOfAllString = "%.2f".format(selectedQty*(changedPrice.takeIf { it != 0.0f } ?: price.takeIf { it>0 }?: art!!.price)) + " " + currency
        return sumOfAllString
    }

    // Сумма строки для таблицы доп ифны
    fun getSumRowForAdditionalInfo(currency: String, docID: String):String{
        // Multiplies the document price by the task quantity, not the scanned quantity.
        val sumRowString = "%.2f".format(getPrice(docID) *taskQty) + " " + currency
        return sumRowString
    }

    // Вычисление цены для строки
    private fun getPrice(docID: String): Float {
        val artIdSql = art?.id ?: ""
        // The "or ... is null" branches keep select rows that have no matching insert row. LIMIT 1
        // takes the first row SQLite returns.
        val sql = "select s1.price from docSelectTask AS s1\n" +
                "left join docInsertTask AS i1 on i1.artID = s1.artID\n" +
                "where (s1.artID = ${artIdSql.toSqlNotNull()} or s1.artID is null) and\n" +
                "(i1.artID = ${artIdSql.toSqlNotNull()} or i1.artID is null) and\n" +
                "(s1.docID = ${docID.toSqlNotNull()} or s1.docID is null) and\n" +
                "(i1.docID = ${docID.toSqlNotNull()} or i1.docID is null) and\n" +
                "s1.price not null\n" +
                "limit 1"
        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
        var priceRow = 0f

        if (cursor.count > 0) {
            if (cursor.moveToFirst()) {
                priceRow = cursor.getFloat(0)
            }
        }
        cursor.close()

        // A zero document price falls back to a non-zero article price, and then to this row's own
        // price.
        if (priceRow == 0.0f) {
            priceRow = art?.price.takeIf { (it ?: 0f) != 0.0f } ?: price
        }

        return priceRow
    }
}
