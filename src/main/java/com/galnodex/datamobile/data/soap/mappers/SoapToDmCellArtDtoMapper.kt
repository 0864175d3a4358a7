/*
 * Builds a DmCellArtDto from one cell-article element of a SOAP XML response, filling trimmed text
 * fields, a Float quantity and two nested DTOs. The nested article and barcode elements go to
 * fresh child mappers that read from the same XmlPullParser, so parsing stays one forward pass
 * over the stream.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmCellArtConst
import com.galnodex.datamobile.data.soap.dto.DmCellArtDto
import com.galnodex.dmelements.extensions.toFloatSafety
import org.xmlpull.v1.XmlPullParser

class SoapToDmCellArtDtoMapper : SoapToEntityMapper<DmCellArtDto>() {
    override fun getTagName(): String = DmCellArtConst.TAG

    override fun getNew(): DmCellArtDto? = DmCellArtDto()

    override fun parseTag(from: XmlPullParser, to: DmCellArtDto?, tag: String) {
        when (tag) {
            // If the target is null, Kotlin skips the right-hand side, so nextText is not called
            // and the parser does not move.
            DmCellArtConst.QTY -> to?.qty = from.nextText().trim().toFloatSafety()
            DmCellArtConst.SN -> to?.sn = from.nextText().trim()
            DmCellArtConst.CELL -> to?.cell = from.nextText().trim()
            DmCellArtConst.PACK -> to?.pack = from.nextText().trim()
            DmCellArtConst.BOX -> to?.box = from.nextText().trim()
            DmCellArtConst.PALLET -> to?.pallet = from.nextText().trim()
            DmCellArtConst.DM_ART_DTO -> to?.dmArtDto = SoapToDmArtDtoMapper().map(from)
            DmCellArtConst.DM_BARCODE_DTO -> to?.dmBarcodeDto = SoapToDmBarcodeDtoMapper().map(from)
        }
    }

    override fun getDefault(): DmCellArtDto? = null
}
