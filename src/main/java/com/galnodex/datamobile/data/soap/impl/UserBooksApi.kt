/*
 * Requests the current user's books over SOAP, using the stored device ID and user name. Each book
 * parsed from the response is passed to a callback supplied by the caller. getUserBooksFromApi
 * stores that callback in addToDb before calling execRequest, and onFoundTag reads it for each
 * matching tag.
 */
package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.IUserBooksApi
import com.galnodex.datamobile.data.soap.consts.DmUserBookConst
import com.galnodex.datamobile.data.soap.dto.DmUserBookDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmUserBookDtoMapper
import org.xmlpull.v1.XmlPullParser

/**
 * Запрос книг пользователя
 */
class UserBooksApi : BaseApi<String>(), IUserBooksApi {
    lateinit var addToDb: (DmUserBookDto) -> Unit

    override fun onFoundTag(parser: XmlPullParser) {
        // Entries for which the mapper returns null are skipped.
        SoapToDmUserBookDtoMapper().map(parser)?.let { addToDb(it) }
    }

    override fun getUserBooksFromApi(
        addUserBookElementToDb: (DmUserBookDto) -> Unit
    ) {
        val requestBody = SOAPData().add(DmUserBookConst.SN, DMSettings.DeviceID)
            .add(DmUserBookConst.USER_NAME, DMSettings.Username).toString()
        val returnTag = DmUserBookConst.TAG
        // This must be set before execRequest. onFoundTag reads this lateinit field, and it throws
        // if it runs before the field is assigned.
        addToDb = addUserBookElementToDb
        execRequest(DmUserBookConst.GET_REQUEST, requestBody, returnTag)
    }
}
