package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.common.obj.BarcodeArgs;

/**
 * Base class for all vendor scanners.
 */

public abstract class BaseScanner {
    /**
     * Start scanning
     */
    public abstract void onStartScan();
    /**
     * Stop scanning
     */
    public void onStopScan(){}
    /**
     * Open default vendor settings
     */
    public abstract void openSettings();
    /**
     * Search vendor scanner and return if vendor scanner exists
     * @return {@code true} if vendor sanner exists.
     */
    public abstract boolean connectToScanner();
    /**
     * Free scanner if exists and unsubscribe callbacks
     */
    public abstract void closeScanner();
    /**
     * Handle barcode. Usually call to method of corresponding in ScanInterface
     * @param args {@link BarcodeArgs}
     */
    public abstract void sendBarcode(BarcodeArgs args);
    /**
     * Set activity context.
     * @param context
     */
    public abstract void setContext(Context context);
    /**
     * Set activity context and contextLinker.
     * @param context
     * @param linker {@link ScanInterface}, that will called in {@code sendBarcode}
     */
    public abstract void setContext(Context context, ScanInterface linker);

    /**
     * Return if scanner has settings
     * @return true - if has settings, else - false
     */
    public boolean hasSettings(){ return false; }
}
