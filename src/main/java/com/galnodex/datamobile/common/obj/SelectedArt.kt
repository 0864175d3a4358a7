/*
 * Holds one article line of a warehouse document and moves it between the local SQLite database,
 * Android parcels and SOAP text. The fields carry the article, its barcode, EGAIS article, cell,
 * Kiz, serial numbers, packs, prices and quantities. Instance methods fill these fields from the
 * select, insert and EGAIS-opt log and task tables, write flags back by rowID, and format the line
 * for sending. The companion object holds the lookups: by barcode, Attr1, article id, rowID, Kiz
 * or scan counter. Cursor readers there turn result rows into new instances, and updaters mark log
 * rows deleted or change prices and packs. Setting taskQty or artTolerance recomputes minTaskQty
 * and maxTaskQty, and writeToParcel must write fields in the same order that the Parcel
 * constructor reads them.
 */
package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.extensions.round3
import com.galnodex.datamobile.common.extensions.toSOAP
import com.galnodex.datamobile.common.extensions.toSOAPDateTime
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.extensions.toSqlLike
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.template_settings.MarkingSettings
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.obj.SOAPData
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet

/**
 * Implements Parcelable so a line can be passed between Android components, and Comparable only so
 * that equals can reuse compareTo. compareTo returns 0 when every field it checks is equal and 1
 * otherwise.
 */
class SelectedArt() : Parcelable,
    Comparable<SelectedArt> {

    //region Поля
    var art: Art? = Art()
    var barcode: Barcode = Barcode()
    var egaisArt: EgaisArt = EgaisArt()
    var cell: Cell = Cell()
    /**
     * Starts at 1. verifyQtyInDoc and verifyQtyInDocOpt overwrite it with the quantity already
     * recorded in the log for this article, divided by barcode.Quant when Quant is positive.
     */
    var selectedQty = 1f
    /**
     * This is the quantity of this line itself. getDocRecSOAPObject sends it as DMQuant.
     * getByRowID stores it with its sign reversed, and readTaskFromCursor fills it from the summed
     * log quantity.
     */
    var qty = 1f
    var taskSN = ""
    var sn = ""
    var sn2 = ""
    var taskComment = ""
    var pack = ""
    var boxPack = ""
    var pallet = ""
    var table = ""
    var username = ""
    var dataMatrixBarcode = ""
    var dateBottling = ""
    var date = ""
    var cancelDate = ""
    var blankA = ""
    var blankB = ""
    var outGroupRowId = ""
    /**
     * The marking code that was scanned. verifyQtyInDoc matches task and log rows by its
     * fullBarcode or ean, and getTaskQtyFromDoc prefers its fullBarcode over the plain barcode.
     */
    var kiz = Kiz()
    /**
     * -1 means the row carries no scan counter. getLogRowsByScanCounter returns only the line
     * itself in that case, and its queries also exclude rows whose counter is -1.
     */
    var scanCounter: Long = -1L
    /**
     * This is the primary key of the row in the log table named by table or passed in. setSended,
     * updateIsSend, updatePackAfterArt, updateIsPrinted and updateIsDeleted all locate their row
     * by it.
     */
    var rowID = 0
    var limitQty = 0f
    var price = 0f
    var qtyInBox: Int = 0
    var changedPrice = 0f
    /**
     * Mirrors the IsSend column of the log row. Only the methods that also write that column
     * change it here.
     */
    var isSend: Boolean = false
    var qtyPDFScanned = 0
    var isPalletArt = false
    var taskWasChanged = false
    var limitWasChanged = false
    /**
     * Sent through the parcel. No shown method reads or writes it otherwise.
     */
    var logRowsCount = 0

    /**
     * Not written to the parcel, so a line rebuilt from a Parcel always has it false. compareTo
     * and hashCode still include it.
     */
    var isDeleted = false

    // Допуск: при изменении пересчитываются границы количества по заданию
    var artTolerance: Float = 0f
        set(artToleranceValue) {
            // The stored value is a fraction of taskQty. For example, taskQty 20 and artTolerance
            // 0.1 give minTaskQty 18 and maxTaskQty 22. A tolerance of 0 makes both bounds equal
            // to taskQty.
            field = artToleranceValue
            val minimumValue = (1 - artToleranceValue) * taskQty
            val maximumValue = taskQty * (1 + artToleranceValue)
            this.minTaskQty = minimumValue
            this.maxTaskQty = maximumValue

        }

    /**
     * The bounds are recomputed here too, with the current artTolerance. Whichever of the two
     * properties is set last, the bounds end up consistent with both values.
     */
    var taskQty: Float = 0f
        set(taskQ) {
            field = taskQ
            val minimumValue = (1 - this.artTolerance) * taskQ
            val maximumValue = taskQ * (1 + this.artTolerance)
            this.minTaskQty = minimumValue
            this.maxTaskQty = maximumValue
        }

    /**
     * These are only written by the two setters. They are not parceled and not part of compareTo,
     * but clone and hashCode carry them.
     */
    var minTaskQty: Float = 0f
    var maxTaskQty: Float = 0f

    //endregion Поля

    /**
     * Признак того, что сообщение об ошибке таска уже было показано
     */
    var taskErrorWasShowed = false

    /**
     * Simple constructor to recreate this object from a Parcel
     */
    constructor(`in`: Parcel) : this() {
        // Reads exactly the sequence that writeToParcel writes, so the two lists must change
        // together. taskQty is read before artTolerance, so the bounds are first computed with a
        // tolerance of 0 and then recomputed when artTolerance, the last value, arrives.
        // cancelDate, isDeleted, scanCounter and taskErrorWasShowed are not in the parcel and keep
        // their defaults.
        rowID = `in`.readInt()
        art = `in`.readParcelable(Art::class.java.classLoader)
        barcode = `in`.readParcelable(Barcode::class.java.classLoader)
        egaisArt = `in`.readParcelable(EgaisArt::class.java.classLoader)
        cell = `in`.readParcelable(Cell::class.java.classLoader)
        taskQty = `in`.readFloat()
        limitQty = `in`.readFloat()
        price = `in`.readFloat()
        selectedQty = `in`.readFloat()
        qty = `in`.readFloat()
        qtyInBox = `in`.readInt()
        changedPrice = `in`.readFloat()
        // A null string from the parcel becomes "", which keeps the string fields non-null as they
        // are declared.
        taskSN = `in`.readString() ?: ""
        sn = `in`.readString() ?: ""
        sn2 = `in`.readString() ?: ""
        taskComment = `in`.readString() ?: ""
        pack = `in`.readString() ?: ""
        boxPack = `in`.readString() ?: ""
        pallet = `in`.readString() ?: ""
        table = `in`.readString() ?: ""
        username = `in`.readString() ?: ""
        isSend = `in`.readByte() != 0.toByte()
        qtyPDFScanned = `in`.readInt()
        dataMatrixBarcode = `in`.readString() ?: ""
        dateBottling = `in`.readString() ?: ""
        date = `in`.readString() ?: ""
        blankA = `in`.readString() ?: ""
        blankB = `in`.readString() ?: ""
        isPalletArt = `in`.readByte() != 0.toByte()
        taskWasChanged = `in`.readByte() != 0.toByte()
        limitWasChanged = `in`.readByte() != 0.toByte()
        outGroupRowId = `in`.readString() ?: ""
        kiz = `in`.readParcelable(Kiz::class.java.classLoader)
        logRowsCount = `in`.readInt()
        artTolerance = `in`.readFloat()
    }

    fun clone(): SelectedArt {
        // Makes a deep copy by round-tripping through JSON with Gson. Gson writes the backing
        // fields directly, so the property setters do not run. The copy keeps minTaskQty and
        // maxTaskQty exactly as serialized rather than recomputing them.
        return Gson().fromJson(Gson().toJson(this), SelectedArt::class.java)
    }

    /**
     * Fills egaisArt from the local tables by its pdfBarcode. The first query looks for a
     * DocEgaisOptTask row of docId carrying that barcode. When there is none and findLocal is
     * true, the fallback finds the code in marks joined to EgaisArts. If neither finds a row, the
     * found flag and every correctness flag on egaisArt are cleared.
     */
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

        // This is set from the task query before any fallback runs. A match found only in marks
        // therefore leaves it false, and the row loop then skips the SN, BoxPack and Pallet
        // columns, which only the task query selects.
        egaisArt.isFindInTask = (cursor.count > 0)

        if (cursor.count == 0 && findLocal) {
            cursor.close()
            // The first cursor is closed before it is replaced, because only the final cursor is
            // closed at the end of the method.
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
            // Every row overwrites the same egaisArt fields, so when several rows match, the last
            // row read decides the result.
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
                egaisArt.boxKF = cursor.getInt(cursor.getColumnIndex("BoxKF"))
                egaisArt.isNeedBlankA = cursor.getInt(cursor.getColumnIndex("IsNeedBlankA")) > 0
                egaisArt.isNeedBlankB = cursor.getInt(cursor.getColumnIndex("IsNeedBlankB")) > 0
                egaisArt.isNeedDateBottling =
                    cursor.getInt(cursor.getColumnIndex("IsNeedDateBottling")) > 0
                // isFindInBase is true whichever of the two queries produced the row.
                egaisArt.isFindInBase = true

                if (egaisArt.isFindInTask) {
                    egaisArt.sn = cursor.getString(cursor.getColumnIndex("SN"))
                    boxPack = cursor.getString(cursor.getColumnIndex("BoxPack"))
                    pallet = cursor.getString(cursor.getColumnIndex("Pallet"))
                } else {
                    egaisArt.sn = ""
                }
            }
        } else {
            // Clearing every correctness flag means a code not found anywhere starts with all of
            // its attributes marked not correct.
            egaisArt.isFindInBase = false
            egaisArt.isNameIsCorrect = false
            egaisArt.isManufacturerIsCorrect = false
            egaisArt.isAlcocodeIsCorrect = false
            egaisArt.isCapacityIsCorrect = false
            egaisArt.isPercentAlcoIsCorrect = false
            egaisArt.isTypeAlcoIsCorrect = false
            egaisArt.isFindInTask = false
        }
        cursor.close()
    }
    fun applyDateLog() {
        // An existing date is kept. Only an empty one is stamped with the current time in the
        // "dd.MM.yyyy H:mm:ss" pattern, the same pattern setDeletedRowLog uses for cancelDateRow.
        if (date.isEmpty()) date = SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(Date())
    }
    fun setSended(tableLog: String) {
        // The table name is taken from the caller, and the row is chosen only by rowID.
        val query =
            """UPDATE $tableLog SET isSend = 1 WHERE rowID = $rowID"""
        SQLiteDB.getInstance().execSQL(query)
        // The in-memory flag is set after execSQL, so an exception thrown by the update leaves it
        // unchanged.
        isSend = true
    }
    fun isBeer(): Boolean {
        // The check is case-sensitive, because startsWith is called with ignoreCase false. A null
        // art gives false, while a null attr9 throws through !!. Many queries in this class use
        // the result to choose the article id: egaisArt.id when EGAIS is on and the line is not
        // beer, otherwise art.id.
        val beerPrefix = listOf("261", "262", "263", "500", "510", "520")
        return art?.let { art ->
            beerPrefix.any { art.attr9!!.startsWith(it, false) }
        } ?: false
    }
    fun updateIsPrinted(docID: String, table: String, isPrinted: Boolean) {
        // Any failure is caught, printed and shown through AlertInstruments, using the exception
        // message or a generic text. The method never throws and returns nothing, so callers
        // cannot tell whether the update succeeded.
        try {
            // Подготавливаем SQL
            val query =
                "UPDATE $table  SET IsPrinted = ${isPrinted.toSql()} WHERE docID = ${docID.toSql()} \tAND rowID = ${rowID.toSql()}"

            // Выполняем SQL
            SQLiteDB.getInstance().execSQL(query)
        } catch (ex: Exception) {
            ex.printStackTrace()
            AlertInstruments.getInstance().showError(
                UtilsNew.getInstance().getResourcesString(R.string.res_sql_set_is_printed_error),
                ex.message ?: UtilsNew.getInstance().getResourcesString(R.string.res_unknown_error),
                error = ex
            )
        }
    }
    /**
     * Uses this line's own table field as the log table. setDeletedRowLog also stamps
     * cancelDateRow and sets IsSend to 0 in the database, but the isSend field here is not
     * changed.
     */
    fun updateIsDeleted(isDeleted: Boolean) {
        // Собираем данные
        this.isDeleted = isDeleted

        // Устанавливаем удаление
        setDeletedRowLog(table, rowID, isDeleted)
    }
    fun updateIsSend(tableLog: String, isSend: Boolean): Boolean {
        // Sets the field before running the SQL. If execSQL throws, the exception propagates and
        // the field already holds the new value. On success the result is always true.
        this.isSend = isSend

        SQLiteDB.getInstance().execSQL(
            """UPDATE $tableLog SET 
 IsSend = ${isSend.toSql()} 
WHERE rowID = ${this.rowID.toSql()} 
"""
        )
        return true
    }
    /**
     * The update matches every task row of docId with this artID, not only this line. All of them
     * get the same IsFinishedArt value.
     */
    fun updateIsFinishedArt(
        tableTask: String,
        docId: String,
        artID: String,
        isFinished: Boolean
    ): Boolean {
        // Only the in-memory article is marked. A null art skips this assignment, but the SQL
        // still runs.
        this.art?.isFinished = isFinished

        val query = """UPDATE $tableTask SET IsFinishedArt = ${isFinished.toSql()}
            |WHERE docID = ${docId.toSql()} AND artID = ${artID.toSql()}
        """.trimMargin()

        SQLiteDB.getInstance().execSQL(query)
        return true
    }
    /**
     * Writes the pack and the send flag together into the row with this rowID in this line's own
     * table.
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
    /**
     * Проверка выбранного количества в таблице "принятых/отобранных" товаров
     * @return текущее состояние артикула в накладной с учетом выбранного количества
     */
    fun verifyQtyInDoc(
        template: Template, docTypeTask: Enums.DMDocTypeTask, docOutID: String, cell: String,
        needCheckCell: Boolean, needCheckSN: Boolean
    ): SelectedArt {
        // Kept nullable at method scope so the final try block can close whichever cursor the
        // non-standard branch left open.
        var cursor: Cursor? = null
        // When the template does not use all barcodes, the quantity sums are limited to rows with
        // this exact barcode. That barcode is the EGAIS alcocode when EGAIS is used without
        // comparison, and the scanned barcode otherwise. When useAllBarcode is true, all barcodes
        // of the article count together.
        var isDivideArts = !template.useAllBarcode
        var sqlSelectedQty = ""

        // With the standard licence only the fact is refreshed. selectedQty becomes the sum of Qty
        // over non-deleted log rows of this article in docOutID, not divided by barcode.Quant. The
        // task, limit and tolerance fields keep their values.
        if (DMLicType.DM_STANDART) { // лицензия "СТАНДАРТ"
            var typeOfLogInsert =
                if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectLog"
                else "docInsertLog"
            sqlSelectedQty = "SELECT SUM(IFNULL(qty, 0)) AS fact  \n" +
                    "         FROM $typeOfLogInsert" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "             AND IsDeleted=0  \n" +
                    "             AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()} " +
                    if (isDivideArts) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()}" // Штрихкод
                    else ""

            cursor = SQLiteDB.getInstance().rawQuery(sqlSelectedQty, null)

            // The aggregate returns a single row, so the loop body runs once.
            while (cursor.moveToNext()) {
                selectedQty = cursor.getFloat(cursor.getColumnIndex("fact"))
            }

            cursor.close()
            return this
        } else {
            val typeOfLogInsert =
                if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectLog"
                else "docInsertLog"
            val typeOfTaskInsert =
                if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectTask"
                else "docInsertTask"

            // These flags narrow the sums to the current cell or serial number. Each depends on
            // the caller asking for it and on the document type's settings allowing it.
            var isNeedCheckCellOnTask = false
            var isNeedCheckSNOnTask = false

            // For select documents the cell filter needs a cell mode other than None, cell-on-task
            // enabled and the cell entered before the article. The SN filter needs SN use and
            // SN-on-task enabled.
            if (docTypeTask == Enums.DMDocTypeTask.Select) { // отбор
                if (needCheckCell && template.selectSettings.useCell != Enums.UseCell.None && template.selectSettings.useCellOnTask
                    && template.selectSettings.enterCellType == Enums.EnterCellType.BeforeArt
                ) {
                    isNeedCheckCellOnTask = true
                }

                if (needCheckSN && template.selectSettings.useSN != Enums.UseSN.NotUse && template.selectSettings.useSNOnTask) { // Серийные номера стоят
                    isNeedCheckSNOnTask = true
                }
            } else if (docTypeTask == Enums.DMDocTypeTask.Insert) { // приемка
                if (needCheckCell && template.insertSettings.useCell != Enums.UseCell.None && template.insertSettings.useCellOnTask
                    && template.insertSettings.enterCellType == Enums.EnterCellType.BeforeArt
                    && !template.selectSettings.use
                ) {
                    isNeedCheckCellOnTask = true
                }
                if (needCheckSN && template.insertSettings.useSN != Enums.UseSN.NotUse && template.insertSettings.useSNOnTask) {
                    isNeedCheckSNOnTask = true
                }
                // Если нужно учитывать все штрихкоды по артикулу, то 'isDivideArts = false'
                isDivideArts = !template.useAllBarcode
            }

            val sqlBarcode =
                if (isDivideArts && !template.markingSettings.isMarkingsDoc) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()}"
                else ""

            // Builds a UNION ALL of two row sources for this article in docOutID. Non-deleted log
            // rows contribute only their qty as fact. Task rows contribute selectedQty as fact,
            // along with task, tasklimit and artTolerance. The outer query sums fact, task and
            // tasklimit. artTolerance is left unaggregated, so SQLite returns it from one of the
            // grouped rows. cardlimit is the Rest of the article card.
            sqlSelectedQty = "SELECT  IFNULL(SUM(fact), 0) AS fact, \n" + // собрал
                    "         IFNULL(SUM(tasklimit), 0) AS tasklimit, \n" + // лимит
                    "         IFNULL(artTolerance, 0) AS artTolerance, \n" + // ПДО
                    "         IFNULL((SELECT Rest \n" +
                    "                 FROM Arts \n" +
                    "                 WHERE id = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}), 0) AS cardlimit, \n" + // лимит из карточки
                    "         IFNULL(SUM(task), 0) AS task \n" + // задание
                    " FROM   (SELECT qty AS fact,  \n" + // факт
                    "         0 AS task,  \n" + // задание
                    "         0 AS tasklimit,  \n" + // лимит
                    "         0 AS artTolerance,  \n" + // ПДО
                    "         artID \n" +
                    "         FROM $typeOfLogInsert" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "             AND IsDeleted=0  \n" +
                    "             AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()} " +
                    (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()}" else "") // Ячейка (Если нужно)
            val _BarcodePDF = "PDFBarcode"
            // Completes the log part and adds the task part. The log part matches SN and, when the
            // secondary SN is used and sn2 is set, SN2 separately. The task part stores both in
            // one SN column. Without the secondary SN it matches IFNULL(SN, '') against sn. With
            // it and a non-empty sn, it matches "sn/sn2", for example "A1/B2", or just "A1" when
            // sn2 is blank.
            sqlSelectedQty += (if (isNeedCheckSNOnTask) " AND SN = ${sn.toSql()} " else " ") +
                    (if (sn2 != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                        " AND SN2 = ${sn2.toSql()} "
                    } else {
                        " "
                    }) +
                    (if (isDivideArts && !template.markingSettings.isMarkingsDoc) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()}" else "") + // Штрихкод (Если нужно)
                    ("").replace(_BarcodePDF, "BarcodePDF") +
                    "         UNION ALL  \n" +
                    "         SELECT selectedQty AS fact,  \n" +
                    "         task,  \n" +
                    "         tasklimit,  \n" +
                    "         artTolerance,  \n" +
                    "         artID " +
                    "         FROM $typeOfTaskInsert" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "         AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}" +
                    (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()}" else "") +
                    (if (DMSettings.UseSecondarySN || !isNeedCheckSNOnTask) " " else " AND IFNULL(SN, '') = ${sn.toSql()} ") +
                    (if (sn != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                        " AND SN = ${"$sn${if (sn2.isBlank()) "" else "/$sn2"}".toSql()} "
                    } else {
                        " "
                    }) +
                    // Если нужно учитывать все штрихкоды по артикулу, то 'isDivideArts = false'
                    (if (isDivideArts && !template.markingSettings.isMarkingsDoc) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()} " else "")
            // Closes the derived table so the outer SUMs run over both parts.
            sqlSelectedQty += " ) AS t "
            // When inserting with the select log used as the task, the whole query is replaced.
            // Non-deleted insert-log rows supply fact. Non-deleted select-log rows supply
            // selectedQty as fact and their qty as both task and tasklimit. cardlimit equals the
            // summed tasklimit, and artTolerance is always 0 from both parts.
            if (template.useSelectLogAsInsertTask && docTypeTask == Enums.DMDocTypeTask.Insert) {
                sqlSelectedQty = "   SELECT  IFNULL(SUM(fact), 0) AS fact,  \n" +
                        "         IFNULL(SUM(tasklimit),  0) AS tasklimit, \n" +
                        "         IFNULL(SUM(tasklimit),  0) AS cardlimit, \n" +
                        "         IFNULL(SUM(task), 0) AS task, \n" +
                        "         IFNULL(artTolerance, 0) as artTolerance \n" +
                        " FROM   (SELECT qty AS fact,  \n" +
                        "                 0 AS task,  \n" +
                        "                 0 AS tasklimit,  \n" +
                        "                 0 AS artTolerance,  \n" +
                        "                 artID \n" +
                        "          FROM docInsertLog \n" +
                        "         WHERE docID = ${docOutID.toSql()}  \n" +
                        "         AND IsDeleted = 0  \n" +
                        "         AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}" +
                        (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()} " else ("")) +
                        (if (isNeedCheckSNOnTask) " AND SN = ${sn.toSql()} " else ("")) +
                        (if (sn2 != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                            " AND SN2 = ${sn2.toSql()} "
                        } else {
                            " "
                        }) +
                        (if (isDivideArts) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()} " else " ") +
                        "         UNION ALL \n" +
                        "         SELECT selectedQty AS fact, \n" +
                        "         qty as task, \n" +
                        "         qty as tasklimit, \n" +
                        "         0 as artTolerance, \n" +
                        "         artID " +
                        "         FROM docSelectLog \n" +
                        "         WHERE docID = ${docOutID.toSql()} " +
                        "         AND IsDeleted = 0 " +
                        "         AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()} " +
                        (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()} " else ("")) +
                        (if (isNeedCheckSNOnTask) " AND SN = ${sn.toSql()} " else ("")) +
                        (if (sn2 != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                            " AND SN2 = ${sn2.toSql()} "
                        } else {
                            " "
                        }) +
                        (if (isDivideArts) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()} " else " ") +
                        " ) AS t" + "  "
            }
            // Выбранное кол-во существует?
            cursor = SQLiteDB.getInstance().rawQuery(sqlSelectedQty, null)

            // Reads the single aggregate row. Setting artTolerance first means the later
            // assignment of taskQty computes its bounds with the tolerance of this row.
            while (cursor.moveToNext()) {
                val fullFactQty: Float =
                    cursor.getFloat(cursor.getColumnIndex("fact")) // кол-во (собрал всего)
                val fullTaskQty: Float =
                    cursor.getFloat(cursor.getColumnIndex("task")) // задание
                var fullLimitQty: Float =
                    cursor.getFloat(cursor.getColumnIndex("tasklimit")) // лимит
                artTolerance = cursor.getFloat(cursor.getColumnIndex("artTolerance"))

                // A zero limit falls back to the card Rest, except when the cell filter is on or
                // when inserting against the select log. For example, tasklimit 0 and cardlimit
                // 40, with neither exception, give fullLimitQty 40.
                if (((fullLimitQty == 0F) // если LimitTask = 0 (отсутствует лимит)
                            and !isNeedCheckCellOnTask // и нет учета ячейки
                            and !((docTypeTask == Enums.DMDocTypeTask.Insert) // и это не приёмка по логу отбора
                            and template.useSelectLogAsInsertTask))
                ) { // то
                    fullLimitQty = // присвоить значение из карточки
                        cursor.getFloat(cursor.getColumnIndex("cardlimit"))
                }

                // Quantities in the tables are counted in base units, and Quant is the barcode's
                // pack size. Facts are converted to packs by division rounded with round3 when
                // both are non-zero. For example, fact 24 with Quant 6 gives selectedQty 4. A
                // Quant of 0 or below leaves 24. lockOnFields, defined just below, is true when
                // the scan is not resolved on the server for this document type, or when
                // cell-on-task is entered after the article.
                val quant = barcode.Quant // получить кэф. упаковки из таблички

                // Делим на упаковку
                selectedQty = if (fullFactQty != 0F && barcode.Quant > 0) round3(fullFactQty // факт
                        / quant)
                else fullFactQty

                // Брать ли задание и лимит из базы
                var lockOnFields =
                    (// Select
                            docTypeTask == Enums.DMDocTypeTask.Select
                                    && template.selectSettings.onArtScan != Enums.OnArtScan.OnServer
                                    || // Insert
                                    (docTypeTask == Enums.DMDocTypeTask.Insert
                                            && template.insertSettings.onArtScan != Enums.OnArtScan.OnServer)
                                    || // Control on task
                                    (docTypeTask == Enums.DMDocTypeTask.Select
                                            && template.selectSettings.useCellOnTask
                                            && template.selectSettings.enterCellType == Enums.EnterCellType.AfterArt)
                                    || // Control on task
                                    (docTypeTask == Enums.DMDocTypeTask.Insert
                                            && template.insertSettings.useCellOnTask
                                            && template.insertSettings.enterCellType == Enums.EnterCellType.AfterArt))

                // Checking serial numbers on the task, EGAIS, or a marking document all force the
                // task and limit to come from the local tables.
                if (needCheckSN && isNeedCheckSNOnTask) {
                    lockOnFields = true
                }
                if (template.useEgais || template.markingSettings.isMarkingsDoc) {
                    lockOnFields = true
                }
                // Because && binds tighter than ||, this reads lockOnFields || (manuallyChanged &&
                // IsUpdated). Limit and task are divided by Quant like the fact. For example, task
                // 12 with Quant 6 and artTolerance 0.5 gives taskQty 2, minTaskQty 1 and
                // maxTaskQty 3.
                if (lockOnFields || (barcode.manuallyChanged) && (barcode.IsUpdated)) {
                    limitQty = if (fullLimitQty != 0F && barcode.Quant > 0) round3(
                        fullLimitQty / quant
                    )
                    else fullLimitQty
                    taskQty = (
                        if (fullTaskQty != 0F && barcode.Quant > 0)  // если есть задание
                            round3(fullTaskQty / quant) // задание
                        else fullTaskQty // иначе, оставить кол-во из базы
                    )
                }

                // When inserting by article against the select log, the task is always taken from
                // the select log, even if the previous block was skipped. The limit is also taken,
                // unless the insert cell is found on the server.
                if (template.useArtInsert and (docTypeTask == Enums.DMDocTypeTask.Insert)
                    and template.useSelectLogAsInsertTask
                ) {
                    taskQty = (
                        if (fullTaskQty != 0F && barcode.Quant > 0)  // если есть задание
                            round3(fullTaskQty / quant) // задание
                        else fullTaskQty // иначе, оставить кол-во из базы
                    )
                    if (template.insertSettings.useCell != Enums.UseCell.FindOnServer) {
                        limitQty =
                            if (fullLimitQty != 0F && barcode.Quant > 0) round3(fullLimitQty / quant)
                            else fullLimitQty
                    }
                }
            }
            // For marking documents with a positive task, selectedQty and taskQty are recomputed
            // per marking code, without dividing by Quant. These queries always read docSelectLog
            // and docSelectTask, whatever docTypeTask is. Matching is by code when the task holds
            // any PDFBarcode for the article, otherwise by EAN when the task holds barcodes. When
            // neither applies, the earlier values stay.
            if (template.markingSettings.isMarkingsDoc && taskQty > 0) {
                var isFullDocContainsCode = false
                val queryTask1 =
                    "SELECT COUNT(*) as count FROM docSelectTask WHERE\n" +
                            "docId = ${docOutID.toSql()} \n" +
                            "AND artID = ${art?.id.toSql()}\n" +
                            "AND IFNULL(PDFBarcode, '') != ''"
                // Counts task rows of this article, looked up by art.id, that carry a non-empty
                // PDFBarcode. Any such row switches the recount to match on the full Kiz code.
                SQLiteDB.getInstance().rawQuery(queryTask1, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        isFullDocContainsCode = cursor.getInt(cursor.getColumnIndex("count")) > 0
                    }
                }
                // Fact is the sum of non-deleted select-log Qty with BarcodePDF equal to
                // kiz.fullBarcode. Task is the sum of select-task Task with PDFBarcode equal to
                // that code. Both are scalar subqueries in one row.
                if (isFullDocContainsCode) {
                    val querySelected =
                        "SELECT (SELECT SUM(Qty) FROM docSelectLog WHERE\n" +
                                "docId = ${docOutID.toSql()} \n" +
                                "AND IsDeleted = 0 \n" +
                                "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                "AND BarcodePDF = ${kiz.fullBarcode.toSql()}" +
                                ") AS fact,\n" +
                                "(SELECT SUM(Task) FROM docSelectTask WHERE\n" +
                                "docId = ${docOutID.toSql()} \n" +
                                "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                "AND PDFBarcode = ${kiz.fullBarcode.toSql()}" +
                                ") AS Task"
                    SQLiteDB.getInstance().rawQuery(querySelected, null).use { cursor ->
                        while (cursor.moveToNext()) {
                            selectedQty = cursor.getFloat(cursor.getColumnIndex("fact"))
                            taskQty = cursor.getFloat(cursor.getColumnIndex("Task"))
                        }
                    }
                } else {
                    // No coded task rows exist, so the recount switches to task rows that carry a
                    // barcode.
                    val queryTask2 =
                        "SELECT COUNT(*) as count FROM docSelectTask WHERE\n" +
                                "docId = ${docOutID.toSql()} \n" +
                                "AND artID = ${art?.id.toSql()}\n" +
                                "AND IFNULL(Barcode, '') != ''"
                    SQLiteDB.getInstance().rawQuery(queryTask2, null).use { cursor ->
                        while (cursor.moveToNext()) {
                            isFullDocContainsCode = cursor.getInt(cursor.getColumnIndex("count")) > 0
                        }
                    }
                    if (isFullDocContainsCode) {
                        // The EAN from the Kiz is used when present, and the scanned barcode when
                        // the Kiz EAN is empty. Fact and task are summed on that same barcode.
                        val querySelected =
                            "SELECT (SELECT SUM(Qty) FROM docSelectLog WHERE\n" +
                                    "docId = ${docOutID.toSql()} \n" +
                                    "AND IsDeleted = 0 \n" +
                                    "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                    "AND Barcode = ${if (kiz.ean.isEmpty()) barcode.Barcode.toSql() else kiz.ean.toSql()}" +
                                    ") AS fact,\n" +
                                    "(SELECT SUM(Task) FROM docSelectTask WHERE\n" +
                                    "docId = ${docOutID.toSql()} \n" +
                                    "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                    "AND Barcode = ${if (kiz.ean.isEmpty()) barcode.Barcode.toSql() else kiz.ean.toSql()}" +
                                    ") AS Task"
                        SQLiteDB.getInstance().rawQuery(querySelected, null).use { cursor ->
                            while (cursor.moveToNext()) {
                                selectedQty = cursor.getFloat(cursor.getColumnIndex("fact"))
                                taskQty = cursor.getFloat(cursor.getColumnIndex("Task"))
                            }
                        }
                    }
                }

            }
            // The main cursor may already be closed. Any error while closing it is ignored so that
            // the line is still returned.
            try {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
        }

        // Returns the same instance so callers can chain the call. All results are written into
        // its fields.
        return this
    }
    // Extra SQL conditions on the marking code and EAN of the scanned KIZ
    private fun getMarkingQueryPart(template: Template, docTypeTask: Enums.DMDocTypeTask, docOutID: String): String{
        // Empty unless the template marks a marking document. A non-empty fullBarcode adds a
        // PDFBarcode condition and a non-empty ean adds a Barcode condition, so both may be
        // present. Each part starts with " AND " so it can be appended after a WHERE clause.
        var result = ""

        if (template.markingSettings.isMarkingsDoc){
            if (kiz.fullBarcode.isNotEmpty()) result = " AND PDFBarcode = ${kiz.fullBarcode.toSql()} "
            if (kiz.ean.isNotEmpty()) result += " AND Barcode = ${kiz.ean.toSql()} "
        }

        return result
    }
    @Throws(Exception::class)
    fun verifyQtyInDocOpt(template: TemplateEgaisOpt, docOutID: String, needCheckSNOnTask: Boolean = true): SelectedArt {

        // With the standard licence, task and limit are zeroed and selectedQty is left untouched,
        // with no query run.
        if (DMLicType.DM_STANDART) {
            taskQty = 0.0f
            limitQty = 0.0f
            return this
        }

        // In PDF417 mode, both parts of the union are restricted to the line's pdfBarcode. The
        // column is BarcodePDF in the log and PDFBarcode in the task.
        val isPDFoptCheck = template.typeCheckArt == Enums.TypeCheckArtEgaisOpt.PDF417

        var useSQLPallet = false
        var useSQLBoxPack = false

        // Pallet and box filters are added only for a non-pallet line, and only when the value is
        // non-empty, so an empty pallet or box matches every row.
        if (!isPalletArt) {
            useSQLPallet = pallet.isNotEmpty()
            useSQLBoxPack = boxPack.isNotEmpty()
            }

        // SN narrows the sums only when the caller allows it and the template checks by EGAIS
        // article and part.
        val useSQLSN = (needCheckSNOnTask) && (template.typeCheckArt == Enums.TypeCheckArtEgaisOpt.EGAIS_ART_PART)

        // The log part contributes only non-deleted fact, and the task part only task and
        // tasklimit, with its fact forced to 0. The article id is art.id in ART mode and
        // egaisArt.id in every other mode. cardlimit is selected but the row loop does not read
        // it.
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

        while (cursor.moveToNext()) {
            fact = cursor.getFloat(cursor.getColumnIndex("fact"))
            task = cursor.getFloat(cursor.getColumnIndex("task"))
            limit = cursor.getFloat(cursor.getColumnIndex("tasklimit"))

            // Each value is converted to packs only when it is non-zero and Quant is positive. For
            // example, fact 30, task 60 and limit 0 with Quant 6 become 5, 10 and 0.
            if (fact != 0.0f && barcode.Quant > 0) {
                fact = (fact / barcode.Quant).round3()
            }
            selectedQty = fact

            if (limit != 0.0f && barcode.Quant > 0) {
                limit = (limit / barcode.Quant).round3()
            }
            limitQty = limit

            if (task != 0.0f && barcode.Quant > 0) {
                task = (task / barcode.Quant).round3()
            }
            // Assigning through the setter also refreshes minTaskQty and maxTaskQty from the
            // current artTolerance.
            taskQty = task
        }

        cursor.close()

        return this
    }
    fun findInTaskByKizPreviosuly(docTypeTask: Enums.DMDocTypeTask, docID: String, kiz: String): Boolean{
        // Picks the task table from the document type: docSelectTask for select, and docInsertTask
        // for anything else.
        val db = if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectTask" else "docInsertTask"

        val sql = "Select count(*) as count From $db where docID = ${docID.toSql()} And PDFBarcode = ${kiz.toSql()}"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        // COUNT(*) always returns one row. The result is true when at least one task row of docID
        // has this code in PDFBarcode.
        val found = cursor.moveToNext() && cursor.getFloat(cursor.getColumnIndex("count")) != 0.0f
        cursor.close()
        return found
    }
    fun findInTaskByEanPreviosuly(docTypeTask: Enums.DMDocTypeTask, docID: String, kiz: String): Boolean{
        // Same check as the Kiz variant, except that the given value is matched against the
        // Barcode column instead of PDFBarcode.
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

        val barcodeFromFull = run {
            // The full scanned barcode is sent only when the BCTemplates_UnloadFullBC setting asks
            // for it and FullBarcode is not blank. Otherwise the short barcode is sent.
            if (DMSettings.BCTemplates_UnloadFullBC) {
                if (barcode.FullBarcode.isNotBlank()) barcode.FullBarcode else
                    barcode.Barcode
            } else {
                barcode.Barcode
            }
        }

        // DMSN joins sn and sn2 with Constants.SN2Separator only when the secondary SN is enabled
        // and both values are non-blank. DMQuant is formatted to three decimals, and any comma
        // becomes a dot, so 2.5 is sent as "2.500" even under a comma-decimal locale. DMWeightTask
        // carries artTolerance, while DMRFIDTagID and DMTable are always empty.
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

        // The pallet is added only for EGAIS-opt documents. Other documents send no DMPalletID at
        // all.
        if (isEgaisOpt) soap.add("DMPalletID",  pallet.toSOAP())

        return soap.toString()
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the Parcel constructor read for read. Booleans travel as one
        // byte each, 1 for true and 0 for false.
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
        // Two lines are equal when compareTo finds no difference in any of the fields it checks.
        return other is SelectedArt && compareTo(other) == 0
    }
    // Цена для таблицы доп ифны
    fun getPriceForAdditionalInfo():Float{
        // A price that is zero, negative or NaN falls back to the article price. A null article
        // gives 0. For example, price 0 and art.price 15.5 return 15.5.
        var priceForAdditionalInfo = price
        if (!(priceForAdditionalInfo >0)) {
            priceForAdditionalInfo = art?.price ?: 0.0f
        }
        return priceForAdditionalInfo
    }
    // Сумма для таблицы доп ифны
    fun getSumOfAllForAdditionalInfo(currency:String):String{
        // The unit price is changedPrice when non-zero, then price when positive, then art.price,
        // which throws if art is null. The product is formatted to two decimals in the default
        // locale, followed by the currency. For example, selectedQty 3 and changedPrice 12.5 give
        // "37.50" plus the currency.
        val sumOfAllString = "%.2f".format(selectedQty*(changedPrice.takeIf { it != 0.0f } ?: price.takeIf { it>0 }?: art!!.price)) + " " + currency
        return sumOfAllString
    }
    // Сумма строки для таблицы доп ифны
    fun getSumRowForAdditionalInfo(currency: String, docID: String):String{
        // Uses the task quantity, not the selected one, multiplied by the price that getPrice
        // resolves for docID.
        val sumRowString = "%.2f".format(getPrice(docID) *taskQty) + " " + currency
        return sumRowString
    }
    // Вычисление цены для строки
    private fun getPrice(docID: String): Float {
        // A null article becomes "", which matches no artID. The OR ... IS NULL conditions let
        // rows through where the left join to docInsertTask found nothing. The first select-task
        // row with a non-null price wins.
        val artIdSql = art?.id ?: ""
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

        // A zero or missing row price falls back to the non-zero article price, and then to this
        // line's price. For example, row price 0, art.price 0 and price 9 give 9.
        if (priceRow == 0.0f) {
            priceRow = art?.price.takeIf { (it ?: 0f) != 0.0f } ?: price
        }

        return priceRow
    }
    override fun compareTo(other: SelectedArt): Int {
        // Nested objects are compared by identifier only: art.id, barcode.ArtID, egaisArt.id,
        // cell.ID and kiz.fullBarcode. The art id is compared only when this.art is not null.
        // minTaskQty, maxTaskQty, scanCounter, artTolerance and pallet are not compared.
        if (rowID != other.rowID) return 1
        if (art?.id != other.art?.id && art != null) return 1
        if (barcode.ArtID != other.barcode.ArtID) return 1
        if (egaisArt.id != other.egaisArt.id) return 1
        if (cell.ID != other.cell.ID) return 1
        if (taskQty != other.taskQty) return 1
        if (limitQty != other.limitQty) return 1
        if (price != other.price) return 1
        if (selectedQty != other.selectedQty) return 1
        if (qty != other.qty) return 1
        if (qtyInBox != other.qtyInBox) return 1
        if (changedPrice != other.changedPrice) return 1
        if (taskSN != other.taskSN) return 1
        if (sn != other.sn) return 1
        if (sn2 != other.sn2) return 1
        if (taskComment != other.taskComment) return 1
        if (pack != other.pack) return 1
        if (boxPack != other.boxPack) return 1
        if (table != other.table) return 1
        if (username != other.username) return 1
        if (isSend != other.isSend) return 1
        if (qtyPDFScanned != other.qtyPDFScanned) return 1
        if (dataMatrixBarcode != other.dataMatrixBarcode) return 1
        if (dateBottling != other.dateBottling) return 1
        if (date != other.date) return 1
        if (cancelDate != other.cancelDate) return 1
        if (blankA != other.blankA) return 1
        if (blankB != other.blankB) return 1
        if (isPalletArt != other.isPalletArt) return 1
        if (isDeleted != other.isDeleted) return 1
        if (taskErrorWasShowed != other.taskErrorWasShowed) return 1
        if (taskWasChanged != other.taskWasChanged) return 1
        if (limitWasChanged != other.limitWasChanged) return 1
        if (outGroupRowId != other.outGroupRowId) return 1
        if (kiz.fullBarcode != other.kiz.fullBarcode) return 1
        if (logRowsCount != other.logRowsCount) return 1
        return 0
    }
    override fun hashCode(): Int {
        // Combines the field hashes with the usual multiply-by-31 step. Int fields are added
        // directly.
        var result = rowID.hashCode()
        result = 31 * result + minTaskQty.hashCode()
        result = 31 * result + maxTaskQty.hashCode()
        result = 31 * result + taskQty.hashCode()
        result = 31 * result + limitQty.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + selectedQty.hashCode()
        result = 31 * result + qty.hashCode()
        result = 31 * result + qtyInBox
        result = 31 * result + changedPrice.hashCode()
        result = 31 * result + taskSN.hashCode()
        result = 31 * result + sn.hashCode()
        result = 31 * result + sn2.hashCode()
        result = 31 * result + taskComment.hashCode()
        result = 31 * result + pack.hashCode()
        result = 31 * result + boxPack.hashCode()
        result = 31 * result + table.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + isSend.hashCode()
        result = 31 * result + qtyPDFScanned
        result = 31 * result + dataMatrixBarcode.hashCode()
        result = 31 * result + dateBottling.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + cancelDate.hashCode()
        result = 31 * result + blankA.hashCode()
        result = 31 * result + blankB.hashCode()
        result = 31 * result + isPalletArt.hashCode()
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + taskErrorWasShowed.hashCode()
        result = 31 * result + taskWasChanged.hashCode()
        result = 31 * result + limitWasChanged.hashCode()
        result = 31 * result + outGroupRowId.hashCode()
        result = 31 * result + logRowsCount
        result = 31 * result + scanCounter.hashCode()
        result = 31 * result + artTolerance.hashCode()
        return result
    }
    override fun toString(): String {
        // Lists the scalar fields only. art, barcode, egaisArt, cell and kiz are not included.
        return "rowID = $rowID, " +
                "minTaskQty = $minTaskQty, " +
                "maxTaskQty = $maxTaskQty, " +
                "taskQty = $taskQty, " +
                "limitQty = $limitQty, " +
                "price = $price, " +
                "selectedQty = $selectedQty, " +
                "qty = $qty, " +
                "qtyInBox  = $qtyInBox, " +
                "changedPrice = $changedPrice, " +
                "taskSN = $taskSN, " +
                "sn = $sn, " +
                "sn2 = $sn2, " +
                "taskComment = $taskComment, " +
                "pack = $pack, " +
                "boxPack = $boxPack, " +
                "table = $table, " +
                "username = $username, " +
                "isSend = $isSend, " +
                "qtyPDFScanned  = $qtyPDFScanned, " +
                "dataMatrixBarcode = $dataMatrixBarcode, " +
                "dateBottling = $dateBottling, " +
                "date = $date, " +
                "cancelDate = $cancelDate, " +
                "blankA = $blankA, " +
                "blankB = $blankB, " +
                "isPalletArt = $isPalletArt, " +
                "isDeleted = $isDeleted, " +
                "taskErrorWasShowed = $taskErrorWasShowed, " +
                "taskWasChanged = $taskWasChanged, " +
                "limitWasChanged = $limitWasChanged, " +
                "outGroupRowId = $outGroupRowId, " +
                "logRowsCount  = $logRowsCount, " +
                "scanCounter = $scanCounter, " +
                "artTolerance = $artTolerance"
    }
    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<SelectedArt> = object : Parcelable.Creator<SelectedArt> {
            override fun createFromParcel(parcel: Parcel): SelectedArt {
                return SelectedArt(parcel)
            }

            override fun newArray(size: Int): Array<SelectedArt?> {
                // Returns an array of nulls of the requested size, which the framework then fills.
                return arrayOfNulls(size)
            }
        }

        fun getTaskQtyFromDoc(selectedArt: SelectedArt, docID: String): Float {
            // The Kiz full code takes priority over the barcode, and either one is matched in
            // docSelectTask for docID. The summed Task is read as an Int, so the result is always
            // a whole number converted to Float.
            val sqlTask = if (selectedArt.kiz.fullBarcode.isNotEmpty()) {
                "\tselect ifnull(SUM(Task), 0) as task from docSelectTask "                       +
                "where PDFBarcode = ${toSqlNotNull(selectedArt.kiz.fullBarcode)} and docID = ${toSqlNotNull(docID)}\n"
            } else {
                if (selectedArt.barcode.Barcode.isNotEmpty()) {
                    "\tselect ifnull(SUM(Task), 0) as task from docSelectTask where " +
                    "barcode = ${toSqlNotNull(selectedArt.barcode.Barcode)} "         +
                    " and docID = ${toSqlNotNull(docID)}\n"
                } else {
                    ""
                }
            }

            var fullTask = 0
            val taskCursor = SQLiteDB.getInstance().rawQuery(sqlTask, null)
            // An aggregate without GROUP BY returns one row, so the loop adds a single value.
            while (taskCursor.moveToNext()) {
                fullTask += taskCursor.getInt(taskCursor.getColumnIndex("task"))
            }

            taskCursor.close()

            return fullTask.toFloat()
        }

        fun getLastPackByDoc(docID: String, tableLog: String): String {
            // Finds the latest DateRow within each Pack of the document and returns the pack whose
            // latest DateRow sorts highest. A null Pack is reported as "", and a document without
            // rows also gives "".
            val sqlText =
                "select \r\n   IFNULL(Pack, '') as Pack, \r\n   max(DateRow) as DateRow \r\n       from $tableLog \r\n       where docID = ${toSql(docID)} \r\n   group by Pack \r\n   order by DateRow \r\n   desc limit 1 \r\n"
            val cursor = SQLiteDB.getInstance().rawQuery(sqlText, null)
            var lastPack = ""
            while (cursor.moveToNext()) {
                lastPack = cursor.getString(cursor.getColumnIndex("Pack"))
            }
            cursor.close()
            return lastPack
        }

        fun deleteTaskItem(
            artItem: SelectedArt,
            docId: String,
            tableTask: String,
            doc: BaseDocument
        ): Boolean {

            // The check ignores letter case. The result chooses the matching log table and whether
            // the BarcodePDF column is carried along.
            val isSelect = tableTask.equals(
                "docSelectTask", ignoreCase = true
            )

            // Each task table pairs with its own log: docSelectTask with docSelectLog, and any
            // other table with docInsertLog.
            val tableLog = if (isSelect) "docSelectLog" else "docInsertLog"
            val taskList = ArrayList<SelectedArt>()

            // Sums non-deleted log Qty of the article in the item's cell, grouped by SN. The cell
            // literal has its quotes doubled. The LEFT JOIN keeps log groups without a task row,
            // so their comment, price and barcode come back as defaults. Grouping is by SN alone,
            // so SN2 and BarcodePDF come from one row of each group.
            val sql =
                "SELECT \n" +
                        "    COALESCE(dt.docID, dl.docID) as docID, \n" +
                        "    COALESCE(dt.artID, dl.artID ) as artID, \n" +
                        "    COALESCE(dt.SN, dl.SN, '') as SN,\n" +
                        "    COALESCE(dt.SN2, dl.SN2, '') as SN2,\n" +
                        "    dl.cell as cell,\n" +
                        "    dt.tasklimit as tasklimit,\n" +
                        "    IFNULL(dt.Comment, '') as Comment,\n" +
                        "    IFNULL(dt.Price, 0) as Price,\n" +
                        "    IFNULL(dt.barcode, '') as barcode, \n" +
                        "    IFNULL(dt.IsFinishedArt, '') as IsFinishedArt, \n" +
                        "${if (isSelect) "IFNULL(dl.BarcodePDF, '') as BarcodePDF," else ""} \n" +
                        "    dl.taskQty as taskQty\n" +
                        "FROM (\n" +
                        "    SELECT \n" +
                        "        docID as docID, \n" +
                        "        artID  as artID, \n" +
                        "        IFNULL(SN, '') as SN,\n" +
                        "        IFNULL(SN2, '') as SN2,\n" +
                        "        IFNULL(cell, '') as cell,\n" +
                        "${if (isSelect) "IFNULL(BarcodePDF, '') as BarcodePDF," else ""} \n" +
                        "        SUM(Qty) as taskQty\n" +
                        "    FROM $tableLog \n" +
                        "    WHERE docID = ${toSql(docId)} AND \n" +
                        "        artID = ${toSql(artItem.art!!.id)} AND \n" +
                        "        IFNULL(cell, '') = '${artItem.cell.barcode.replace("'", "''")}' AND \n" +
                        "        IsDeleted = 0\n" +
                        "    GROUP BY SN\n" +
                        "    )as dl \n" +
                        "    LEFT JOIN $tableTask as dt\n" +
                        "        ON dt.docID = dl.docID AND dt.artID = dl.artID AND IFNULL(dt.SN, '') = IFNULL(dl.SN, '')" +
                        " AND IFNULL(dt.cell, '') = dl.cell"

            // All rows are read and the cursor closed before anything is deleted.
            SQLiteDB.getInstance().rawQuery(sql, null).apply {
                while (moveToNext()) {
                    taskList.add(readTaskFromCursor(this, isSelect))
                }
                close()
            }

            // Runs only after the rows have been read into taskList, because the LEFT JOIN takes
            // cell, comment, price, barcode and the finished flag from the task rows that this
            // delete removes. It removes the task rows of the article in this cell, and the loop
            // below then inserts one row per SN with qty set to the summed log quantity.
            deleteTasks(tableTask, docId, artItem.art!!.id, artItem.cell.barcode)

            // Each rebuilt row is tagged with the task table before doc.insertTask receives it.
            // The method returns true whenever no exception is thrown.
            for (item in taskList.iterator()) {
                item.table = tableTask
                doc.insertTask(item)
            }
            return true
        }

        private fun deleteTasks(tableTask: String, docId: String, artID: String, cell: String) {
            // IFNULL on cell lets an empty cell argument also remove rows whose cell is NULL.
            val sql =
                "DELETE FROM $tableTask Where docID = ${toSql(docId)} AND artID = ${toSql(artID)} AND IFNULL(cell, '') = ${toSql(cell)}"
            SQLiteDB.getInstance().execSQL(sql)
        }

        fun readTaskFromCursor(cursor: Cursor, isSelect: Boolean = false): SelectedArt {
            // Requires the columns artID, barcode, SN, SN2, cell, Price, Comment, taskQty and
            // IsFinishedArt, plus BarcodePDF when isSelect is true. The taskQty column fills qty,
            // not the taskQty property, so minTaskQty and maxTaskQty stay 0.
            val taskItem = SelectedArt()
            taskItem.art!!.id = cursor.getString(cursor.getColumnIndex("artID"))
            taskItem.barcode.Barcode = cursor.getString(cursor.getColumnIndex("barcode"))
            taskItem.sn = cursor.getString(cursor.getColumnIndex("SN"))
            taskItem.sn2 = cursor.getString(cursor.getColumnIndex("SN2"))
            taskItem.cell.barcode = cursor.getString(cursor.getColumnIndex("cell"))
            taskItem.price = cursor.getFloat(cursor.getColumnIndex("Price"))
            taskItem.taskComment = cursor.getString(cursor.getColumnIndex("Comment"))
            taskItem.qty = cursor.getFloat(cursor.getColumnIndex("taskQty"))
            taskItem.art?.isFinished = cursor.getInt(cursor.getColumnIndex("IsFinishedArt")) > 0
            if (isSelect) {
                taskItem.egaisArt.pdfBarcode = cursor.getString(cursor.getColumnIndex("BarcodePDF"))
            }
            return taskItem
        }

        /** Товары по штрихкоду */
        @Throws(Exception::class)
        fun getByBC(mBarcode: String): ArrayList<SelectedArt>? {
            val list = ArrayList<SelectedArt>()
            // Returns one line per barcode row joined to an article. An article without a name
            // gets a fixed placeholder name. The list is empty, never null, when nothing matches.
            val s = "SELECT IFNULL(b.idArt, '') as ArtID,       IFNULL(b.quant, '') as BarcodeQuant,       IFNULL(b.name, '') as BarcodeName,       IFNULL(a.name, 'Товар без названия') as ArtName,       IFNULL(a.price, 0) as Price,       IFNULL(a.priceDiscount, 0) as PriceDiscount,       IFNULL(a.Attr1, '') as Attr1,       IFNULL(a.Attr2, '') as Attr2,       IFNULL(a.Attr3, '') as Attr3,       IFNULL(a.Attr4, '') as Attr4,       IFNULL(a.Attr5, '') as Attr5,       IFNULL(a.Attr6, '') as Attr6,       IFNULL(a.Attr7, '') as Attr7,       IFNULL(a.Attr8, '') as Attr8,       IFNULL(a.Attr9, '') as Attr9,       IFNULL(a.Attr10, '') as Attr10,       IFNULL(a.MarkType, '') as MarkType,       IFNULL(a.UseSN, '') as ArtUseSN FROM barcodes as b INNER JOIN Arts as a ON b.idArt = a.id WHERE barcode = " +
                    mBarcode.toSql()
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readArtAndBCFromCursor(cursor)
                // The result keeps the barcode as it was passed in, not a value read from the
                // table.
                art.barcode.Barcode = mBarcode
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Товары по значению Attr1 */
        @Throws(Exception::class)
        fun getByAttr1(mBarcode: String): ArrayList<SelectedArt>? {
            val list = ArrayList<SelectedArt>()
            // The LEFT JOIN keeps articles that have no barcodes, and GROUP BY a.id leaves one row
            // per article. Its Barcode comes from one of that article's barcode rows, or is ""
            // when it has none.
            val s = "SELECT IFNULL(a.id, '') as ArtID,       IFNULL(b.quant, '') as BarcodeQuant,       IFNULL(b.barcode, '') as Barcode,       IFNULL(b.name, '') as BarcodeName,       IFNULL(a.name, 'Товар без названия') as ArtName,       IFNULL(a.price, 0) as Price,       IFNULL(a.priceDiscount, 0) as PriceDiscount,       IFNULL(a.Attr1, '') as Attr1,       IFNULL(a.Attr2, '') as Attr2,       IFNULL(a.Attr3, '') as Attr3,       IFNULL(a.Attr4, '') as Attr4,       IFNULL(a.Attr5, '') as Attr5,       IFNULL(a.Attr6, '') as Attr6,       IFNULL(a.Attr7, '') as Attr7,       IFNULL(a.Attr8, '') as Attr8,       IFNULL(a.Attr9, '') as Attr9,       IFNULL(a.Attr10, '') as Attr10,       IFNULL(a.MarkType, '') as MarkType,       IFNULL(a.UseSN, '') as ArtUseSN FROM arts as a LEFT JOIN barcodes as b ON b.idArt = a.id WHERE a.Attr1 = " +
                    mBarcode.toSql() + " GROUP BY a.id"
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readArtAndBCFromCursor(cursor)
                // Unlike getByBC, the barcode here comes from the row, because the lookup key is
                // Attr1, not a barcode.
                art.barcode.Barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Строка лога DocEgaisOptLog по ИД строки */
        @Throws(Exception::class)
        fun getByRowID_Opt(rowID: Int): SelectedArt? {
            // Selects one DocEgaisOptLog row by rowID, including the Pallet and scanCounter
            // columns. The shared reader picks up Pallet because that column is present.
            val s = "SELECT IFNULL(dsl.rowID , 0) as RowID,          IFNULL(dsl.docID , '') as DocID,          IFNULL(dsl.artID , '') as ArtID,          IFNULL(dsl.barcode , '') as Barcode,          IFNULL(dsl.cell , '') as Cell,          IFNULL(dsl.SN , '') as SN,          IFNULL(dsl.Pack , '') as Pack,          IFNULL(dsl.Pallet , '') as Pallet,          IFNULL(dsl.Qty , 0) as Qty,          IFNULL(dsl.userName , '') as UserName,          COALESCE(a.name, dae.ArtName, '') as ArtName,          IFNULL(dsl.BarcodePDF , '') as BarcodePDF,          IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF,          IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix,          IFNULL(dsl.DateBottling , '') as DateBottling,          IFNULL(dsl.DateRow , '') as DateRow,          IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          IFNULL(dsl.BoxPack , '') as BoxPack,          'DocEgaisOptLog' as TableName,          IFNULL(dsl.BlankA , '') as BlankA,          IFNULL(dsl.BlankB , '') as BlankB,          IFNULL(dsl.IsPalletArt , 0) as IsPalletArt,          IFNULL(dsl.scanCounter , -1) as scanCounter FROM DocEgaisOptLog AS dsl LEFT JOIN arts as a ON dsl.artID = a.id LEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID WHERE rowID = " +
                    rowID.toSql() + " LIMIT 1"
            return getByRowID(s, rowID)
        }

        /** Запрос к логу отбора или перемещения */
        fun getQueryLog(typeTask: Enums.DMDocTypeTask): String {
            // Returns the select-log query without a WHERE clause, so callers append their own
            // filter. The EGAIS columns come from the log, and the article name falls back from
            // arts to EgaisArts.
            if (typeTask == Enums.DMDocTypeTask.Select) {
                return "SELECT IFNULL(dsl.rowID , 0) as RowID, \n         IFNULL(dsl.docID , '') as DocID, \n         IFNULL(dsl.artID , '') as ArtID, \n         IFNULL(dsl.barcode , '') as Barcode, \n         IFNULL(dsl.cell , '') as Cell, \n         IFNULL(dsl.SN , '') as SN, \n         IFNULL(dsl.SN2 , '') as SN2, \n         IFNULL(dsl.Pack , '') as Pack, \n         IFNULL(dsl.Qty , 0) as Qty, \n         IFNULL(dsl.userName , 0) as UserName, \n         COALESCE(a.name, dae.ArtName, '') as ArtName, \n         IFNULL(dsl.BarcodePDF , '') as BarcodePDF, \n         IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF, \n         IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix, \n         IFNULL(dsl.DateBottling , '') as DateBottling, \n         IFNULL(dsl.DateRow , '') as DateRow, \n         IFNULL(dsl.ChangedPrice , 0) as ChangedPrice, \n         IFNULL(dsl.BoxPack , '') as BoxPack, \n         'docSelectLog' as TableName, \n         IFNULL(dsl.BlankA , '') as BlankA, \n         IFNULL(dsl.BlankB , '') as BlankB, \n         IFNULL(dsl.SN2 , '') as SN2, \n         IFNULL(dsl.IsPalletArt , 0) as IsPalletArt FROM docSelectLog AS dsl \nLEFT JOIN arts as a ON dsl.artID = a.id \nLEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID \n"
            }
            // The insert-log query has the same column names, with empty literals in place of the
            // EGAIS, pack and blank columns. This lets getByRowID and readDocLogFromCursor read
            // both logs the same way.
            return "SELECT   IFNULL(dsl.rowID , 0) as RowID, \n         IFNULL(dsl.docID , '') as DocID, \n         IFNULL(dsl.artID , '') as ArtID, \n         IFNULL(dsl.barcode , '') as Barcode, \n         IFNULL(dsl.cell , '') as Cell, \n         IFNULL(dsl.SN , '') as SN, \n         IFNULL(dsl.SN2 , '') as SN2, \n         IFNULL(dsl.Pack , '') as Pack, \n         IFNULL(dsl.Qty , 0) as Qty, \n         IFNULL(dsl.userName , 0) as UserName, \n         IFNULL(a.name, '') as ArtName, \n         '' as BarcodePDF, \n         '' as DecodedBarcodePDF, \n         '' as BarcodeDataMatrix, \n         '' as DateBottling, \n         IFNULL(dsl.DateRow , '') as DateRow, \n         IFNULL(dsl.ChangedPrice , 0) as ChangedPrice, \n         '' as BoxPack, \n         'docInsertLog' as TableName, \n         '' as BlankA, \n         '' as BlankB, \n         IFNULL(dsl.SN2, '') as SN2, \n         IFNULL(dsl.IsPalletArt , 0) as IsPalletArt FROM docInsertLog AS dsl \nLEFT JOIN arts as a ON dsl.artID = a.id \n"
        }

        /** Строка лога по ИД строки */
        @Throws(Exception::class)
        fun getByRowID(typeTask: Enums.DMDocTypeTask, rowID: Int): SelectedArt? {
            // The table field is set from the document type only when a row was found. A missing
            // row returns null.
            val byRowID = getByRowID(getQueryLog(typeTask) + "\n WHERE rowID = " +
                    rowID.toSql() + " LIMIT 1", rowID)
            if (byRowID != null) {
                byRowID.table = when (typeTask) {
                    Enums.DMDocTypeTask.Select -> "docSelectLog"
                    Enums.DMDocTypeTask.Insert -> "docInsertLog"
                }
            }
            return byRowID
        }

        /** Строки документа с упаковкой без "/" */
        @Throws(Exception::class)
        fun getByEmptyPack(typeTask: Enums.DMDocTypeTask, docID: String): List<SelectedArt> {
            val list: MutableList<SelectedArt> = ArrayList()
            // Keeps the document's log rows whose Pack, with null treated as "", does not match
            // the LIKE pattern that toSqlLike builds from "/".
            val s = getQueryLog(typeTask) + "\n WHERE docID = " + docID.toSql() +
                    "\n AND IFNULL(Pack, '') NOT LIKE " + "/".toSqlLike() + " "
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readDocLogFromCursor(cursor)
                art.table = if (typeTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog"
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Неотправленные строки документа */
        @Throws(Exception::class)
        fun getNotSendedRows(docOutID: String, typeTask: Enums.DMDocTypeTask): List<SelectedArt> {
            val list: MutableList<SelectedArt> = ArrayList()
            // An empty document id returns an empty list without querying.
            if (docOutID.isEmpty()) {
                return list
            }
            // Only unsent, non-deleted rows of this document are returned. Rows with userName
            // 'OutUser' are left out.
            val s = getQueryLog(typeTask) +
                    "\n WHERE isSend = 0 AND isDeleted = 0 AND IFNULL(docID, '') = " + docOutID.toSqlNotNull() +
                    " AND NOT IFNULL(userName, '') = 'OutUser'"
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readDocLogFromCursor(cursor)
                art.table = if (typeTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog"
                list.add(art)
            }
            cursor.close()
            return list
        }

        /**
         * @param query SQL
         * @param rowID Row ID for SelectedArt
         */
        fun getByRowID(query: String, rowID: Int): SelectedArt? {
            // Every matching row replaces the previous result, so the last row read is returned,
            // and no row gives null. The rowID argument is stored, not the RowID column.
            var selectedArt: SelectedArt? = null
            val cursor = SQLiteDB.getInstance().rawQuery(query, null)
            while (cursor.moveToNext()) {
                selectedArt = SelectedArt()
                selectedArt.rowID = rowID
                selectedArt.barcode.Barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                selectedArt.art?.id = cursor.getString(cursor.getColumnIndex("ArtID"))
                selectedArt.egaisArt.id = selectedArt.art?.id!!
                // The stored quantity is negated. For example, Qty 3 becomes qty -3.
                selectedArt.qty = -cursor.getDouble(cursor.getColumnIndex("Qty")).toFloat()
                selectedArt.art?.name = cursor.getString(cursor.getColumnIndex("ArtName"))
                selectedArt.egaisArt.name = selectedArt.art?.name!!
                selectedArt.pack = cursor.getString(cursor.getColumnIndex("Pack"))
                selectedArt.sn = cursor.getString(cursor.getColumnIndex("SN"))
                // SN2 is optional, because the EGAIS-opt query has no such column. A missing
                // column gives "".
                selectedArt.sn2 = if (cursor.getColumnIndex("SN2") == -1) "" else cursor.getString(cursor.getColumnIndex("SN2"))
                selectedArt.cell.barcode = cursor.getString(cursor.getColumnIndex("Cell"))
                selectedArt.username = cursor.getString(cursor.getColumnIndex("UserName"))
                selectedArt.egaisArt.pdfBarcode = cursor.getString(cursor.getColumnIndex("BarcodePDF"))
                selectedArt.egaisArt.alcocode = cursor.getString(cursor.getColumnIndex("DecodedBarcodePDF"))
                // The stored text is passed to UtilsNew.getDateBottling together with the patterns
                // "dd-MM-yyyy H:mm:ss" and "ddMMyy".
                selectedArt.dateBottling = UtilsNew.getInstance().getDateBottling(cursor.getString(cursor.getColumnIndex("DateBottling")), "dd-MM-yyyy H:mm:ss", "ddMMyy")
                selectedArt.dataMatrixBarcode = cursor.getString(cursor.getColumnIndex("BarcodeDataMatrix"))
                selectedArt.boxPack = cursor.getString(cursor.getColumnIndex("BoxPack"))
                selectedArt.blankA = cursor.getString(cursor.getColumnIndex("BlankA"))
                selectedArt.blankB = cursor.getString(cursor.getColumnIndex("BlankB"))
                // TableName, DateRow, IsPalletArt and Pallet are optional. Each is read only when
                // the query selected it, and otherwise the field keeps its default.
                if (cursor.getColumnIndex("TableName") > -1)
                    selectedArt.table = cursor.getString(cursor.getColumnIndex("TableName"))
                if (cursor.getColumnIndex("DateRow") > -1)
                    selectedArt.date = cursor.getString(cursor.getColumnIndex("DateRow"))
                if (cursor.getColumnIndex("IsPalletArt") > -1)
                    selectedArt.isPalletArt = (cursor.getInt(cursor.getColumnIndex("IsPalletArt")) > 0)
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
            // Marks the row as deleted. The four-argument overload does the work.
            setDeletedRowLog(tableLog, rowID, true)
        }

        /**
         * Mark row as deleted
         */
        fun setDeletedRowLog(tableLog: String, rowID: Int, isDeleted: Boolean, filter: String? = null) {
            // Stamps cancelDateRow with the current time and resets IsSend to 0, so the change
            // counts as unsent. A non-empty filter is appended verbatim after AND, so it must be
            // valid SQL against tableLog.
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
            // Every row of the document with this PDF barcode changes, not a single row. The table
            // is docSelectLog unless isOpt is true, in which case it is DocEgaisOptLog.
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
            // Requires ArtID, ArtName, Price, PriceDiscount, Attr1 to Attr10, MarkType,
            // BarcodeQuant and BarcodeName. ArtUseSN is optional, and useSN is true only when its
            // value is exactly 1.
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
            // The stored number is mapped through Enums.MarkType.getByValue.
            art.art?.markType = Enums.MarkType.getByValue(cursor.getInt(cursor.getColumnIndex("MarkType")))
            art.barcode.Quant = cursor.getFloat(cursor.getColumnIndex("BarcodeQuant"))
            art.barcode.Name = cursor.getString(cursor.getColumnIndex("BarcodeName"))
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
            // Unlike the other lookups, failures are printed and turned into a null result instead
            // of being thrown. No article gives an empty list.
            try {
                var art: SelectedArt
                val artList = ArrayList<SelectedArt>()
                // No barcode table is joined, so the barcode quantity and name are empty literals
                // and the barcode is cleared for each row.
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
                    art.barcode.Barcode = ""
                    artList.add(art)
                }
                cursor.close()
                return artList
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return null
        }

        @Throws(Exception::class)
        fun readDocLogFromCursor(cursor: Cursor): SelectedArt {
            val selectedArt = SelectedArt()

            // Requires ArtID, Barcode, SN, Cell, Qty, Pack, BoxPack, ArtName, RowID, ChangedPrice,
            // BarcodePDF, DecodedBarcodePDF, BarcodeDataMatrix, DateBottling, BlankA and BlankB.
            // SN2, IsPalletArt, DateRow, scanCounter, Pallet and ArtID2 are optional.
            selectedArt.art!!.id = cursor.getString(cursor.getColumnIndex("ArtID"))
            // ОИД-код по ТРД
            if (selectedArt.art!!.id.startsWith("8e")) {
                // An id starting with "8e" is kept as the EGAIS article id. The plain article id
                // is then replaced by ArtID2 when that column exists. Any other id leaves
                // egaisArt.id empty.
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
            // Unlike getByRowID, the quantity keeps its stored sign.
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
            selectedArt.dateBottling =
                UtilsNew.getInstance().getDateBottling(cursor.getString(cursor.getColumnIndex("DateBottling")), "dd-MM-yyyy H:mm:ss", "ddMMyy")
            selectedArt.blankA = cursor.getString(cursor.getColumnIndex("BlankA"))
            selectedArt.blankB = cursor.getString(cursor.getColumnIndex("BlankB"))

            if (cursor.getColumnIndex("IsPalletArt") > -1) {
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
            // The price is concatenated as Kotlin's Float text, which always uses a dot, for
            // example 12.5f becomes "12.5". Only the row matching docID, artID and rowID changes,
            // and it is marked unsent.
            var vTScript =
                ("UPDATE " + tableLog + " SET \n"
                        + " IsSend = 0,\n"
                        + " ChangedPrice = " + price + " \n"
                        + "WHERE docID = " + toSql(docOutID) + " \n"
                        + "\t\tAND artID = " + toSql(artID) + "\n"
                        + "       AND rowID = " + toSql(rowID))

            // A null or empty cell adds no cell condition.
            vTScript += (if (cell.isNullOrEmpty()) "" else "\n       AND cell = " + toSql(cell))

            SQLiteDB.getInstance().execSQL(vTScript)
            return true
        }

        @Throws(Exception::class)
        fun getChangedPriceForArt(
            tableLog: String, mArtID: String, mDocOutID: String,
            mCell: String?
        ): Float {
            // Takes the highest ChangedPrice among non-deleted rows of the article in the
            // document. It returns 0 when there are none. A non-null mCell adds a cell condition,
            // even when mCell is empty.
            val sqlScripts = ("SELECT IFNULL(MAX(ChangedPrice), 0) AS ChangedPrice\n"
                    + "FROM " + tableLog + " \n"
                    + "WHERE docID = " + toSql(mDocOutID) + " \n"
                    + "\t\tAND artID = " + toSql(mArtID) + " \n"
                    + (if (mCell != null) ("\t\tAND cell = " + toSql(mCell) + " \n ") else "")
                    + "\t\tAND IsDeleted=0 ")

            val rs = SQLiteDB.getInstance().rawQuery(sqlScripts, null)

            var result = 0f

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
            // Only rows whose Pack is NULL or empty receive the pack, so packs already assigned
            // are kept. Those rows are marked unsent.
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

            // The SQL of the local schema (marks by KIZ, else BarCodes by the KIZ EAN) is built by
            // ArtInBaseByKizFunction: true = marks, false = barcodes.
            val buildQuery = ArtInBaseByKizFunction(barcodeArgs, docOutID, tableTask)

            // The marks query runs first. Each row is parsed and given the Kiz from the arguments.
            var cursor = SQLiteDB.getInstance().rawQuery(buildQuery(true), null)
            while (cursor.moveToNext()) {
                val selectedArt = parseFromCursorForTask(cursor, barcodeArgs)
                barcodeArgs?.let { selectedArt.kiz = it.kiz }
                artArrayList.add(selectedArt)
            }
            cursor.close()

            // The barcode query runs only when the marks query found nothing, so results never mix
            // the two sources.
            if (artArrayList.isEmpty()) {
                cursor = SQLiteDB.getInstance().rawQuery(buildQuery(false), null)
                while (cursor.moveToNext()) {
                    val selectedArt = parseFromCursorForTask(cursor, barcodeArgs)
                    barcodeArgs?.let { selectedArt.kiz = it.kiz }
                    artArrayList.add(selectedArt)
                }
                cursor.close()
            }

            // Always returns a list, possibly empty, even though the return type allows null.
            return artArrayList
        }

        /**
         * Парсит артикул из [Cursor]
         */
        @Throws(Exception::class)
        fun parseFromCursorForTask(cursor: Cursor, barcodeArgs: BarcodeArgs?): SelectedArt {
            // Reads the column aliases that the findArtInBase queries produce, such as artIDN,
            // dstTask, dstLimit, barcQuant and TaskPrice. taskQty is set while artTolerance is
            // still 0, so both bounds equal the task.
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

            result.art?.useSN = cursor.getInt(cursor.getColumnIndex("UseSN")) == 1
            result.art?.markType = Enums.MarkType.getByValue(cursor.getInt(cursor.getColumnIndex("MarkType")))

            result.price = cursor.getFloat(cursor.getColumnIndex("TaskPrice"))

            result.barcode.Name = cursor.getString(cursor.getColumnIndex("barcName"))
            result.barcode.Quant = cursor.getFloat(cursor.getColumnIndex("barcQuant"))

            // When arguments are given, they replace the barcode, full barcode and Kiz. The serial
            // number is taken from the Kiz.
            if (barcodeArgs != null) {
                result.barcode.Barcode = barcodeArgs.barcode
                result.kiz = barcodeArgs.kiz
                result.sn = result.kiz.sn
                result.barcode.FullBarcode = barcodeArgs.fullBarcode
            }

            return result
        }

        fun checkKizInLog(docID:String, kiz:String):Boolean{
            var result = false
            // Counts non-deleted select-log rows of the document whose BarcodePDF equals the code.
            // The result is true when at least one exists.
            var query  = "Select count(*) as count from docSelectLog Where docID = " +
                docID.toSql() + " AND BarcodePDF = " + kiz.toSql()  + " AND IsDeleted = 0"
            var cursor:Cursor   = SQLiteDB.getInstance().rawQuery(query, null)
            if (cursor.moveToNext()){
                result = cursor.getFloat(cursor.getColumnIndex("count")) != 0F
            }
            cursor.close()
            return result
        }

        fun checkEanInLog(docId: String, ean: String): Boolean {
            // Same check as checkKizInLog, but on the plain barcode column.
            val query = """SELECT COUNT(*) AS count
                       FROM docSelectLog
                       WHERE docID = ${docId.toSql()} AND barcode = ${ean.toSql()} AND IsDeleted = 0"""

            // use closes the cursor even when reading throws.
            return SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                cursor.moveToNext() && cursor.getFloat(cursor.getColumnIndex("count")) != 0F
            }
        }

        fun getLogRowsByScanCounter(selectedArt: SelectedArt, currentTypeTask: Enums.DMDocTypeTask, isEgais: Boolean): ArrayList<SelectedArt> {
            val result = arrayListOf<SelectedArt>()
            // The given line is always the first element, so the result is never empty.
            result.add(selectedArt)
            var query = ""
            // Without a scan counter nothing else belongs to the same scan.
            if (selectedArt.scanCounter == -1L) return result
            if (isEgais) {
                // For EGAIS-opt logs the article id is looked up through BarCodes by the row
                // barcode, and the log artID is exposed as EgaisArtId. The WHERE clause matches
                // other non-deleted rows with the same scan counter and the same non-empty BoxPack
                // or Pack, newest first.
                query = "SELECT   IFNULL(dsl.rowID , 0) as RowID,          " +
                        "IFNULL(dsl.docID , '') as DocID,          " +
                        "IFNULL(bc.idArt , '') as ArtID,          " +
                        "IFNULL(dsl.artID , '') as EgaisArtId,          " +
                        "IFNULL(dsl.barcode , '') as Barcode,          " +
                        "IFNULL(dsl.cell , '') as Cell,          " +
                        "IFNULL(dsl.SN , '') as SN,          " +
                        "IFNULL(dsl.Pack , '') as Pack,          " +
                        "IFNULL(dsl.Pallet , '') as Pallet,          " +
                        "IFNULL(dsl.Qty , 0) as Qty,          " +
                        "IFNULL(dsl.userName , '') as UserName,          " +
                        "COALESCE(a.name, dae.ArtName, '') as ArtName,          " +
                        "IFNULL(dsl.BarcodePDF , '') as BarcodePDF,          " +
                        "IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF,          " +
                        "IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix,          " +
                        "IFNULL(dsl.DateBottling , '') as DateBottling,          " +
                        "IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          " +
                        "IFNULL(dsl.BoxPack , '') as BoxPack,          " +
                        "IFNULL(dsl.BlankA , '') as BlankA,          " +
                        "IFNULL(dsl.BlankB , '') as BlankB,          " +
                        "IFNULL(dsl.IsPalletArt , 0) as IsPalletArt,          " +
                        "IFNULL(dsl.scanCounter , -1) as scanCounter " +
                        "FROM docEgaisOptLog AS dsl " +
                        "LEFT JOIN arts as a ON dsl.artID = a.id " +
                        "LEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID " +
                        "LEFT JOIN (select idArt, barcode from BarCodes) AS bc ON IFNULL(dsl.Barcode, '') = IFNULL(bc.barcode, '') \n" +
                        "WHERE scanCounter = " + toSql(selectedArt.scanCounter) +
                        "     AND scanCounter <> -1 " +
                        "     AND IFNULL(IsDeleted, 0) = 0 " +
                        "     AND RowID <> " + toSql(selectedArt.rowID) +
                        "      AND (( BoxPack = " + toSql(selectedArt.boxPack) + "\n" +
                        "         AND BoxPack <> '' AND BoxPack IS NOT null )\n" +
                        "     OR ( Pack = " + toSql(selectedArt.pack) + " \n" +
                        "         AND Pack <> '' AND Pack IS NOT null )) \n" +
                        "ORDER BY rowID desc \n"
            } else {
                if (currentTypeTask == Enums.DMDocTypeTask.Select) {
                    // The select-log variant applies the same scan-counter and pack rules. Its
                    // article name falls back from arts to EgaisArts.
                    query = "SELECT   IFNULL(dsl.rowID , 0) as RowID,          " +
                            "IFNULL(dsl.docID , '') as DocID,          " +
                            "IFNULL(dsl.artID , '') as ArtID,          " +
                            "IFNULL(dsl.barcode , '') as Barcode,          " +
                            "IFNULL(dsl.cell , '') as Cell,          " +
                            "IFNULL(dsl.SN , '') as SN,          " +
                            "IFNULL(dsl.Pack , '') as Pack,          " +
                            "IFNULL(dsl.Qty , 0) as Qty,          " +
                            "IFNULL(dsl.userName , 0) as UserName,          " +
                            "COALESCE(a.name, dae.ArtName, '') as ArtName,          " +
                            "IFNULL(dsl.BarcodePDF , '') as BarcodePDF,          " +
                            "IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF,          " +
                            "IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix,          " +
                            "IFNULL(dsl.DateBottling , '') as DateBottling,          " +
                            "IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          " +
                            "IFNULL(dsl.BoxPack , '') as BoxPack,          " +
                            "IFNULL(dsl.BlankA , '') as BlankA,          " +
                            "IFNULL(dsl.BlankB , '') as BlankB,          " +
                            "IFNULL(dsl.SN2 , '') as SN2,          " +
                            "IFNULL(dsl.scanCounter, -1) as scanCounter " +
                            "FROM docSelectLog AS dsl " +
                            "LEFT JOIN arts as a ON dsl.artID = a.id " +
                            "LEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID " +
                            "WHERE scanCounter = " + toSql(selectedArt.scanCounter) +
                            "     AND scanCounter <> -1 " +
                            "     AND IFNULL(IsDeleted, 0) = 0 " +
                            "     AND RowID <> " + toSql(selectedArt.rowID) + " \n" +
                            "     AND (( BoxPack = " + toSql(selectedArt.boxPack) + "\n" +
                            "         AND BoxPack <> '' AND BoxPack IS NOT null )\n" +
                            "     OR ( Pack = " + toSql(selectedArt.pack) + " \n" +
                            "         AND Pack <> '' AND Pack IS NOT null )) \n" +
                            "ORDER BY rowID desc   "
                } else {
                    // The insert-log variant returns empty literals for the EGAIS and box-pack
                    // columns.
                    query = "SELECT   IFNULL(dsl.rowID , 0) as RowID,          " +
                            "IFNULL(dsl.docID , '') as DocID,          " +
                            "IFNULL(dsl.artID , '') as ArtID,          " +
                            "IFNULL(dsl.barcode , '') as Barcode,          " +
                            "IFNULL(dsl.cell , '') as Cell,          " +
                            "IFNULL(dsl.SN , '') as SN,          " +
                            "IFNULL(dsl.Pack , '') as Pack,          " +
                            "IFNULL(dsl.Qty , 0) as Qty,          " +
                            "IFNULL(dsl.userName , 0) as UserName,          " +
                            "IFNULL(a.name, '') as ArtName,          " +
                            "'' as BarcodePDF,          " +
                            "'' as DecodedBarcodePDF,          " +
                            "'' as BarcodeDataMatrix,          " +
                            "'' as DateBottling,          " +
                            "IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          " +
                            "'' as BoxPack,          " +
                            "'' as BlankA,          " +
                            "'' as BlankB,          " +
                            "IFNULL(dsl.SN2, '') as SN2,          " +
                            "IFNULL(dsl.scanCounter, -1) as scanCounter " +
                            "FROM docInsertLog AS dsl " +
                            "LEFT JOIN arts as a ON dsl.artID = a.id " +
                            "WHERE scanCounter = " + toSql(selectedArt.scanCounter) +
                            "     AND scanCounter <> -1 " +
                            "     AND IFNULL(IsDeleted, 0) = 0 " +
                            "     AND RowID <> " + toSql(selectedArt.rowID) +
                            "      AND (( BoxPack = " + toSql(selectedArt.boxPack) + "\n" +
                            "         AND BoxPack <> '' AND BoxPack IS NOT null )\n" +
                            "     OR ( Pack = " + toSql(selectedArt.pack) + " \n" +
                            "         AND Pack <> '' AND Pack IS NOT null )) \n" +
                            "ORDER BY rowID desc   "
                }
            }
            // Rows are read with readDocLogFromCursor and appended after the given line.
            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            result.add(readDocLogFromCursor(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
            return result
        }

        fun getLogRowsBySelectedArt(selectedArt: SelectedArt, isEgais: Boolean): ArrayList<Int> {
            // With a serial number, every row of the article and barcode with that SN is returned,
            // with no ORDER BY. The table is docEgaisOptLog when isEgais is true, and otherwise
            // the line's table passed through toSql.
            val result = arrayListOf<Int>()
            // Without a serial number only the latest matching row is taken
            var query = "SELECT rowID " +
                    "FROM ${if (isEgais) "docEgaisOptLog " else toSql(selectedArt.table) + " "}" +
                    "WHERE artId = ${toSql(selectedArt.art?.id)} " +
                    "AND barcode = ${toSql(selectedArt.barcode.Barcode)} " +
                    "${if (selectedArt.sn.isNotEmpty()) "AND SN = ${toSql(selectedArt.sn)} " else "ORDER BY rowID desc limit 1"}"

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            result.add(cursor.getInt(cursor.getColumnIndex("rowID")))
                        } while (cursor.moveToNext())
                    }
                }
            }
            return result
        }

        fun getAllRowsFromDoc(docOutID: String): HashSet<SelectedArt> {
            // The union reads docSelectTask, docInsertTask and DocEgaisOptTask of the document and
            // groups by article, barcode, SN, SN2, cell and code. Insert rows carry an empty code,
            // and EGAIS rows an empty SN2. The HashSet then drops lines that are equal by equals.
            val result = hashSetOf<SelectedArt>() //тут не нужно дублей
            val query = "SELECT docID, artID, barcode, SN, SN2, cell, Price, Comment, taskQty, IsFinishedArt, BarcodePDF FROM (\n" +
                    "   SELECT \n" +
                    "        IFNULL(docID, '') as docID,\n" +
                    "        IFNULL(artID, '') as artID,\n" +
                    "        IFNULL(barcode, '') as barcode,\n" +
                    "        IFNULL(SN, '') as SN,\n" +
                    "        IFNULL(SN2, '') as SN2,\n" +
                    "        IFNULL(cell, '') as cell,\n" +
                    "        IFNULL(Price, 0) as Price,\n" +
                    "        IFNULL(Comment, '') as Comment,\n" +
                    "        IFNULL(task, 0) as taskQty,\n" +
                    "        IFNULL(IsFinishedArt, 0) AS IsFinishedArt, \n" +
                    "        IFNULL(PDFBarcode, '') as BarcodePDF \n" +
                    "        FROM   docSelectTask as dst \n" +
                    "        WHERE  dst.docID = ${toSql(docOutID)} \n" +
                    "   UNION ALL\n" +
                    "   SELECT \n" +
                    "        IFNULL(docID, '') as docID,\n" +
                    "        IFNULL(artID, '') as artID,\n" +
                    "        IFNULL(barcode, '') as barcode,\n" +
                    "        IFNULL(SN, '') as SN,\n" +
                    "        IFNULL(SN2, '') as SN2,\n" +
                    "        IFNULL(cell, '') as cell,\n" +
                    "        IFNULL(Price, 0) as Price,\n" +
                    "        IFNULL(Comment, '') as Comment,\n" +
                    "        IFNULL(task, 0) as taskQty,\n" +
                    "        IFNULL(IsFinishedArt, 0) AS IsFinishedArt, \n" +
                    "        '' as BarcodePDF \n" +
                    "        FROM  docInsertTask as dit \n" +
                    "        WHERE  dit.docID = ${toSql(docOutID)} \n" +
                    "   UNION ALL\n" +
                    "   SELECT \n" +
                    "        IFNULL(docID, '') as docID,\n" +
                    "        IFNULL(artID, '') as artID,\n" +
                    "        IFNULL(barcode, '') as barcode,\n" +
                    "        IFNULL(SN, '') as SN,\n" +
                    "        '' as SN2,\n" +
                    "        IFNULL(cell, '') as cell,\n" +
                    "        IFNULL(Price, 0) as Price,\n" +
                    "        IFNULL(Comment, '') as Comment,\n" +
                    "        IFNULL(task, 0) as taskQty,\n" +
                    "        '' AS IsFinishedArt, \n" +
                    "        IFNULL(PDFBarcode, '') as BarcodePDF \n" +
                    "        FROM DocEgaisOptTask as deot \n" +
                    "        WHERE deot.docID = ${toSql(docOutID)} \n" +
                    ")\n" +
                    "GROUP BY artID, barcode, SN, SN2, cell, BarcodePDF "

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // All three sources are read with isSelect true, so BarcodePDF is always read.
                    // That column is selected for every part of the union.
                    result.add(readTaskFromCursor(cursor, isSelect = true))
                    cursor.moveToNext()
                }
            }
            return result
        }

    @Throws(Exception::class)
    fun findArtInBase(
        mBarcodeArgs: BarcodeArgs?,
        docOutID: String,
        tableTask: String,
        mArtID: String?,
        mEgaisArtId: String = "",
        markingSettings: MarkingSettings
    ): ArrayList<SelectedArt>? {
        // A non-null article id switches to the article-card lookup. That lookup ignores the
        // barcode for matching and reads docSelectTask.
        val isArtCardProcess = mArtID != null

        val requestResult = ArrayList<SelectedArt>()


        // For marking documents licensed for marking and checked by barcode, a scanned marking
        // code is resolved only through findArtInBaseByKiz. mBarcodeArgs must be non-null here. A
        // code that is not a marking code falls through to the barcode queries.
        if (markingSettings.isMarkingsDoc && DMLicType.DM_MARKING && !isArtCardProcess
            && markingSettings.checkTask == Enums.MarkingCheckTask.BARCODE) {
            if (mBarcodeArgs!!.isMarkingCode) {
                // Найти продукт, используя метод findArtInBaseByKiz
                return findArtInBaseByKiz(mBarcodeArgs, docOutID, tableTask) ?: ArrayList<SelectedArt>()
            }
        }

        // The Elvis chain uses the Kiz EAN whenever a Kiz exists, even if the EAN is empty. It
        // falls back to the barcode only when the Kiz or the arguments are null.
        var barcodeOrKiz  = if (markingSettings.isMarkingsDoc && DMLicType.DM_MARKING) {
            mBarcodeArgs?.kiz?.ean ?: mBarcodeArgs?.barcode ?: ""
        } else mBarcodeArgs?.barcode

        var query: String
        if(!isArtCardProcess) {
            // Matches the barcode in barcodes joined to arts, then left-joins the task rows of the
            // document. The join is on the article id, or on mEgaisArtId when one is given. GROUP
            // BY a.id sums Task per article, the limit falls back to the card Rest, and a missing
            // barcode quantity becomes 1.
            query = """SELECT IFNULL(a.name, '') as nameArt, 
                IFNULL(a.price, 0) as priceArt, 
                IFNULL(a.priceDiscount, 0) as priceArtDiscount, 
                IFNULL(a.Attr1, '') as attr1Art, 
                IFNULL(a.Attr2, '') as attr2Art, 
                IFNULL(a.Attr3, '') as attr3Art, 
                IFNULL(a.Attr4, '') as attr4Art, 
                IFNULL(a.Attr5, '') as attr5Art, 
                IFNULL(a.Attr6, '') as attr6Art, 
                IFNULL(a.Attr7, '') as attr7Art, 
                IFNULL(a.Attr8, '') as attr8Art, 
                IFNULL(a.Attr9, '') as attr9Art, 
                IFNULL(a.Attr10, '') as attr10Art, 
                IFNULL(a.MarkType, 0) as MarkType, 
                IFNULL(a.UseSN, 0) as UseSN, 
                IFNULL(a.SNType, 0) as SNType, 
                IFNULL(a.SNRule, 0) as SNRule, 
                IFNULL(b.quant, 1) as barcQuant, 
                IFNULL(b.name, '') as barcName,  
                IFNULL(a.id, '') as artIDN, 
                IFNULL(SUM(dst.Task), 0) as dstTask, 
                COALESCE(dst.tasklimit, a.Rest, 0) as dstLimit, 
                IFNULL(dst.cell, '') as dstCell, 
                IFNULL(dst.SN, '') as dstSN,  
                IFNULL(dst.Price, '') as TaskPrice,  
                IFNULL(dst.artTolerance, 0) as artTolerance  
                FROM barcodes as b 
                INNER JOIN ( SELECT *  FROM arts)  as a 
                ON b.idArt =  a.id 
                LEFT JOIN  (SELECT * FROM ${tableTask} 
                WHERE docID = ${docOutID.toSql()}) as dst ${if(mEgaisArtId.isEmpty()) " ON a.id = dst.artID " else " ON ${mEgaisArtId.toSql()} = dst.artID "} 
                WHERE b.barcode = ${barcodeOrKiz.toSql()} 
                GROUP BY a.id """

            // When the table is docselectlog, task and limit both come from the log's Qty summed
            // per article, barcode and SN. There is no outer GROUP BY, so each such group gives
            // its own row. The price and tolerance are always 0.
            if(tableTask.equals("docselectlog", true)){
                query = """SELECT IFNULL(a.name, '') as nameArt, 
                IFNULL(a.price, 0) as priceArt, 
                IFNULL(a.priceDiscount, 0) as priceArtDiscount, 
                IFNULL(a.Attr1, 0) as attr1Art, 
                IFNULL(a.Attr2, 0) as attr2Art, 
                IFNULL(a.Attr3, 0) as attr3Art, 
                IFNULL(a.Attr4, 0) as attr4Art, 
                IFNULL(a.Attr5, 0) as attr5Art, 
                IFNULL(a.Attr6, 0) as attr6Art, 
                IFNULL(a.Attr7, 0) as attr7Art, 
                IFNULL(a.Attr8, 0) as attr8Art, 
                IFNULL(a.Attr9, 0) as attr9Art, 
                IFNULL(a.Attr10, 0) as attr10Art, 
                IFNULL(a.MarkType, 0) as MarkType, 
                IFNULL(a.UseSN, 0) as UseSN, 
                IFNULL(a.SNType, 0) as SNType, 
                IFNULL(a.SNRule, 0) as SNRule, 
                IFNULL(b.quant, 0) as barcQuant, 
                IFNULL(b.name, '') as barcName,  
                IFNULL(a.id, '') as artIDN, 
                IFNULL(dst.limitquant, 0) as dstTask, 
                COALESCE(dst.limitquant, a.Rest, 0) as dstLimit, 
                IFNULL(dst.cell, 0) as dstCell, 
                IFNULL(dst.SN, '') as dstSN, 
                0 as TaskPrice, 
                0 as artTolerance 
                FROM barcodes as b 
                INNER JOIN (SELECT *  FROM arts)  as a 
                ON  b.idArt =  a.id 
                LEFT JOIN  (SELECT artID as artID, 
                 barcode as barcode, 
                 sn, 
                 docID, 
                 cell, 
                 SUM(Qty) AS limitquant 
                 FROM     docselectlog 
                 WHERE    docid = ${docOutID.toSql()} 
                 GROUP BY artID, 
                  barcode, 
                  sn) as dst 
                ON a.id = dst.artID 
                WHERE b.barcode = ${barcodeOrKiz.toSql()}"""
            }
        }else{
            // The card lookup has no barcode, so the quantity is fixed at 1 with a fixed unit
            // name. It always reads docSelectTask, whatever table the caller named.
            query = """SELECT IFNULL(a.name, '') as nameArt, 
                   IFNULL(a.price, 0) as priceArt, 
                   IFNULL(a.priceDiscount, 0) as priceArtDiscount, 
                   IFNULL(a.Attr1, '') as attr1Art, 
                   IFNULL(a.Attr2, '') as attr2Art, 
                   IFNULL(a.Attr3, '') as attr3Art, 
                   IFNULL(a.Attr4, '') as attr4Art, 
                   IFNULL(a.Attr5, '') as attr5Art, 
                   IFNULL(a.Attr6, '') as attr6Art, 
                   IFNULL(a.Attr7, '') as attr7Art, 
                   IFNULL(a.Attr8, '') as attr8Art, 
                   IFNULL(a.Attr9, '') as attr9Art, 
                   IFNULL(a.Attr10, '') as attr10Art, 
                   IFNULL(a.UseSN, 0) as UseSN, 
                   IFNULL(a.MarkType, 0) as MarkType, 
                   IFNULL(a.SNType, 0) as SNType, 
                   IFNULL(a.SNRule, 0) as SNRule, 
                   1 as barcQuant, 
                   'шт' as barcName,  
                   IFNULL(a.id, '') as artIDN, 
                   IFNULL(SUM(dst.Task), 0) as dstTask, 
                   COALESCE(dst.tasklimit, a.Rest, 0) as dstLimit, 
                   IFNULL(dst.cell, '') as dstCell, 
                   IFNULL(dst.SN, '') as dstSN,  
                   IFNULL(dst.Price, 0) as TaskPrice,  
                   IFNULL(dst.artTolerance, 0) as artTolerance  
            FROM arts as a
            LEFT JOIN  (SELECT *             FROM docSelectTask             WHERE docID = ${docOutID.toSql()}) as dst            ON a.id = dst.artID 
            WHERE  a.id = ${mArtID.toSql()} 
            GROUP BY a.id """

        }

        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(query, null)

        // Reads every row into a new line. The stored SNType number is used as an index into
        // Enums.SNType.values(), so it must lie within that enum's range.
        while (cursor.moveToNext()){
            var record = SelectedArt()
            record.art?.id = cursor.getString(cursor.getColumnIndex("artIDN"))
            record.art?.price = cursor.getFloat(cursor.getColumnIndex("priceArt"))
            record.art?.priceDiscount = cursor.getFloat(cursor.getColumnIndex("priceArtDiscount"))
            // taskQty is assigned before artTolerance, and the later setter recomputes the bounds.
            // For example, a task of 10 with tolerance 0.2 ends with minTaskQty 8 and maxTaskQty
            // 12.
            record.taskQty    = cursor.getFloat(cursor.getColumnIndex("dstTask"))
            record.taskSN     = cursor.getString(cursor.getColumnIndex("dstSN"))
            record.art?.name = cursor.getString(cursor.getColumnIndex("nameArt"))
            record.cell.barcode = cursor.getString(cursor.getColumnIndex("dstCell"))
            record.limitQty    = cursor.getFloat(cursor.getColumnIndex("dstLimit"))
            record.art?.attr1 = cursor.getString(cursor.getColumnIndex("attr1Art"))
            record.art?.attr2 = cursor.getString(cursor.getColumnIndex("attr2Art"))
            record.art?.attr3 = cursor.getString(cursor.getColumnIndex("attr3Art"))
            record.art?.attr4 = cursor.getString(cursor.getColumnIndex("attr4Art"))
            record.art?.attr5 = cursor.getString(cursor.getColumnIndex("attr5Art"))
            record.art?.attr6 = cursor.getString(cursor.getColumnIndex("attr6Art"))
            record.art?.attr7 = cursor.getString(cursor.getColumnIndex("attr7Art"))
            record.art?.attr8 = cursor.getString(cursor.getColumnIndex("attr8Art"))
            record.art?.attr9 = cursor.getString(cursor.getColumnIndex("attr9Art"))
            record.art?.attr10 = cursor.getString(cursor.getColumnIndex("attr10Art"))
            record.art?.useSN = cursor.getInt(cursor.getColumnIndex("UseSN"))==1
            record.art?.snType = Enums.SNType.values()[cursor.getInt(cursor.getColumnIndex("SNType"))]
            record.art?.snRule = cursor.getString(cursor.getColumnIndex("SNRule"))
            record.art?.markType = Enums.MarkType.getByValue(cursor.getInt(cursor.getColumnIndex("MarkType")))
            record.price = cursor.getFloat(cursor.getColumnIndex("TaskPrice"))
            record.barcode.Name = cursor.getString(cursor.getColumnIndex("barcName"))
            record.barcode.Quant = cursor.getFloat(cursor.getColumnIndex("barcQuant"))
            record.artTolerance  = cursor.getFloat(cursor.getColumnIndex("artTolerance"))

            // With arguments, each line takes the scanned barcode and the full barcode. For
            // marking documents it also takes the Kiz, whose serial number replaces sn only when
            // it is non-empty.
            mBarcodeArgs?.let { barcodeArgsNonNull ->

                barcodeArgsNonNull.barcode.let { barcode ->
                    record.barcode.Barcode = barcode
                }

                barcodeArgsNonNull.fullBarcode.let { fullbarcode ->
                    record.barcode.FullBarcode = fullbarcode
                }

                if (markingSettings.isMarkingsDoc && barcodeArgsNonNull.kiz != null) {
                    barcodeArgsNonNull.kiz?.let { mKiz ->

                        record.kiz = mKiz

                        record.kiz.let { kiz ->
                            if (kiz.sn.length > 0)
                                record.sn = kiz.sn
                        }
                    }
                }
            }
            requestResult.add(record)
        }
        cursor.close()
        // Always returns a list, possibly empty.
        return requestResult
    }
    }
}
