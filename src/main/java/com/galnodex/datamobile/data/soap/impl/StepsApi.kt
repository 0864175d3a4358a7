package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.IStepsApi
import com.galnodex.datamobile.data.soap.consts.DmStepConst
import com.galnodex.datamobile.data.soap.dto.DmStepDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmStepsDtoMapper
import org.xmlpull.v1.XmlPullParser

/**
 * Реализация сервиса запросов к "DataMobile" для работы с этапами ТСД.
 */
class StepsApi : BaseApi<String>(), IStepsApi {
    lateinit var addToDb: (DmStepDto) -> Unit

    override fun onFoundTag(parser: XmlPullParser) {
        val dto = SoapToDmStepsDtoMapper().map(parser)
        // Tags that the mapper cannot turn into a DmStepDto are skipped.
        if (dto != null) addToDb(dto)
    }

    /**
     * Получает список этапов из внешнего сервиса DM и добавляет его при помощи [addStepToDb] в
     * репозиторий.
     * */
    override fun getStepsFromApi(addStepToDb: (DmStepDto) -> Unit) {
        val requestData = SOAPData()
            .add(DmStepConst.SN, DMSettings.DeviceID)
            .add(DmStepConst.USER_NAME, DMSettings.Username)
            .toString()
        val requestTag = DmStepConst.TAG
        // Must be set before execRequest, because onFoundTag reads this lateinit property and
        // throws if it is still unset.
        addToDb = addStepToDb
        execRequest(
            DmStepConst.GET_REQUEST,
            requestData,
            requestTag
        )
    }
}
