/*
 * Supplies the hooks SoapToEntityMapper.map uses to build a DMWarehouseDto. It creates a new DTO
 * per entity tag and fills its id and name from the trimmed text of the ID and NAME child tags.
 */
package com.galnodex.datamobile.data.soap.mappers

import com.galnodex.datamobile.data.soap.consts.DmWarehouseConst
import com.galnodex.datamobile.data.soap.dto.DMWarehouseDto
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class SoapToDmWarehouseDtoMapper: SoapToEntityMapper<DMWarehouseDto>() {
    override fun getNew(): DMWarehouseDto? {
        return DMWarehouseDto()
    }

    override fun getTagName(): String {
        return DmWarehouseConst.TAG
    }

    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseTag(from: XmlPullParser, to: DMWarehouseDto?, tag: String) {
        when(tag) {
            // nextText leaves the parser on this child's END_TAG, so map's following next() moves
            // on past it.
            DmWarehouseConst.ID -> to?.apply { dmWarehouseId = from.nextText().trim() }
            DmWarehouseConst.NAME -> to?.apply { dmWarehouseName = from.nextText().trim() }
        }
    }

    override fun getDefault(): DMWarehouseDto? {
        return null
    }
}
