/*
 * Writes export text either to a local file or to an FTP server, in both cases encoded with
 * DMSettings.EncodingUnload. The local path writes under Constants.outPath() and broadcasts a
 * media scan for the new file. The FTP path connects with the DMSettings credentials, picks an out
 * directory, uploads the bytes and always logs out once connected.
 */
package com.galnodex.datamobile.common.utils

import android.content.Intent
import android.net.Uri

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.DMFTPClient
import com.galnodex.datamobile.common.instruments.AlertInstruments

import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset

import org.apache.commons.net.ftp.FTP

@Suppress("DEPRECATION")
class IOUtils {

    companion object {

        //region Создание файла
        @Throws(IOException::class)
        fun createOutputLocalFileByName(fileName: String, data: String) {
            val extStorageDirectory = Constants.outPath()
            // No separator is inserted, so outPath() must already end with one; an out path ending
            // in /out/ and the name a.txt give /out/a.txt.
            val outputFile = File("$extStorageDirectory$fileName")
            // Returns false instead of failing when the file already exists; FileOutputStream
            // below then truncates and overwrites it.
            outputFile.createNewFile()

            val myOutWriter = BufferedWriter(
                OutputStreamWriter(FileOutputStream(outputFile), DMSettings.EncodingUnload)
            )
            // use closes the writer, and with it the file stream, even when write throws.
            myOutWriter.use { it.write(data) }

            //Чтобы появился в проводнике
            val uri = Uri.fromFile(outputFile)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            Core.getContext().sendBroadcast(intent)
        }

        @Throws(Exception::class)
        fun createOutputFTPFileByName(fileName: String, data: String): Boolean {
            var mFTPClient = DMFTPClient()

            val result = mFTPClient.connectToFTP(
                DMSettings.FTPPath,
                DMSettings.FTPPort,
                DMSettings.FTPLogin,
                DMSettings.FTPPass,
                DMSettings.SNInPath
            )

            // This failure path lies outside the try, so it logs out on its own before showing the
            // error.
            if (!result) {
                mFTPClient.logoutFromFTP()
                AlertInstruments.getInstance().showError(
                    UtilsNew.getInstance().getResourcesString(R.string.res_ftp_connect_error)
                )
                return false
            }

            try {
            // Переходим в папку OUT DataMobile
            if (!DMSettings.SNInPath) {
                // Tries lowercase, then uppercase, then out under the current directory. The last
                // result is ignored, so if all three fail storeFile writes into whatever directory
                // is current.
                if (!mFTPClient.client.changeWorkingDirectory("/DataMobile/out")) {
                    if (!mFTPClient.client.changeWorkingDirectory("/DataMobile/OUT")) {
                        mFTPClient.client.changeWorkingDirectory(mFTPClient.client.printWorkingDirectory() + "/out")
                    }
                }

            } else {
                // With SNInPath each device gets its own folder, so DeviceID 7 gives
                // /DataMobile/7/out.
                if (!mFTPClient.client.changeWorkingDirectory("/DataMobile/${DMSettings.DeviceID}/out")) {
                    if (!mFTPClient.client.changeWorkingDirectory("/DataMobile/${DMSettings.DeviceID}/OUT")) {
                        mFTPClient.client.changeWorkingDirectory(mFTPClient.client.printWorkingDirectory() + "/out")
                    }
                }
            }

            // Binary type sends the encoded bytes unchanged, so the server file has the same
            // encoding as a local export.
            mFTPClient.client.setFileType(FTP.BINARY_FILE_TYPE)
            mFTPClient.client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE)
            var bytes = data.toByteArray(Charset.forName(DMSettings.EncodingUnload))
            val inputStream: InputStream = ByteArrayInputStream(bytes)
            val stored = mFTPClient.client.storeFile(fileName, inputStream)
            inputStream.close()
            // storeFile reports false on a failed transfer. Exceptions propagate to the caller
            // after the finally block logs out.
            return stored
            } finally {
                mFTPClient.logoutFromFTP()
            }
        }

        //endregion
    }
}
