/*
 * Builds a DmBarcodeDto from one barcode element of a SOAP XML response: the SoapToEntityMapper
 * base gets the element's tag, a fresh DTO, per-child field assignments and a null default.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmBarcodeConst
import com.galnodex.datamobile.data.soap.dto.DmBarcodeDto
import com.galnodex.dmelements.extensions.toFloatSafety
import com.galnodex.dmelements.extensions.toBooleanSafety
import org.xmlpull.v1.XmlPullParser

class SoapToDmBarcodeDtoMapper : SoapToEntityMapper<DmBarcodeDto>() {
    override fun getTagName(): String = DmBarcodeConst.TAG

    override fun getNew(): DmBarcodeDto? = DmBarcodeDto()

    override fun parseTag(from: XmlPullParser, to: DmBarcodeDto?, tag: String) {
        when (tag) {
            // nextText reads a text-only child and leaves the parser on its end tag; child tags
            // not listed here set nothing.
            DmBarcodeConst.BARCODE -> to?.barcode = from.nextText().trim()
            DmBarcodeConst.NAME -> to?.name = from.nextText().trim()
            DmBarcodeConst.COEF -> to?.coef = from.nextText().trim().toFloatSafety()
            DmBarcodeConst.IS_DELETED -> to?.isDeleted = from.nextText().trim().toBooleanSafety()
        }
    }

    override fun getDefault(): DmBarcodeDto? = null
}
