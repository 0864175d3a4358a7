/*
 * Fetches the contents of one cell over SOAP: getCellContent sends GetCellContent with SN,
 * UserName and CellBC. It passes a callback bound to onFoundTag, which maps the parser's current
 * element into a DmCellArtDto and appends non-null results to a shared list that the method then
 * returns.
 */
package com.galnodex.datamobile.data.soap.impl

import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.ICellApi
import com.galnodex.datamobile.data.soap.consts.DmCellArtConst
import com.galnodex.datamobile.data.soap.dto.DmCellArtDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmCellArtDtoMapper
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class CellApi: NewBaseApi<DmCellArtDto>(), ICellApi {
    private var list : MutableList<DmCellArtDto> = mutableListOf()

    private fun onFoundTag(parser: XmlPullParser) {
        val dto = SoapToDmCellArtDtoMapper().map(parser)

        if ( dto != null) {
            list.add(dto)
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun getCellContent(deviceId: String, username: String, cell: String): List<DmCellArtDto> {
        // Clearing first keeps results from an earlier call out; the returned list is this same
        // instance, so a later call empties and refills it.
        list.clear()

        execRequest(
            requestFun = "GetCellContent",
            requestData = SOAPData()
                .add("SN", deviceId)
                .add("UserName", username)
                .add("CellBC", cell).toString(),
            requestTag = DmCellArtConst.TAG
        ) {  parser -> onFoundTag(parser) }

        return list
    }
}
