package com.galnodex.datamobile.common.marking

/**
 * Finds the marking kind a scanned code belongs to by its format.
 */
object MarkingLocator {
    /** The marking for [barcode], or null when it matches no known kind. */
    @JvmStatic
    fun getMarkingInstanceByBarcode(barcode: String?): Marking? {
        if (barcode.isNullOrEmpty()) return null
        return when {
            CiggaretMarking.validateBC(barcode) -> CiggaretMarking(barcode)
            DrugsMarking.validateBC(barcode) -> DrugsMarking(barcode)
            PalletMarking.validateBC(barcode) -> PalletMarking(barcode)
            else -> null
        }
    }
}
