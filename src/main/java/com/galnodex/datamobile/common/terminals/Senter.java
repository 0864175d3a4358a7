/*
 * Scanner adapter whose connect, close, settings and scan steps do nothing; results are expected
 * to arrive as Handler messages. A message with what equal to 1 carries the barcode String in obj.
 * It is wrapped in BarcodeArgs and goes through sendBarcode, which plays a sound and forwards
 * non-empty codes to the listener.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;

public class Senter extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;

    public Senter(Context _context, ScanInterface scanInterface){
        context = _context;
        mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        // Always reports success, since no device is opened.
        return  true;
    }

    @Override
    public void closeScanner() {
    }

    @Override
    public void onStartScan() {
        scan();
    }

    @Override
    public void openSettings() {
    }

    @Override
    public void sendBarcode(BarcodeArgs barcode) {
        try {

            if (barcode.getBarcode() != null && !barcode.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(barcode);
            } else {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(Context cntx) {
        closeScanner();
        context = cntx;
        connectToScanner();
    }

    @Override
    public void setContext(Context cntx, ScanInterface scanInterface) {
        closeScanner();
        context = cntx;
        mScanInterface = scanInterface;
        connectToScanner();
    }

    //===========================================PRIVATE METHODS===============================
    private void scan(){

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the Senter; any what other than 1 is ignored.
     */
    private Handler barcodeResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    BarcodeArgs barcode = new BarcodeArgs(result);
                    sendBarcode(barcode);
                    break;
            }
        }
    };

    /**
     * Fills and posts the caller's Message, so it must not already be queued; e.g.
     * sendMessage(msg, 1, "123") leads to sendBarcode with "123".
     */
    private void sendMessage(Message msg, int what, Object obj) {
        msg.what = what;
        msg.obj = obj;
        barcodeResult.sendMessage(msg);
    }

}
