/*
 * Requests new pack, pallet or box numbers for an outgoing document; both results are nullable, so
 * callers must handle a missing number.
 */
package com.galnodex.datamobile.data.soap

import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface IPackApi {

    /**
     * Новый номер упаковки
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun getNewPack(docOutID: String): String?

    /**
     * Новый номер паллеты или короба
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun getNewPalletOrBox(docOutID: String): String?
}
