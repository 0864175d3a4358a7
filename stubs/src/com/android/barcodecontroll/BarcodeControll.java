// Stand-in for the iData barcode control library (polled reader).
package com.android.barcodecontroll;

import stand_in.ScanInput;

/** After Barcode_StartScan, Barcode_Read returns the next ScanInput barcode; otherwise an empty read. */
public class BarcodeControll {
    private volatile boolean scanning;

    public void Barcode_open() {}

    public void Barcode_Close() { scanning = false; }

    public void Barcode_StartScan() { scanning = true; }

    public void Barcode_StopScan() { scanning = false; }

    public byte[] Barcode_Read() {
        byte[] data = scanning ? ScanInput.nextBytes() : null;
        if (data != null) { scanning = false; return data; }
        try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        return new byte[0];
    }
}
