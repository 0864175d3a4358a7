/*
 * Sends a Login SOAP request carrying the device ID and the given user name, and returns true only
 * when the response handler reads the text "true".
 */
package com.galnodex.datamobile.data.soap.impl

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.dmelements.obj.SOAPData
import com.galnodex.datamobile.data.soap.IUserApi

class UserApi : NewBaseApi<Boolean>(), IUserApi {

    override fun login(username: String): Boolean {
        var result = false
        execRequest(
            requestFun = "Login",
            requestData = SOAPData().add("SN", DMSettings.DeviceID)
                .add("UserName", username).toString(),
            requestTag = "return"
        ) {
            // This is an exact, case-sensitive match after trimming, so any other text, or no
            // callback at all, leaves the result false.
            if (it.nextText().trim() == "true") result = true
        }
        return result
    }
}
