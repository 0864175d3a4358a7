/*
 * Drives a scanner through the ScannerManager singleton and receives results through its
 * status-listener callbacks, which this class implements itself. connectToScanner enables the
 * scanner and registers this object as the listener. onStartScan and onStopScan start and stop a
 * key-hold scan. onScannerResultChanage turns each result into a BarcodeArgs, sends it, and then
 * stops both key-hold and continuous scanning.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.zltd.industry.ScannerManager;

public class NewLand_Symphone extends BaseScanner implements ScannerManager.IScannerStatusListener{

    Context context;
    ScanInterface mScanInterface;

    ScannerManager mScannerManager;

    public NewLand_Symphone(Context context, ScanInterface scanInterface) {
        this.context = context;
        mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {

            mScannerManager = ScannerManager.getInstance();
            // The scanner is enabled before the listener is added; a failure at either step shows
            // a connection-error toast and returns false.
            mScannerManager.scannerEnable(true);
            mScannerManager.addScannerStatusListener(this);
            return true;

        } catch (Exception e) {
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_connecting_error));
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Only the listener is removed and the scanner stays enabled. If connectToScanner
            // never ran, mScannerManager is null and the catch absorbs the exception.
            mScannerManager.removeScannerStatusListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        try {
            // A failure here is shown to the user in a one-button dialog on the current activity,
            // as well as being logged.
            mScannerManager.startKeyHoldScan();
        } catch (Exception e) {
            AlertInstruments.Companion.getInstance().showDialogOneBtn(Core.getCurrentActivity(),null,e+"","ок",null);
            e.printStackTrace();
        }

    }

    @Override
    public void onStopScan() {
        try {
            mScannerManager.stopKeyHoldScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            if (barcodeArgs.getBarcode() != null && !barcodeArgs.getBarcode().equals("")) {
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

    @Override
    public void onScannerStatusChanage(int i) {
    }

    @Override
    public void onScannerResultChanage(byte[] retdata) {

        if (retdata == null) return;
        // The bytes are decoded with the platform default charset, and the BarcodeArgs carries no
        // type.
        String rd = new String(retdata);
        sendBarcode(new BarcodeArgs(rd));
        // Stopping after delivery ends the scan after a single code, even while the key is still
        // held.
        mScannerManager.stopKeyHoldScan();
        mScannerManager.stopContinuousScan();
    }
}
