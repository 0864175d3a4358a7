/*
 * Drives a scanner that is controlled entirely by broadcast intents. connectToScanner registers
 * mReceiver for the decode, request-result and status callback actions and then broadcasts an open
 * request; onStartScan and onStopScan broadcast trigger requests with EXTRA_INT_DATA2 set to 1 or
 * 0. Decoded bytes arrive through mReceiver, become a String and pass through sendBarcode to the
 * ScanInterface. Both setContext overloads unregister from the old context and then reconnect on
 * the new one, which also sends a fresh open request.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

/**
 * Implementation for bluebird scanner.
 */

public class Bluebird extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;

    /**
     * Sent as EXTRA_HANDLE in every request; nothing in this class assigns it, so it keeps Java's
     * default 0.
     */
    private int mBarcodeHandle;

    public Bluebird(Context c, ScanInterface sInterface) {
        context = c;
        this.mScanInterface = sInterface;

    }

    /**
     * Action names of the vendor broadcast API; they must match the strings the device service
     * sends and listens for exactly.
     */
    String ACTION_BARCODE_OPEN = "kr.co.bluebird.android.bbapi.action.BARCODE_OPEN";
    String ACTION_BARCODE_CLOSE = "kr.co.bluebird.android.bbapi.action.BARCODE_CLOSE";
    String ACTION_BARCODE_SET_TRIGGER = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_TRIGGER";
    String ACTION_BARCODE_SET_DEFAULT_PROFILE = "kr.co.bluebird.android.bbapi.action.BARCODE_SET_DEFAULT_PROFILE";
    String ACTION_BARCODE_SETTING_CHANGED = "kr.co.bluebird.android.bbapi.action.BARCODE_SETTING_CHANGED";

    String ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS";
    String ACTION_BARCODE_CALLBACK_REQUEST_FAILED = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED";
    String ACTION_BARCODE_CALLBACK_DECODING_DATA = "kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA";

    String ACTION_MDM_BARCODE_SET_SYMBOLOGY = "kr.co.bluebird.android.bbapi.action.MDM_BARCODE_SET_SYMBOLOGY";
    String ACTION_MDM_BARCODE_SET_MODE = "kr.co.bluebird.android.bbapi.action.MDM_BARCODE_SET_MODE";
    String ACTION_MDM_BARCODE_SET_DEFAULT = "kr.co.bluebird.android.bbapi.action.MDM_BARCODE_SET_DEFAULT";
    String ACTION_BARCODE_CALLBACK_DEFAULT_PROFILE_SETTING_COMPLETE = "kr.co.bluebird.android.bbapi.action.BARCODE_DEFAULT_PROFILE_SETTING_COMPLETE";

    String ACTION_BARCODE_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_GET_STATUS";
    String ACTION_BARCODE_CALLBACK_GET_STATUS = "kr.co.bluebird.android.action.BARCODE_CALLBACK_GET_STATUS";

    /**
     * Constant for barcode state
     */
    int BARCODE_CLOSE = 0;
    int BARCODE_OPEN = 1;
    int BARCODE_TRIGGER_ON = 2;
    String STATUS_CLOSE = "STATUS_CLOSE";
    String STATUS_OPEN = "STATUS_OPEN";
    String STATUS_TRIGGER_ON = "STATUS_TRIGGER_ON";


    String EXTRA_BARCODE_BOOT_COMPLETE = "EXTRA_BARCODE_BOOT_COMPLETE";
    String EXTRA_BARCODE_PROFILE_NAME = "EXTRA_BARCODE_PROFILE_NAME";
    String EXTRA_BARCODE_TRIGGER = "EXTRA_BARCODE_TRIGGER";
    String EXTRA_BARCODE_DECODING_DATA = "EXTRA_BARCODE_DECODING_DATA";
    String EXTRA_HANDLE = "EXTRA_HANDLE";
    String EXTRA_INT_DATA2 = "EXTRA_INT_DATA2";
    String EXTRA_STR_DATA1 = "EXTRA_STR_DATA1";

    String EXTRA_INT_DATA3 = "EXTRA_INT_DATA3";

    int ERROR_FAILED = -1;
    int ERROR_NOT_SUPPORTED = -2;
    int ERROR_NO_RESPONSE = -4;
    int ERROR_BATTERY_LOW = -5;
    int ERROR_BARCODE_DECODING_TIMEOUT = -6;
    int ERROR_BARCODE_ERROR_USE_TIMEOUT = -7;
    int ERROR_BARCODE_ERROR_ALREADY_OPENED = -8;

    int MDM_MSR_MODE__SET_READING_TIMEOUT = 0;

    /**
     * Sequence numbers sent as EXTRA_INT_DATA3 to tag each request: 100 for open, 400 for trigger
     * on and 500 for trigger off.
     */
    int SEQ_BARCODE_OPEN = 100;
    int SEQ_BARCODE_CLOSE = 200;
    int SEQ_BARCODE_GET_STATUS = 300;
    int SEQ_BARCODE_SET_TRIGGER_ON = 400;
    int SEQ_BARCODE_SET_TRIGGER_OFF = 500;
    /**
     * Broadcast listen special action, and handle message.
     */
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also admits request success, request failure and status callbacks; those
            // return here, so only decoding data reaches sendBarcode.
            if (intent == null || !intent.getAction().equals(ACTION_BARCODE_CALLBACK_DECODING_DATA))
                return;

            byte[] barcodeData = intent.getByteArrayExtra(EXTRA_BARCODE_DECODING_DATA);
            if (barcodeData != null) {
                // The bytes are decoded with the platform default charset.
                String barcode = new String(barcodeData);
                sendBarcode(new BarcodeArgs(barcode));
            }

        }
    };

    @Override
    public boolean connectToScanner() {
        try {
            // register receivers to get scanner data
            mIntentFilter = new IntentFilter("com.datalogic.decodewedge.decode_action");
            mIntentFilter.addAction(ACTION_BARCODE_CALLBACK_DECODING_DATA);
            mIntentFilter.addAction(ACTION_BARCODE_CALLBACK_REQUEST_SUCCESS);
            mIntentFilter.addAction(ACTION_BARCODE_CALLBACK_REQUEST_FAILED);
            mIntentFilter.addAction(ACTION_BARCODE_CALLBACK_GET_STATUS);
            context.registerReceiver(mReceiver, mIntentFilter);

            // request to open the barcode scanner
            Intent Barcodeopen = new Intent();
            Barcodeopen.setAction(ACTION_BARCODE_OPEN);
            Barcodeopen.putExtra(EXTRA_HANDLE, mBarcodeHandle);
            Barcodeopen.putExtra(EXTRA_INT_DATA3, SEQ_BARCODE_OPEN);
            context.sendBroadcast(Barcodeopen);
            // True only means the registration and broadcast were issued; any reply from the
            // scanner arrives later through mReceiver.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStartScan() {
        try {
            // barcode scanner start
            Intent trigger = new Intent();
            trigger.setAction(ACTION_BARCODE_SET_TRIGGER);
            trigger.putExtra(EXTRA_HANDLE, mBarcodeHandle);
            // 1 turns the trigger on; onStopScan sends the same request with 0.
            trigger.putExtra(EXTRA_INT_DATA2, 1);
            trigger.putExtra(EXTRA_INT_DATA3, SEQ_BARCODE_SET_TRIGGER_ON);
            context.sendBroadcast(trigger);
        } catch (Exception e) {
            // A failure to send plays the scanner error sound instead of throwing to the caller.
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            e.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
        try {
            Intent trigger = new Intent();
            trigger.setAction(ACTION_BARCODE_SET_TRIGGER);
            trigger.putExtra(EXTRA_HANDLE, mBarcodeHandle);
            trigger.putExtra(EXTRA_INT_DATA2, 0);
            trigger.putExtra(EXTRA_INT_DATA3, SEQ_BARCODE_SET_TRIGGER_OFF);
            context.sendBroadcast(trigger);
        } catch (Exception e) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        // Only shows a toast; no settings screen opens, and hasSettings keeps the base default of
        // false.
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void closeScanner() {
        try {
            // Unregistering a receiver that was never registered throws; it is caught and logged,
            // so closeScanner can run before connectToScanner. No close request is broadcast to
            // the scanner.
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // Null args or an empty barcode plays the error sound and never reaches the callback;
            // a valid barcode is forwarded with no success sound.
            if (args == null || CommonExtKt.javaNullOrEmpty(args.getBarcode())) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
                return;
            }
            mScanInterface.onBarcodeScanned(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(Context context) {
        // Unregisters from the old context first because the receiver was registered there;
        // reconnecting registers it on the new context.
        closeScanner();
        this.context = context;
        connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface linker) {
        closeScanner();
        this.context = context;
        // The callback is replaced before reconnecting, so barcodes after the switch go to the new
        // linker.
        mScanInterface = linker;
        connectToScanner();
    }
}
