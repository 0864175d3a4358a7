/*
 * Maps a document header to a row of a headers table chosen by the subclass, and keeps the
 * document's task, log and step-value rows in step with it. Subclasses supply the table names and
 * template id. toValues serialises the header for insert and update, both of which key on outID.
 * readFrom fills the fields back from a cursor and then counts task rows through checkDetails.
 * getDocHeads fetches headers from the server over SOAP and passes the stream to the loader that
 * matches the document class.
 */
package com.galnodex.datamobile.common.obj

import android.content.ContentValues
import android.database.Cursor
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.LoadHelper
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.extensions.toSOAP
import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.dmelements.obj.SOAPData

/**
 * Заголовок документа (обычного и ЕГАИС опт): поля таблицы docs / DocsEgaisOpt, строки заданий и журнала.
 */
abstract class BaseDocument {
    /**
     * The header's id column. Only doc_view and doc_label rows are keyed on it, and toValues never
     * writes it.
     */
    var rowID: String = ""
    /**
     * Key of the header. Every child table stores it as docID and doc_steps_values stores it as
     * doc_id, so deletes and counts match on it.
     */
    var outID: String = ""
    var number: String = ""
    var date: String = ""
    var barcode: String = ""
    var comment: String = ""
    var client: Client? = Client()
    var warehouse: WarehouseEntity? = null
    var warehouseID: String = ""
    var warehouse2ID: String = ""
    var isOk: Boolean = false
    var isLocal: Boolean = false
    var isNew: Enums.IsNewDoc = Enums.IsNewDoc.Usuall
    var filter: Enums.DMDocFilters = Enums.DMDocFilters.AllData
    /** С сервера: документ удалён */
    var isMark: Boolean = false
    /** С сервера: документ уже завершён на сервере */
    var isLoaded: Boolean = false
    var hasTaskSelect: Boolean = false
    var hasTaskInsert: Boolean = false
    /**
     * Can be saved alone through updateGroupLastRequestDate without rewriting the rest of the
     * header.
     */
    var groupLastRequestDate: Long = 0L

    abstract fun getBaseTemplate(): BaseTemplate
    /** Таблица заголовков */
    abstract fun getTableDocs(): String
    abstract fun getTableTask(typeTask: Enums.DMDocTypeTask): String
    abstract fun getTableLog(typeTask: Enums.DMDocTypeTask): String
    protected abstract fun getTemplateID(): String

    /**
     * rowID, warehouse, isMark and isLoaded are not written. A null client is stored as an empty
     * ClientID.
     */
    private fun toValues(): ContentValues = ContentValues().apply {
        put("outID", outID); put("number", number); put("date", date); put("barcode", barcode)
        put("Comment", comment); put("ClientID", client?.ID ?: ""); put("warehouseID", warehouseID)
        put("warehouse2ID", warehouse2ID); put("isLocal", if (isLocal) 1 else 0)
        put("templateID", getTemplateID()); put("isNew", isNew.value); put("ok", if (isOk) 1 else 0)
        put("filter", filter.value); put("groupLastRequestDate", groupLastRequestDate)
    }

    fun insert() {
        SQLiteDB.getInstance().insert(getTableDocs(), null, toValues())
    }

    fun update() {
        // Matches on outID; if no header has that outID, nothing is changed and nothing is
        // inserted.
        SQLiteDB.getInstance().update(getTableDocs(), toValues(), "outID = ?", arrayOf(outID))
    }

    fun updateGroupLastRequestDate() {
        val cv = ContentValues()
        cv.put("groupLastRequestDate", groupLastRequestDate)
        SQLiteDB.getInstance().update(getTableDocs(), cv, "outID = ?", arrayOf(outID))
    }

    /** Удалить документ со строками; onlyRows = false удаляет также вью и заголовок */
    open fun delete(onlyData: Boolean) {
        val db = SQLiteDB.getInstance()
        // Clears the task and log tables of every task type, since a document can have rows in
        // each.
        for (t in Enums.DMDocTypeTask.values()) {
            db.delete(getTableTask(t), "docID = ?", arrayOf(outID))
            db.delete(getTableLog(t), "docID = ?", arrayOf(outID))
        }
        db.delete("doc_steps_values", "doc_id = ?", arrayOf(outID))
        if (!onlyData && rowID.isNotEmpty()) {
            // rowID is trimmed of surrounding single quotes before it is used as docId.
            db.delete("doc_view", "docId = ?", arrayOf(rowID.trim('\'')))
            db.delete("doc_label", "docId = ?", arrayOf(rowID.trim('\'')))
        }
        // The header row goes last, after every row that refers to it.
        db.delete(getTableDocs(), "outID = ?", arrayOf(outID))
    }

    /** Очистить собранное: строки журнала и собранное количество заданий */
    fun clearLog() {
        val db = SQLiteDB.getInstance()
        for (t in Enums.DMDocTypeTask.values()) {
            db.delete(getTableLog(t), "docID = ?", arrayOf(outID))
            // Task rows stay and only their collected quantity goes back to 0; the header is not
            // touched.
            db.execSQL("UPDATE " + getTableTask(t) + " SET selectedQty = 0 WHERE docID = ?", arrayOf(outID))
        }
        db.delete("doc_steps_values", "doc_id = ?", arrayOf(outID))
    }

    /** Признаки наличия заданий по таблицам */
    fun checkDetails() {
        // Each flag costs one COUNT query on its task table for this outID.
        hasTaskSelect = count(getTableTask(Enums.DMDocTypeTask.Select)) > 0
        hasTaskInsert = count(getTableTask(Enums.DMDocTypeTask.Insert)) > 0
    }

    private fun count(table: String): Int {
        val c = SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM $table WHERE docID = ?", arrayOf(outID))
        val n = if (c.moveToFirst()) c.getInt(0) else 0
        c.close()
        return n
    }

    /** Записать строку задания (таблица в art.table) */
    fun insertTask(art: SelectedArt) {
        val cv = ContentValues()
        cv.put("docID", outID)
        cv.put("artID", art.art?.id ?: "")
        cv.put("barcode", art.barcode.Barcode)
        cv.put("cell", art.cell.Barcode)
        cv.put("SN", art.sn)
        cv.put("SN2", art.sn2)
        cv.put("Task", art.qty)
        cv.put("tasklimit", art.limitQty)
        cv.put("artTolerance", art.artTolerance)
        cv.put("Price", art.price)
        cv.put("Comment", art.taskComment)
        // A full marking code, when present, takes the place of the EGAIS PDF barcode in the
        // PDFBarcode column.
        cv.put("PDFBarcode", if (art.kiz.fullBarcode.isNotEmpty()) art.kiz.fullBarcode else art.egaisArt.pdfBarcode)
        cv.put("Pack", art.pack)
        cv.put("BoxPack", art.boxPack)
        cv.put("Pallet", art.pallet)
        cv.put("IsFinishedArt", if (art.art?.isFinished == true) 1 else 0)
        // Uses the table carried by the row; when it is empty, the row goes to the select task
        // table.
        val table = if (art.table.isNotEmpty()) art.table else getTableTask(Enums.DMDocTypeTask.Select)
        SQLiteDB.getInstance().insert(table, null, cv)
    }

    protected open fun readFrom(c: Cursor) {
        // A missing column or SQL NULL becomes "" or 0, so cursors without some columns still
        // read.
        fun s(col: String): String = c.getColumnIndex(col).let { if (it >= 0 && !c.isNull(it)) c.getString(it) else "" }
        fun i(col: String): Int = c.getColumnIndex(col).let { if (it >= 0 && !c.isNull(it)) c.getInt(it) else 0 }
        rowID = s("id"); outID = s("outID"); number = s("number"); date = s("date"); barcode = s("barcode")
        comment = s("Comment"); warehouseID = s("warehouseID"); warehouse2ID = s("warehouse2ID")
        isLocal = i("isLocal") == 1; isOk = i("ok") == 1
        isNew = Enums.IsNewDoc.getByValue(i("isNew"))
        filter = Enums.DMDocFilters.getByValue(i("filter"))
        // A missing column gives 0.
        groupLastRequestDate = c.getColumnIndex("groupLastRequestDate").let { if (it >= 0) c.getLong(it) else 0L }
        client = Client().apply {
            ID = s("ClientID")
            // Loads the client name with one extra query. With no matching client the name keeps
            // whatever value Client starts with.
            val cc = SQLiteDB.getInstance().rawQuery("SELECT Name FROM clients WHERE id = ?", arrayOf(ID))
            if (cc.moveToFirst()) Name = cc.getString(0) ?: ""
            cc.close()
        }
        // Runs last because its counts filter on the outID set above.
        checkDetails()
    }

    companion object {
        /** Запрос заголовков документов с сервера (GetDocHeads / GetDocHeads_EGAIS) */
        @JvmStatic
        fun <D : BaseDocument?> getDocHeads(clazz: Class<D>): IsNewData? {
            // The SOAP method and the loader are chosen by the class's simple name; any name other
            // than DocEgaisOpt takes the plain document path.
            val isOpt = clazz.simpleName == "DocEgaisOpt"
            val data = SOAPData().add("SN", DMSettings.DeviceID.toSOAP()).add("UserName", DMSettings.Username.toSOAP())
            val response = SOAP.sendRequest(if (isOpt) "GetDocHeads_EGAIS" else "GetDocHeads", data.toString())
                ?: return null
            val stream = response.getInputStream(false)
            return if (isOpt) LoadHelper.loadDocsEgaisOpt(stream) else LoadHelper.loadDocsFromServer(stream)
        }
    }
}
