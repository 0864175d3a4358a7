/*
 * Keeps the two latest scanned barcode strings in static state shared by all callers; each
 * non-null scan shifts current into last, so a repeat of the previous scan can be spotted.
 */
package com.galnodex.datamobile.common.obj;

public class BarcodeChecker {

    private static String currentBarcode = "";
    private static String lastBarcode = "";

    public static void setCurrentBarcode(BarcodeArgs currentBarcode) {
        if(currentBarcode == null)return;

        BarcodeChecker.lastBarcode = BarcodeChecker.currentBarcode;
        BarcodeChecker.currentBarcode = currentBarcode.barcode;
    }

    public static synchronized boolean breakWriteBarcode() {
        // True when the same code is scanned twice in a row, and also right after clearBarcodes,
        // since both are then empty.
        return lastBarcode.equals(currentBarcode);
    }

    public static void clearBarcodes(){
        currentBarcode= "";
        lastBarcode = "";
    }

}
