/*
 * Drives a scanner through a DecodeManager: connectToScanner builds the manager around the ScanRes
 * handler, and onStartScan and onStopScan start and cancel a decode. Results come back as messages
 * to that handler, which plays a sound and passes each decoded string to the ScanInterface. The
 * mBreakedManuallyScan flag is shared between onStopScan and the handler, so a decode the app
 * cancelled does not sound as a failure. setContext tears the manager down and builds it again for
 * the new context.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.barcode.DecodeResult;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.Functions;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Honeywell extends BaseScanner {

    ScanInterface mScanInterface;
    Context context;
    /**
     * Holds the last decoded text; the handler sets it on success and sets it to null on failure.
     */
    String barcode;
    /**
     * Set by onStopScan and cleared by onStartScan; the failure branch of ScanRes reads it to stay
     * silent when the decode was cancelled on purpose.
     */
    boolean mBreakedManuallyScan = false;
    DecodeManager mDecodeManager = null;

    Functions func=new Functions();


    public Honeywell(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {
            // Any earlier manager is released first, so a repeat call, as made from setContext,
            // does not leave the previous one held.
            if (mDecodeManager != null) {
                mDecodeManager.release();
                mDecodeManager = null;
            }
            mDecodeManager = new DecodeManager(context, ScanRes);
            mDecodeManager.enableSymbology(100);
            return true;
        } catch (Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void closeScanner() {
        if (mDecodeManager != null) {
            try {
                mDecodeManager.release();
                mDecodeManager = null;
            } catch (Exception e) { }
        }
    }

    @Override
    public void onStartScan() {
        int timeout = 6000;
        try {
            // Cleared before each decode, so a failure of this new attempt sounds even if the
            // previous attempt was cancelled.
            mBreakedManuallyScan = false;
            mDecodeManager.doDecode(timeout);
        }
        catch (Exception e) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
        try {
            // Set before cancelling, so a failure message produced by the cancel finds the flag
            // already true and plays no error sound.
            mBreakedManuallyScan = true;
            mDecodeManager.cancelDecode();
        }
        catch (Exception e) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Left empty because ScanRes hands each barcode to the ScanInterface itself.
     */
    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
    }

    @Override
    public void openSettings() {
        try {
            mDecodeManager.getSymConfigActivityOpeartor().start();
        }
        catch (Exception e) {
            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm_1));
            e.printStackTrace();
        }
    }

    /**
     * Maps a one-letter symbology code to a barcode type; for example "w" gives DATA_MATRIX, and
     * any code not listed gives UNKNOWN.
     */
    private Enums.BarcodeTypes GetTypeBarcode(String barcodeType) {

        if (barcodeType.equals("d")) {
            return Enums.BarcodeTypes.EAN13;
        } else if (barcodeType.equals("j")) {
            return Enums.BarcodeTypes.CODE128;
        } else if (barcodeType.equals("w")) {
            return Enums.BarcodeTypes.DATA_MATRIX;
        } else if (barcodeType.equals("r")) {
            return Enums.BarcodeTypes.PDF417;
        } else {
            return Enums.BarcodeTypes.UNKNOWN;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this object, and all decode results are handled on that thread.
     */
    private Handler ScanRes = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // decode complete
                case 4096:
                    // msg.obj is cast to DecodeResult and only its barcodeData is kept, so the
                    // BarcodeArgs built below carries no barcode type.
                    DecodeResult decodeResult = (DecodeResult) msg.obj;
                    barcode = decodeResult.barcodeData;
                    SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                    mScanInterface.onBarcodeScanned(new BarcodeArgs(barcode));
                    break;
                // decode failed
                case 4097:
                    barcode = null;
                    if (!mBreakedManuallyScan) {
                        SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
                    }
                    break;
                case 4098:
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void setContext(Context context) {
        // Closing before the switch releases the manager made for the old context;
        // connectToScanner then builds a fresh one for the new context.
        closeScanner();
        this.context = context;
        this.connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        closeScanner();
        this.context = context;
        this.mScanInterface = scanInterface;
        this.connectToScanner();
    }


}
