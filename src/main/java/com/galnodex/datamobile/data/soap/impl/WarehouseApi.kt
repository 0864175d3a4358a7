/*
 * Fetches the warehouse list over SOAP, using the stored device ID and user name. Each parsed
 * warehouse goes to a callback that getWarehousesFromApi stores in addToDb before execRequest
 * runs, and onFoundTag reads that field. The class also converts single warehouses both ways.
 * getWarehouse parses one warehouse from a positioned parser. setWarehouse builds a SOAP fragment
 * from a warehouse's name and ID.
 */
package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.data.soap.IWarehouseApi
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.consts.DmWarehouseConst
import com.galnodex.datamobile.data.soap.dto.DMWarehouseDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmWarehouseDtoMapper
import org.xmlpull.v1.XmlPullParser

/**
 * Запрос списка складов
 */
class WarehouseApi : BaseApi<String>(), IWarehouseApi {
    lateinit var addToDb: (DMWarehouseDto) -> Unit

    override fun onFoundTag(parser: XmlPullParser) {
        SoapToDmWarehouseDtoMapper().map(parser)?.let { addToDb(it) }
    }

    override fun getWarehouse(parser: XmlPullParser): DMWarehouseDto? {
        return SoapToDmWarehouseDtoMapper().map(parser)
    }

    override fun setWarehouse(dmWarehouseDto: DMWarehouseDto): String {
        // A null name or ID is sent as an empty string, so both elements are always present in the
        // output.
        return SOAPData().add(DmWarehouseConst.NAME, dmWarehouseDto.dmWarehouseName ?: "")
            .add(DmWarehouseConst.ID, dmWarehouseDto.dmWarehouseId ?: "").toString()
    }

    fun getWarehousesFromApi(addToDb: (DMWarehouseDto) -> Unit) {
        val requestBody = SOAPData().add(DmWarehouseConst.SN, DMSettings.DeviceID)
            .add(DmWarehouseConst.USER_NAME, DMSettings.Username).toString()
        val returnTag = DmWarehouseConst.TAG
        // The `this` qualifier is needed because the parameter shadows the field. The field must
        // be assigned before execRequest so that onFoundTag can use it.
        this.addToDb = addToDb
        execRequest(DmWarehouseConst.GET_REQUEST, requestBody, returnTag)
    }
}
