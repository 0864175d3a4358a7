package com.galnodex.datamobile.common

import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.domain.interactors.CheckVersionInteractor
import com.galnodex.datamobile.domain.interactors.LoginInteractor
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import stand_in.server.AccountingServer

/** Transport round trip against the accounting server stand-in (no Android host). */
class SOAPServerTest {
    private lateinit var server: AccountingServer

    @Before
    fun start() {
        val dir = Files.createTempDirectory("acc")
        Files.write(dir.resolve("server.properties"), "version=3.1\nlogin=tsd\npassword=p\n".toByteArray())
        Files.write(dir.resolve("users.txt"), "ivanov;Иванов;1;false;false\n".toByteArray())
        server = AccountingServer(0, dir).start()
        DMSettings.WebPath = server.url
        DMSettings.WebLogin = "tsd"
        DMSettings.WebPass = "p"
        DMSettings.WebTimeout = 5
    }

    @After
    fun stop() = server.stop()

    @Test
    fun onlineLogin() = runBlocking {
        assertEquals("3.1", CheckVersionInteractor(server.url, "tsd", "p").exec())
        LoginInteractor("ivanov", true).exec()
    }

    @Test
    fun refusedLoginTextReachesUser() = runBlocking {
        try {
            LoginInteractor("petrov", true).exec()
            fail()
        } catch (e: Exception) {
            assertEquals("Пользователь petrov не найден", e.message)
        }
    }

    @Test
    fun faultBecomesSOAPException() {
        try {
            SOAP.sendRequest("NoSuchOperation", "")
            fail()
        } catch (e: SOAPException) {
            assertEquals("Операция NoSuchOperation не поддерживается", SOAP.parseErrorString(e.message))
        }
    }
}
