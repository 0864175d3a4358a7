package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.data.soap.IInfoApi
import org.xmlpull.v1.XmlPullParser

/**
 * Сервис запросов к "DataMobile" для получения общей информации с сервера.
 */
class InfoApi() : NewBaseApi<String>(), IInfoApi {
    /**
     * Получает версию сервера.
     * @param webPath полный адрес сервиса.
     * @param webLogin имя пользователя.
     * @param webPass пароль пользователя.
     * @return версия сервера.
     */
    override fun getVersion(webPath: String, webLogin: String, webPass: String): String {
        // Stays empty when no response arrives or no "return" tag is found, so callers get ""
        // rather than null.
        var version = ""
        execRequest(
            webPath = webPath,
            webLogin = webLogin,
            webPass = webPass,
            requestFun = "GetVersion",
            requestData = "",
            requestTag = "return",
            onFoundTagFun = { parser: XmlPullParser -> version = parser.nextText().trim() })
        return version
    }

    /**
     * Works like getVersion but asks for "DMServerInfo"; if several "return" tags arrive, the last
     * one wins.
     */
    override fun getInfo(webPath: String, webLogin: String, webPass: String): String {
        var info = ""
        execRequest(
            webPath = webPath,
            webLogin = webLogin,
            webPass = webPass,
            requestFun = "DMServerInfo",
            requestData = "",
            requestTag = "return",
            onFoundTagFun = { parser: XmlPullParser -> info = parser.nextText().trim() })
        return info
    }
}
