package com.galnodex.datamobile.domain.interactors

import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.domain.repositories.IUserRepository
import com.galnodex.datamobile.repositories.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Вход пользователя: в режиме онлайн сервер подтверждает логин (Login), иначе ничего не делает.
 */
class LoginInteractor(val userName: String, val isOnline: Boolean,
                      private val repository: IUserRepository = UserRepository()) {

    private val job = SupervisorJob()

    /** Отказ сервера или ошибка сервиса - исключение с текстом для пользователя. */
    suspend fun exec() = withContext(Dispatchers.IO + job) {
        if (!isOnline)
            return@withContext
        val isLogged = try {
            repository.login(userName)
        } catch (e: SOAPException) {
            throw Exception(SOAP.parseErrorString(e.message))
        }
        if (!isLogged)
            throw Exception("Сервер не подтвердил вход пользователя $userName")
    }

    fun stop() {
        job.cancel()
    }
}
