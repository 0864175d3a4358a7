/*
 * Receives barcodes from broadcast intents with a fixed custom action and passes them to the
 * ScanInterface callback. connectToScanner registers myDataReceiver on the current context and
 * records that context in registeredContext, and closeScanner unregisters from it. Each intent's
 * data string and label type are read, the type loses its LABEL-TYPE- prefix and is matched to a
 * BarcodeTypes value. sendBarcode then forwards the BarcodeArgs, or plays the error sound for
 * empty data.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.SoundManager;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;

public class MotorolaET1 extends BaseScanner {

    Context context;
    /**
     * Context holding the current registration, null when not registered; closeScanner uses it so
     * the receiver is removed from the same context even after context has been replaced.
     */
    Context registeredContext;
    ScanInterface mScanInterface;

    public MotorolaET1(Context ctx, ScanInterface scInterface) {
        context = ctx;
        mScanInterface = scInterface;
    }

    @Override
    public void setContext(Context ctx, ScanInterface scInterface) {
        context = ctx;
        mScanInterface = scInterface;
        // Re-registers only when a registration exists on a different context; before the first
        // connect this just stores the values, and connectToScanner must still be called.
        if (registeredContext != null && registeredContext != ctx) {
            closeScanner();
            connectToScanner();
        }
    }

    @Override
    public boolean connectToScanner() {
        try {
            // create the filter
            final IntentFilter filterET1_l;
            filterET1_l = new IntentFilter("com.galnodex.datamobile.et1");
            context.registerReceiver(myDataReceiver, filterET1_l);
            registeredContext = context;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void closeScanner() {
        // Unregisters from the registering context, falling back to context; if that throws, for
        // example because nothing is registered, the error is printed and registeredContext keeps
        // its value.
        try {
            (registeredContext != null ? registeredContext : context).unregisterReceiver(myDataReceiver);
            registeredContext = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final String TAG_DATA_STRING = "com.zalvidor.emdk.datawedge.data_string";
    public final String TAG_DATA_BC_TYPE = "com.zalvidor.emdk.datawedge.label_type";

    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bc = intent.getStringExtra(TAG_DATA_STRING);
            // Intents without a data string are dropped silently, with no error sound.
            if (bc == null) return;

            String s_codeType = intent.getStringExtra(TAG_DATA_BC_TYPE);
            // A missing label type gives UNKNOWN; otherwise, for example, LABEL-TYPE-EAN13 is cut
            // to EAN13 and maps to BarcodeTypes.EAN13.
            Enums.BarcodeTypes codeType = s_codeType == null ? Enums.BarcodeTypes.UNKNOWN : GetTypeBarcode(GetClearTypeBarcode(s_codeType));

            BarcodeArgs args = new BarcodeArgs(bc, codeType);
            sendBarcode(args);
        }
    };

    @Override
    public void onStartScan() {
    }


    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // Null or empty data plays the scanner error sound instead of reaching the listener;
            // exceptions thrown by the listener are caught and printed.
            if (args.getBarcode() == null || args.getBarcode().equals("")) {
                SoundManager.Companion.playSoundScannerError();
            } else {
                mScanInterface.onBarcodeScanned(args);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        Utils.showToast(Utils.getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    private String GetClearTypeBarcode(String barcodeType) {
        // Drops as many leading characters as the LABEL-TYPE- prefix has, 11, whatever those
        // characters are.
        return barcodeType.substring("LABEL-TYPE-".length(), barcodeType.length());
    }

    private Enums.BarcodeTypes GetTypeBarcode(String nameBarcode) {
        // Exact, case-sensitive match; any other name, such as ean13 or EAN8, gives UNKNOWN.
        if (nameBarcode.equals("EAN13")) return Enums.BarcodeTypes.EAN13;
        else if (nameBarcode.equals("CODE128")) return Enums.BarcodeTypes.CODE128;
        else if (nameBarcode.equals("DATAMATRIX")) return Enums.BarcodeTypes.DATA_MATRIX;
        else if (nameBarcode.equals("PDF417")) return Enums.BarcodeTypes.PDF417;
        else return Enums.BarcodeTypes.UNKNOWN;
    }

    @Override
    public void setContext(Context ctx) {
        // Unlike the two-argument overload, this only swaps the context and never re-registers, so
        // registeredContext still points to the old one.
        context = ctx;
    }

}
