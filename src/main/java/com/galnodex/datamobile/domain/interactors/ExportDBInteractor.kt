package com.galnodex.datamobile.domain.interactors

import android.content.Intent
import android.net.Uri
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.Constants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Копия базы dm_base.db в папку выгрузки. isAuto = автовыгрузка после загрузки данных:
 * выполняется только при включённой настройке AutoExportDbUse, в папку AutoExportDbPath.
 */
class ExportDBInteractor(private val isAuto: Boolean) {

    suspend fun exec(): Boolean = withContext(Dispatchers.IO) {
        if (isAuto && !DMSettings.AutoExportDbUse) return@withContext false

        val dbFile = Core.getContext().getDatabasePath(DB_NAME)
        if (!dbFile.exists()) return@withContext false

        var dir = if (isAuto) DMSettings.AutoExportDbPath else null
        if (dir.isNullOrEmpty()) dir = Constants.dbLocalPath()
        val outDir = File(dir)
        if (!outDir.exists()) outDir.mkdirs()
        val outFile = File(outDir, DB_NAME)
        dbFile.copyTo(outFile, true)

        // Файл должен быть виден при подключении устройства по USB
        Core.getContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)))
        true
    }

    companion object {
        private const val DB_NAME = "dm_base.db"
    }
}
