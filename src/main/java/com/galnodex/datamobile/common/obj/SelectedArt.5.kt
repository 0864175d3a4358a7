package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.datamobile.common.helpers.SQLiteDB

class  SelectedArt  constructor() : Parcelable, Comparable<SelectedArt> {
    var rowID = 0
    var minTaskQty = 0F
    var maxTaskQty = 0F
    var taskQty = 0F
    var art: Art? = Art()
    var barcode: Barcode = Barcode()
    var egaisArt: EgaisArt = EgaisArt()
    var cell: Cell = Cell()
    var limitQty = 0F
    var price = 0F
    var selectedQty = 1F
    var qty = 1F
    var qtyInBox = 0
    var changedPrice = 0F
    private var taskSN: String = ""
    var sn: String = ""
    var sn2: String = ""
    var taskComment = ""
    var pack = ""
    var boxPack = ""
    var table = ""
    private var username = ""
    var isSend = false
    var qtyPDFScanned = 0
    var dataMatrixBarcode = ""
    var dateBottling = ""
    var date = ""
    var cancelDate = ""
    var blankA = ""
    var blankB = ""
    var isPalletArt = false
    var isDeleted = false
    var taskErrorWasShowed = false
    var taskWasChanged = false
    var limitWasChanged = false
    var outGroupRowId = ""
    var kiz: Kiz = Kiz()
    var logRowsCount = 0
    var scanCounter: Long = -1
    var artTolerance = 0F

    /**
     * Returns 0 only when every compared field matches and 1 otherwise, never a negative value.
     * This means it only tells whether two items are the same and gives no ordering. It skips
     * minTaskQty, maxTaskQty, scanCounter and artTolerance. The article check is skipped when this
     * item's art is null.
     */
    override fun compareTo(other: SelectedArt): Int {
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

    /**
     * Mixes each field with the usual factor of 31. It includes minTaskQty, maxTaskQty,
     * scanCounter and artTolerance, but none of art, barcode, egaisArt, cell or kiz.
     */
    override fun hashCode(): Int {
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

    /**
     * No file descriptors are written, so this is 0 as Parcelable expects.
     */
    override fun describeContents(): Int {
        return 0
    }


    companion object {


        /**
         * A kiz full barcode takes priority over the plain barcode. The task sums of all returned
         * rows are added up. getInt drops any fraction, so a task sum of 2.5 counts as 2.
         */
        fun getTaskQtyFromDoc(selectedArt: SelectedArt, docID: String): Float {
            val sqlTask = if (selectedArt.kiz.fullBarcode.isNotEmpty()) {
                "\tselect ifnull(SUM(Task), 0) as task from docSelectTask "                       +
                "where PDFBarcode = ${toSqlNotNull(selectedArt.kiz.fullBarcode)} and docID = ${toSqlNotNull(docID)}\n UNION ALL \n" +
                "select if"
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
            while (taskCursor.moveToNext()) {
                fullTask += taskCursor.getInt(taskCursor.getColumnIndex("task"))
            }

            taskCursor.close()

            return fullTask.toFloat()
        }

        /**
         * Groups the log rows by pack, with a null pack counted as an empty pack, and keeps the
         * pack whose latest DateRow is newest. Returns "" when the document has no log rows.
         */
        fun getLastPackByDoc(docID: String, tableLog: String): String {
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


        /**
         * Rebuilds the task rows of one article from its log. Needs artItem.art to be non-null. It
         * always returns true.
         */
        fun deleteTaskItem(
            artItem: SelectedArt,
            docId: String,
            tableTask: String,
            doc: BaseDocument
        ): Boolean {

            // Only "docSelectTask", in any letter case, uses docSelectLog and adds the BarcodePDF
            // columns. Any other table name uses docInsertLog.
            val isSelect = tableTask.equals(
                "docSelectTask", ignoreCase = true
            )

            val tableLog = if (isSelect) "docSelectLog" else "docInsertLog"
            val taskList = ArrayList<SelectedArt>()

            // The inner query sums the logged Qty per SN for this document, article and cell, and
            // skips deleted rows. Because it groups by SN alone, SQLite takes SN2 and BarcodePDF
            // from one row of each group. For example, two log rows with SN "A" and Qty 2 and 3
            // give one row with taskQty 5.
            val sql =
                "SELECT \n" +
                        "    COALESCE(dt.docID, dl.docID) as docID, \n" +
                        "    COALESCE(dt.artID, dl.artID ) as artID, \n" +
                        "    COALESCE(dt.SN, dl.SN, '') as SN,\n" +
                        "    COALESCE(dt.SN2, dl.SN2, '') as SN2,\n" +
                        "    IFNULL(dt.cell, '') as cell,\n" +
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
                        "        ON dt.docID = dl.docID AND dt.artID = dl.artID AND IFNULL(dt.SN, '') = IFNULL(dl.SN, '')"

            SQLiteDB.getInstance().rawQuery(sql, null).apply {
                while (moveToNext()) {
                    taskList.add(readTaskFromCursor(this, isSelect))
                }
                close()
            }

            // Runs only after the rows have been read into taskList, because the LEFT JOIN takes
            // cell, comment, price, barcode and the finished flag from the task rows that this
            // delete removes. It removes every task row of the article in the document, whatever
            // the cell, and the loop below then inserts one row per SN with qty set to the summed
            // log quantity.
            deleteTasks(tableTask, docId, artItem.art!!.id)

            for (item in taskList.iterator()) {
                item.table = tableTask
                doc.insertTask(item)
            }
            return true
        }

        private fun deleteTasks(tableTask: String, docId: String, artID: String) {
            val sql =
                "DELETE FROM $tableTask Where docID = ${toSql(docId)} AND artID = ${toSql(artID)}"
            SQLiteDB.getInstance().execSQL(sql)
        }


        /**
         * The cursor must supply artID, barcode, SN, SN2, cell, Price, Comment, taskQty and
         * IsFinishedArt, plus BarcodePDF when isSelect is true. The isSelect value must match the
         * one used to build the query, or the BarcodePDF lookup fails. The summed taskQty goes
         * into qty.
         */
        fun readTaskFromCursor(cursor: Cursor, isSelect: Boolean = false): SelectedArt {
            val taskItem = SelectedArt()
            // A new SelectedArt always starts with a fresh Art(), so art is non-null here.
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

    }

}
