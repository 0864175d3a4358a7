// Stand-in for the ixrorex scanner power/trigger GPIO of the Vioteh terminal.
package com.ixrorex.scanner;

import android.serialport.api.SerialPort;

import java.nio.charset.StandardCharsets;

import stand_in.ScanInput;

/** openScan() sends the next ScanInput barcode, ended by "\n", to the open serial port. */
public class ScanGpio {
    public void openPower() {}

    public void closePower() {}

    public void openScan() {
        String data = ScanInput.next();
        if (data != null) SerialPort.receive((data + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    public void closeScan() {}
}
