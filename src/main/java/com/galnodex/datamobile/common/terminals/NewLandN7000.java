/*
 * Scanner with no device behind it: connectToScanner returns false, every override here is empty,
 * and onStopScan is not overridden, so no barcode is ever delivered to a listener.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.common.obj.BarcodeArgs;

public class NewLandN7000 extends BaseScanner {
    @Override
    public boolean connectToScanner() {
        return false;
    }

    @Override
    public void closeScanner() {

    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {

    }

    @Override
    public void openSettings() {

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {

    }
}
