package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.obj.network.BaseNetwork
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

abstract class BaseApi<T> {

    /**
     * Выполнение запроса к api и форматтирование ответ из xml в dto
     * @param requestFun название метода api
     * @param requestData параметры вызываемого метода
     * @param requestTag тег response с данными
     */
    @Throws(IOException::class,XmlPullParserException::class)
    protected fun execRequest(requestFun: String, requestData: String, requestTag: String) {
        // A null network result or a null stream ends the call silently with nothing parsed.
        val baseNetwork: BaseNetwork? = SOAP.sendRequest(requestFun, requestData)
        val inputStream = baseNetwork?.getInputStream(false)

        if (inputStream != null) {
            parseResponseStream(inputStream,requestTag)
            inputStream.close()
        }
    }

    @Throws(IOException::class,XmlPullParserException::class)
    private fun parseResponseStream(responseStream: InputStream?,requestTag: String) {

        if (responseStream == null)
            return

        // Namespace awareness makes parser.name the local name, so requestTag must be given
        // without a prefix.
        val parser = XmlPullParserFactory.newInstance().run {
            isNamespaceAware = true
            newPullParser()
        }

        val inputStreamReader = InputStreamReader(responseStream)
        parser.setInput(inputStreamReader)

        while (parser.eventType != XmlPullParser.END_DOCUMENT)
        {
            // onFoundTag may move the parser forward; next() is then called from wherever the
            // handler left it.
            if(parser.eventType == XmlPullParser.START_TAG && parser.name != null && parser.name == requestTag){
                onFoundTag(parser)
            }
            parser.next()
        }
    }


    /**
     * Вызывается для каждого открывающего тега, совпадающего с requestTag
     */
    abstract fun  onFoundTag(parser: XmlPullParser)
}
