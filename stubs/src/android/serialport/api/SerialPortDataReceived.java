// Stand-in for the serial port library listener (android.serialport.api) of the Vioteh terminal.
package android.serialport.api;

public interface SerialPortDataReceived {
    void onDataReceivedListener(byte[] source, int length);
}
