/*
 * Receives decoded barcodes from the terminal's data-wedge service as "DATA_SCAN" broadcasts
 * rather than driving the scanner itself. connectToScanner registers one receiver on the current
 * context and closeScanner unregisters it. setContext runs both in that order, so the receiver
 * moves to the new context. Each broadcast's text and numeric type become a BarcodeArgs passed to
 * sendBarcode, which plays a sound and forwards non-empty codes to the listener.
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

public class SmartDroid extends BaseScanner{

    //======================CONSTANTS=========================================================
    private static final String BC_TYPE = "com.hht.emdk.datawedge.data_type";
    /**
     * Extra names read from each scan broadcast: the numeric symbology type and the decoded text.
     */
    private static final String DATA_STRING = "com.hht.emdk.datawedge.data_string";

    //=====================VARIABLES==========================================================
    Context context;
    ScanInterface mScanInterface;


    public SmartDroid(Context _context, ScanInterface scanInterface){
        context = _context;
        mScanInterface = scanInterface;
    }

    //============SCANNER============================
    @Override
    public boolean connectToScanner() {
        boolean result = false;
        try {
            // Any registration failure returns false without printing a trace.
            context.registerReceiver(myDataReceiver, new IntentFilter("DATA_SCAN"));
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void onStopScan() {

    }

    @Override
    public void closeScanner() {
      try {
          // Unregistering a receiver that is not registered throws; the catch turns a close
          // without a prior successful connect into a printed trace.
          context.unregisterReceiver(myDataReceiver);
      } catch (Exception e) {e.printStackTrace();}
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
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context cntx){
        closeScanner();
        context = cntx;
        connectToScanner();
    }

    @Override
    public void setContext(Context cntx, ScanInterface scanInterface) {
        closeScanner();
        context = cntx;
        mScanInterface = scanInterface;
        connectToScanner();
    }

    /**
     * Held in a final field so the same instance is registered and unregistered across context
     * switches.
     */
    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter admits only "DATA_SCAN", so the action is not rechecked here.
            String barcode = intent.getStringExtra(DATA_STRING);
            int typeBarcode = intent.getIntExtra(BC_TYPE, 0);

            BarcodeArgs barcodeArgs = new BarcodeArgs(barcode, getBCType(typeBarcode));

            sendBarcode(barcodeArgs);
        }
    };

    /**
     * Maps the service's numeric type codes to app types; e.g. 11 gives EAN13, and a broadcast
     * without the type extra yields the default 0 and so UNKNOWN.
     */
    private Enums.BarcodeTypes getBCType(int typeBarcode){

        switch (typeBarcode) {
            case 3: return Enums.BarcodeTypes.CODE128;
            case 11: return Enums.BarcodeTypes.EAN13;
            case 17: return Enums.BarcodeTypes.PDF417;
            case 27: return Enums.BarcodeTypes.DATA_MATRIX;
            case 48: return Enums.BarcodeTypes.GS1;
            default: return Enums.BarcodeTypes.UNKNOWN;
        }
    }
}
