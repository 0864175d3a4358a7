/*
 * Connects to the device's built-in scanner service through a binder interface, configures its
 * decoder, and listens for the service's "device.scanner.USERMSG" broadcast. Each broadcast pulls
 * the latest result into a shared DecodeResult and passes its text through sendBarcode, which
 * plays a success or error sound and forwards accepted codes to the ScanInterface listener.
 * connectToScanner must run before results can arrive, and closeScanner deinitialises the service
 * and unregisters the receiver. Both setContext overloads run close and then connect, so the
 * receiver moves to the new context.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ServiceManager;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

import device.scanner.DecodeResult;
import device.scanner.IScannerService;

public class PointMobile extends BaseScanner {

    /**************** STATIC VARIABLES ***********************/
    private static IScannerService iScanner;
    /**
     * One result holder shared by every instance; each broadcast overwrites it in place and its
     * decodeValue is read right after, so it holds only the most recent scan.
     */
    private static DecodeResult mDecodeResult = new DecodeResult();

    /***************** VARIABLES *********************/
    Context context;
    ScanInterface mScanInterface;

    /**************** INITIALIZATION ******************/

    public PointMobile(Context _context, ScanInterface scanInterface) {
        context = _context;
        mScanInterface = scanInterface;
    }

    /**************** PUBLIC METHODS ********************/

    @Override
    public boolean connectToScanner() {
        boolean result = false;
        try {
            // A null lookup skips configuration, but the receiver below is still registered and
            // the method then returns false.
            iScanner = IScannerService.Stub.asInterface(ServiceManager.getService("ScannerService"));

            if (iScanner != null) {
                iScanner.aDecodeAPIInit();
                try {
                    // Waits half a second after init before configuring; an interrupt is swallowed
                    // and setup continues.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                iScanner.aDecodeSetDecodeEnable(1);
                iScanner.aDecodeSetResultType(0);

                // 0: Off / 1: On
                iScanner.aDecodeSetBeepEnable(0);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("device.scanner.USERMSG");
            context.registerReceiver(ScanResultReceiver, filter);

            result = iScanner != null;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void closeScanner() {
        try {
            if (iScanner != null) {
                iScanner.aDecodeAPIDeinit();
            }
            iScanner = null;
            // Runs after iScanner is cleared, so a failing unregister only prints a trace and the
            // service stays deinitialised.
            context.unregisterReceiver(ScanResultReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs barcode) {
        try {

            // Rejects null, empty and the literal "SCAN AGAIN" text; e.g. a decodeValue of "SCAN
            // AGAIN" plays ScannerError and the listener is not called.
            if (barcode.getBarcode() != null && !barcode.getBarcode().equals("") && !barcode.getBarcode().equals("SCAN AGAIN")) {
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
    public void setContext(Context cntx) {
        // Closing first unregisters the receiver from the old context before connect registers it
        // on the new one.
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

    public BroadcastReceiver ScanResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after closeScanner has cleared iScanner are ignored.
            if (iScanner != null) {
                try {
                    iScanner.aDecodeGetResult(mDecodeResult);
                    sendBarcode(new BarcodeArgs(mDecodeResult.decodeValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
