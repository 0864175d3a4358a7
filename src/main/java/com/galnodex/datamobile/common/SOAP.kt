package com.galnodex.datamobile.common

import android.util.Base64
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.common.obj.network.BaseNetwork
import com.galnodex.datamobile.data.soap.Soap
import com.galnodex.dmelements.classes.DMUtils
import java.io.File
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
            if (webPath.isNullOrEmpty())
                return null
            val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "<soap:Body>\n<$requestFun xmlns=\"$NAMESPACE\">\n$requestData</$requestFun>\n</soap:Body>\n</soap:Envelope>"
            val headers = linkedMapOf(
                "Content-Type" to "text/xml; charset=utf-8",
                "SOAPAction" to "\"$NAMESPACE#$requestFun\""
            )
            if (!webLogin.isNullOrEmpty()) {
                val auth = "$webLogin:${webPass ?: ""}".toByteArray(Charsets.UTF_8)
                headers["Authorization"] = "Basic " + Base64.encodeToString(auth, Base64.NO_WRAP)
            }
            val network = BaseNetwork(webPath, BaseNetwork.HttpMethod.POST, headers)
                .execute(envelope, DMSettings.WebTimeout, getCertSocketFactory())
            val text = network.getBodyText()
            if (text.contains("<faultstring>") || text.contains(":Fault>"))
                throw SOAPException(text)
            if (!network.isSuccessful)
                throw IOException("HTTP ${network.responseCode} ${network.responseMessage ?: ""}".trim())
            return network
        }

        /** Вход пользователя на сервере (Login): true - сервер подтвердил. */
        @JvmStatic
        @Throws(Exception::class)
        fun Login(userName: String): Boolean = Soap.userApi.login(userName)

        /** Текст ошибки веб-сервиса: между WSERRSTART и WSERREND, иначе faultstring. */
        @JvmStatic
        fun parseErrorString(errorString: String?): String =
            DMUtils.parseSOAPErrorString(errorString ?: "")

        /** Клиентский сертификат (PKCS12 из папки сертификатов), если он включён в настройках. */
        private fun getCertSocketFactory(): SSLSocketFactory? {
            if (!DMSettings.WebCertUse)
                return null
            val certFile = File(Constants.certPath()).listFiles()?.firstOrNull { it.isFile } ?: return null
            val password = (DMSettings.WebCertPass ?: "").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(certFile).use { keyStore.load(it, password) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(keyStore, password)
            val context = SSLContext.getInstance(DMSettings.WebCertProtocol?.typeName ?: "TLS")
            context.init(kmf.keyManagers, null, null)
            return context.socketFactory
        }
    }
}
