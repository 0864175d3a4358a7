// Stand-in for the Zebra/Symbol EMDK barcode manager.
package com.symbol.emdk.barcode;

public class BarcodeManager {
    public enum DeviceIdentifier { DEFAULT }

    public Scanner getDevice(DeviceIdentifier id) { return new Scanner(); }
}
