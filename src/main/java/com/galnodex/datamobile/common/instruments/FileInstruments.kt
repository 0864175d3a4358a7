/*
 * Keeps one shared FileInstruments that init must create before getInstance or instance is used,
 * because both read the stored instance with !!. The Context passed to init is used only by
 * checkPermissions to check the storage permissions. checkDirs takes each directory path from
 * Constants and removes a trailing slash through getCorrectPath. It then creates every directory
 * that is missing and hands each one to UtilsNew.startScanDir.
 */
package com.galnodex.datamobile.common.instruments

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.utils.UtilsNew
import java.io.File

class FileInstruments {
    private val TAG = "FileInstruments"
    private var context: Context? = null

    fun checkDirs() {
        // Each File is built from the trimmed path, so "root/in/" and "root/in" refer to the same
        // directory.
        val rootDir = File(getCorrectPath(Constants.rootPath()))
        val inDir = File(getCorrectPath(Constants.inPath()))
        val outDir = File(getCorrectPath(Constants.outPath()))
        val logDir = File(getCorrectPath(Constants.logPath()))
        val frontolPath = File(getCorrectPath(Constants.frontolPath()))
        val localPath = File(getCorrectPath(Constants.dbLocalPath()))
        val prnMaskPath = File(getCorrectPath(Constants.prnMaskPath()))
        val soundsPath = File(getCorrectPath(Constants.soundsPath()))
        val soundsPath2 = File(getCorrectPath(Constants.soundsPath()))
        val certPath = File(getCorrectPath(Constants.certPath()))

        //Создаем все необходимые папки
        if (!rootDir.exists()) rootDir.mkdirs()
        if (!inDir.exists()) inDir.mkdirs()
        if (!outDir.exists()) outDir.mkdirs()
        if (!logDir.exists()) logDir.mkdirs()
        if (!localPath.exists()) localPath.mkdirs()
        if (!prnMaskPath.exists()) prnMaskPath.mkdirs()
        if (!soundsPath.exists()) soundsPath.mkdirs()
        if (!soundsPath2.exists()) soundsPath2.mkdirs()
        if (!certPath.exists()) certPath.mkdirs()
        //Опциональные папки Фронтола
        if (DMSettings.CanUnloadToFrontol) {
            if (!frontolPath.exists()) frontolPath.mkdirs()
        }

        //Запускаем сканирование папок
        UtilsNew.getInstance().startScanDir(rootDir)
        UtilsNew.getInstance().startScanDir(inDir)
        UtilsNew.getInstance().startScanDir(outDir)
        UtilsNew.getInstance().startScanDir(logDir)
        UtilsNew.getInstance().startScanDir(localPath)
        UtilsNew.getInstance().startScanDir(prnMaskPath)
        UtilsNew.getInstance().startScanDir(soundsPath)
        UtilsNew.getInstance().startScanDir(soundsPath2)
        UtilsNew.getInstance().startScanDir(certPath)
    }

    fun requestPermissions() {

    }

    fun checkPermissions(): Boolean {
        // True only when both write and read external storage are granted; throws
        // NullPointerException if init has not set the Context.
        return ContextCompat.checkSelfPermission(context!!, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context!!, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Removes exactly one trailing slash: "a/b//" becomes "a/b/", while "a/b" comes back
     * unchanged.
     */
    fun getCorrectPath(mPath: String): String {
        return if (mPath.endsWith("/"))
            mPath.substring(0, mPath.lastIndexOf("/"))
        else
            mPath
    }

    companion object {
        private var mInstance: FileInstruments? = null
        val instance: FileInstruments
            @JvmName("instanceValue") get() = getInstance()

        /**
         * Replaces any earlier instance, so the most recent init call decides which Context
         * checkPermissions uses.
         */
        fun init(context: Context) {
            mInstance = FileInstruments()
            mInstance?.context = context
        }

        fun getInstance(): FileInstruments {
            return mInstance!!
        }
    }
}
