// Stand-in for the Zebra/Symbol scanning API scanner description.
package com.symbol.scanning;

public class ScannerInfo {
    public ScannerInfo(String deviceName, String decoderType) {}
}
