/*
 * Reads barcodes from a scanner module on a serial port, with its power and trigger lines driven
 * through ScanGpio. connectToScanner looks up the port and baud rate for a fixed device model and
 * builds a ScannerHelper, which opens the port, powers the module and buffers incoming bytes until
 * a CR LF arrives. Each complete buffer is posted to a Handler that strips line-end and NUL
 * characters and calls sendBarcode. sendBarcode plays a success or error sound and forwards
 * non-empty codes. onStartScan raises the scan line, and closeScanner powers down and closes the
 * port.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.serialport.api.SerialPort;
import android.serialport.api.SerialPortDataReceived;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.SoundManager;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.ixrorex.device.DeviceInfo;
import com.ixrorex.device.DeviceManage;
import com.ixrorex.scanner.ScanGpio;
import com.ixrorex.utils.HandlerMessage;

import java.io.UnsupportedEncodingException;

public class Viotech extends BaseScanner {

    ScannerHelper scanner = null;
    Context context;
    ScanInterface mScanInterface;

    public Viotech(Context ctx, ScanInterface scInterface) {
        context = ctx;
        mScanInterface = scInterface;
    }

    @Override
    public void setContext(Context ctx) {
        // Tears down the old helper and builds a fresh one; if no helper exists yet, the exception
        // is caught and printed inside closeScanner.
        closeScanner();
        context = ctx;
        connectToScanner();
    }

    @Override
    public void setContext(Context ctx, ScanInterface scInterface) {
        closeScanner();
        context = ctx;
        mScanInterface = scInterface;
        connectToScanner();
    }

    @Override
    public boolean connectToScanner() {
        try {
            // Port and baud rate come from the device profile looked up under this model name.
            DeviceInfo devinfo = DeviceManage.getDevInfo("PDA3501");
            // init scanner module
            Handler h_messagehandle = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerMessage.SCANNER_DATA_MSG) {
                        if (msg.obj == null) return;
                        String barCode_str = msg.obj.toString();
                        if (barCode_str == null) return;

                        // Strips CR, LF and NUL characters, so "ABC123\r\n" becomes "ABC123"; a
                        // message holding only CR LF becomes empty and plays the error sound.
                        barCode_str = barCode_str.replace("\r", "");
                        barCode_str = barCode_str.replace("\n", "");
                        barCode_str = barCode_str.replace("\0", "");

                        sendBarcode(new BarcodeArgs(barCode_str));
                    }
                }
            };
            String serialPort = devinfo.getScannerSerialport();
            int boudrate = devinfo.getScannerBaudrate();
            scanner = new ScannerHelper(context, serialPort, boudrate, h_messagehandle);
            return true;
        } catch (Exception ex) {
            // Any failure, such as a null device profile or a port that cannot open, returns false
            // without a toast and leaves scanner unchanged.
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            scanner.Close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        try {
            // Only raises the scan line; the barcode arrives later through the serial callback and
            // the Handler, not from this call.
            scanner.scan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            if (args.getBarcode() == null || args.getBarcode().equals("")) {
                SoundManager.Companion.playSoundScannerError();
            } else {
                // A success sound plays before the listener runs, and it still plays if the
                // listener then throws.
                SoundManager.Companion.playSoundScannerOk();
                mScanInterface.onBarcodeScanned(args);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        Utils.showToast(Utils.getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    class ScannerHelper {

        SerialPort serialport = null;
        ScanGpio scanGpio = new ScanGpio();
        byte[] btScan = new byte[500];
        int totalsize = 0;
        /**
         * Accumulates decoded chunks across serial callbacks until a CR LF is seen, then is reset.
         */
        String barcode = "";

        public ScannerHelper(Context context, String port, int baudrate, final Handler h_messagehandle) {
            serialport = new SerialPort(port, baudrate);
            serialport.open();
            serialport.setOnserialportDataReceived(new SerialPortDataReceived() {
                @Override
                public void onDataReceivedListener(byte[] buffer, int ibufsize) {
                    // Only the first ibufsize bytes are copied, since buffer can be longer than
                    // the data received.
                    final byte[] pbyData = new byte[ibufsize];
                    if (ibufsize == 0) return;

                    System.arraycopy(buffer, 0, pbyData, 0, ibufsize);
                    try {
                        String remainStr = new String(pbyData, "UTF-8");
                        barcode += remainStr;

                        // a complete barcode ends with CR LF
                        if (barcode.contains("\r\n")) {
                            // The whole buffer is posted and then reset, including any bytes that
                            // followed CR LF in the same chunk.
                            Message message = h_messagehandle.obtainMessage();
                            message.what = HandlerMessage.SCANNER_DATA_MSG;
                            message.obj = barcode;

                            h_messagehandle.sendMessage(message);
                            barcode = "";
                        }
                    } catch (UnsupportedEncodingException e) {
                        // On a decoding error the partial data is discarded, so the next chunk
                        // starts a new barcode.
                        barcode = "";
                        e.printStackTrace();
                    }
                }
            });

            // Power is switched on only after the port is open and the data listener is set.
            scanGpio.openPower();
        }

        public void Close() {
            // Cuts power, then closes the port and the scan line; no method reopens the helper, so
            // setContext builds a new one.
            scanGpio.closePower();
            serialport.closePort();
            scanGpio.closeScan();
        }

        public void scan() {
            scanGpio.openScan();
            try {
                // Blocks the calling thread for 50 ms after raising the scan line; an interrupt is
                // printed and the method returns early.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
