/*
 * Appends timestamped lines to the group-work log. @Synchronized keeps concurrent appends from
 * interleaving, and an I/O failure is only printed, never thrown.
 */
package com.galnodex.datamobile.common.helpers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Журнал групповой работы с документом: logPath()/group_work_log.txt.
 */
object LogHelper {
    private const val GROUP_WORK_LOG = "group_work_log.txt"

    @JvmStatic
    @Synchronized
    fun writeGroupWorkLog(text: String) {
        try {
            val dir = File(Constants.logPath())
            if (!dir.exists()) dir.mkdirs()
            // Milliseconds are kept here, unlike the FTP log, so events within the same second can
            // be told apart.
            val time = SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.getDefault()).format(Date())
            File(dir, GROUP_WORK_LOG).appendText("$time $text\n")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
