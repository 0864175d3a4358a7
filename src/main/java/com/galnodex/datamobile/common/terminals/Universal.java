package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.Functions;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Universal extends BaseScanner {

    Functions func = new Functions();

    /**
     * The context.
     */
    Context context;

    Object obj;

    String barcode;

    public Universal(Context context, Object obj){
        this.context = context;
        this.obj = obj;
    }

    /**
     * This method will be called to connect to underlying
     * scanner.
     */
    @Override
    public boolean connectToScanner() {
            return true;
    }

    /**
     * Start scan.
     */
    @Override
    public void onStartScan() {

    }

    /**
     * Send barcode.
     *
     * @param barcodeArg the {@link BarcodeArgs} barcode argument.
     */
    @Override
    public void sendBarcode(BarcodeArgs barcodeArg) {

    }

    /**
     * Shows that the scanner settings are not available here.
     */
    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm_1));
    }

    /**
     * This method will be called to close scanner.
     */
    @Override
    public void closeScanner() {

    }

    @Override
    public void setContext(Context context){

    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {

    }


}
