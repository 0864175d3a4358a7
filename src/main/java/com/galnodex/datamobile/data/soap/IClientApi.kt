package com.galnodex.datamobile.data.soap

import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * load returns nothing, so any loaded clients are handled inside the implementation.
 */
interface IClientApi {

	/**
	 * Получение списка клиентов
	 * @param deviceId - идентификатор устройства
	 * @param username - пользователь
	 */
	@Throws(IOException::class, XmlPullParserException::class)
	fun load(deviceId: String, username: String)
}
