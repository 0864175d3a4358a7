// Stand-in for the Zebra/Symbol EMDK scanner exception.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    public ScannerException(String message) { super(message); }
}
