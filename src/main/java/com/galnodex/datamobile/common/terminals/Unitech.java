/*
 * Receives barcodes from the terminal's scan service as broadcasts. connectToScanner registers a
 * receiver for the decode-data action, and each broadcast's "barcode_string" extra goes to
 * sendBarcode. That method plays the success sound and forwards non-empty text to the
 * ScanInterface, or plays the scanner-error sound otherwise. onStartScan sends no request, so
 * scans arrive only through the receiver, which closeScanner unregisters.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Unitech extends BaseScanner {

    ScanInterface mScanInterface;
    /**
     * Rebuilt on each connect, so every reconnect registers with a fresh filter.
     */
    private IntentFilter filter;
    Context context;
    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Matching the action keeps other broadcasts delivered to this receiver from being
            // read as barcodes; a null extra ends in the error sound.
            if (action.equals("android.intent.ACTION_DECODE_DATA")) {
                String barcode_str = intent.getStringExtra("barcode_string");
                sendBarcode(new BarcodeArgs(barcode_str));
            }
        }
    };

    public Unitech(Context context, ScanInterface iCallback) {
        this.context = context;
        this.mScanInterface = iCallback;
    }

    /**
     * This method will be called to connect to underlying
     * scanner.
     */
    @Override
    public boolean connectToScanner() {

        try {
            filter = new IntentFilter();
            filter.addAction("android.intent.ACTION_DECODE_DATA");
            context.registerReceiver(myDataReceiver, filter);
                // True only when registration did not throw; a failure is printed and reported as
                // false.
                return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * on Start scan barcode
     */
    @Override
    public void onStartScan() {
        try {
            // Only writes a verbose log entry under the SCAN tag.
            Log.v("SCAN", "SCAN");

        } catch (Exception ex) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            ex.printStackTrace();
        }
    }

    /**
     * This method will be called to close scanner.
     */
    @Override
    public void closeScanner() {
        try {

            // Android throws when unregistering a receiver that is not registered. The catch only
            // prints it, so a second close, or a close before connecting, does not propagate.
            context.unregisterReceiver(myDataReceiver);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends barcode data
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

    @Override
    public void setContext(Context context){
        // Unregisters from the old context before registering on the new one, so the receiver is
        // not left on both.
        closeScanner();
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


}
