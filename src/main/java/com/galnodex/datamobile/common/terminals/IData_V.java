/*
 * Adapts a terminal whose scanner reports reads as broadcasts. connectToScanner registers a
 * receiver for the SCANRESULT action. The receiver wraps the "value" string extra in a
 * BarcodeArgs. sendBarcode then plays a success or error sound and passes non-empty codes to the
 * ScanInterface. Scanning is driven by the device, so onStartScan only logs and onStopScan does
 * nothing.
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

public class IData_V extends BaseScanner {

    Context context;
    IntentFilter filter;
    ScanInterface mScanInterface;

    public IData_V(Context context, ScanInterface scanInterface) {
        this.context = context;
        mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {
            // The action here must match the one checked in onReceive. Any registration failure is
            // reported only as a false return, with no log.
            filter = new IntentFilter("android.intent.action.SCANRESULT");
            context.registerReceiver(myDataReceiver, filter);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Unregistering a receiver that is not registered with this context throws. The catch
            // turns that into a stack trace, so calling this twice, or before connecting, does not
            // propagate an error.
            context.unregisterReceiver(myDataReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        Log.v("", "onStartScan");
    }

    @Override
    public void onStopScan() {

    }

    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BarcodeArgs event;
            if (intent.getAction().equals("android.intent.action.SCANRESULT")) {
                // A missing extra yields null, which sendBarcode treats as a failed read.
                String barcode = intent.getStringExtra("value");
                event = new BarcodeArgs(barcode);
                sendBarcode(event);
            }
        }

    };

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            // Null and empty text both count as a failed read: only the error sound plays and the
            // listener is not called.
            if (barcodeArgs.getBarcode() != null && !barcodeArgs.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(barcodeArgs);
            } else {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context context) {
        // The receiver is detached from the old context before the field changes, because
        // unregistering must use the context that registered it.
        closeScanner();
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        closeScanner();
        this.context = context;
        // The listener is swapped before reconnecting, so reads arriving on the new registration
        // go to the new listener.
        this.mScanInterface = scanInterface;
        connectToScanner();
    }

}
