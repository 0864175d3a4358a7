/*
 * Receives barcodes from the terminal's scan service as broadcasts and forwards them to the scan
 * listener. connectToScanner registers a receiver for the data-passing action. The receiver reads
 * the symbology code and the data from the intent extras, marks EAN-128 results as GS1, and hands
 * them to sendBarcode. sendBarcode plays a success or error sound and calls onBarcodeScanned only
 * for non-empty data. Scans are started on the device, not by onStartScan. Changing the context
 * unregisters the receiver from the old context before registering it with the new one.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cipherlab.barcode.decoder.BcDecodeType;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Cipher extends BaseScanner {

    private IntentFilter filter;
    Context context;
    ScanInterface mScanInterface;

    public Cipher(Context context, ScanInterface iScan){
        this.context = context;
        this.mScanInterface = iScan;
    }

    @Override
    public void openSettings(){
        // Gives the user a toast instead of opening a settings screen.
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public boolean connectToScanner(){
        try {
            filter = new IntentFilter();
            filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            // The registration is tied to this context, and closeScanner must unregister from the
            // same one, which is why both setContext overloads close before replacing the field.
            context.registerReceiver (myDataReceiver, filter);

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
            // Nothing is triggered here; barcodes arrive only through the broadcast receiver
            // below.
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
            // Android throws when unregistering a receiver that is not registered, so the catch
            // lets closeScanner run before the first connect, as setContext does.
            context.unregisterReceiver(myDataReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {

        try {
            // A missing or empty string gets the error sound and is not passed to the listener.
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
        // closeScanner must run while the field still holds the old context, so this order
        // matters.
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

    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null)
                return;

            if ( intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {

                // A missing code extra defaults to 0 before the BcDecodeType.valueOf lookup.
                BcDecodeType decodeType = BcDecodeType.valueOf(intent.getIntExtra("Decoder_CodeType",0));
                String code = intent.getStringExtra("Decoder_Data");

                // EAN-128 results are tagged with the GS1 barcode type, and every other symbology
                // uses the plain BarcodeArgs constructor.
                if(decodeType == BcDecodeType.EAN_128) {
                    sendBarcode(new BarcodeArgs(code, Enums.BarcodeTypes.GS1));
                } else {
                    sendBarcode(new BarcodeArgs(code));
                }
            }
        }
    };


}
