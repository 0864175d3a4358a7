/*
 * Holds the XML tag names of one document row exchanged with the SOAP service.
 */
package com.galnodex.datamobile.data.soap.consts

object DmDocRowConst {
    val TAG: String = "DMDocRow"
    val BARCODE: String = "DMBarcode"
    val SN: String = "DMSN"
    val CELL: String = "DMCell"
    val ART_ID: String = "DMArtID"
    /**
     * PACK, BOX and PALLET use the ID-suffixed tags, unlike DmCellArtConst, which uses DMPack,
     * DMBoxPack and DMPallet.
     */
    val PACK: String = "DMPackID"
    /**
     * Quantity tag is DMQuant here, not DMQty as in cell content.
     */
    val QTY: String = "DMQuant"
    val ART_NAME: String = "DMArtName"
    val LIMIT: String = "DMLimit"
    val PDF: String = "DMPDFBarcode"
    val DATAMATRIX: String = "DMDataMatrixBarcode"
    val BOTTLING_DATE: String = "DMDateBottling"
    val ID: String = "DMRowID"
    val DECODED_PDF: String = "DMDecodedPDFBarcode"
    val BLANK_A: String = "DMBlankA"
    val BLANK_B: String = "DMBlankB"
    val RFID: String = "DMRFIDTagID"
    val CHANGED_PRICE: String = "DMChangedPrice"
    val BOX: String = "DMBoxPackID"
    val TABLE: String = "DMTable"
    val EGAIS_ART_ID: String = "DMArtEgaisID"
    val PRICE: String = "DMPrice"
    val DATE: String = "DMDate"
    /**
     * OUT_ID is read from the DMGroupId tag.
     */
    val OUT_ID: String = "DMGroupId"
    val TOLERANCE: String = "DMWeightTask"
    val PALLET: String = "DMPalletID"
}
