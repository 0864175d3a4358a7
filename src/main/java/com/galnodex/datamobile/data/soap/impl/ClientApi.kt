/*
 * Requests the client list through the GetClients SOAP call, with SN and UserName read from
 * DMSettings when load runs. The response is handed to a callback bound to onFoundTag, which turns
 * the parser's current element into a DmClientDto via SoapToDmClientDtoMapper.
 */
package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.IClientApi
import com.galnodex.datamobile.data.soap.consts.DmClientConst
import com.galnodex.datamobile.data.soap.dto.DmClientDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmClientDtoMapper
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ClientApi : NewBaseApi<DmClientDto>(), IClientApi {

    private fun onFoundTag(parser: XmlPullParser) {
        val dto = SoapToDmClientDtoMapper().map(parser)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun load(deviceId: String, username: String) {
        execRequest(
            requestFun = "GetClients",
            requestData = SOAPData()
                .add("SN", DMSettings.DeviceID)
                .add("UserName", DMSettings.Username).toString(),
            requestTag = DmClientConst.TAG
        ) { parser -> onFoundTag(parser) }
    }
}
