/*
 * Fetches server info over SOAP on the IO dispatcher. A SOAPException becomes a plain Exception
 * carrying the parsed error text.
 */
package com.galnodex.datamobile.domain.interactors

import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.data.soap.Soap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Информация о базе сервера (DMServerInfo) по указанному адресу.
 */
class GetServerInfoInteractor(val webPath: String, val login: String, val pass: String) {

    /**
     * Shared by every exec of this instance, so stop cancels any running call.
     */
    private val job = SupervisorJob()

    suspend fun exec(): String = withContext(Dispatchers.IO + job) {
        try {
            Soap.infoApi.getInfo(webPath, login, pass)
        } catch (e: SOAPException) {
            // Other exceptions pass through unchanged.
            throw Exception(SOAP.parseErrorString(e.message))
        }
    }

    /**
     * The job stays cancelled, so a later exec on this instance is cancelled at once.
     */
    fun stop() {
        job.cancel()
    }
}
