/*
 * Turns a device subscription check into a SaasState. Missing merchant or device IDs return
 * EMPTY_SETTINGS before any server call. A server answer maps to SUCCESS or ERROR_RESPONSE. Any
 * exception becomes UNKNOWN_ERROR.
 */
package com.galnodex.datamobile.common.saas

import com.galnodex.datamobile.common.obj.Enums
import stand_in.SaasServer

/**
 * Asks the subscription server whether this device (its GUID) is registered for the merchant.
 */
class SaasChecker {

    fun checkGuid(merchantId: String, deviceId: String, terminalName: String): SaasState {
        // terminalName may be empty; only the two IDs are required.
        if (merchantId.isEmpty() || deviceId.isEmpty())
            return SaasState(Enums.SaasStates.EMPTY_SETTINGS, "Не заданы настройки подключения к SaaS")
        return try {
            val answer = SaasServer.checkGuid(merchantId, deviceId, terminalName)
            if (answer.accepted) SaasState(Enums.SaasStates.SUCCESS, "")
            else SaasState(Enums.SaasStates.ERROR_RESPONSE, "Подписка SaaS не подтверждена: ${answer.message}")
        } catch (e: Exception) {
            // If the exception has no message, its toString() is shown instead.
            SaasState(Enums.SaasStates.UNKNOWN_ERROR, "Ошибка проверки SaaS: ${e.message ?: e}")
        }
    }
}
