// Stand-in for the Casio device library scanner, members the app calls only.
package jp.casio.ht.devicelibrary;

import stand_in.ScanInput;

/** getScanResult fills the result the device's broadcast announced with the next ScanInput barcode. */
public class ScannerLibrary {
    public static class ScanResult {
        public int length;
        public byte[] value = new byte[0];
        public int symbologyID;
    }

    public int setSymbologyEnable(int symbology, int enable) { return 0; }

    public int setTriggerKeyMode(int mode) { return 0; }

    public int setTriggerKeyTimeout(int timeout) { return 0; }

    public int setOutputType(int type) { return 0; }

    public int openScanner() { return 0; }

    public int closeScanner() { return 0; }

    public void getScanResult(ScanResult result) {
        byte[] data = ScanInput.nextBytes();
        result.value = data == null ? new byte[0] : data;
        result.length = result.value.length;
        result.symbologyID = 0;
    }
}
