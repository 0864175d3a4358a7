/*
 * Talks to the scanner service by broadcasts only. connectToScanner registers a receiver for the
 * decode action, onStartScan broadcasts the start action, and closeScanner broadcasts power-off
 * and unregisters the receiver. Each received barcode goes through sendBarcode, which plays the
 * success sound and forwards non-empty text to the ScanInterface, or plays the scanner-error sound
 * otherwise.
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

/**
 * The type Speed data.
 */

public class SpeedData extends BaseScanner {

    private String RECE_DATA_ACTION = "com.se4500.onDecodeComplete";
    private String START_SCAN_ACTION = "com.geomobile.se4500barcode";
    private String STOP_SCAN = "com.geomobile.se4500barcode.poweroff";

    Context context;
    ScanInterface mScanInterface;

    public SpeedData(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
    }

    //Получаем данные со сканера
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECE_DATA_ACTION)) {
                // A missing extra gives null, which sendBarcode treats like an empty read and
                // answers with the error sound.
                String barcode_str = intent.getStringExtra("se4500");
                sendBarcode(new BarcodeArgs(barcode_str));
            }
        }
    };

    @Override
    public boolean connectToScanner() {
        try {
            IntentFilter myfilter = new IntentFilter();
            myfilter.addAction(RECE_DATA_ACTION);
            context.registerReceiver(receiver, myfilter);
            // True only when registration did not throw; any exception is printed and reported as
            // false.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStartScan() {
        try {
            Intent intent = new Intent();
            intent.setAction(START_SCAN_ACTION);
            // With a null permission, any receiver may get the start request.
            context.sendBroadcast(intent, null);
        } catch (Exception ex) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            ex.printStackTrace();
        }
    }

    @Override
    public void closeScanner() {
        try {
            //Снимаем регистрацию броадкаста
            Intent intent = new Intent();
            intent.setAction(STOP_SCAN);
            context.sendBroadcast(intent);
            // Android throws when unregistering a receiver that is not registered. The catch only
            // prints it, so closing twice or before connecting just logs a stack trace.
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArg) {
        try {
            if (barcodeArg.getBarcode() != null && !barcodeArg.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(barcodeArg);
            } else {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context context) {
        // Closing first unregisters from the old context, so the receiver is not left registered
        // there once the new context is set.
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
