/*
 * Writes a text payload out as a file, either into the local output directory or onto an FTP
 * server, encoding it in both cases with DMSettings.EncodingUnload. The local path writes through
 * a buffered writer and then broadcasts a media-scanner intent so the new file is indexed. The FTP
 * path connects with the stored server settings, changes to an out directory chosen by the
 * SNInPath flag, uploads the bytes in binary mode and always disconnects.
 */
package com.galnodex.datamobile.common.helpers

import android.content.Intent
import android.net.Uri
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import org.apache.commons.net.ftp.FTP
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

class IOUtils {

    companion object {

        /**
         * Создание локального файла
         *
         * @param fileName - имя локального файла
         * @param data - данные
         */
        @Throws(IOException::class)
        fun createOutputLocalFileByName(fileName: String, data: String) {
            val file = File(Constants.outPath() + fileName)
            // If the file already exists, createNewFile just returns false, and FileOutputStream
            // then truncates and overwrites it.
            file.createNewFile()
            val outputStreamWriter = BufferedWriter(
                OutputStreamWriter(
                    FileOutputStream(file),
                    DMSettings.EncodingUnload
                )
            )
            try {
                outputStreamWriter.write(data)
            } finally {
                // Closing flushes the buffered writer, so without it the file could stay empty or
                // partial; the finally block runs it even when write throws.
                outputStreamWriter.close()
            }
            val uri = Uri.fromFile(file)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            // The non-null assertion throws if no context is set, but by then the file has already
            // been written.
            Core.getContext()!!.sendBroadcast(intent)
        }

        /**
         * Создание файла на FTP
         *
         * @param fileName - имя файла на FTP
         * @param data - данные
         */
        @Throws(Exception::class)
        fun createOutputFTPFileByName(fileName: String, data: String): Boolean {
            val ftpClient = DMFTPClient()
            if (!ftpClient.connectToFTP(
                    DMSettings.FTPPath,
                    DMSettings.FTPPort,
                    DMSettings.FTPLogin,
                    DMSettings.FTPPass,
                    DMSettings.SNInPath
                )
            ) {
                // A failed connection is reported to the user and returns false instead of
                // throwing; other failures below propagate to the caller.
                Utils.showError(Utils.getResourcesString(R.string.res_ftp_connect_error))
                ftpClient.client?.disconnect()
                return false
            }
            try {
                if (!DMSettings.SNInPath) {
                    // With SNInPath off the target is the shared out folder, otherwise a
                    // per-device folder such as /DataMobile/<DeviceID>/out.
                    ftpClient.client!!.changeWorkingDirectory("/DataMobile/out")
                } else {
                    ftpClient.client!!.changeWorkingDirectory("/DataMobile/" + DMSettings.DeviceID + "/out")
                }
                // Binary mode sends the encoded bytes unchanged, with no line-ending conversion by
                // the FTP layer.
                ftpClient.client!!.setFileType(
                    FTP.BINARY_FILE_TYPE
                )
                ftpClient.client!!.setFileTransferMode(FTP.STREAM_TRANSFER_MODE)
                val stream =
                    ByteArrayInputStream(data.toByteArray(Charset.forName(DMSettings.EncodingUnload)))
                ftpClient.client!!.storeFile(fileName, stream)
                stream.close()
                ftpClient.logoutFromFTP()
            } finally {
                // Runs whether the upload succeeds or throws, so the connection is released in
                // both cases.
                ftpClient.client?.disconnect()
            }
            return true
        }
    }
}
