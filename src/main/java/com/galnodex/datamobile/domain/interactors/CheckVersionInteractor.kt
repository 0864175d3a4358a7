package com.galnodex.datamobile.domain.interactors

import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.data.soap.Soap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Проверка версии веб-сервиса (GetVersion) по указанному адресу.
 */
class CheckVersionInteractor(val webPath: String, val login: String, val pass: String) {

    private val job = SupervisorJob()

    /** Возвращает версию сервера; нет ответа или ошибка сервиса - исключение с текстом ошибки. */
    suspend fun exec(): String = withContext(Dispatchers.IO + job) {
        val version = try {
            Soap.infoApi.getVersion(webPath, login, pass)
        } catch (e: SOAPException) {
            throw Exception(SOAP.parseErrorString(e.message))
        }
        if (version.isEmpty())
            throw Exception("Не удалось получить версию сервера")
        version
    }

    fun stop() {
        job.cancel()
    }
}
