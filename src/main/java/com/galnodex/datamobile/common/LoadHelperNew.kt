/*
 * Parses XML from a service stream with an XmlPull parser: one function collects DMDate values as
 * converted strings, the other writes each DMImage record's Base64 data as a PNG under the images
 * directory, in a subfolder named by its DMArtID. Both parse functions get a namespace-aware
 * parser from getXMLParser and step through events until END_DOCUMENT. The image loader builds an
 * Image on each DMImage start tag, fills it from child tags, and saves it on the matching end tag,
 * after isInsideDir confirms the target lies under the images base.
 */
package com.galnodex.datamobile.common

import android.util.Base64

import com.galnodex.datamobile.common.extensions.fromSOAPDate
import com.galnodex.datamobile.common.extensions.removeIncorrectSymbols
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.obj.Image

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class LoadHelperNew {
    companion object {

        /**
         * Returns null if parser creation or setInput throws XmlPullParserException; callers apply
         * !! to the result, so that null surfaces there as a NullPointerException.
         */
        fun getXMLParser(mStream: InputStream): XmlPullParser? {
            var xpp: XmlPullParser? = null
            try {
                val factory = XmlPullParserFactory.newInstance()
                // With namespace processing on, getName returns the local name, so prefixed tags
                // still match names such as "DMDate".
                factory.isNamespaceAware = true
                xpp = factory.newPullParser()
                // InputStreamReader without a charset decodes with the platform default charset.
                xpp!!.setInput(InputStreamReader(mStream))
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
                return null
            }

            return xpp
        }

        /**
         * Функция разбирает получаемый с сервиса список дат розлива
         * и возвращает его в виде списка строк.
         * @param stream - входной массив данных.
         * @return список дат розливов.
         */
        @Throws(Exception::class)
        fun parseGetArtEgaisDateBottling(stream: InputStream): List<String>? {
            var xpp = getXMLParser(stream)
            val keyStrings = mutableListOf<String>()
            // Right after setInput the event is START_DOCUMENT; an input with no DMDate tags
            // returns an empty list, not null.
            var eventType = xpp!!.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xpp.name
                if (eventType == XmlPullParser.START_TAG) {
                    if (name == "DMDate") {
                        // nextText consumes the element text and stops on its END_TAG, so the
                        // next() below moves past that closing tag.
                        keyStrings.add(xpp.nextText().trim().fromSOAPDate());
                    }
                }
                eventType = xpp.next()
            }
            return keyStrings
        }

        @Throws(IOException::class, XmlPullParserException::class)
        fun loadArtImagesFromServer(stream: InputStream) {
            var xpp = getXMLParser(stream)
            var eventType = xpp!!.eventType
            // Stays null until the first DMImage start tag, so child tags met outside a DMImage
            // record are ignored by the ?.let blocks.
            var image: Image? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xpp.name
                if (eventType == XmlPullParser.START_TAG) {
                    when (name) {
                        "DMImage" -> image = Image()

                        "DMArtID" -> {
                            image?.let {
                                it.artID = xpp.nextText().trim()
                            }
                        }
                        "DMImageID" -> {
                            image?.let {
                                it.id = xpp.nextText().trim().removeIncorrectSymbols()
                            }
                        }
                        "DMImageData" -> {
                            image?.let {
                                it.data = xpp.nextText().trim()
                            }
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (name == "DMImage") {
                        image?.let {
                            // Example: artID "../x" gives a dir that canonicalizes beside the
                            // images folder, whose parent chain never reaches baseDir, so nothing
                            // is written; an empty artID resolves dir to the base itself and is
                            // skipped too.
                            val baseDir = File(Constants.imagesPath() + "/").canonicalFile
                            var dir = File(Constants.imagesPath() + "/" + it.artID)
                            var file = File(Constants.imagesPath() + "/" + it.artID + "/" + it.id + ".png")
                            if (isInsideDir(baseDir, dir) && isInsideDir(baseDir, file)) {
                                if (!dir.exists()) {
                                    dir.mkdirs()
                                }
                                if (file.exists()) {
                                    file.delete()
                                }
                                // Base64.DEFAULT accepts line breaks in the data; malformed Base64
                                // makes decode throw IllegalArgumentException.
                                val rawImage = Base64.decode(it.data, Base64.DEFAULT)
                                val fileOutputStream = BufferedOutputStream(
                                        FileOutputStream(
                                                file.canonicalFile,
                                                false))
                                // The finally block closes the stream even when write throws.
                                try {
                                    fileOutputStream.write(rawImage)
                                } finally {
                                    fileOutputStream.close()
                                }
                            }

                            // Cleared even when the path check rejected the record, so stray child
                            // tags before the next DMImage are ignored.
                            image = null
                        }
                    }
                }
                eventType = xpp.next()
            }
        }

        @Throws(IOException::class)
        private fun isInsideDir(baseDir: File, file: File): Boolean {
            var parent = file.canonicalFile.parentFile
            while (parent != null) {
                if (parent == baseDir) return true
                parent = parent.parentFile
            }
            return false
        }

    }
}
