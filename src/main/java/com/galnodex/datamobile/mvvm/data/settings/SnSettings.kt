/*
 * Serial-number entry options. The defaults turn every check off: no empty check, length 0 (no
 * length check) and no expiry notice.
 */
package com.galnodex.datamobile.mvvm.data.settings

import com.galnodex.datamobile.common.DMSettings

/** Общие настройки ввода серийных номеров */
class SnSettings(
    var snInDocIsNotEmpty: Boolean = false,
    var snLength: Int = 0,
    var useSecondarySn: Boolean = false,
    var useNotificationOnExpiry: Boolean = false,
    var maxExpiryDays: Int = 0,
    var snFromKb: Boolean = false
) {
    companion object {
        /**
         * The arguments are passed by position, so DocArtLenghtSN becomes snLength and
         * DocMaxArtExpiryDate becomes maxExpiryDays.
         */
        fun getFromSettings(): SnSettings = SnSettings(DMSettings.SNInDocIsNotEmpty, DMSettings.DocArtLenghtSN,
            DMSettings.UseSecondarySN, DMSettings.UseNotificationOnExpiry, DMSettings.DocMaxArtExpiryDate, DMSettings.SNFromKb)
    }
}
