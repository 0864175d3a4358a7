/*
 * Builds a SendLogs request that wraps each selected item as a DMDocRow inside a Logs element. The
 * request also carries deviceId under SN, the username and the document id.
 */
package com.galnodex.datamobile.data.soap.spec

import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.common.obj.SelectedArt

class SendLogsSoapSpec(
    val items: List<SelectedArt>,
    val deviceId: String,
    val username: String,
    val docId: String
): ISoapSpecification {
    val FUN: String = "SendLogs"
    val SN: String = "SN"
    val USERNAME: String = "UserName"
    val LOG: String = "DMLog"
    val LOGS: String = "Logs"

    override fun getRequestData(): String {
        val logs = SOAPData()
        for (artForDoc in items) {
            // Rows and the assembled logs string below go in with the false flag, unlike the plain
            // values.
            logs.add("DMDocRow", artForDoc.getDocRecSOAPObject(true, true), false)
        }
        // With no items the Logs element holds an empty SOAPData's text.
        return SOAPData().add(SN, deviceId)
            .add(USERNAME, username)
            .add("DMDocOutID", docId)
            .add(LOGS, logs.toString(), false).toString()
    }

    override fun getRequestFun(): String {
        return FUN
    }
}
