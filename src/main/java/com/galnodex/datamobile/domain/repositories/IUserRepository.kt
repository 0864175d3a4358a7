/*
 * Declares login by username, which returns a Boolean and may throw IOException or
 * XmlPullParserException.
 */
package com.galnodex.datamobile.domain.repositories

import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface IUserRepository {
    @Throws(IOException::class, XmlPullParserException::class)
    fun login(username: String): Boolean
}
