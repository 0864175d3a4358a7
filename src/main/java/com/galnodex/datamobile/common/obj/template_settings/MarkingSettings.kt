/*
 * Holds a document template's marking options as serializable fields. columns() pairs a column
 * name with a property reference bound to this instance, so a caller can read or set each option
 * by name.
 */
package com.galnodex.datamobile.common.obj.template_settings

import com.galnodex.datamobile.common.obj.Enums
import java.io.Serializable
import kotlin.reflect.KMutableProperty0

/**
 * Настройки маркировки в шаблоне документа.
 */
class MarkingSettings : Serializable {
    var isMarkingsDoc = false
    var eanScanType = Enums.MarkEanScanType.DISABLE
    var eanIsGtin = false
    var searchByKM = false
    var checkTask = Enums.MarkingCheckTask.BARCODE

    /**
     * The names are string literals, so renaming a property leaves its name here unchanged.
     */
    fun columns(): List<Pair<String, KMutableProperty0<*>>> = listOf(
        "isMarkingsDoc" to ::isMarkingsDoc, "eanScanType" to ::eanScanType, "eanIsGtin" to ::eanIsGtin,
        "searchByKM" to ::searchByKM, "checkTask" to ::checkTask
    )
}
