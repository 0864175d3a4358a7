package com.galnodex.datamobile.data.soap

import com.galnodex.datamobile.data.soap.dto.DmCellArtDto
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Implementations may throw IOException or XmlPullParserException, and callers must handle both
 * because Kotlin does not enforce it.
 */
interface ICellApi {

	/**
	 * Получение содержимого ячейки
	 * @param deviceId - Идентификатор устройства
	 * @param username - Имя пользователя
	 * @param cell - Номер ячейки
	 **/
	@Throws(IOException::class, XmlPullParserException::class)
	fun getCellContent(deviceId: String, username: String, cell: String): List<DmCellArtDto>
}
