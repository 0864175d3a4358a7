/*
 * Keeps a document from the docs table together with its template and drives its log through the
 * server. Rows scanned on the device sit in the select or insert log table. getNotSendRows reads
 * the unsent ones, and sendLogs posts them with their step values and flags them as sent. finish
 * either does that plus FinishDoc online, or writes an unload file offline. The companion reads
 * documents back with their templates, creates new ones on the server or locally through
 * insertLocal, parses document headers from SOAP and writes log rows, taking table names from
 * art.table or from the getTable overrides that DocEgaisOpt replaces.
 */
package com.galnodex.datamobile.common.obj

import android.content.ContentValues
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.LoadHelper
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.extensions.formatUI
import com.galnodex.datamobile.common.extensions.toSOAP
import com.galnodex.datamobile.common.helpers.SQLQuery
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.utils.IOUtils
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.data.soap.spec.SendLogsSoapSpec
import com.galnodex.datamobile.repositories.Repository
import com.galnodex.dmelements.obj.SOAPData
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

/**
 * Обычный документ (таблица docs) с шаблоном; задания docSelectTask/docInsertTask, журнал docSelectLog/docInsertLog.
 */
open class Doc : BaseDocument() {
    /**
     * Starts as an empty Template; readList, createNew and parseSOAPItem replace it, and
     * getTemplateID and isImportant read through it.
     */
    var template: Template = Template()

    val isImportant: Boolean get() = template.importantDoc

    override fun getBaseTemplate(): BaseTemplate = template
    override fun getTableDocs(): String = "docs"
    /**
     * The task type picks one of two tables. getNotSendRows, sendLogs and unloadOffline reach the
     * log tables only through getTableLog, so a subclass that overrides it redirects all three.
     */
    override fun getTableTask(typeTask: Enums.DMDocTypeTask): String =
        if (typeTask == Enums.DMDocTypeTask.Select) "docSelectTask" else "docInsertTask"
    override fun getTableLog(typeTask: Enums.DMDocTypeTask): String =
        if (typeTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog"
    override fun getTemplateID(): String = template.id

    /** Неотправленные строки журнала (не удалённые, IsSend = 0) */
    fun getNotSendRows(typeTask: Enums.DMDocTypeTask): ArrayList<SelectedArt> {
        val list = ArrayList<SelectedArt>()
        // The article name comes from arts when the row joins, else from EgaisArts, else it is
        // empty; EgaisArtID stays empty unless the artID is present in EgaisArts. IFNULL makes a
        // NULL IsDeleted or IsSend count as 0, so such rows are treated as not deleted and not
        // sent.
        val c = SQLiteDB.getInstance().rawQuery(
            "SELECT l.*, l.rowID as rowID, COALESCE(a.name, (SELECT ArtName FROM EgaisArts WHERE ArtID = l.artID), '') as ArtName, " +
                    "IFNULL((SELECT ArtID FROM EgaisArts WHERE ArtID = l.artID), '') as EgaisArtID FROM " + getTableLog(typeTask) +
                    " l LEFT JOIN arts a ON a.id = l.artID WHERE l.docID = ? AND IFNULL(l.IsDeleted, 0) = 0 AND IFNULL(l.IsSend, 0) = 0",
            arrayOf(outID))
        while (c.moveToNext()) {
            val art = SelectedArt()
            // Returns an empty string both when the column is absent from the result and when its
            // value is NULL, so missing optional columns never reach the setters as null.
            fun s(col: String): String = c.getColumnIndex(col).let { if (it >= 0 && !c.isNull(it)) c.getString(it) else "" }
            // sendLogs later lists this rowID in its IN clause to flag exactly these rows as sent,
            // and also uses it to look up the row's steps.
            art.rowID = c.getInt(c.getColumnIndex("rowID"))
            art.art!!.id = s("artID"); art.art!!.name = s("ArtName")
            art.barcode.Barcode = s("barcode"); art.cell.Barcode = s("cell")
            art.sn = s("SN"); art.sn2 = s("SN2"); art.pack = s("Pack"); art.boxPack = s("BoxPack"); art.pallet = s("Pallet")
            art.qty = c.getFloat(c.getColumnIndex("Qty")); art.username = s("userName"); art.date = s("DateRow")
            art.changedPrice = c.getFloat(c.getColumnIndex("ChangedPrice"))
            art.egaisArt.id = s("EgaisArtID"); art.egaisArt.pdfBarcode = s("BarcodePDF"); art.egaisArt.alcocode = s("DecodedBarcodePDF")
            art.dataMatrixBarcode = s("BarcodeDataMatrix")
            // A label for the row's task type, not a table name.
            art.table = if (typeTask == Enums.DMDocTypeTask.Select) "Select" else "Insert"
            list.add(art)
        }
        c.close()
        return list
    }

    /** Отправить строки журнала на сервер (SendLogs) со значениями шагов строк (DMSteps); true при успехе */
    fun sendLogs(): Boolean {
        // Each task type is handled in turn, so a failure on a later type leaves the rows of
        // earlier types already flagged as sent.
        for (typeTask in Enums.DMDocTypeTask.values()) {
            val rows = getNotSendRows(typeTask)
            // Skipping empty types means no request goes out when there is nothing new.
            if (rows.isEmpty()) continue
            val spec = SendLogsSoapSpec(rows, DMSettings.DeviceID, DMSettings.Username, outID)
            // Step values are looked up per row. Rows without steps yield null and are dropped;
            // the rest are concatenated into one string.
            val steps = rows.mapNotNull { Repository.steps.getSOAPStepsByDocRow(outID, it.rowID, false) }.joinToString("")
            // The DMSteps element is appended only when at least one row had steps; otherwise the
            // request body is exactly what the spec builds.
            val data = spec.getRequestData() + if (steps.isEmpty()) "" else SOAPData().add("DMSteps", steps, false).toString()
            // A null response ends the method with false before the UPDATE, so this type's rows
            // stay unsent and are picked up again by the next call.
            SOAP.sendRequest(spec.getRequestFun(), data) ?: return false
            // Only the rowIDs just sent are flagged, e.g. rows 4 and 7 give "rowID IN (4,7)", so
            // rows logged while the request was in flight keep IsSend = 0. For DocEgaisOpt both
            // task types read the same log table, so the second pass finds these rows already
            // flagged and skips them.
            SQLiteDB.getInstance().execSQL(
                "UPDATE " + getTableLog(typeTask) + " SET IsSend = 1 WHERE docID = ? AND IFNULL(IsSend, 0) = 0 AND rowID IN (" +
                        rows.joinToString(",") { it.rowID.toString() } + ")", arrayOf(outID))
        }
        return true
    }

    /** Завершить документ: онлайн — отправка журнала и FinishDoc, офлайн — файл выгрузки */
    fun finish(): Boolean {
        // Online, the && stops before FinishDoc when sendLogs returns false, so FinishDoc is only
        // sent after every pending log row went out.
        val result = if (DMSettings.WebUse) {
            sendLogs() && SOAP.sendRequest("FinishDoc", SOAPData().add("SN", DMSettings.DeviceID.toSOAP())
                .add("UserName", DMSettings.Username.toSOAP()).add("DMDocOutID", outID.toSOAP()).toString()) != null
        } else unloadOffline()
        // Only a successful finish marks the document done and saves it through update;
        // unloadOffline checks that flag on a repeat call.
        if (result) {
            isOk = true
            update()
        }
        return result
    }

    /**
     * Файл выгрузки doc_<outID>_<дата>.dmU в папке out или на FTP, в раскладке файла загрузки документа:
     * строка шаблона "templateID;name", заголовок "rowID;outID;number;date;barcode;comment;clientID;warehouseID",
     * строки журнала "outID;SL|IL;artID;barcode;cell;SN;qty;SN2;pack;userName;date".
     */
    fun unloadOffline(): Boolean {
        // A finished document is unloaded again only when the setting allows repeats; otherwise
        // the method returns false without writing a file.
        if (isOk && !DMSettings.CanUnloadOfflineDocManyTimes) return false
        // An optional byte order mark goes at the very start of the text.
        val sb = StringBuilder(if (DMSettings.EncodingUnloadUseBOM) "\ufeff" else "")
        sb.append(template.id).append(";").append(template.name).append("\r\n")
        // Header fields are written in a fixed order; a document without a client writes an empty
        // client field.
        sb.append(listOf(rowID, outID, number, date, barcode, comment, client?.ID ?: "", warehouseID).joinToString(";")).append("\r\n")
        for (typeTask in Enums.DMDocTypeTask.values()) {
            val c = SQLiteDB.getInstance().rawQuery(
                "SELECT * FROM " + getTableLog(typeTask) + " WHERE docID = ? AND IFNULL(IsDeleted, 0) = 0", arrayOf(outID))
            while (c.moveToNext()) {
                fun s(col: String): String = c.getColumnIndex(col).let { if (it >= 0 && !c.isNull(it)) c.getString(it) else "" }
                // Each row becomes one line tagged SL or IL by task type. A NULL column gives an
                // empty field, e.g. a select row without serials reads
                // outID;SL;artID;barcode;cell;;qty;;pack;user;date, with the quantity formatted by
                // formatUI.
                sb.append(outID).append(";").append(if (typeTask == Enums.DMDocTypeTask.Select) "SL" else "IL").append(";")
                    .append(listOf(s("artID"), s("barcode"), s("cell"), s("SN"), c.getFloat(c.getColumnIndex("Qty")).formatUI(),
                        s("SN2"), s("Pack"), s("userName"), s("DateRow"))
                        .joinToString(";")).append("\r\n")
            }
            c.close()
        }
        val fileName = "doc_" + outID + "_" + UtilsNew.getInstance().getCurrentTimeAndDate("ddMMyyyy_HHmmss") + ".dmU"
        // TypeOffline 1 sends the text to FTP, and a failed upload returns false; any other value
        // writes a local file and the method returns true.
        if (DMSettings.TypeOffline == 1) {
            if (!IOUtils.createOutputFTPFileByName(fileName, sb.toString())) return false
        } else IOUtils.createOutputLocalFileByName(fileName, sb.toString())
        return true
    }

    /**
     * Групповая работа: новые строки других устройств в журнал документа. Собранное ими уже в этих строках,
     * а проверки задания складывают журнал с selectedQty задания: собранное группой (GetGroupDocRowsSelectedQty) не берётся.
     */
    fun loadGroupRows(): ArrayList<String> {
        val data = SOAPData().add("SN", DMSettings.DeviceID.toSOAP()).add("DMDocOutID", outID.toSOAP()).toString()
        // A null response yields an empty list. Otherwise parseGroupRows, which DocEgaisOpt
        // overrides, reads the reply stream into this document's tables, and its list is returned.
        return SOAP.sendRequest("GetNewGroupDocRows", data)?.let { parseGroupRows(it.getInputStream(false)) } ?: ArrayList()
    }

    /** Строки групповой работы в таблицы этого вида документа */
    protected open fun parseGroupRows(xml: InputStream?): ArrayList<String> = LoadHelper.loadGetNewGroupDocRows(xml, this)

    /** Numbers a document made on the device among the table's local ones and stores it there. */
    internal fun insertLocal(table: String) {
        // outID joins the device ID and the current time in milliseconds, e.g. "dm5_" followed by
        // the clock value for device 5.
        outID = "dm" + DMSettings.DeviceID + "_" + System.currentTimeMillis()
        // Counted before the insert, so with three local rows already in the table the new
        // document gets number "4".
        number = (SQLQuery.getQtyRowsInTable(table, "WHERE isLocal = 1") + 1).toString()
        date = UtilsNew.getInstance().getCurrentTimeAndDate("dd.MM.yyyy HH:mm:ss")
        isLocal = true
        // insert must run before getLastID, so that the ID read back belongs to this row.
        insert()
        // rowID is kept as text, taken from what SQLQuery.getLastID reports for the table.
        rowID = SQLQuery.getLastID(table).toString()
    }

    companion object {
        /**
         * Returns the first document with this outID, or null when none is stored.
         */
        @JvmStatic
        fun getByOutID(outID: String): Doc? = readList("SELECT * FROM docs WHERE outID = ?", arrayOf(outID)).firstOrNull()

        /** Документы шаблона, отобранные по строке поиска (номер, комментарий, штрихкод) */
        @JvmStatic
        fun getList(templateID: String, filter: String?): ArrayList<Doc> {
            // A null filter becomes "%%", which matches every row through the IFNULL'd columns, so
            // all documents of the template are listed; results run from the highest id down.
            val f = "%" + (filter ?: "") + "%"
            return readList("SELECT * FROM docs WHERE templateID = ? AND (number LIKE ? OR IFNULL(Comment, '') LIKE ? OR IFNULL(barcode, '') LIKE ?) ORDER BY id DESC",
                arrayOf(templateID, f, f, f))
        }

        private fun readList(sql: String, args: Array<String>): ArrayList<Doc> {
            val list = ArrayList<Doc>()
            val c = SQLiteDB.getInstance().rawQuery(sql, args)
            while (c.moveToNext()) {
                val doc = Doc()
                doc.readFrom(c)
                // A NULL templateID is treated as empty.
                val tId = c.getString(c.getColumnIndex("templateID")) ?: ""
                // An unknown template ID still yields a Template carrying that ID, so
                // getTemplateID keeps the stored value.
                doc.template = Template.getByID(tId) ?: Template().apply { id = tId }
                // Uses doc.rowID as filled by readFrom to load the document's views into its
                // template.
                doc.template.docViewList = ArrayList(DocView.getWithFilter(doc.rowID, tId))
                list.add(doc)
            }
            c.close()
            return list
        }

        /** Создать документ: онлайн операцией CreateDoc, офлайн локально */
        @JvmStatic
        fun createNew(template: Template): Doc? {
            if (DMSettings.WebUse) {
                val data = SOAPData().add("SN", DMSettings.DeviceID.toSOAP()).add("UserName", DMSettings.Username.toSOAP())
                    .add("DMTemplateId", template.id.toSOAP())
                // No response means no document, and the method returns null.
                val response = SOAP.sendRequest("CreateDoc", data.toString()) ?: return null
                val doc = LoadHelper.parseResponseCreateDoc(response.getInputStream(false), true) ?: return null
                // Prefers the row stored in docs under the returned outID, and falls back to the
                // parsed object when no such row is found.
                return getByOutID(doc.outID) ?: doc
            }
            val doc = Doc()
            doc.template = template
            // Offline documents are marked as new with the Selected filter before insertLocal
            // numbers and stores them.
            doc.isNew = Enums.IsNewDoc.Usuall
            doc.filter = Enums.DMDocFilters.Selected
            doc.insertLocal("docs")
            return doc
        }

        /** Разбор DMDocHead / CreateDocResponse */
        @JvmStatic
        fun parseSOAPItem(xpp: XmlPullParser, tag: String): Doc? {
            val doc = Doc()
            var event = xpp.next()
            // Reads until the end tag named tag or the end of input. nextText leaves the parser on
            // each child's end tag, so xpp.next() moves on to the following sibling.
            while (!(event == XmlPullParser.END_TAG && xpp.name == tag) && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Unknown elements are skipped. DMComment keeps its whitespace, unlike the
                    // other text fields, and DMClientID is dropped when client is null.
                    when (xpp.name) {
                        "DMDocOutID" -> doc.outID = xpp.nextText().trim()
                        "DMDocNumber" -> doc.number = xpp.nextText().trim()
                        "DMDocDate" -> doc.date = xpp.nextText().trim()
                        "DMDocBarcode" -> doc.barcode = xpp.nextText().trim()
                        "DMComment" -> doc.comment = xpp.nextText()
                        "DMClientID" -> doc.client?.ID = xpp.nextText().trim()
                        "DMWarehouseID" -> {
                            doc.warehouseID = xpp.nextText().trim()
                            // The warehouse object is looked up at once from the ID just read.
                            doc.warehouse = Repository.warehouses.getById(doc.warehouseID)
                        }
                        "DMWarehouse2ID" -> doc.warehouse2ID = xpp.nextText().trim()
                        "DMIsMark" -> doc.isMark = xpp.nextText().trim().let { it == "1" || it.equals("true", true) }
                        "DMIsLoaded" -> doc.isLoaded = xpp.nextText().trim().let { it == "1" || it.equals("true", true) }
                        "DMTemplate" -> Template.parseSOAPItem(xpp, "DMTemplate")?.let { doc.template = it }
                        "DMSteps" -> Repository.steps.loadDocStepsFromDoc(xpp)
                    }
                }
                event = xpp.next()
            }
            // A header without DMDocOutID yields null.
            return if (doc.outID.isEmpty()) null else doc
        }

        private fun logValues(art: SelectedArt, outID: String, useEgais: Boolean): ContentValues = ContentValues().apply {
            put("docID", outID)
            // With useEgais and a non-empty EGAIS article ID, that ID is stored as artID;
            // otherwise the plain article ID is used, or empty text when there is none.
            put("artID", if (useEgais && art.egaisArt.id.isNotEmpty()) art.egaisArt.id else art.art?.id ?: "")
            put("barcode", art.barcode.Barcode); put("cell", art.cell.Barcode)
            put("SN", art.sn); put("SN2", art.sn2); put("Pack", art.pack); put("BoxPack", art.boxPack); put("Pallet", art.pallet)
            put("Qty", art.qty); put("userName", art.username)
            // A row without its own date gets the current time in yyyy-MM-ddTHH:mm:ss form.
            put("DateRow", if (art.date.isNotEmpty()) art.date else UtilsNew.getInstance().getCurrentTimeAndDate("yyyy-MM-dd'T'HH:mm:ss"))
            // art.kiz.fullBarcode is used when it is non-empty; otherwise the EGAIS PDF barcode is
            // stored.
            put("BarcodePDF", if (art.kiz.fullBarcode.isNotEmpty()) art.kiz.fullBarcode else art.egaisArt.pdfBarcode)
            put("BarcodeDataMatrix", art.dataMatrixBarcode); put("DateBottling", art.dateBottling)
            // DecodedBarcodePDF is written only when useEgais is set.
            if (useEgais) put("DecodedBarcodePDF", art.egaisArt.alcocode)
            // Boolean flags are stored as 1 or 0.
            put("IsSend", if (art.isSend) 1 else 0); put("IsDeleted", if (art.isDeleted) 1 else 0)
            put("ChangedPrice", art.changedPrice); put("BlankA", art.blankA); put("BlankB", art.blankB)
            put("IsPalletArt", if (art.isPalletArt) 1 else 0); put("outGroupRowId", art.outGroupRowId)
            put("scanCounter", art.scanCounter)
        }

        /** Записать строку журнала (таблица в art.table); возвращает rowID строки */
        @JvmStatic
        fun insertLog(art: SelectedArt, outID: String, useEgais: Boolean): Int {
            SQLiteDB.getInstance().insert(art.table, null, logValues(art, outID, useEgais))
            // Returns what SQLQuery.getLastID reports for the same table right after the insert.
            return SQLQuery.getLastID(art.table)
        }

        /** Строка другого устройства по групповой работе; уже полученная (тот же outGroupRowId) не пишется: -1 */
        @JvmStatic
        fun insertGroupLog(art: SelectedArt, outID: String, useEgais: Boolean): Int =
            insertGroupLogIfGrouIdNotExist(art, outID, useEgais)

        /** Как insertGroupLog, но -1, если строка с таким outGroupRowId уже есть */
        @JvmStatic
        fun insertGroupLogIfGrouIdNotExist(art: SelectedArt, outID: String, useEgais: Boolean): Int {
            val c = SQLiteDB.getInstance().rawQuery(
                "SELECT COUNT(*) FROM " + art.table + " WHERE docID = ? AND outGroupRowId = ?", arrayOf(outID, art.outGroupRowId))
            // Counts this document's rows that already carry the outGroupRowId; a row received a
            // second time returns -1 and is not written again.
            val exists = c.moveToFirst() && c.getInt(0) > 0
            c.close()
            return if (exists) -1 else insertLog(art, outID, useEgais)
        }

        /** Собранное количество задания по данным сервера; true, если строка изменилась */
        @JvmStatic
        fun updateSelectedQty(art: SelectedArt, outID: String, useEgais: Boolean): Boolean {
            val cv = ContentValues()
            cv.put("selectedQty", art.qty)
            // The article choice is the same as in logValues, so the match finds rows written by
            // insertLog with the same useEgais.
            val artID = if (useEgais && art.egaisArt.id.isNotEmpty()) art.egaisArt.id else art.art?.id ?: ""
            // A row matches by document, article and serial, with a NULL SN equal to an empty sn.
            // The last condition skips rows already holding this quantity: e.g. qty 3 is passed as
            // "3.0" and a stored 3.0 is left alone, so the result is true only when some row's
            // value changed.
            return SQLiteDB.getInstance().update(art.table, cv,
                "docID = ? AND artID = ? AND IFNULL(SN, '') = ? AND IFNULL(selectedQty, 0) != CAST(? AS REAL)",
                arrayOf(outID, artID, art.sn, art.qty.toDouble().toString())) > 0
        }

        /** Данные документа для QR-кода этикетки: строки "код;количество" */
        @JvmStatic
        fun getDataToPrintDoc(outID: String): String {
            val sb = StringBuilder()
            // Reads the docSelectLog and docInsertLog tables whatever the document's class.
            for (table in arrayOf("docSelectLog", "docInsertLog")) {
                val c = SQLiteDB.getInstance().rawQuery(
                    "SELECT artID, SUM(Qty) FROM $table WHERE docID = ? AND IFNULL(IsDeleted, 0) = 0 GROUP BY artID", arrayOf(outID))
                // One line per article and table, e.g. rows of A1 with quantities 2 and 3 give
                // "A1;5.0"; an article found in both tables appears twice.
                while (c.moveToNext()) sb.append(c.getString(0)).append(";").append(c.getFloat(1)).append("\n")
                c.close()
            }
            return sb.toString()
        }
    }
}
