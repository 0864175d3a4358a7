/*
 * Receives barcodes from the device's intent wedge as broadcasts. connectToScanner registers a
 * receiver for the wedge's decode action and category. The receiver wraps each intent's barcode
 * string extra in BarcodeArgs and sends it through sendBarcode, which plays an error sound for
 * missing or empty data and otherwise a success sound followed by onBarcodeScanned. onStartScan
 * only logs, so the scan itself is started on the device. Both setContext overloads unregister
 * from the old context before registering with the new one.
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

public class DataLogicBroadcast extends BaseScanner {

    ScanInterface mScanInterface;
    Context context;
    private IntentFilter filter;

    public DataLogicBroadcast(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    @Override
    public void openSettings(){
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public boolean connectToScanner(){
        try {
            // A new filter is built on each connect, with the wedge's decode action and category.
            filter = new IntentFilter("com.datalogic.decodewedge.decode_action");
            filter.addCategory("com.datalogic.decodewedge.decode_category");
            context.registerReceiver(mReceiver, filter);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStartScan() {
        try {
            // Only a log line; barcodes reach this class through mReceiver, not through this call.
            Log.v("SCAN", "SCAN");
        }
        catch (Exception e){
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            e.printStackTrace();
        }
    }

    @Override
    public void closeScanner(){
        try {
            // The try is needed because unregistering a receiver that is not registered throws,
            // and setContext calls this even before any connect.
            context.unregisterReceiver(mReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendBarcode(BarcodeArgs args) {

        try {
            // A missing or empty barcode plays the error sound and goes no further.
            if (args.getBarcode() == null || args.getBarcode().equals("")){
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            } else {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(args);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(Context context) {
        // The receiver has to be unregistered from the context it was registered with, so closing
        // comes before the field is replaced.
        closeScanner();
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface base) {
        closeScanner();
        this.context = context;
        this.mScanInterface = base;
        connectToScanner();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent != null) {
                // A missing extra yields a null barcode, which sendBarcode answers with the error
                // sound instead of forwarding it.
                sendBarcode(new BarcodeArgs(intent.getStringExtra("com.datalogic.decode.intentwedge.barcode_string")));
            }
        }
    };
}
