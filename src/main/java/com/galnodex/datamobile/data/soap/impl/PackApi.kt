package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.IPackApi
import com.galnodex.datamobile.data.soap.consts.DmPackArtConst
import com.galnodex.datamobile.data.soap.dto.DmPackArtDto
import com.galnodex.datamobile.data.soap.mappers.SoapToDmPackArtDtoMapper
import org.xmlpull.v1.XmlPullParser

/**
 * Реализация сервиса запросов к "DataMobile" для работы с кодами маркировки.
 */
class PackApi : NewBaseApi<String>(), IPackApi {
    /**
     * Both getNewPack variants read their result from this tag.
     */
    private val REQUEST_TAG = "return"
    private var pack = ""
    private var packContent: MutableList<DmPackArtDto> = mutableListOf()

    /**
     * Получает номер следующей короба/паллеты на обмене.
     * @param docOutID идентификатор документа обмена.
     * @return следующий номер короба/паллеты от текущего обмена.
     */
    override fun getNewPack(docOutID: String): String? {
        // The private overload never returns null; it returns "" when no number was received.
        return getNewPack(docOutID, palletMode = false)
    }

    /**
     * Получает номер следующей паллеты на обмене.
     * @param docOutID идентификатор документа обмена.
     * @return следующий номер паллеты от текущего обмена.
     */
    override fun getNewPalletOrBox(docOutID: String): String? {
        return getNewPack(docOutID, palletMode = true)
    }

    /**
     * Получает номер следующей паллеты на обмене.
     * @param docOutID идентификатор документа обмена.
     * @param palletMode паллета или короб.
     * @return следующий номер паллеты от текущего обмена.
     */
    private fun getNewPack(docOutID: String, palletMode: Boolean): String {
        // Reset first so that a failed request or a missing tag returns "" instead of the number
        // from the previous call.
        pack = ""
        // palletMode only picks which server function is called; the request data is the same for
        // both.
        val serverFunc = if (palletMode) "OnNewPack_EGAIS" else "OnNewPack"
        execRequest(
            requestFun = serverFunc,
            requestData = SOAPData()
                .add("SN", DMSettings.DeviceID)
                .add("UserName", DMSettings.Username)
                .add("DocOutID", docOutID)
                .toString(),
            requestTag = REQUEST_TAG,
            onFoundTagFun = { parser: XmlPullParser -> pack = parser.nextText().trim() })
        return pack
    }

    /**
     * Получает идентификаторы кодов маркировки паллеты [pack] на обмене [docOutID].
     * @param deviceId идентификатор устройства распознавания.
     * @param username имя пользователя.
     * @param pack идентификатор паллеты.
     * @param docOutID идентификатор
     * @return список признаков маркировок паллеты на обмене.
     */
    fun getPackContent(
        deviceId: String,
        username: String,
        pack: String,
        docOutID: String
    ): List<DmPackArtDto> {
        // The list is a field filled by the callback, so without clearing it, items from the
        // previous call would be returned again.
        packContent.clear()
        execRequest(
            requestFun = "OnEgaisPalletScan",
            requestData = SOAPData()
                .add("SN", deviceId)
                .add("UserName", username)
                .add("Barcode", pack)
                .add("DocOutID", docOutID)
                .add("Cell", "1")
                .toString(),
            requestTag = DmPackArtConst.TAG,
            onFoundTagFun = { parser: XmlPullParser ->
                val dto = SoapToDmPackArtDtoMapper().map(parser)
                if (dto != null) packContent.add(dto)
            })
        return packContent
    }
}
