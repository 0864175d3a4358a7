// Stand-in for the ixrorex device table of the Vioteh terminal.
package com.ixrorex.device;

public class DeviceManage {
    public static DeviceInfo getDevInfo(String model) { return new DeviceInfo("/dev/ttyMT1", 9600); }
}
