/*
 * Builds a DmPackArtDto from one packed-article element of a SOAP XML response. Nested article and
 * barcode elements go to fresh child mappers over the same XmlPullParser. The other known children
 * are copied as trimmed text, with quantity converted to Float and the comparison flag to Boolean.
 * Unknown child tags leave the DTO unchanged.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmPackArtConst
import com.galnodex.datamobile.data.soap.dto.DmPackArtDto
import com.galnodex.dmelements.extensions.toFloatSafety
import com.galnodex.dmelements.extensions.toBooleanSafety
import org.xmlpull.v1.XmlPullParser

class SoapToDmPackArtDtoMapper : SoapToEntityMapper<DmPackArtDto>() {
    override fun getTagName(): String = DmPackArtConst.TAG

    override fun getNew(): DmPackArtDto? = DmPackArtDto()

    override fun parseTag(from: XmlPullParser, to: DmPackArtDto?, tag: String) {
        when (tag) {
            // Each occurrence gets a new child mapper, so a repeated tag replaces the earlier
            // nested DTO instead of collecting it.
            DmPackArtConst.DM_ART_DTO -> to?.dmArtDto = SoapToDmArtDtoMapper().map(from)
            DmPackArtConst.DM_BARCODE_DTO -> to?.dmBarcodeDto =
                SoapToDmBarcodeDtoMapper().map(from)
            DmPackArtConst.QTY -> to?.qty = from.nextText().trim().toFloatSafety()
            DmPackArtConst.SN -> to?.sn = from.nextText().trim()
            DmPackArtConst.CELL -> to?.cell = from.nextText().trim()
            DmPackArtConst.PACK -> to?.pack = from.nextText().trim()
            DmPackArtConst.BOX -> to?.box = from.nextText().trim()
            DmPackArtConst.PALLET -> to?.pallet = from.nextText().trim()
            // The PDF and decoded PDF values are both stored as the received text; this mapper
            // decodes nothing.
            DmPackArtConst.PDF -> to?.pdf = from.nextText().trim()
            DmPackArtConst.DECODED_PDF -> to?.decodedPdf = from.nextText().trim()
            DmPackArtConst.DATAMATRIX -> to?.datamatrix = from.nextText().trim()
            DmPackArtConst.BOTTLING_DATE -> to?.bottlingDate = from.nextText().trim()
            DmPackArtConst.IS_COMPARED -> to?.isCompared = from.nextText().trim().toBooleanSafety()
        }
    }

    override fun getDefault(): DmPackArtDto? = null
}
