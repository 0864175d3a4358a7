package com.galnodex.datamobile.common

import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.dmelements.obj.SOAPData
import java.io.IOException

// Операции ЕГАИС-опт: запись паллеты и короба на сервер (строки документа как DMDocRow).

/** Записать паллету документа [docOutId]: true - сервер вернул true. */
@Throws(IOException::class, SOAPException::class)
fun SOAP.Companion.OnWritePackSelect_EGAIS(docOutId: String, items: MutableList<SelectedArt>): Boolean =
    writeEgaisRows("OnWritePackSelect_EGAIS", docOutId, items)

/** Записать короб документа [docOutId]: true - сервер вернул true. */
@Throws(IOException::class, SOAPException::class)
fun SOAP.Companion.OnWriteBoxSelect_EGAIS(docOutId: String, items: MutableList<SelectedArt>): Boolean =
    writeEgaisRows("OnWriteBoxSelect_EGAIS", docOutId, items)

private fun writeEgaisRows(requestFun: String, docOutId: String, items: List<SelectedArt>): Boolean {
    val rows = SOAPData()
    for (item in items) rows.add("DMDocRow", item.getDocRecSOAPObject(true, true), false)
    val data = SOAPData()
        .add("SN", DMSettings.DeviceID)
        .add("UserName", DMSettings.Username)
        .add("DocOutID", docOutId)
        .add("Rows", rows.toString(), false)
        .toString()
    val text = SOAP.sendRequest(requestFun, data)?.getBodyText() ?: return false
    return Regex("<(?:\\w+:)?return>\\s*([^<]*?)\\s*</").find(text)?.groupValues?.get(1) == "true"
}
