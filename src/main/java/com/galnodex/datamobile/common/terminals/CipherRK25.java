/*
 * Connects to the scanner through the vendor ReaderManager and registers a broadcast receiver for
 * the soft-trigger and data-passing actions. The filter is built once in the constructor and
 * reused by each connectToScanner call. closeScanner unregisters the receiver and releases the
 * manager, and both setContext overloads close, swap the context, then reconnect. The receiver
 * body, sendBarcode, the scan start and stop methods and openSettings have empty bodies here.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcodebase.ReaderCallback;
import com.galnodex.datamobile.common.obj.BarcodeArgs;

public class CipherRK25 extends BaseScanner {
    Context mContext;
    IntentFilter filter;
    private ReaderManager readerManager;
    ReaderCallback callback;
    private ScanInterface scanInterface;

    /**
     * Package-private, so only code in this package can construct it; the filter built here covers
     * both actions for every later registration.
     */
    CipherRK25(Context context, ScanInterface iScanInterface) {
        scanInterface = iScanInterface;
        mContext = context;
        filter = new IntentFilter();
        filter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
    }

    BroadcastReceiver barcodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Returns true only for a non-null intent whose action is the data-passing action. A null
     * action or the soft-trigger action gives false.
     */
    private boolean checkIntent(Intent intent) {
        if (intent == null) return false;

        if (intent.getAction() == null) return false;

        if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean connectToScanner(){
        try {
            // The manager is obtained before the receiver is registered, so a failed init leaves
            // no receiver registered.
            readerManager = ReaderManager.InitInstance(mContext);
            if (readerManager == null) {
                // A null manager is turned into an exception so it takes the same catch path and
                // connectToScanner returns false.
                throw new Exception("Ошибка подключения сканнера");
            }
            mContext.registerReceiver(barcodeReceiver, filter);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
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
            // Only IllegalArgumentException, which is what Android throws for a receiver that was
            // never registered, is caught, and the manager release below still runs after it.
            mContext.unregisterReceiver(barcodeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (readerManager != null) {
            readerManager.Release();
            // Nulling the field makes a second closeScanner call skip the release.
            readerManager = null;
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {

    }

    @Override
    public void setContext(Context context) {
        closeScanner();
        this.mContext = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface iScanInterface) {
        closeScanner();
        this.mContext = context;
        this.scanInterface = iScanInterface;
        connectToScanner();
    }

    @Override
    public void openSettings(){

    }
}
