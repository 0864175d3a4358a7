package com.galnodex.datamobile.mvvm.sn

import com.galnodex.datamobile.mvvm.data.settings.SnSettings
import com.galnodex.datamobile.mvvm.sn.step.SnStepSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Проверки серийного номера по общим настройкам и настройкам шага */
class SnUtils(val snSettings: SnSettings, val stepSettings: SnStepSettings) {

    /** Текст ошибки или null, если номер допустим (пустота, длина) */
    fun checkSn(sn: String, emptyError: String, lengthError: String): String? {
        if (snSettings.snInDocIsNotEmpty && sn.isEmpty()) return emptyError
        if (snSettings.snLength > 0 && sn.length != snSettings.snLength) return lengthError
        return null
    }

    /** Формат даты номера: по правилу шага (DATE) или dd.MM.yy */
    fun dateFormat(): String = if (stepSettings.snType == com.galnodex.datamobile.common.obj.Enums.SNType.DATE && !stepSettings.snRule.isNullOrEmpty())
        stepSettings.snRule!!.toLowerCase().replace("m", "M") else "dd.MM.yy"

    /** Номер-дата ближе допустимого срока годности (DocMaxArtExpiryDate дней) */
    fun isNeedNotificationOnExpiry(sn: String): Boolean {
        if (!snSettings.useNotificationOnExpiry) return false
        return try {
            val format = SimpleDateFormat(dateFormat())
            format.isLenient = false
            val date = format.parse(sn) ?: return false
            val limit = Calendar.getInstance()
            limit.time = Date()
            limit.add(Calendar.DATE, snSettings.maxExpiryDays)
            date.before(limit.time)
        } catch (e: Exception) {
            false
        }
    }
}
