package com.galnodex.datamobile.data.soap

import com.galnodex.datamobile.data.soap.dto.DmUserBookDto
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Nothing is returned, so each element is stored only through the callback.
 */
interface IUserBooksApi {

	/**
	 * @param addUserBookElementToDb - функция добавления нового элемента в бд
	 */
	@Throws(IOException::class, XmlPullParserException::class)
	fun getUserBooksFromApi(addUserBookElementToDb: (userBook: DmUserBookDto) -> Unit)
}
