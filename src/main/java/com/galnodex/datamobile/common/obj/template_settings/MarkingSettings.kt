package com.galnodex.datamobile.common.obj.template_settings

import com.galnodex.datamobile.common.obj.Enums

/**
 * Marking options of a template (columns isMarkingsDoc, eanScanType, eanIsGtin, searchByKM, checkTask).
 */
class MarkingSettings {
    /** The document scans marking codes. */
    var isMarkingsDoc: Boolean = false
    /** How an EAN and a marking code follow each other when scanned. */
    var eanScanType: Enums.MarkEanScanType = Enums.MarkEanScanType.DISABLE
    var eanIsGtin: Boolean = false
    /** Look goods up by the marking code. */
    var searchByKM: Boolean = false
    /** What the task is checked by: the barcode or the EAN. */
    var checkTask: Enums.MarkingCheckTask = Enums.MarkingCheckTask.BARCODE
}
