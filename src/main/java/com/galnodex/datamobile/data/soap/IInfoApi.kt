package com.galnodex.datamobile.data.soap

import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Unlike the other APIs, these take the service path and credentials as arguments instead of
 * device and user identifiers.
 */
interface IInfoApi {

    /**
     * Загрузка данных о базе
     * @param webPath - Путь к веб-сервису
     * @param webLogin - Имя пользователя
     * @param webPass - Пароль
     * */
    @Throws(IOException::class, XmlPullParserException::class)
    fun getInfo(webPath: String, webLogin: String, webPass: String): String

    /**
     * Загрузка версии сервиса
     * @param webPath - Путь к веб-сервису
     * @param webLogin - Имя пользователя
     * @param webPass - Пароль
     * */
    @Throws(IOException::class, XmlPullParserException::class)
    fun getVersion(webPath: String, webLogin: String, webPass: String): String
}
