/*
 * Reads barcodes that the scan service broadcasts. connectToScanner registers mScanReceiver for
 * SCAN_ACTION. The receiver rebuilds the text from the byte-array extra and its reported length
 * and maps the type byte to an Enums.BarcodeTypes value. sendBarcode then plays a sound and
 * forwards non-empty text, with its type, to the ScanInterface. onStartScan and onStopScan do
 * nothing, so reads come only from broadcasts.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Urovo extends BaseScanner {

    private static final String SCAN_ACTION = "urovo.rcv.message";

    /**
     * Receives the scanned barcodes.
     */
    ScanInterface mScanInterface;

    /**
     * The activity context.
     */
    Context context;

    String barcode;


    public Urovo(Context context, ScanInterface iCallback) {
        this.context = context;
        this.mScanInterface = iCallback;
    }

    /**
     * This method will be called to connect to underlying
     * scanner.
     */
    @Override
    public boolean connectToScanner() {

        try {

            final IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);
            context.registerReceiver(mScanReceiver, filter);
            // Reports true once registration did not throw; a failure is printed and returns
            // false.
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Closes scanner.
     */
    @Override
    public void closeScanner() {
        try {
            // Unregistering when not registered throws on Android; the catch only prints it.
            context.unregisterReceiver(mScanReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            //get scaned barcode
            final byte[] barcode = intent.getByteArrayExtra("barocode");
            // A broadcast without the byte array is dropped before sendBarcode, so no sound plays.
            if (barcode == null)
                return;
            // Clamps the reported length to 0..array length so new String cannot read past the
            // array. A length of 20 with 13 bytes gives 13. A missing length gives 0, an empty
            // string and the error sound.
            final int barocodelen = Math.max(0, Math.min(intent.getIntExtra("length", 0), barcode.length));
            final String scanResult = new String(barcode, 0, barocodelen);
            // A missing type extra reads as 0, which no case matches, so the type becomes UNKNOWN.
            final byte temp = intent.getByteExtra("barcodeType", (byte) 0);
            Enums.BarcodeTypes type = getBarcodeType(temp);

            sendBarcode(new BarcodeArgs(scanResult, type));
        }
    };

    /**
     * Gets barcode type by its code.
     *
     * @param type the type code
     * @return the barcode type
     */
    public Enums.BarcodeTypes getBarcodeType(byte type) {
        // Cases listed together share one result, so several codes all give GS1; any code without
        // a case falls through to UNKNOWN.
        switch (type) {
            case 100:
                return Enums.BarcodeTypes.EAN13;
            case 121:
            case 123:
            case 125:
            case 73:
            case 15:
                return Enums.BarcodeTypes.GS1;
            case 114:
                return Enums.BarcodeTypes.PDF417;
            case 106:
                return Enums.BarcodeTypes.CODE128;
            case 119:
                return Enums.BarcodeTypes.DATA_MATRIX;
        }

        return Enums.BarcodeTypes.UNKNOWN;
    }

    /**
     * Start scan.
     */
    @Override
    public void onStartScan() {

    }

    /**
     * Stop scan.
     */
    @Override
    public void onStopScan() {

    }


    /**
     * on scanned barcode send
     *
     * @param barcodeArg the {@link BarcodeArgs} barcode argument.
     */
    @Override
    public void sendBarcode(BarcodeArgs barcodeArg) {
        try {
            if (barcodeArg.getBarcode() != null && !barcodeArg.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(barcodeArg);
            } else
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows that the scanner settings are not available here.
     */
    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context context){
        // Unregisters from the old context before registering on the new one, so the receiver is
        // not left on both.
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


}
