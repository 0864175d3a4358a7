package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.SOAP
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Базовый класс для запросов к 1с DataMobile.
 */
abstract class NewBaseApi<T> {

    /**
     * Выполняет запрос  к DM и ищет по ответу тег [requestTag].
     * @param requestFun - служебный запрос DataMobile.
     * @param requestData - параметры запроса в xml формате.
     * @param requestTag - тег в WebServe, содержащий целевые данные.
     * @param onFoundTagFun - функция обработки тега, parser устанавливается на начало тега [requestTag]
     */
    protected fun execRequest(
        requestFun: String,
        requestData: String,
        requestTag: String,
        onFoundTagFun: (parser: XmlPullParser) -> Unit
    ) {
        // Connection settings are read from DMSettings on every call, so changes apply to the next
        // request.
        execRequest(
            DMSettings.WebPath,
            DMSettings.WebLogin,
            DMSettings.WebPass,
            requestFun,
            requestData,
            requestTag,
            onFoundTagFun
        )
    }

    /**
     * Выполняет запрос  к DM и ищет по ответу тег [requestTag].
     * @param requestFun - служебный запрос DataMobile.
     * @param requestData - параметры запроса в xml формате.
     * @param requestTag - тег в WebServe, содержащий целевые данные.
     * @param onFoundTagFun - функция обработки тега, parser устанавливается на начало тега [requestTag]
     */
    protected fun execRequest(
        webPath: String,
        webLogin: String,
        webPass: String,
        requestFun: String,
        requestData: String,
        requestTag: String,
        onFoundTagFun: (parser: XmlPullParser) -> Unit
    ) {
        // A null result or null stream ends the call silently: onFoundTagFun never runs and
        // callers keep their defaults.
        val soap = SOAP.Companion.sendRequest(requestFun, requestData, webPath, webLogin, webPass)
        val inputStream = soap
            ?.getInputStream(false)
        if (inputStream != null) {
            val parserFactory = XmlPullParserFactory.newInstance()
            // With namespaces on, parser.name is the local name, so a prefixed tag such as
            // "ns:return" still matches requestTag.
            parserFactory.isNamespaceAware = true
            val parser = parserFactory.newPullParser()
            parser.setInput(InputStreamReader(inputStream))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                // Every matching start tag triggers the callback, not only the first; the callback
                // may advance the parser, e.g. with nextText(), before next() runs.
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == requestTag) {
                    onFoundTagFun(parser)
                }
                parser.next()
            }
            inputStream.close()
        }
    }
}
