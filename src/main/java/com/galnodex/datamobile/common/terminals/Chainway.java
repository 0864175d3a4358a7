/*
 * Receives barcodes from a scanner service that broadcasts them as text. connectToScanner
 * registers a receiver for com.scanner.broadcast, the receiver reads the data string extra, and
 * sendBarcode forwards non-empty text to ScanInterface or plays the error sound. Scanning is not
 * started or stopped here: onStartScan is empty and onStopScan keeps the base no-op. setContext
 * re-registers the receiver on the new context.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.util.Objects;

public class Chainway extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;
    private IntentFilter filter;
    private String ACTION = "com.scanner.broadcast";

    public Chainway(Context c, ScanInterface sInterface) {
        context = c;
        mScanInterface = sInterface;
    }

    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only ACTION, so this check normally passes; the barcode can still
            // be null if the extra is missing, and sendBarcode handles that case.
            if (intent.getAction().equals(ACTION)) {
                String barcode = intent.getStringExtra("data");
                sendBarcode(new BarcodeArgs(barcode));
            }
        }
    };

    /**
     * Empty; barcodes arrive only through myDataReceiver.
     */
    @Override
    public void onStartScan() {
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public boolean connectToScanner() {
        try {
            filter = new IntentFilter();
            filter.addAction(ACTION);
            context.registerReceiver(myDataReceiver, filter);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Throws when the receiver is not registered with this context; the catch only logs
            // it, so setContext can call this before the first connect.
            context.unregisterReceiver(myDataReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // No success sound is played here; only null or empty text is signalled, with the
            // error sound, and it never reaches the callback.
            if (args.getBarcode() == null || Objects.equals(args.getBarcode(), ""))
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            else
                mScanInterface.onBarcodeScanned(args);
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
