/*
 * Specialises Doc for EGAIS wholesale documents by pointing every table lookup at DocsEgaisOpt,
 * DocEgaisOptTask and DocEgaisOptLog, whatever the task type. The inherited getNotSendRows,
 * sendLogs, finish and unloadOffline therefore work on this single log table, and group rows
 * arrive through the EGAIS variant of the loader. The companion repeats Doc's reading, creation
 * and SOAP parsing against these tables with TemplateEgaisOpt templates. Its log writers call
 * Doc's with useEgais set, so EGAIS article IDs and decoded PDF barcodes are stored.
 */
package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.LoadHelper
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.extensions.toSOAP
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.repositories.Repository
import com.galnodex.dmelements.obj.SOAPData
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

/**
 * Документ ЕГАИС опт (таблица DocsEgaisOpt) с шаблоном TemplateEgaisOpt; задание DocEgaisOptTask,
 * журнал DocEgaisOptLog (подбор и приход в одних таблицах).
 */
class DocEgaisOpt : Doc() {
    /** С сервера: документ на карантине (DMIsQuarantine) */
    var isQuarantine: Boolean = false

    /**
     * Both task types map to one table here, so this document's select and insert rows share
     * DocEgaisOptTask and DocEgaisOptLog.
     */
    override fun getTableDocs(): String = TABLE_DOCS
    override fun getTableTask(typeTask: Enums.DMDocTypeTask): String = TABLE_TASK
    override fun getTableLog(typeTask: Enums.DMDocTypeTask): String = TABLE_LOG

    /**
     * Returns the same table that getTableTask returns for either type.
     */
    fun getTableTasksSelect(): String = TABLE_TASK

    /** Удалить строки задания документа (перед загрузкой строк с сервера) */
    fun clearTaskTables() {
        // Deletes only this document's rows, keyed by outID; rows of other documents stay.
        SQLiteDB.getInstance().delete(TABLE_TASK, "docID = ?", arrayOf(outID))
    }

    /** Групповая работа по документу ЕГАИС опт: строки в его журнал */
    override fun parseGroupRows(xml: InputStream?): ArrayList<String> = LoadHelper.loadGetNewGroupDocRows_EGAIS(xml, this)

    companion object {
        const val TABLE_DOCS = "DocsEgaisOpt"
        const val TABLE_TASK = "DocEgaisOptTask"
        const val TABLE_LOG = "DocEgaisOptLog"

        // Hides Doc.getByOutID: it reads from DocsEgaisOpt and returns the first match, or null.
        @JvmStatic
        fun getByOutID(outID: String): DocEgaisOpt? =
            readList("SELECT * FROM $TABLE_DOCS WHERE outID = ?", arrayOf(outID)).firstOrNull()

        /** Документы шаблона, отобранные по строке поиска (номер, комментарий, штрихкод) */
        @JvmStatic
        fun getList(templateID: String, filter: String?): ArrayList<DocEgaisOpt> {
            // As in Doc.getList, a null filter becomes "%%" and lists every document of the
            // template, newest id first.
            val f = "%" + (filter ?: "") + "%"
            return readList("SELECT * FROM $TABLE_DOCS WHERE templateID = ? AND (number LIKE ? OR IFNULL(Comment, '') LIKE ? OR IFNULL(barcode, '') LIKE ?) ORDER BY id DESC",
                arrayOf(templateID, f, f, f))
        }

        private fun readList(sql: String, args: Array<String>): ArrayList<DocEgaisOpt> {
            val list = ArrayList<DocEgaisOpt>()
            // use closes the cursor even when reading a row throws.
            SQLiteDB.getInstance().rawQuery(sql, args).use { c ->
                while (c.moveToNext()) {
                    val doc = DocEgaisOpt()
                    doc.readFrom(c)
                    val tId = c.getString(c.getColumnIndex("templateID")) ?: ""
                    // An unknown template ID still yields a TemplateEgaisOpt carrying it; only the
                    // template is set here, and no document views are loaded.
                    doc.template = TemplateEgaisOpt.getByID(tId) ?: TemplateEgaisOpt().apply { id = tId }
                    list.add(doc)
                }
            }
            return list
        }

        /** Создать документ: онлайн операцией CreateDoc_EGAIS, офлайн локально */
        @JvmStatic
        fun createNew(template: TemplateEgaisOpt): DocEgaisOpt? {
            if (DMSettings.WebUse) {
                val data = SOAPData().add("SN", DMSettings.DeviceID.toSOAP()).add("UserName", DMSettings.Username.toSOAP())
                    .add("DMTemplateId", template.id.toSOAP())
                val response = SOAP.sendRequest("CreateDoc_EGAIS", data.toString()) ?: return null
                // A null result from parsing means no document was created.
                val doc = LoadHelper.parseResponseCreateDocEgaisOpt(response.getInputStream(false), true) ?: return null
                // Prefers the stored DocsEgaisOpt row for the returned outID over the parsed
                // object.
                return getByOutID(doc.outID) ?: doc
            }
            val doc = DocEgaisOpt()
            doc.template = template
            // Offline, the document filter is copied from the template before insertLocal numbers
            // the document among the local DocsEgaisOpt rows.
            doc.filter = template.filter
            doc.insertLocal(TABLE_DOCS)
            return doc
        }

        /** Разбор DMDocHead_EGAIS / CreateDoc_EGAISResponse */
        @JvmStatic
        fun parseSOAPItem(xpp: XmlPullParser, tag: String): DocEgaisOpt? {
            val doc = DocEgaisOpt()
            // Treats "1" or "true" in any case, after trimming, as set; anything else, including
            // empty text, counts as unset.
            fun flag(text: String) = text.trim().let { it == "1" || it.equals("true", true) }
            var event = xpp.next()
            // Stops at the end tag named tag or at the end of input; each nextText leaves the
            // parser on the child's end tag.
            while (!(event == XmlPullParser.END_TAG && xpp.name == tag) && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Unlike Doc.parseSOAPItem, this handles DMIsQuarantine and DMTemplate_EGAIS
                    // and has no DMSteps case; other elements are skipped.
                    when (xpp.name) {
                        "DMDocOutID" -> doc.outID = xpp.nextText().trim()
                        "DMDocNumber" -> doc.number = xpp.nextText().trim()
                        "DMDocDate" -> doc.date = xpp.nextText().trim()
                        "DMDocBarcode" -> doc.barcode = xpp.nextText().trim()
                        "DMComment" -> doc.comment = xpp.nextText()
                        "DMClientID" -> doc.client?.ID = xpp.nextText().trim()
                        "DMWarehouseID" -> {
                            doc.warehouseID = xpp.nextText().trim()
                            doc.warehouse = Repository.warehouses.getById(doc.warehouseID)
                        }
                        "DMWarehouse2ID" -> doc.warehouse2ID = xpp.nextText().trim()
                        "DMIsMark" -> doc.isMark = flag(xpp.nextText())
                        "DMIsLoaded" -> doc.isLoaded = flag(xpp.nextText())
                        "DMIsQuarantine" -> doc.isQuarantine = flag(xpp.nextText())
                        "DMTemplate_EGAIS" -> TemplateEgaisOpt.parseSOAPItem(xpp, "DMTemplate_EGAIS")?.let { doc.template = it }
                    }
                }
                event = xpp.next()
            }
            // A header without DMDocOutID yields null.
            return if (doc.outID.isEmpty()) null else doc
        }

        /** Записать строку журнала (таблица в art.table, артикул ЕГАИС); rowID строки */
        @JvmStatic
        fun insertLog(art: SelectedArt, outID: String): Int = Doc.insertLog(art, outID, true)

        /** Строка другого устройства; -1, если строка с таким outGroupRowId уже есть */
        @JvmStatic
        fun insertGroupLogIfGrouIdNotExist(art: SelectedArt, outID: String): Int =
            Doc.insertGroupLogIfGrouIdNotExist(art, outID, true)

        /** Собранное количество задания по данным сервера; true, если строка изменилась */
        @JvmStatic
        fun updateSelectedQty(art: SelectedArt, outID: String): Boolean = Doc.updateSelectedQty(art, outID, true)
    }
}
