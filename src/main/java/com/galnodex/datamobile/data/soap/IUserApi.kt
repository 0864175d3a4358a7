package com.galnodex.datamobile.data.soap

import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Only the user name is passed, and the Boolean reports the login outcome.
 */
interface IUserApi {

	/**
	 * Авторизация пользователя
	 * @param username - Имя пользователя
	 * */
	@Throws(IOException::class, XmlPullParserException::class)
	fun login(username: String): Boolean
}
