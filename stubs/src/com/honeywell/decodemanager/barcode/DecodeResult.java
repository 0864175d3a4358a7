// Stand-in for the Honeywell decodemanager SDK decode result.
package com.honeywell.decodemanager.barcode;

public class DecodeResult {
    public String barcodeData;
}
