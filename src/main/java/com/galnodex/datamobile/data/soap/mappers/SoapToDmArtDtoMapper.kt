/*
 * Fills a DmArtDto from one article element in a SOAP response. getTagName gives the element to
 * match, getNew supplies a fresh DTO, and getDefault returns null. parseTag is called once per
 * child tag and copies that tag's trimmed text into the matching field. Price, discount and
 * tolerance go through toFloatSafety, and the two flags go through toBooleanSafety. Child tags
 * that match no branch are ignored.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmArtConst
import com.galnodex.datamobile.data.soap.dto.DmArtDto
import com.galnodex.datamobile.data.soap.dto.DmBarcodeDto
import com.galnodex.dmelements.extensions.toBooleanSafety
import com.galnodex.dmelements.extensions.toFloatSafety
import org.xmlpull.v1.XmlPullParser

class SoapToDmArtDtoMapper : SoapToEntityMapper<DmArtDto>() {
    override fun getDefault() = null
    override fun getNew() = DmArtDto()
    override fun getTagName() = DmArtConst.TAG

    @Suppress("UNCHECKED_CAST")
    override fun parseTag(from: XmlPullParser, to: DmArtDto?, tag: String) {
        // When `to` is null, every branch stores nothing.
        when (tag) {
            DmArtConst.NAME -> to?.name = from.nextText().trim()
            DmArtConst.ID -> to?.id = from.nextText().trim()
            DmArtConst.ATTR1 -> to?.attr1 = from.nextText().trim()
            DmArtConst.ATTR2 -> to?.attr2 = from.nextText().trim()
            DmArtConst.ATTR3 -> to?.attr3 = from.nextText().trim()
            DmArtConst.ATTR4 -> to?.attr4 = from.nextText().trim()
            DmArtConst.ATTR5 -> to?.attr5 = from.nextText().trim()
            DmArtConst.ATTR6 -> to?.attr6 = from.nextText().trim()
            DmArtConst.ATTR7 -> to?.attr7 = from.nextText().trim()
            DmArtConst.ATTR8 -> to?.attr8 = from.nextText().trim()
            DmArtConst.ATTR9 -> to?.attr9 = from.nextText().trim()
            DmArtConst.ATTR10 -> to?.attr10 = from.nextText().trim()
            DmArtConst.PRICE -> to?.price = from.nextText().trim().toFloatSafety()
            DmArtConst.DISCOUNT -> to?.discount = from.nextText().trim().toFloatSafety()
            DmArtConst.USE_SN -> to?.useSn = from.nextText().trim().toBooleanSafety()
            DmArtConst.IS_DELETED -> to?.deleted = from.nextText().trim().toBooleanSafety()
            DmArtConst.TOLERANCE -> to?.tolerance = from.nextText().trim().toFloatSafety()

            // Each barcode-list tag contributes one barcode, so repeated tags add to the same
            // list.
            DmArtConst.DM_BARCODE_DTO_LIST -> {
                // The list is created only on the first barcode, so entries added by earlier tags
                // are kept.
                if (to?.dmBarcodeDtoList == null)
                    to?.dmBarcodeDtoList = mutableListOf()

                // A null result from the barcode mapper adds nothing to the list.
                SoapToDmBarcodeDtoMapper().map(from)?.let {
                    (to?.dmBarcodeDtoList as MutableList<DmBarcodeDto>).add(it)
                }
            }
        }
    }
}
