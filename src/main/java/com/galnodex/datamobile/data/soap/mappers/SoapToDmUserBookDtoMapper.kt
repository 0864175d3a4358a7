/*
 * Supplies the hooks SoapToEntityMapper.map uses to build a DmUserBookDto. map gets a fresh DTO
 * when the entity tag starts. The trimmed text of the ID, NAME and STEP_ID child tags is copied
 * into its fields, and other child tags are ignored.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmUserBookConst
import com.galnodex.datamobile.data.soap.dto.DmUserBookDto
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class SoapToDmUserBookDtoMapper : SoapToEntityMapper<DmUserBookDto>() {
    override fun getNew(): DmUserBookDto? {
        return DmUserBookDto()
    }

    override fun getTagName(): String {
        return DmUserBookConst.TAG
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseTag(from: XmlPullParser, to: DmUserBookDto?, tag: String) {
        when(tag) {
            DmUserBookConst.ID -> to?.apply { dmUserBookElementId = from.nextText().trim() }
            DmUserBookConst.NAME -> to?.apply { dmUserBookElementName = from.nextText().trim() }
            DmUserBookConst.STEP_ID -> to?.apply { dmStepId = from.nextText().trim() }
        }
    }

    /**
     * Used when map starts on a non-start-tag event, so the result stays null unless an entity tag
     * is met later.
     */
    override fun getDefault(): DmUserBookDto? {
        return null
    }
}
