// Stand-in for the Zebra/Symbol EMDK (EMDKManager), members the app calls only.
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

import stand_in.ScanInput;

public class EMDKManager {
    public enum FEATURE_TYPE { BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);
        void onClosed();
    }

    private final BarcodeManager barcodeManager = new BarcodeManager();

    /** Like the EMDK, opens later on the main thread. */
    public static void getEMDKManager(Context context, final EMDKListener listener) {
        ScanInput.post(() -> listener.onOpened(new EMDKManager()));
    }

    public Object getInstance(FEATURE_TYPE type) { return barcodeManager; }
}
