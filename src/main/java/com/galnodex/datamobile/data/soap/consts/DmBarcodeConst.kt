/*
 * Holds XML tag names for a barcode record; TAG and BARCODE share the same value.
 */
package com.galnodex.datamobile.data.soap.consts

object DmBarcodeConst {
    val TAG: String = "DMBarcode"
    val BARCODE: String = "DMBarcode"
    val NAME: String = "DMMeasureName"
    val COEF: String = "DMMeasureK"
    val IS_DELETED: String = "DMisMark"
}
