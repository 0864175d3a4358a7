// Stand-in for the ixrorex device description (scanner port and speed).
package com.ixrorex.device;

public class DeviceInfo {
    private final String port; private final int baudrate;

    public DeviceInfo(String port, int baudrate) { this.port = port; this.baudrate = baudrate; }

    public String getScannerSerialport() { return port; }

    public int getScannerBaudrate() { return baudrate; }
}
