/*
 * Uses the vendor BarcodeManager SDK. connectToScanner creates the manager once and attaches a
 * read listener that wraps each decoded text in BarcodeArgs and passes it to sendBarcode.
 * onStartScan presses the trigger in software and plays an error sound if that throws. sendBarcode
 * plays an error sound for missing or empty data, and otherwise a success sound followed by
 * onBarcodeScanned. closeScanner detaches the listener and drops the manager, so a later
 * connectToScanner builds a new one.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class DataLogic extends BaseScanner {

    ScanInterface mScanInterface;
    Context context;
    BarcodeManager decoder;
    ReadListener listener;

    public DataLogic(Context context, ScanInterface mScanInterface) {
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
            // The null check makes repeated connect calls reuse the existing manager and listener
            // instead of attaching a second listener.
            if (decoder == null) {

                decoder = new BarcodeManager();
                listener = new ReadListener() {
                    @Override
                    public void onRead(DecodeResult decodeResult) {
                        sendBarcode(new BarcodeArgs(decodeResult.getText()));
                    }
                };
                decoder.addReadListener(listener);
            }
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStartScan(){

        try {
            // Throws if connectToScanner has not created the decoder, and the catch turns that
            // into the error sound.
            decoder.pressTrigger();
        }
        catch (Exception e){
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            e.printStackTrace();
        }
    }

    @Override
    public void closeScanner(){
        try {
            if (decoder != null) {
                // The same listener instance that was added must be passed here for the SDK to
                // find and remove it.
                decoder.removeReadListener(listener);
                // Nulling the field lets the next connectToScanner pass its null check and build a
                // fresh manager.
                decoder = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendBarcode(BarcodeArgs args){
        try {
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
        // Only the references change; the listener reaches mScanInterface through sendBarcode at
        // read time, so a new listener set by the overload below takes effect on the next read
        // without reconnecting.
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface base) {
        this.context = context;
        this.mScanInterface = base;
    }
}
