/*
 * Receives scans from a terminal whose ScanManager is switched into broadcast output mode.
 * connectToScanner sets that mode and registers resultReceiver. Each SEND_SCAN_RESULT broadcast
 * carries raw bytes and a numeric type, which the receiver decodes as UTF-8 and maps through
 * getBarcodeType. sendBarcode then passes non-empty codes to the ScanInterface. Scans are
 * triggered by the device itself, so onStartScan and onStopScan do not drive the scanner.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.nlscan.android.scan.ScanManager;
import com.nlscan.android.scan.ScanSettings;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class NewLandMT65_90 extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;

    ScanManager scannerManager;
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.android.action.SEND_SCAN_RESULT".equals(intent.getAction())) {

                // The result arrives as raw bytes, so the text encoding is chosen below as UTF-8.
                byte[] barcode = intent.getByteArrayExtra("scan_result_one_bytes");
                // getIntExtra returns a primitive that is boxed here, so type is never null; -1
                // marks a missing extra.
                Integer type = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);

                // A broadcast without bytes is ignored, with no sound and no callback.
                if (barcode == null) return;
                try {
                    if (type != null && !type.equals(-1)) {
                        String retdata = new String(barcode, "UTF-8");
                        Enums.BarcodeTypes barcodeType = getBarcodeType(type);
                        // For a GS1 read, text such as 01~21 becomes 01, then char 29, then 21,
                        // before it is passed on.
                        if (barcodeType == Enums.BarcodeTypes.GS1) {
                            // GS1 group separator is delivered as '~'
                            retdata = retdata.replace('~', (char) 29);
                        }
                        sendBarcode(new BarcodeArgs(retdata, barcodeType));

                    } else {
                        // Without a type, the code goes through the one-argument BarcodeArgs
                        // constructor, so no type is set here.
                        String retdata = new String(barcode, "UTF-8");
                        sendBarcode(new BarcodeArgs(retdata));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public NewLandMT65_90(Context context, ScanInterface scanInterface) {

        this.context = context;
        mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {


            scannerManager = ScanManager.getInstance();
            // Switches scanner output to broadcasts, which is the only path this class reads from.
            scannerManager.setOutpuMode(ScanSettings.Global.VALUE_OUT_PUT_MODE_BROADCAST);
            IntentFilter filter = new IntentFilter("com.android.action.SEND_SCAN_RESULT");
            context.registerReceiver(resultReceiver, filter);

            return true;

        } catch (Exception e) {
            // Any failure, including one from the library calls, shows a connection-error toast
            // and reports false.
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_connecting_error));
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            context.unregisterReceiver(resultReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the terminal's numeric type codes to the app's enum: 3 and 5 both give GS1, 2 gives
     * CODE128, 8 gives EAN13, 256 gives PDF417, 261 gives DATA_MATRIX, and any other value gives
     * UNKNOWN.
     */
    private Enums.BarcodeTypes getBarcodeType(Integer type) {
        switch (type) {
            case 5:
                return Enums.BarcodeTypes.GS1;
            case 2:
                return Enums.BarcodeTypes.CODE128;
            case 256:
                return Enums.BarcodeTypes.PDF417;
            case 8:
                return Enums.BarcodeTypes.EAN13;
            case 3:
                return Enums.BarcodeTypes.GS1;
            case 261:
                return Enums.BarcodeTypes.DATA_MATRIX;
            default:
                return Enums.BarcodeTypes.UNKNOWN;
        }

    }

    @Override
    public void onStartScan() {
        try {
            Log.d("MT65_90", "Пустой блок try!!!");

        } catch (Exception e) {
            AlertInstruments.Companion.getInstance().showDialogOneBtn(Core.getCurrentActivity(), null, e + "", "Ок", null);
            e.printStackTrace();
        }

    }

    @Override
    public void onStopScan() {

    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            if (barcodeArgs.getBarcode() != null && !barcodeArgs.getBarcode().equals("")) {
                // Only non-empty text reaches the listener; empty decoded text plays the error
                // sound instead.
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
        // The receiver is unregistered from the old context first. connectToScanner then sets
        // broadcast mode again and registers with the new context.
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
