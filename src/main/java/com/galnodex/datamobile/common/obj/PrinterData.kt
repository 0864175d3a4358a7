package com.galnodex.datamobile.common.obj

/** One print job: what to print (type), the label mask file (prn), the good, its barcode, the quantity and the coefficient text. */
class PrinterData {
    var type: Enums.TypePrint = Enums.TypePrint.ART
    var prn: String = ""
    var art: Art? = null
    var barcode: Barcode? = null
    var qty: Int = 1
    var coef: String = ""
}
