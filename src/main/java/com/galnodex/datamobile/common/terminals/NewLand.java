/*
 * Drives a scanner through the ScannerManager singleton, receiving results as an
 * IScannerStatusListener. connectToScanner enables the scanner and subscribes this object, and
 * closeScanner unsubscribes it. Both setContext overloads close, swap fields, then reconnect in
 * that order. onStartScan and onStopScan start and stop key-hold scanning, and each result
 * callback decodes the bytes, hands them to sendBarcode, then stops scanning.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.helpers.SoundManager;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.zltd.industry.ScannerManager;

public class NewLand extends BaseScanner implements ScannerManager.IScannerStatusListener {

    Context context;
    ScanInterface mScanInterface;
    ScannerManager mScannerManager;

    public NewLand(Context ctx, ScanInterface scInterface) {
        context = ctx;
        mScanInterface = scInterface;
    }

    @Override
    public void setContext(Context ctx) {
        // Unsubscribes before connectToScanner subscribes again; if no manager was obtained yet,
        // closeScanner catches and prints the resulting exception.
        closeScanner();
        context = ctx;
        connectToScanner();
    }

    @Override
    public void setContext(Context ctx, ScanInterface scInterface) {
        closeScanner();
        context = ctx;
        mScanInterface = scInterface;
        connectToScanner();
    }

    @Override
    public boolean connectToScanner() {
        try {
            //Инициализируем менеджер сканирования
            mScannerManager = ScannerManager.getInstance();
            // Enables the scanner before subscribing; an exception in either step shows a
            // connection-error toast and returns false.
            mScannerManager.scannerEnable(true);
            //Подписываемся на события сканера
            mScannerManager.addScannerStatusListener(this);//на получение состояния
            return true;
        } catch (Exception ex) {
            Utils.showToast(Utils.getResourcesString(R.string.res_scanner_connecting_error));
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            // Only removes the listener; the scanner stays enabled.
            mScannerManager.removeScannerStatusListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onScannerResultChanage(byte[] byteArray) {
        if (byteArray != null) {
            // Bytes are decoded with the platform default charset, and no barcode type is passed
            // to BarcodeArgs.
            String strBC = new String(byteArray);
            BarcodeArgs args = new BarcodeArgs(strBC);
            sendBarcode(args);
            // Both key-hold and continuous scanning are stopped after every result, whichever mode
            // was running.
            mScannerManager.stopKeyHoldScan();//остнавливаем сканирование
            mScannerManager.stopContinuousScan();//остнавливаем сканирование
        }
    }

    @Override
    public void onScannerStatusChanage(int status) {

    }

    @Override
    public void onStartScan() {
        try {
            mScannerManager.startKeyHoldScan();//запускаем сканирование
        } catch (Exception ex) {
            // Start failures are shown to the user in a dialog on the current activity with the
            // exception text, as well as printed.
            Utils.showDialog(Core.getCurrentActivity(), "" + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
        try {
            mScannerManager.stopKeyHoldScan();//остнавливаем сканирование
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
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

}
