/*
 * Talks to the accounting web service over SOAP 1.1 and drives the full data load. sendRequest
 * wraps prepared XML in an envelope and adds the SOAPAction header, plus a Basic authorization
 * header when a login is set. It posts the envelope through BaseNetwork, with a client certificate
 * when one is enabled, and turns a fault into SOAPException and any other failed status into
 * IOException. getResponse and the document operations build their bodies from userData and hand
 * the response stream to LoadHelper. loadDataFromServer first asks IsNewData what changed, then
 * runs the table steps in a fixed order, showing progress and stopping between steps once the task
 * is cancelled. Connection settings are read from DMSettings on each call.
 */
package com.galnodex.datamobile.common

import android.util.Base64
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.common.obj.network.BaseNetwork
import com.galnodex.datamobile.data.soap.Soap
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.obj.Art
import com.galnodex.datamobile.common.obj.BaseDocument
import com.galnodex.datamobile.common.obj.Barcode
import com.galnodex.datamobile.common.obj.Cell
import com.galnodex.datamobile.common.obj.Client
import com.galnodex.datamobile.common.obj.EgaisArt
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.LocalMark
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.datamobile.common.obj.Template
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt
import com.galnodex.datamobile.common.obj.Unit as DMUnit
import com.galnodex.datamobile.common.obj.User
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.repositories.Repository
import com.galnodex.dmelements.classes.DMAsyncTask
import com.galnodex.dmelements.classes.DMUtils
import com.galnodex.dmelements.obj.SOAPData
import java.io.File
import java.io.InputStream
import java.io.FileInputStream
import java.io.IOException
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * Обмен с учётным сервером по SOAP 1.1 (веб-сервис из DMSettings.WebPath).
 */
class SOAP {
    companion object {
        /** Пространство имён операций веб-сервиса. */
        const val NAMESPACE = "http://www.galnodex.com/datamobile"

        /** Запрос с настройками подключения из DMSettings. */
        @JvmStatic
        @Throws(IOException::class, SOAPException::class)
        fun sendRequest(requestFun: String, requestData: String): BaseNetwork? =
            sendRequest(requestFun, requestData, DMSettings.WebPath, DMSettings.WebLogin, DMSettings.WebPass)

        /**
         * POST конверта SOAP 1.1: элемент операции [requestFun] оборачивает строки SOAPData.
         * Ошибка веб-сервиса (Fault) -> SOAPException с текстом ответа (см. parseErrorString).
         */
        @JvmStatic
        @Throws(IOException::class, SOAPException::class)
        fun sendRequest(requestFun: String, requestData: String, webPath: String?, webLogin: String?, webPass: String?): BaseNetwork? {
            // With no web path the service counts as not configured, so the result is null rather
            // than an error; getResponse passes that on as null and loadDataFromServer as false.
            if (webPath.isNullOrEmpty())
                return null
            // requestData is inserted unchanged, so it must already be well-formed, escaped XML;
            // requestFun becomes the operation element, e.g. GetArts gives <GetArts
            // xmlns=...>...</GetArts> inside the body.
            val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "<soap:Body>\n<$requestFun xmlns=\"$NAMESPACE\">\n$requestData</$requestFun>\n</soap:Body>\n</soap:Envelope>"
            // The SOAPAction value joins the namespace and the operation with '#' and is wrapped
            // in double quotes, e.g. the namespace, then #GetArts, all inside quotes.
            val headers = linkedMapOf(
                "Content-Type" to "text/xml; charset=utf-8",
                "SOAPAction" to "\"$NAMESPACE#$requestFun\""
            )
            // Basic authorization is sent only when a login is set; a null password counts as
            // empty, so login "u" with no password sends the Base64 of "u:". NO_WRAP keeps the
            // encoded value on one header line.
            if (!webLogin.isNullOrEmpty()) {
                val auth = "$webLogin:${webPass ?: ""}".toByteArray(Charsets.UTF_8)
                headers["Authorization"] = "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP)
            }
            // The certificate factory is null unless a client certificate is enabled and found;
            // the timeout comes from the settings.
            val network = BaseNetwork(webPath, BaseNetwork.HttpMethod.POST, headers)
                .execute(envelope, DMSettings.WebTimeout, getCertSocketFactory())
            val text = network.getBodyText()
            // The fault is checked before the status, so a fault that arrives with an error status
            // raises SOAPException carrying the whole body, which parseErrorString reduces to the
            // message.
            if (text.contains("<faultstring>") || text.contains(":Fault>"))
                throw SOAPException(text)
            if (!network.isSuccessful)
                // Any other failed status becomes an IOException such as "HTTP 404"; trim drops
                // the trailing space that an empty status message would leave.
                throw IOException("HTTP ${network.responseCode} ${network.responseMessage ?: ""}".trim())
            return network
        }

        /** Вход пользователя на сервере (Login): true - сервер подтвердил. */
        @JvmStatic
        @Throws(Exception::class)
        fun Login(userName: String): Boolean = Soap.userApi.login(userName)

        /** SN и UserName текущего устройства и пользователя - начало почти каждого запроса. */
        @JvmStatic
        fun userData(): SOAPData =
            SOAPData().add("SN", DMSettings.DeviceID ?: "").add("UserName", DMSettings.Username ?: "")

        /** Тело ответа операции [requestFun]; null - веб-сервис не настроен. */
        @JvmStatic
        @Throws(IOException::class, SOAPException::class)
        fun getResponse(requestFun: String, requestData: String): InputStream? =
            sendRequest(requestFun, requestData)?.getInputStream(false)

        /**
         * Resource text for the progress titles of the load steps.
         */
        private fun text(resId: Int): String = UtilsNew.getInstance().getResourcesString(resId)

        /**
         * Загрузка с сервера: IsNewData сообщает, что изменилось (и что очистить),
         * затем загружаются только эти справочники и документы.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun loadDataFromServer(task: DMAsyncTask<*>): Boolean {
            // The SN and UserName body is built once and reused for every request of this load.
            val data = userData().toString()
            // An unconfigured service ends the load with false before anything is cleared or
            // loaded.
            val isNew = LoadHelper.isNewDataOnServer(getResponse("IsNewData", data) ?: return false)
            if (isNew.needCheckFTP)
                // Files from FTP are taken before any table step.
                LoadHelper.loadFromFTPFromSoap(task)

            // A step runs when its table is to be cleared or has new data, so a clear flag alone
            // still clears and then loads. Cancellation is checked only before a step, so a step
            // that has started runs to its end.
            fun step(clear: Boolean, has: Boolean, title: Int, load: () -> Unit) {
                if (task.isCancelled || !(clear || has)) return
                task.showProgress(text(title))
                load()
            }

            step(isNew.needClearArts, isNew.hasNewArts, R.string.res_load_arts) {
                // Barcodes are cleared together with goods. Images are requested only when photos
                // load with goods, and a null response skips them.
                if (isNew.needClearArts) { Art.clearTable(); Barcode.clearBarcodeTable() }
                LoadHelper.loadArtsFromServer(getResponse("GetArts", data), false, task)
                if (DMSettings.TypeLoadPhoto_2 == Enums.TypeLoadPhoto.WITH_ARTS)
                    getResponse("GetArtImages", data)?.let { LoadHelperNew.loadArtImagesFromServer(it) }
            }
            step(isNew.needClearEgaisArts, isNew.hasNewEgaisArts, R.string.res_load_arts_egais) {
                if (isNew.needClearEgaisArts) EgaisArt.clearTable()
                LoadHelper.loadEgaisArtsFromServer(getResponse("GetEgaisArts", data), false, task)
            }
            step(isNew.needClearEgaisMarks, isNew.hasNewEgaisMarks, R.string.res_load_marks) {
                if (isNew.needClearEgaisMarks) LocalMark.clearTable()
                LoadHelper.loadEgaisMarksFromServer(getResponse("GetEgaisMarks", data), false, task)
            }
            step(isNew.needClearUsers, isNew.hasNewUsers, R.string.res_load_users) {
                if (isNew.needClearUsers) User.clearUserTable()
                LoadHelper.loadUsersFromServer(getResponse("GetUsers", data), task)
            }
            step(isNew.needClearClients, isNew.hasNewClients, R.string.res_load_clients) {
                if (isNew.needClearClients) Client.clearClientTable()
                LoadHelper.loadClientsFromServer(getResponse("GetClients", data), task)
            }
            step(isNew.needClearCells, isNew.hasNewCells, R.string.res_load_cells) {
                if (isNew.needClearCells) Cell.clearCellTable()
                LoadHelper.loadCellsFromServer(getResponse("GetCells", data), task, false)
            }
            // The clear flag is passed to the repository instead of clearing a table here.
            step(isNew.needClearWarehouses, isNew.hasNewWarehouses, R.string.res_load_warehouses) {
                // счётчик "загружено складов" приходит через Repository.warehouses.liveEvent
                Repository.warehouses.loadWarehousesFromServer(isNew.needClearWarehouses)
            }
            step(isNew.needClearUnits, isNew.hasNewUnits, R.string.res_load_units) {
                if (isNew.needClearUnits) DMUnit.clearUnitsTable()
                LoadHelper.loadUnitsFromServer(getResponse("GetUnits", data), task)
            }
            step(isNew.needClearTemplates, isNew.hasNewTemplates, R.string.res_load_templates) {
                if (isNew.needClearTemplates) Template.clearTable()
                LoadHelper.loadTemplatesFromServer(getResponse("GetTemplates", data), false, task)
            }
            step(isNew.needClearTemplatesEgaisOpt, isNew.hasNewTemplatesEgaisOpt, R.string.res_load_templates_egais_opt) {
                if (isNew.needClearTemplatesEgaisOpt) TemplateEgaisOpt.clearTable()
                LoadHelper.loadTemplatesEgaisOptFromServer(getResponse("GetTemplates_EGAIS", data), false, task)
            }
            step(isNew.needClearDocs, isNew.hasNewDocs, R.string.res_load_docs) {
                // Only server documents and their orphaned task rows are removed; then the regular
                // and EGAIS document heads are loaded.
                if (isNew.needClearDocs) clearServerDocs()
                LoadHelper.loadDocsFromServer(getResponse("GetDocHeads", data), task)
                LoadHelper.loadDocsEgaisOpt(getResponse("GetDocHeads_EGAIS", data))
            }
            step(isNew.needClearDocSteps, isNew.hasNewDocSteps, R.string.res_load_steps) {
                // All three loads of this step get the same clear flag, each under its own
                // progress title.
                Repository.steps.loadStepsFromServer(isNew.needClearDocSteps)
                task.showProgress(text(R.string.res_load_user_books))
                Repository.steps.loadUserBooksFromServer(isNew.needClearDocSteps)
                task.showProgress(text(R.string.res_load_step_links))
                Repository.steps.loadDocStepsFromServer(isNew.needClearDocSteps)
            }
            // False whenever the task was cancelled, even if every step had already run.
            return !task.isCancelled
        }

        /** Очистка документов сервера (локальные остаются) и их заданий. */
        private fun clearServerDocs() {
            val db = SQLiteDB.getInstance()
            // A NULL isLocal counts as 0, so rows without the flag are treated as server documents
            // and deleted.
            db.execSQL("DELETE FROM docs WHERE IFNULL(isLocal, 0) = 0")
            // Runs after the document delete, so it removes the task rows of every document no
            // longer in docs, including those left by earlier removals; rows of local documents
            // stay.
            for (table in arrayOf("docSelectTask", "docInsertTask"))
                db.execSQL("DELETE FROM $table WHERE docID NOT IN (SELECT outID FROM docs)")
        }

        /**
         * Строки задания документа (GetDocRowsSelect / GetDocRowsInsert) в таблицу [table];
         * признак "завершено" сохраняется у уже имеющихся строк.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun GetDocRows(doc: BaseDocument, requestFun: String, table: String) {
            // Rows already stored for this document, with the finished flag (IsFinishedArt = 1),
            // so getDocRowsFromServer can keep that flag on the rows it writes again.
            val existing = ArrayList<SelectedArt>()
            SQLiteDB.getInstance().rawQuery(
                "SELECT artID, PDFBarcode, IsFinishedArt FROM $table WHERE docID = ?", arrayOf(doc.outID)
            ).use { c ->
                while (c.moveToNext()) existing.add(SelectedArt().apply {
                    art?.id = c.getString(0) ?: ""
                    egaisArt.pdfBarcode = c.getString(1) ?: ""
                    art?.isFinished = c.getInt(2) == 1
                })
            }
            // The document is identified to the server by its outID.
            val data = userData().add("DMDocOutID", doc.outID).toString()
            LoadHelper.getDocRowsFromServer(doc, getResponse(requestFun, data), table, existing)
        }

        /** Товары ЕГАИС документа (GetDocArtsEgais). */
        @JvmStatic
        @Throws(Exception::class)
        fun GetDocArtsEgais(docOutID: String) {
            LoadHelper.loadDocEgaisRows(getResponse("GetDocArtsEgais", userData().add("DMDocOutID", docOutID).toString()))
        }

        // OnWritePackSelect_EGAIS / OnWriteBoxSelect_EGAIS: SOAPEgais.kt

        /** Текст ошибки веб-сервиса: между WSERRSTART и WSERREND, иначе faultstring. */
        @JvmStatic
        fun parseErrorString(errorString: String?): String =
            DMUtils.parseSOAPErrorString(errorString ?: "")

        /** Клиентский сертификат (PKCS12 из папки сертификатов), если он включён в настройках. */
        private fun getCertSocketFactory(): SSLSocketFactory? {
            if (!DMSettings.WebCertUse)
                return null
            // The first regular file in the certificate folder is used; File.listFiles gives no
            // fixed order, so with several files the choice is not fixed. A missing folder or no
            // file means no client certificate.
            val certFile = File(Constants.certPath()).listFiles()?.firstOrNull { it.isFile } ?: return null
            // The same password, empty when unset, opens the store and its keys.
            val password = (DMSettings.WebCertPass ?: "").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(certFile).use { keyStore.load(it, password) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keyStore, password)
            // The protocol name comes from the settings, TLS when unset; null trust managers leave
            // the platform's default trust for the server.
            val context = SSLContext.getInstance(DMSettings.WebCertProtocol?.typeName ?: "TLS")
            context.init(kmf.keyManagers, null, null)
            return context.socketFactory
        }
    }
}
