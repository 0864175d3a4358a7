package com.galnodex.datamobile.common.obj

import android.os.Parcelable
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.utils.UtilsNew
import java.text.SimpleDateFormat
import java.util.Date

class SelectedArt() : Parcelable, Comparable<SelectedArt> {

    // Признак удаления
    internal var isDeleted: Boolean = false

    var art: Art? = Art()
    var egaisArt: EgaisArt = EgaisArt()
    var boxPack: String = ""
    var pallet: String = ""
    var table = ""
    var date = ""
    var rowID: Int = 0
    var isSend = false

    fun getDataForNewMarkOpt(docId: String, findLocal: Boolean) {
        var cursor = SQLiteDB.getInstance().rawQuery(
            """SELECT COALESCE(Manufacturer, '') as Manufacturer,
                |COALESCE(ea.Importer, '') as Importer, 
                |COALESCE(ea.Capacity, '') as Capacity, 
                |COALESCE(ea.PercentAlco, '') as PercentAlco, 
                |COALESCE(ea.TypeAlco, '') as TypeAlco, 
                |COALESCE(ea.ArtID, '') as ArtID, 
                |COALESCE(ea.ArtName, '') as ArtName, 
                |COALESCE(ea.IsCompared, 0) as IsCompared, 
                |COALESCE(ea.IsNeedBlankA, 0) as IsNeedBlankA, 
                |COALESCE(ea.IsNeedBlankB, 0) as IsNeedBlankB, 
                |COALESCE(ea.IsNeedDateBottling, 0) as IsNeedDateBottling, 
                |COALESCE(ea.Alcocode, '') as Alcocode, 
                |COALESCE(dt.BoxPack, '') as BoxPack, 
                |COALESCE(dt.Pallet, '') as Pallet, 
                |COALESCE(dt.Pack, '') as Pack, 
                |COALESCE(ea.BoxKF, 1) as BoxKF, 
                |COALESCE(dt.SN, '') as SN 
                |FROM DocEgaisOptTask as dt 
                | INNER JOIN EgaisArts as ea 
                |ON dt.artID = ea.ArtID 
                |AND dt.docID = ? 
                |AND dt.PDFBarcode = ? 
                |""".trimMargin(), arrayOf(docId, "${egaisArt.pdfBarcode}")
        )

        // Set from the task query alone and not changed by the fallback lookup, so it tells
        // whether the barcode belongs to this document's task.
        egaisArt.isFindInTask = (cursor.count > 0)

        // The fallback matches the barcode in marks without any document filter and returns no SN,
        // BoxPack or Pallet columns.
        if (cursor.count == 0 && findLocal) {
            cursor.close()
            cursor = SQLiteDB.getInstance().rawQuery(
                """SELECT COALESCE(Manufacturer, '') as Manufacturer, 
                |COALESCE(ea.Importer, '') as Importer, 
                |COALESCE(ea.Capacity, '') as Capacity, 
                |COALESCE(ea.PercentAlco, '') as PercentAlco, 
                |COALESCE(ea.TypeAlco, '') as TypeAlco, 
                |COALESCE(ea.ArtID, '') as ArtID, 
                |COALESCE(ea.ArtName, '') as ArtName, 
                |COALESCE(ea.IsCompared, 0) as IsCompared, 
                |COALESCE(ea.IsNeedBlankA, 0) as IsNeedBlankA, 
                |COALESCE(ea.IsNeedBlankB, 0) as IsNeedBlankB, 
                |COALESCE(ea.IsNeedDateBottling, 0) as IsNeedDateBottling, 
                |COALESCE(ea.Alcocode, '') as Alcocode, 
                |COALESCE(ea.BoxKF, 1) as BoxKF 
                |FROM marks as m INNER JOIN EgaisArts as ea ON m.egaisArtId = ea.ArtID AND m.pdfbarcode = ?""".trimMargin(),
                arrayOf("${egaisArt.pdfBarcode}")
            )
        }

        if (cursor.count > 0) {
            // If several rows match, each overwrites the previous one and the last row's values
            // remain.
            while (cursor.moveToNext()) {
                egaisArt.name = cursor.getString(cursor.getColumnIndex("ArtName"))
                egaisArt.id = cursor.getString(cursor.getColumnIndex("ArtID"))
                egaisArt.manufacturer = cursor.getString(cursor.getColumnIndex("Manufacturer"))
                egaisArt.alcocode = cursor.getString(cursor.getColumnIndex("Alcocode"))
                egaisArt.importer = cursor.getString(cursor.getColumnIndex("Importer"))
                egaisArt.capacity = cursor.getFloat(cursor.getColumnIndex("Capacity"))
                egaisArt.percentAlco = cursor.getFloat(cursor.getColumnIndex("PercentAlco"))
                egaisArt.typeAlco = cursor.getString(cursor.getColumnIndex("TypeAlco"))
                egaisArt.isCompared = cursor.getInt(cursor.getColumnIndex("IsCompared")) > 0
                // BoxKF falls back to 1 when the article has no value.
                egaisArt.boxKF = cursor.getInt(cursor.getColumnIndex("BoxKF"))
                egaisArt.isNeedBlankA = cursor.getInt(cursor.getColumnIndex("IsNeedBlankA")) > 0
                egaisArt.isNeedBlankB = cursor.getInt(cursor.getColumnIndex("IsNeedBlankB")) > 0
                egaisArt.isNeedDateBottling =
                    cursor.getInt(cursor.getColumnIndex("IsNeedDateBottling")) > 0
                egaisArt.isFindInBase = true

                // Only the task query selects SN, BoxPack and Pallet, so reading them after the
                // fallback query would fail to find the columns.
                if (egaisArt.isFindInTask) {
                    egaisArt.sn = cursor.getString(cursor.getColumnIndex("SN"))
                    boxPack = cursor.getString(cursor.getColumnIndex("BoxPack"))
                    pallet = cursor.getString(cursor.getColumnIndex("Pallet"))
                } else {
                    egaisArt.sn = ""
                }
            }
        } else {
            // Nothing matched in either query, so the article is marked as not found and every
            // correctness flag is cleared.
            egaisArt.isFindInBase = false
            egaisArt.isNameIsCorrect = false
            egaisArt.isManufacturerIsCorrect = false
            egaisArt.isAlcocodeIsCorrect = false
            egaisArt.isCapacityIsCorrect = false
            egaisArt.isPercentAlcoIsCorrect = false
            egaisArt.isTypeAlcoIsCorrect = false
            egaisArt.isFindInTask = false
        }
        // Closes whichever cursor is current; the first one was already closed before the fallback
        // replaced it.
        cursor.close()
    }

    fun applyDateLog() {
        // Stamps the time only once; a date already set is kept. The hour is not zero-padded.
        if (date.isEmpty()) date = SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(Date())
    }

    /**
     * Always writes 1; use updateIsSend to set either value.
     */
    fun setSended(tableLog: String) {
        val query =
            """UPDATE $tableLog SET isSend = 1 WHERE rowID = $rowID"""
        SQLiteDB.getInstance().execSQL(query)
        isSend = true
    }

    fun isBeer(): Boolean {
        // attr9 must start with one of these prefixes, compared case-sensitively. With no art the
        // result is false.
        val beerPrefix = listOf("261", "262", "263", "500", "510", "520")
        return art?.let { art ->
            beerPrefix.any { art.attr9!!.startsWith(it, false) }
        } ?: false
    }

    fun updateIsPrinted(docID: String, table: String, isPrinted: Boolean) {
        try {
            // Подготавливаем SQL
            val query =
                "UPDATE $table  SET IsPrinted = ${isPrinted.toSql()} WHERE docID = ${docID.toSql()} \tAND rowID = ${rowID.toSql()}"

            // Выполняем SQL
            SQLiteDB.getInstance().execSQL(query)
        } catch (ex: Exception) {
            // Errors are shown to the user and not rethrown, so the caller cannot tell whether the
            // update happened.
            ex.printStackTrace()
            AlertInstruments.getInstance().showError(
                UtilsNew.getInstance().getResourcesString(R.string.res_sql_set_is_printed_error),
                ex.message ?: UtilsNew.getInstance().getResourcesString(R.string.res_unknown_error),
                exception = ex
            )
        }
    }

    /**
     * Uses this object's own table and rowID, unlike the methods that take a table name.
     */
    fun updateIsDeleted(isDeleted: Boolean) {
        // Собираем данные
        this.isDeleted = isDeleted

        // Устанавливаем удаление
        setDeletedRowLog(table, rowID, isDeleted)
    }

    fun updateIsSend(tableLog: String, isSend: Boolean): Boolean {
        this.isSend = isSend

        SQLiteDB.getInstance().execSQL(
            """UPDATE $tableLog SET 
 IsSend = ${isSend.toSql()} 
WHERE rowID = ${this.rowID.toSql()} 
"""
        )
        // Always true; a failing execSQL throws instead of returning false.
        return true
    }

    fun updateIsFinishedArt(
        tableTask: String,
        docId: String,
        artID: String,
        isFinished: Boolean
    ): Boolean {
        // When art is null only the database is updated. The update covers every row of this
        // article in the document, not just this rowID.
        this.art?.isFinished = isFinished

        val query = """UPDATE $tableTask SET IsFinishedArt = ${isFinished.toSql()}
            |WHERE docID = ${docId.toSql()} AND artID = ${artID.toSql()}
        """.trimMargin()

        SQLiteDB.getInstance().execSQL(query)
        return true
    }

    /**
     * Writes to this object's table field, not a table passed in.
     */
    fun updatePackAfterArt(pack: String, isSend: Boolean): Boolean {
        this.isSend = isSend

        SQLiteDB.getInstance().execSQL(
            """UPDATE $table SET 
 IsSend = ${isSend.toSql()}, 
 Pack = ${pack.toSql()} 
WHERE rowID = ${this.rowID.toSql()} 
"""
        )
        return true
    }

}
