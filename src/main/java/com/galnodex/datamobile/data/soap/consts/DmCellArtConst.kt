/*
 * Holds XML tag names for one cell-content entry, which nests an article element and a barcode
 * element.
 */
package com.galnodex.datamobile.data.soap.consts

object DmCellArtConst {
    val TAG: String = "DMCellArt"
    val QTY: String = "DMQty"
    val SN: String = "DMSN"
    val CELL: String = "DMCell"
    val PACK: String = "DMPack"
    val BOX: String = "DMBoxPack"
    val PALLET: String = "DMPallet"
    val DM_ART_DTO: String = "DMArt"
    val DM_BARCODE_DTO: String = "DMBarcode"
}
