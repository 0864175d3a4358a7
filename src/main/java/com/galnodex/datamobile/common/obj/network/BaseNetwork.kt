package com.galnodex.datamobile.common.obj.network

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * One HTTP exchange: sends the request and keeps the whole response body,
 * so it can be read by the parser and again by the network log.
 */
class BaseNetwork(
    val url: String,
    val httpMethod: HttpMethod = HttpMethod.POST,
    val headersMap: Map<String, String> = emptyMap()
) {
    enum class HttpMethod { GET, POST }

    var responseCode: Int = 0
        private set
    var responseMessage: String? = null
        private set
    private var body: ByteArray? = null

    /** Выполняет запрос; [timeoutSec] - таймаут соединения и чтения в секундах. */
    fun execute(request: String?, timeoutSec: Int, sslFactory: SSLSocketFactory? = null): BaseNetwork {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (sslFactory != null && connection is HttpsURLConnection)
                connection.sslSocketFactory = sslFactory
            val timeout = (if (timeoutSec > 0) timeoutSec else 10) * 1000
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            connection.requestMethod = httpMethod.name
            connection.useCaches = false
            headersMap.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            if (request != null && httpMethod == HttpMethod.POST) {
                val bytes = request.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            responseCode = connection.responseCode
            responseMessage = connection.responseMessage
            val stream = if (responseCode >= 400) connection.errorStream else connection.inputStream
            body = stream?.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
        return this
    }

    /** Тело ответа; [forLog] - чтение для журнала (тело при этом не расходуется). */
    fun getInputStream(forLog: Boolean): InputStream? = body?.let { ByteArrayInputStream(it) }

    /** Тело ответа текстом (UTF-8). */
    fun getBodyText(): String = body?.toString(Charsets.UTF_8) ?: ""

    val isSuccessful: Boolean
        get() = responseCode in 200..299
}
