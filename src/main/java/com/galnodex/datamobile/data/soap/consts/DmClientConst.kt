/*
 * Holds XML tag names for a client record.
 */
package com.galnodex.datamobile.data.soap.consts

object DmClientConst {
    val TAG: String = "DMClient"
    val ID: String = "DMClientID"
    val NAME: String = "DMName"
    val BARCODE: String = "DMBarcode"
}
