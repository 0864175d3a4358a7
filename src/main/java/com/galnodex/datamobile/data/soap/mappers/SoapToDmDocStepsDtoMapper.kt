/*
 * Builds a DmDocStepsDto that links a document, a step and a template from one SOAP XML element,
 * copying the trimmed text of four known children and ignoring others.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmDocStepConst
import com.galnodex.datamobile.data.soap.dto.DmDocStepsDto
import org.xmlpull.v1.XmlPullParser

class SoapToDmDocStepsDtoMapper : SoapToEntityMapper<DmDocStepsDto>() {
    override fun getTagName(): String = DmDocStepConst.TAG

    override fun getNew(): DmDocStepsDto? = DmDocStepsDto()

    override fun parseTag(from: XmlPullParser, to: DmDocStepsDto?, tag: String) {
        when (tag) {
            DmDocStepConst.DOC_ID -> to?.dmDocId = from.nextText().trim()
            DmDocStepConst.STEP_ID -> to?.dmStepId = from.nextText().trim()
            DmDocStepConst.TEMPLATE_ID -> to?.dmTemplateId = from.nextText().trim()
            // The sort number stays a string; no numeric conversion happens here, so blank or
            // non-numeric text is kept as received.
            DmDocStepConst.SORT_NUMBER -> to?.dmSortNumber = from.nextText().trim()
        }
    }

    override fun getDefault(): DmDocStepsDto? = null
}
