/*
 * Builds a DmClientDto from one client element of a SOAP XML response by assigning the trimmed
 * text of its id, name and barcode children; other child tags are ignored here.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmClientConst
import com.galnodex.datamobile.data.soap.dto.DmClientDto
import org.xmlpull.v1.XmlPullParser

class SoapToDmClientDtoMapper : SoapToEntityMapper<DmClientDto>() {
    override fun getTagName(): String = DmClientConst.TAG

    override fun getNew(): DmClientDto? = DmClientDto()

    override fun parseTag(from: XmlPullParser, to: DmClientDto?, tag: String) {
        when (tag) {
            DmClientConst.ID -> to?.id = from.nextText().trim()
            DmClientConst.NAME -> to?.name = from.nextText().trim()
            // The barcode text is stored in the field spelled barcde.
            DmClientConst.BARCODE -> to?.barcde = from.nextText().trim()
        }
    }

    override fun getDefault(): DmClientDto? = null
}
