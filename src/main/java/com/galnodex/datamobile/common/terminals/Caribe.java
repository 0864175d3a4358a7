/*
 * Uses android.device.ScanDevice to open, stop and close the scan engine, while decoded barcodes
 * arrive as broadcasts with action scan.rcv.message. mScanReceiver turns the byte array and its
 * length into a String, forwards it through sendBarcode and then stops the scan. sendBarcode plays
 * the ok sound and calls ScanInterface for non-empty text, or plays the error sound otherwise.
 * setContext moves the receiver and device session to a new context by closing and reconnecting.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

/**
 * Implementation for devices with the android.device.ScanDevice scanner.
 */

public class Caribe extends BaseScanner {
    private static final String SCAN_ACTION = "scan.rcv.message";
    Context context;

    ScanDevice sm;
    ScanInterface mScanInterface;

    public Caribe(Context c, ScanInterface sInterface) {
        context = c;
        mScanInterface = sInterface;
    }

    /**
     * Broadcast listen special action, and handle message.
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra keys must match the sender's exactly, spelling included. Only the
                // first length bytes are decoded, so a missing length gives 0 and an empty
                // barcode, which sendBarcode answers with the error sound; a missing byte array
                // throws and is caught below.
                byte[] barcodeData = intent.getByteArrayExtra("barocode");
                int barcodeLen = intent.getIntExtra("length", 0);
                sendBarcode(new BarcodeArgs(new String(barcodeData, 0, barcodeLen)));
                sm.stopScan();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public boolean connectToScanner() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);
            // The receiver is registered before the device is opened; a failure in either step
            // returns false.
            context.registerReceiver(mScanReceiver, filter);
            sm = new ScanDevice();
            sm.openScan();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing; barcodes reach the app only through mScanReceiver.
     */
    @Override
    public void onStartScan() {
    }

    @Override
    public void onStopScan() {
        try {
            sm.stopScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void closeScanner() {
        try {
            // Both steps share one try, so if unregistering throws, closeScan is skipped; before
            // the first connect sm is null and that call is caught the same way.
            context.unregisterReceiver(mScanReceiver);
            sm.closeScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // A null args throws here and is only logged by the catch.
            if (args.getBarcode() != null && !args.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(args);
            }
            else
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(Context context) {
        closeScanner();
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface linker) {
        closeScanner();
        this.context = context;
        mScanInterface = linker;
        connectToScanner();
    }
}
