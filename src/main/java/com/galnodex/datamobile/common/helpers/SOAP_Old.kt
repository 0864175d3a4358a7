/*
 * Sends single requests to the web service and turns the answers into results. Methods that expect
 * plain text go through getReturn, which reads the text of the return element from the response
 * stream. The others pass SOAP.getResponse output to a LoadHelper parser. Apart from the version
 * check, every request body starts with userData, so the server sees the device and the user.
 */
package com.galnodex.datamobile.common.helpers

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.LoadHelper
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.obj.Art
import com.galnodex.datamobile.common.obj.Barcode
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.dmelements.obj.SOAPData
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Простые запросы к веб-сервису (ответ - текст элемента return).
 */
object SOAP_Old {

    /** Проверка доступности сервера: запрос версии веб-сервиса. */
    @JvmStatic
    fun checkConnectionServer(): Boolean {
        // Any non-empty answer counts as reachable. An empty or missing return and any exception,
        // such as a network failure, give false.
        return try {
            !getReturn("GetVersion", "").isNullOrEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /** Быстрый доступ: информация по штрихкоду (текст, html или адрес). */
    @JvmStatic
    @Throws(Exception::class)
    fun FastAccess(barcode: String?): String? =
        getReturn("FastAccess", userData().add("Barcode", barcode ?: "").toString())

    /** Быстрый доступ по документу. */
    @JvmStatic
    @Throws(Exception::class)
    fun FastAccessDoc(docID: String?, barcode: String?): String? =
        getReturn("FastAccessDoc", userData().add("DocID", docID ?: "").add("Barcode", barcode ?: "").toString())

    /** Остаток товара на сервере. */
    @JvmStatic
    @Throws(Exception::class)
    fun GetArtRest(artID: String?): Float =
        getReturn("GetArtRest", userData().add("ArtID", artID ?: "").toString())
            ?.replace(",", ".")?.toFloatOrNull() ?: 0f

    /** Товары по штрихкоду (GetArtOnBC): строки DMArtQueryItem. */
    @JvmStatic
    @Throws(Exception::class)
    fun GetArtOnBC(barcode: String?): ArrayList<SelectedArt>? =
        LoadHelper.loadOnArtScan(SOAP.getResponse("GetArtOnBC", userData().add("Barcode", barcode ?: "").toString()),
            barcode ?: "", false)

    /** Новый товар на сервере (UpdateArt); ответ - Art{DMArtID, DMArtName}. */
    @JvmStatic
    @Throws(Exception::class)
    fun UpdateArt(artName: String?): Art? =
        LoadHelper.loadNewArtFromServer(SOAP.getResponse("UpdateArt", userData().add("DMArtName", artName ?: "").toString()))

    /** Новый штрихкод товара, созданный сервером (GenerateNewBC). */
    @JvmStatic
    @Throws(Exception::class)
    fun GenerateNewBC(artID: String?, measureName: String?, unitID: String?, prefix: String?, measureK: String?): Barcode? {
        // Null arguments are sent as empty strings, so every field is present. They follow the SN
        // and UserName fields added by userData.
        val data = userData().add("DMArtID", artID ?: "").add("DMMeasureName", measureName ?: "")
            .add("DMUnitID", unitID ?: "").add("DMPrefix", prefix ?: "").add("DMMeasureK", measureK ?: "")
        return LoadHelper.getGeneratedBC(SOAP.getResponse("GenerateNewBC", data.toString()))
    }

    /** Удаление штрихкода на сервере (DeleteBarcodeOnline); true - сервер принял. */
    @JvmStatic
    @Throws(Exception::class)
    fun DeleteBarcodeOnline(barcode: Barcode): Boolean =
        LoadHelper.getResponseQuery(SOAP.getResponse("DeleteBarcodeOnline",
            userData().add("DMArtID", barcode.ArtID ?: "").add("DMBarcode", barcode.Barcode ?: "").toString()))

    /**
     * The device ID goes under SN and the user name under UserName; a null setting is sent as an
     * empty string.
     */
    private fun userData(): SOAPData =
        SOAPData().add("SN", DMSettings.DeviceID ?: "").add("UserName", DMSettings.Username ?: "")

    /** Текст последнего элемента return ответа; null - нет ответа. */
    private fun getReturn(requestFun: String, requestData: String): String? {
        // Without a connection or response stream the result is null and no parsing is tried.
        val stream = SOAP.sendRequest(requestFun, requestData)?.getInputStream(false) ?: return null
        // With namespace awareness parser.name is the local name, so a prefixed return element
        // still matches.
        val parser = XmlPullParserFactory.newInstance().apply { isNamespaceAware = true }.newPullParser()
        parser.setInput(InputStreamReader(stream, Charsets.UTF_8))
        var result: String? = null
        // Walks every event to the end of the document. Each return element overwrites result, so
        // if there are several, the last one wins.
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "return")
                // nextText leaves the parser on the end tag, which the next() below moves past.
                // Trimming turns a whitespace-only answer into an empty one.
                result = parser.nextText().trim()
            parser.next()
        }
        stream.close()
        return result
    }
}
