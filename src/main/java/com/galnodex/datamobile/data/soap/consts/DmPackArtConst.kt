/*
 * Holds the element names of a DMArtQueryItemUPL record, including the DMArt and DMBarcode entries
 * and several barcode fields. Every property has a private setter, so only this object can change
 * the values that other code reads.
 */
package com.galnodex.datamobile.data.soap.consts

/** Свойства DMArtQueryItemUPL - Номенклатура Единица */
object DmPackArtConst {
    var TAG: String = "DMArtQueryItemUPL"
        private set
    var DM_ART_DTO: String = "DMArt"
        private set
    var DM_BARCODE_DTO: String = "DMBarcode"
        private set
    var QTY: String = "DMQty"
        private set
    /**
     * The value is DMSN here, while the request constants in the other objects use plain SN.
     */
    var SN: String = "DMSN"
        private set
    var CELL: String = "DMCell" // Пользовательская ячейка
        private set
    var PACK: String = "DMPack"
        private set
    var BOX: String = "DMBoxPack"
        private set
    var PALLET: String = "DMPallet"
        private set
    var PDF: String = "DMPDFBarcode"
        private set
    var DECODED_PDF: String = "DMDecodedPDFBarcode"
        private set
    var DATAMATRIX: String = "DMDataMatrixBarcode"
        private set
    var BOTTLING_DATE: String = "DMDateBottling"
        private set
    var IS_COMPARED: String = "DMIsCompared" // Признак того-что данная строка является сравненной с строкой документов
        private set
}
