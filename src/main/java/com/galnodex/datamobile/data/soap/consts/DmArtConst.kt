/*
 * Holds the XML tag names of an article record exchanged with the SOAP service.
 */
package com.galnodex.datamobile.data.soap.consts

object DmArtConst {
    val TAG: String = "DMArt"
    val ID: String = "DMArtID"
    val NAME: String = "DMArtName"
    val ATTR1: String = "DMArtAttr1"
    val ATTR2: String = "DMArtAttr2"
    val ATTR3: String = "DMArtAttr3"
    val ATTR4: String = "DMArtAttr4"
    val ATTR5: String = "DMArtAttr5"
    val ATTR6: String = "DMArtAttr6"
    val ATTR7: String = "DMArtAttr7"
    val ATTR8: String = "DMArtAttr8"
    val ATTR9: String = "DMArtAttr9"
    val ATTR10: String = "DMArtAttr10"
    val PRICE: String = "DMArtPrice"
    val DISCOUNT: String = "DMArtDiscountPrice"
    val USE_SN: String = "DMUseSN"
    /**
     * IS_DELETED and TOLERANCE map to DMisMark and DMWeightTask, names unlike the constants.
     */
    val IS_DELETED: String = "DMisMark"
    val TOLERANCE: String = "DMWeightTask"
    /**
     * Tag of the nested barcode list inside an article.
     */
    val DM_BARCODE_DTO_LIST: String = "DMBarcodeList"
}
