// Stand-in for the serial port library (android.serialport.api.SerialPort) of the Vioteh terminal.
package android.serialport.api;

/** The last opened port receives what the scan GPIO stand-in reads (com.ixrorex.scanner.ScanGpio). */
public class SerialPort {
    private static volatile SerialPort opened;
    private SerialPortDataReceived listener;

    public SerialPort(String portName, int baudrate) {}

    public void open() { opened = this; }

    public void closePort() { if (opened == this) opened = null; }

    public void setOnserialportDataReceived(SerialPortDataReceived l) { listener = l; }

    /** Stand-in only: hands bytes to the open port's listener as the device would. */
    public static void receive(byte[] data) {
        SerialPort p = opened;
        if (p != null && p.listener != null) p.listener.onDataReceivedListener(data, data.length);
    }
}
