/*
 * Drives a scanner through BarcodeControll by polling: onStartScan starts the hardware scan and a
 * BarcodeReadThread that calls Barcode_Read in a loop while the volatile m_scan flag is true. The
 * first complete, non-empty read stops the scan and is handed to sendBarcode on the UI thread,
 * which plays a sound and forwards it to the ScanInterface. setContext only swaps references and
 * does not reopen the device.
 */
package com.galnodex.datamobile.common.terminals;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.barcodecontroll.BarcodeControll;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class IData_E extends BaseScanner{

    BarcodeControll barcodeControll;
    ScanInterface mScanInterface;
    Context context;

    public IData_E(Context context, ScanInterface scanInterface){
        this.context = context;
        this.mScanInterface = scanInterface;
        barcodeControll = new BarcodeControll();
    }


    @Override
    public boolean connectToScanner() {
        try {
            barcodeControll.Barcode_open();
            return true;
        }
        catch (Exception e) {
            // A failure to open is reported only through the false result.
            return false;
        }
    }

    @Override
    public void closeScanner() {
        try {
            barcodeControll.Barcode_Close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        Log.v("","onStartScan");
        barcodeControll.Barcode_StartScan();
        // Set after the hardware scan starts and before the thread starts, so the loop condition
        // is true on its first check.
        m_scan = true;
        BarcodeReadThread barcodeReadThread = new BarcodeReadThread();
        barcodeReadThread.start();
    }

    @Override
    public void onStopScan() {
        // Clearing the flag ends the read loop at its next check; the read thread also calls this
        // itself after a successful read.
        m_scan = false;
        barcodeControll.Barcode_StopScan();
    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            // Null or empty text plays the error sound; otherwise the success sound plays before
            // the args reach the ScanInterface.
            if ((barcodeArgs.getBarcode() != null) && (!barcodeArgs.getBarcode().equals(""))) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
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
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
    }

    private class BarcodeReadThread extends Thread
    {
        @Override
        public void run() {
            while (m_scan) {
                try
                {
                    byte[] data = barcodeControll.Barcode_Read();
                    // A read counts as complete only when every byte is at least 1; Java bytes are
                    // signed, so zero and any byte of 0x80 or above fail the check, and for
                    // example {65, 66, 0} is skipped and polled again.
                    boolean isDone = true;

                    for( int i= 0; i<data.length; i++)	{
                        if (data[i] < 1) {
                            isDone = false;
                        }
                    }
                    if( !isDone ) {
                        continue;
                    }
                    String get_data=new String(data,"UTF-8");
                    // An empty array passes the byte check but gives an empty string, so the loop
                    // keeps polling.
                    if (get_data.length() > 0) {
                        // Stops scanning before delivering, then leaves the loop.
                        onStopScan();
                        // The barcode is handed over on the UI thread, as the screens touch their views.
                        ((Activity) context).runOnUiThread(() -> sendBarcode(new BarcodeArgs(get_data)));
                        break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Volatile because onStartScan and onStopScan write it while BarcodeReadThread reads it on
     * another thread.
     */
    volatile boolean m_scan;
}
