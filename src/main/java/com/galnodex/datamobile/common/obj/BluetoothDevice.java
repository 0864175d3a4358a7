/*
 * Holds a Bluetooth device's name and MAC address as two strings, fixed by the constructor and
 * only read back through getters.
 */
package com.galnodex.datamobile.common.obj;

/**
 * Сопряжённое Bluetooth-устройство (принтер): имя и MAC-адрес
 */
public class BluetoothDevice {

    private final String mName;
    private final String mMAC;

    public BluetoothDevice(String name, String mac) {
        mName = name;
        mMAC = mac;
    }

    public String getName() {
        return mName;
    }

    public String getMAC() {
        return mMAC;
    }
}
