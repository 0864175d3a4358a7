/*
 * Appends formatted text blocks to two log files in the app's root directory and asks the system
 * media scanner to index each file when it is created or written. Public methods build a message
 * from a throwable, plain text, a checker response or a network exchange. They wrap it in a
 * BEGIN/END block carrying the current date, resolve the target file, then append the block.
 * Throwable and plain-text logging discard any Exception, while writeSaasErrorLog and
 * writeNetworkLog let failures reach the caller. No state is kept between calls, and each write
 * opens and closes its own writer.
 */
package com.galnodex.datamobile.newfunctional.models

import android.content.Intent
import android.net.Uri
import android.os.Build

import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.instruments.FileInstruments
import com.galnodex.datamobile.common.obj.network.BaseNetwork
import com.galnodex.datamobile.common.saas.response.CheckerResponse

import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar

/**
 * Модель для создания и записи лога.
 */
class ExceptionModel {

    /**
     * Произести логирования исключения.
     */
    fun logException(throwable: Throwable) {
        // Any Exception from resolving the file, building the text or writing it is caught and
        // dropped, so a logging failure does not reach the caller.
        try {
            //Check log file exist.
            val logFile: File = checkLogFile()
            //Create log string.
            val logString = generateLogString(throwable)
            //Write log file.
            writeStringInLogFile(logFile, logString)
        } catch (e: Exception) {
        }
    }

    /**
     * Same steps as logException, but the block goes to userErrorLog.txt instead of errorLog.txt.
     */
    fun logUserException(throwable: Throwable) {
        try {
            //Check log file exist.
            val logFile: File = checkUserLogFile()
            //Create log string.
            val logString = generateLogString(throwable)
            //Write log file.
            writeStringInLogFile(logFile, logString)
        } catch (e: Exception) {
        }
    }

    /**
     * Записать текстовое сообщение.
     */
    fun writeText(text: String) {
        // Plain text gets the BEGIN LOG template rather than the error block, so no version,
        // platform or stack trace lines are added.
        try {
            //Check log file exist.
            val logFile: File = checkLogFile()
            //Create log string.
            val logString = getLogTemplate(text)
            //Write log file.
            writeStringInLogFile(logFile, logString)
        } catch (e: Exception) {
        }

    }

    /**
     * Nothing is caught here, so an IOException from creating or writing the file propagates to
     * the caller.
     */
    @Throws(IOException::class)
    fun writeSaasErrorLog(
        checkerResponse: CheckerResponse,
        isError: Boolean = false
    ) {
        // Both token values pass through maskValue, so the log records only whether each is empty,
        // never its content.
        var message = "message = ${checkerResponse.message.toString()} \n " +
                "spKeyIsInitState = ${checkerResponse.spKeyIsInitState} \n " +
                "tokenSPKey = ${checkerResponse.tokenSPKey} \n " +
                "token = ${maskValue(checkerResponse.token?.toString())} \n " +
                "stringValueKeys = ${checkerResponse.saasPreference.all.keys.toString()} \n " +
                "spIsNull = ${checkerResponse.saasPreference == null} \n " +
                "oldToken = ${maskValue(checkerResponse.saasPreference.getString(
                    checkerResponse.tokenSPKey,
                    ""
                ))}"
        // The marker is appended directly after the oldToken field, with no line break before it.
        if (isError) {
            message += "__ERRORRR____"
        }
        writeStringInLogFile(checkLogFile(), getLogTemplate(message))
    }

    @Throws(IOException::class)
    fun writeNetworkLog(requestMessage: String, baseNetwork: BaseNetwork) {
        // The whole response body is read into memory as text before anything is written, and only
        // header names are logged, not their values.
        val message = "Запрос @${baseNetwork.httpMethod.name.toUpperCase()} на ${baseNetwork.url}\r\n" +
                "Заголовки: ${baseNetwork.headersMap.keys.toString()}\r\n" +
                "REQUEST MESSAGE: $requestMessage\r\n" +
                "RESPONSE CODE: ${baseNetwork.responseCode}\r\n" +
                "RESPONSE MESSAGE: ${baseNetwork.responseMessage}\r\n" +
                "RESPONSE BODY: ${BufferedReader(InputStreamReader(baseNetwork.getInputStream(true))).readText()}\r\n"
        //Check log file exist.
        val logFile: File = checkLogFile()
        //Create log string.
        val logString = getLogTemplate(message)
        //Write log file.
        writeStringInLogFile(logFile, logString)

    }

    /**
     * For example, a token "abc" becomes "<hidden>", while null or "" becomes "<empty>".
     */
    private fun maskValue(value: String?): String {
        return if (value.isNullOrEmpty()) "<empty>" else "<hidden>"
    }

    /**
     * The writer opens in append mode, so each call adds to the end of the file. A write failure
     * prints its trace and is rethrown. The finally block still closes the writer and triggers a
     * media scan after either success or failure.
     */
    private fun writeStringInLogFile(logFile: File, logString: String) {
        val fileWriter = FileWriter(logFile, true)
        try {
            fileWriter.write(logString)
            fileWriter.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            fileWriter.close()
            startScanFile(logFile)
        }
    }

    /**
     * If errorLog.txt is missing under the corrected root path, it is created. If the path exists
     * but is not a regular file, it is deleted and recreated. Each creation triggers a media scan
     * so the new file becomes visible.
     */
    private fun checkLogFile(): File {
        val rootDir = FileInstruments.getInstance().getCorrectPath(Constants.rootPath())
        val logFile = File(rootDir, "errorLog.txt")
        if (!logFile.exists()) {
            logFile.createNewFile()
            startScanFile(logFile)
        } else if (!logFile.isFile) {
            logFile.delete()
            logFile.createNewFile()
            startScanFile(logFile)
        }
        return logFile
    }

    /**
     * Same resolution rules as checkLogFile, applied to userErrorLog.txt.
     */
    private fun checkUserLogFile(): File {
        val rootDir = FileInstruments.getInstance().getCorrectPath(Constants.rootPath())
        val logFile = File(rootDir, "userErrorLog.txt")
        if (!logFile.exists()) {
            logFile.createNewFile()
            startScanFile(logFile)
        } else if (!logFile.isFile) {
            logFile.delete()
            logFile.createNewFile()
            startScanFile(logFile)
        }
        return logFile
    }

    /**
     * Any exception from building or sending the broadcast is printed and dropped, so a failed
     * scan does not abort the write that called it.
     */
    fun startScanFile(mFile: File) {
        try {
            val uri: Uri = Uri.fromFile(mFile)
            val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanFileIntent.data = uri
            Core.getContext().sendBroadcast(scanFileIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Сгенерировать строку записи в лог.
     */
    private fun generateLogString(throwable: Throwable): String {
        // When the throwable has a cause, the cause's frames are logged instead of the outer ones.
        // For example, a RuntimeException wrapping an IOException logs the IOException's stack.
        val stackTrace: Array<StackTraceElement>
        if (throwable.cause != null) {
            stackTrace = throwable.cause!!.stackTrace
        } else {
            stackTrace = throwable.stackTrace
        }


        //Create log string.
        var result = ""
        result += "BEGIN ERROR----------------------------------------------------\r\n"
        result += "App Version: 2.6.0.2 (152)\r\n"
        result += "Android: ${Build.VERSION.RELEASE} (API: ${Build.VERSION.SDK_INT})\r\n"
        val calendar = Calendar.getInstance()
        // Calendar time prints through Date.toString, using the device's default time zone.
        result += "Date: ${calendar.time}\r\n"
        // Message lines come before the stack trace, and the trailing blank line separates this
        // block from the next entry.
        result += getMessageFromThrowable(throwable)
        result += getStackTraceString(stackTrace)
        result += "END ERROR-------------------------------------------------------\r\n\r\n"
        return result
    }

    /**
     * Сгенерировать шаблон для записи в лог файл.
     */
    private fun getLogTemplate(message: String): String {
        var result = ""
        result += "BEGIN LOG----------------------------------------------------\r\n"
        val calendar = Calendar.getInstance()
        result += "Date: ${calendar.time}\r\n"
        // The message is inserted unchanged, so if it lacks a trailing line break, END LOG follows
        // on the same line.
        result += message
        result += "END LOG-------------------------------------------------------\r\n\r\n"
        return result
    }

    /**
     * Сгенерировать строку со свойством StackTrace интсанции исключения.
     */
    private fun getStackTraceString(stackTraceList: Array<StackTraceElement>): String {
        var result = ""
        result += "StackTrace: \r\n"
        // Each frame gets its own line, and an empty array yields only the header line.
        for (stack: StackTraceElement in stackTraceList)
            result += stack.toString() + "\r\n"
        return result
    }

    /**
     * Сгенерировать строку со свойством Message исключения.
     */
    private fun getMessageFromThrowable(throwable: Throwable): String {
        var result = ""
        // The first line uses the outer throwable's toString. The Message line comes from its
        // cause and is omitted when there is no cause or the cause's message is null or empty.
        result += "String Exception: " + throwable.toString() + " \r\n"
        val message = throwable.cause
        if (message != null && !message.message.isNullOrEmpty())
            result += "Message: " + message.message + " \r\n"
        return result
    }
}
