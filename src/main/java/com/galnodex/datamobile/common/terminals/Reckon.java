/*
 * Drives a scanner reached through the native-backed Barcode1D library. connectToScanner opens the
 * reader, and each onStartScan starts a worker thread that calls scan and posts the text back to
 * the UI thread for sendBarcode. A volatile busy flag lets only one read thread start at a time;
 * it is set before the thread starts and cleared after the read, after delivery and in
 * sendBarcode. The context must be an Activity, because results are posted with runOnUiThread.
 */
package com.galnodex.datamobile.common.terminals;

import android.app.Activity;
import android.content.Context;

import com.rscja.deviceapi.Barcode1D;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Reckon extends BaseScanner {

    /*************** EXTERNAL LIBRARIES **********************/
    static {
        // Loads the native library when the class is first initialised; if it cannot be loaded,
        // class initialisation fails before any method can run.
        System.loadLibrary("DeviceAPI");
    }

    /*************** VARIABLES *******************/
    Context context;
    ScanInterface mScanInterface;
    String barcode;
    /**
     * Written from both the worker thread and the UI thread, hence volatile.
     */
    private volatile boolean ScanIsBusy = false;
    private Barcode1D barcodeReader;
    private Read mThread;

    /**************** INITIALIZATION ******************/

    public Reckon(Context _context, ScanInterface scanInterface) {
        context = _context;
        mScanInterface = scanInterface;
    }

    /**************** PUBLIC METHODS ********************/

    @Override
    public boolean connectToScanner() {
        boolean result = false;
        try {
            barcodeReader = Barcode1D.getInstance();
            barcodeReader.open();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void onStartScan() {
        try {
            // A second trigger while a read is running is dropped rather than queued.
            if (ScanIsBusy) {
                return;
            }
            ScanIsBusy = true;
            mThread = new Read();
            mThread.start();
        } catch (Exception e) {
            // Reached only if creating or starting the thread throws; clearing the flag lets the
            // next trigger try again.
            ScanIsBusy = false;
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            e.printStackTrace();
        }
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

        ScanIsBusy = false;
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void closeScanner() {
        barcodeReader.close();
    }

    @Override
    public void setContext(Context cntx) {
        // Only swaps the reference; the reader is neither closed nor reopened here.
        context = cntx;
    }

    @Override
    public void setContext(Context cntx, ScanInterface scanInterface) {
        context = cntx;
        mScanInterface = scanInterface;
    }

    /**************** PRIVATE METHODS ******************************/

    private class Read extends Thread {
        @Override
        public void run() {
            try {
                final String barcode = barcodeReader.scan();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendBarcode(new BarcodeArgs(barcode));
                        ScanIsBusy = false;
                    }
                });
                super.run();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even when scan throws, so a failed read does not leave later triggers
                // blocked.
                ScanIsBusy = false;
            }
        }
    }
}
