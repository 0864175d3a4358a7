// Stand-in for the Zebra/Symbol scanning API (BarcodeManager) used on the MC36.
package com.symbol.scanning;

public class BarcodeManager {
    public Scanner getDevice(ScannerInfo info) { return new Scanner(); }
}
