/*
 * Builds a DmStepDto from one step element of a SOAP XML response, copying the trimmed text of the
 * id, name and type children into the DTO.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmStepConst
import com.galnodex.datamobile.data.soap.dto.DmStepDto
import org.xmlpull.v1.XmlPullParser

class SoapToDmStepsDtoMapper : SoapToEntityMapper<DmStepDto>() {
    override fun getTagName(): String = DmStepConst.TAG

    override fun getNew(): DmStepDto? = DmStepDto()

    override fun parseTag(from: XmlPullParser, to: DmStepDto?, tag: String) {
        when (tag) {
            DmStepConst.ID -> to?.dmStepId = from.nextText().trim()
            DmStepConst.NAME -> to?.dmStepName = from.nextText().trim()
            DmStepConst.TYPE -> to?.dmDataType = from.nextText().trim()
        }
    }

    /**
     * This mapper gives the base no fallback object: its default is null.
     */
    override fun getDefault(): DmStepDto? = null
}
