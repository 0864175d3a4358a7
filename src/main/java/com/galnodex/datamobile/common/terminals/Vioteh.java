/*
 * Drives a scanner attached to a serial port. connectToScanner reads the port and baud rate from
 * the device profile, builds a Handler for finished reads, and creates a ScannerHelper that opens
 * the port and powers the scanner. onStartScan asks the helper to raise the scan line. Bytes from
 * the port pile up in the helper until a chunk holds a newline, then go to the Handler, which
 * strips line endings and NULs and calls sendBarcode. That method plays a sound and forwards
 * non-empty text to the ScanInterface.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.serialport.api.SerialPort;
import android.serialport.api.SerialPortDataReceived;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.ixrorex.device.DeviceInfo;
import com.ixrorex.device.DeviceManage;
import com.ixrorex.scanner.ScanGpio;
import com.ixrorex.utils.HandlerMessage;

import java.io.UnsupportedEncodingException;

public class Vioteh extends BaseScanner {

    /**
     * Receives the scanned barcodes.
     */
    ScanInterface mScanInterface;

    /**
     * The activity context.
     */
    Context context;

    /**
     * Null until the first successful connect. Before that, onStartScan and closeScanner fail
     * inside their catch blocks and only print the error.
     */
    ScannerHelper scanner = null;


    public Vioteh(Context context, ScanInterface iCallback) {
        this.context = context;
        this.mScanInterface = iCallback;
    }

    /**
     * Connect to scanner called when activity is set.
     */
    @Override
    public boolean connectToScanner() {
        try {
            DeviceInfo info = DeviceManage.getDevInfo("PDA3501");
            // Made with the no-argument constructor, so it delivers on the looper of the thread
            // calling connectToScanner. sendBarcode and the ScanInterface callback therefore run
            // there.
            Handler handler =new Handler() {
                public void handleMessage(Message msg) {
                    if(msg.what == HandlerMessage.SCANNER_DATA_MSG){
                        if(msg.obj == null)
                            return;

                        String barcode = msg.obj.toString();
                        if(barcode==null)
                            return;

                        // Removes every CR, LF and NUL, not only trailing ones, so "4601234\r\n"
                        // becomes "4601234".
                        barcode=barcode.replace("\r","");
                        barcode=barcode.replace("\n","");
                        barcode=barcode.replace("\0","");
                        sendBarcode(new BarcodeArgs(barcode));
                    }
                }
            };

            String Serialport = info.getScannerSerialport();
            int Baudrate = info.getScannerBaudrate();

            scanner = new ScannerHelper(context, Serialport ,Baudrate,handler );
            return true;

        } catch (Exception ex) {
            // Any exception returns false without printing, and scanner keeps its earlier value.
            return false;
        }

    }

    /**
     * Start scan.
     */
    @Override
    public void onStartScan() {
        try{
            scanner.scan();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stop scan.
     */
    @Override
    public void onStopScan() {

    }

    /**
     * Send barcode.
     *
     * @param barcodeArg the {@link BarcodeArgs} barcode argument.
     */
    @Override
    public void sendBarcode(BarcodeArgs barcodeArg) {
        try {
            if (barcodeArg.getBarcode() != null && !barcodeArg.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(barcodeArg);
            } else
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows that the scanner settings are not available here.
     */
    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    /**
     * This method will be called to close scanner.
     */
    @Override
    public void closeScanner() {
        try {
            scanner.Close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setContext(Context context){
        closeScanner();
        // Closing first powers down and closes the port held by the current helper before
        // connectToScanner builds a new one.
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        closeScanner();
        this.context = context;
        this.mScanInterface = scanInterface;
        connectToScanner();
    }



    /**
     * Owns the serial port and scan GPIO for one connection. A new one is built on each
     * connectToScanner, and Close releases it.
     */
    class ScannerHelper {

        /**
         * The Serialport.
         */
        SerialPort serialport = null;

        /**
         * The scan gpio.
         */
        ScanGpio scanGpio = null;

        /**
         * The barcode byte array.
         */
        byte[] btScan = new byte[500];

        /**
         * The total barcode size.
         */
        int totalsize = 0;

        /**
         * The barcode.
         */
        String barcode = "";

        /**
         * Instantiates a new Scanner helper.
         *
         * @param context  the context
         * @param portName the port name
         * @param baud     the baud
         * @param handler  the handler
         */
        public ScannerHelper(Context context, String portName, int baud, final Handler handler)
        {
            scanGpio = new ScanGpio();
            serialport = new SerialPort(portName, baud);
            serialport.open();
            serialport.setOnserialportDataReceived(new SerialPortDataReceived() {
                @Override
                public void onDataReceivedListener(byte[] source, int length) {

                    byte[] btData = new byte[length];
                    // An empty callback is ignored and adds nothing to the pending text.
                    if (length == 0)
                        return;
                    else {
                        System.arraycopy(source, 0, btData, 0, length);
                    }

                    try {
                        String strData = new String(btData,"UTF-8");
                        // barcode gathers text across callbacks until a read is complete.
                        barcode = barcode + strData;

                        // Only the newest chunk is checked for a newline. Chunks "4601" then
                        // "234\r\n" build "4601234\r\n", which is sent as one message before the
                        // buffer is cleared for the next read.
                        if (strData.contains("\n")) {

                            Message message = handler.obtainMessage();
                            message.what = HandlerMessage.SCANNER_DATA_MSG;
                            message.obj = barcode;
                            handler.sendMessage(message);
                            barcode = "";

                        }

                    } catch (UnsupportedEncodingException e) {
                        // Drops the partial read if decoding fails.
                        barcode = "";
                        e.printStackTrace();
                    }
                }
            });

            // Power is switched on only after the data listener is attached.
            scanGpio.openPower();
        }

        /**
         * Closes scanner.
         */
        public void Close()
        {

            // Cuts power first, then closes the port, then the scan line.
            scanGpio.closePower();
            serialport.closePort();
            scanGpio.closeScan();

        }

        /**
         * Scan barcode.
         */
        public void scan()
        {
            scanGpio.openScan();
            try {
                // Holds the calling thread for 50 ms after raising the scan line; an interrupt is
                // printed and the method returns.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
