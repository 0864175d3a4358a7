/*
 * Drives a scanner through the AIDC library. connectToScanner only asks AidcManager to create a
 * manager, and the reader is set up later in mCreatedCallback, which registers this class as
 * barcode listener, applies the saved decoder settings, adds a trigger listener and claims the
 * reader. Trigger presses then call onStartScan and onStopScan, and each read arrives in
 * onBarcodeEvent. That method moves to the UI thread, maps the code id to a barcode type and
 * passes the result through sendBarcode to the ScanInterface. Decoder options are kept in shared
 * preferences under the reader's own property names, so applySettings, saveSettings and
 * setDefaultSettings share the same keys.
 */
package com.galnodex.datamobile.common.terminals;

import android.app.Activity;
import android.content.Context;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SharedPrefsInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class Honeywell75e extends BaseScanner implements BarcodeReader.BarcodeListener {

    ScanInterface mScanInterface;
    Context context;
    private AidcManager manager;
    /**
     * Null until onCreated has run, and again after closeScanner; onStartScan, onStopScan,
     * applySettings and saveSettings all dereference it.
     */
    public BarcodeReader barcodeReader;

    /**
     * True after onStopScan and false after onStartScan; onFailureEvent reads it to skip the error
     * sound for a scan the app ended itself.
     */
    private boolean mBreakedManuallyScan = false;
    /**
     * Marks a scan as running from onStartScan until onStopScan or a read arrives; the trigger
     * listener checks it, so a press during a running scan does not start another.
     */
    private boolean isScanInProcess = false;

    public Honeywell75e(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
    }

    @Override
    public boolean connectToScanner() {
        try {
            // The manager is delivered later to mCreatedCallback, so true here means only that the
            // request was made, not that a reader is ready.
            AidcManager.create(context, mCreatedCallback);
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
            // The reader is closed and dropped before its manager is closed.
            if (barcodeReader != null) {
                barcodeReader.close();
                barcodeReader = null;
            }
            if (manager != null) {
                manager.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartScan() {
        try {
            mBreakedManuallyScan = false;
            isScanInProcess = true;
            // Aim, light and decode are switched on together, and onStopScan switches the same
            // three off.
            barcodeReader.aim(true);
            barcodeReader.light(true);
            barcodeReader.decode(true);
        } catch (Exception e) {
            // Any failure is shown on the current activity as a one-button dialog holding the
            // exception's text.
            AlertInstruments.Companion.getInstance().showDialogOneBtn(Core.getCurrentActivity(), null, e + "", "Ок", null);
            e.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
        try {
            mBreakedManuallyScan = true;
            isScanInProcess = false;
            barcodeReader.aim(false);
            barcodeReader.light(false);
            barcodeReader.decode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            // A null or empty barcode only plays the error sound; otherwise the args go to the
            // ScanInterface unchanged, with no success sound played here.
            if ((barcodeArgs.getBarcode() != null) && (!barcodeArgs.getBarcode().equals(""))) {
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
        // The dialog is shown on Core's current activity, which must provide a support fragment
        // manager.
        Honeywell75eSettingsDialog settingsDialog = new Honeywell75eSettingsDialog();
        settingsDialog.show(Core.getCurrentActivity().getSupportFragmentManager(), "honeywell75e_settings_dialog");
    }

    @Override
    public boolean hasSettings() {
        return true;
    }

    /**
     * Reads are posted to the UI thread through the context, so the context must be an Activity;
     * the scan is marked finished there before the barcode and its mapped type are sent on.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                isScanInProcess = false;
                sendBarcode(new BarcodeArgs(event.getBarcodeData(), getTypeBarcode(event.getCodeId())));
            }
        });
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        // A failure right after onStopScan finds the flag set and stays silent, while a failure
        // during a scan started by the trigger plays the error sound.
        if (!mBreakedManuallyScan) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
        }
    }

    /**
     * The barcode listener and the settings are set before the reader is claimed, so the reader is
     * configured by the time it is claimed.
     */
    private void SetScannerConnected(final BarcodeReader reader) {
        try {
            barcodeReader = reader;
            barcodeReader.addBarcodeListener(this);
            applySettings();
            barcodeReader.addTriggerListener(new BarcodeReader.TriggerListener() {
                @Override
                public void onTriggerEvent(TriggerStateChangeEvent event) {
                    // Pressing the trigger starts a scan only when none is running; releasing it
                    // always stops the scan, which also marks the stop as manual.
                    if (event.getState()) {
                        if (!isScanInProcess) {
                            onStartScan();
                        }
                    } else {
                        onStopScan();
                    }
                }
            });
            barcodeReader.claim();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Maps the one-character code id of a read event to a barcode type; "I" and "}" both give GS1,
     * and any other id not listed gives UNKNOWN.
     */
    private Enums.BarcodeTypes getTypeBarcode(String barcodeType) {
        switch (barcodeType) {
            case "d": // EAN-13
                return Enums.BarcodeTypes.EAN13;
            case "j": // Code 128 Barcodes
                return Enums.BarcodeTypes.CODE128;
            case "w": // 	Data Matrix barcodes.
                return Enums.BarcodeTypes.DATA_MATRIX;
            case "r": // 	PDF417.
                return Enums.BarcodeTypes.PDF417;
            case "I":
            case "}": // GS1 DataBar Limited.
                return Enums.BarcodeTypes.GS1;
            default:
                return Enums.BarcodeTypes.UNKNOWN;
        }
    }

    private void applySettings() {
        // All properties share one try, so an exception on any property leaves every property
        // after it unset.
        try {
            // Enable a list of symbologies
            barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            // Each flag is read from shared preferences under the same name as the reader property
            // and is on when it was never saved; the client trigger mode set just above leaves
            // starting and stopping to the trigger listener added in SetScannerConnected.
            barcodeReader.setProperty("DEC_EAN13_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_EAN13_ENABLED", true));
            barcodeReader.setProperty("DEC_CODE93_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_CODE93_ENABLED", true));
            barcodeReader.setProperty("DEC_PDF417_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_PDF417_ENABLED", true));
            barcodeReader.setProperty("DEC_EAN8_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_EAN8_ENABLED", true));
            barcodeReader.setProperty("DEC_CODE11_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_CODE11_ENABLED", true));
            barcodeReader.setProperty("DEC_CODE128_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_CODE128_ENABLED", true));
            barcodeReader.setProperty("DEC_GS1_128_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_GS1_128_ENABLED", true));
            barcodeReader.setProperty("DEC_UPCA_ENABLE", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_UPCA_ENABLE", true));
            barcodeReader.setProperty("DEC_UPCA_TRANSLATE_TO_EAN13", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_UPCA_TRANSLATE_TO_EAN13", true));
            barcodeReader.setProperty("DEC_EAN13_5CHAR_ADDENDA_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_EAN13_5CHAR_ADDENDA_ENABLED", true));

            // Unlike the symbology flags, the browser-launch option is off by default, and the
            // Code 39 check-digit mode is a string preference that defaults to checkAndStrip.
            barcodeReader.setProperty("DPR_LAUNCH_BROWSER", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DPR_LAUNCH_BROWSER", false));
            barcodeReader.setProperty("DEC_CODE39_ENABLED", SharedPrefsInstruments.Companion.getInstance().getBoolPrefs("DEC_CODE39_ENABLED", true));
            barcodeReader.setProperty("DEC_CODE39_CHECK_DIGIT_MODE", SharedPrefsInstruments.Companion.getInstance().getStringPrefs("DEC_CODE39_CHECK_DIGIT_MODE", "checkAndStrip"));
            barcodeReader.setProperty("DPR_CHARSET", "UTF-8");

            // These options, like the charset above, are fixed and not read from preferences, so
            // saveSettings and setDefaultSettings do not affect them.
            barcodeReader.setProperty("DEC_RSS_14_ENABLED", true);
            barcodeReader.setProperty("DEC_RSS_EXPANDED_ENABLED", true);
            barcodeReader.setProperty("DEC_RSS_LIMITED_ENABLED", true);

            barcodeReader.setProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
            barcodeReader.setProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);

            barcodeReader.setProperty("DEC_QR_ENABLED", true);
            barcodeReader.setProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save settings to Shared Preferences
     */
    void saveSettings() {
        // Copies the reader's current values back into the preferences that applySettings reads,
        // so changes made on the reader are restored on the next connect; the reader must be
        // connected, and only UnsupportedPropertyException is caught.
        try {
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_EAN13_ENABLED", barcodeReader.getBooleanProperty("DEC_EAN13_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_EAN13_5CHAR_ADDENDA_ENABLED", barcodeReader.getBooleanProperty("DEC_EAN13_5CHAR_ADDENDA_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE93_ENABLED", barcodeReader.getBooleanProperty("DEC_CODE93_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE11_ENABLED", barcodeReader.getBooleanProperty("DEC_CODE11_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE128_ENABLED", barcodeReader.getBooleanProperty("DEC_CODE128_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_PDF417_ENABLED", barcodeReader.getBooleanProperty("DEC_PDF417_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_EAN8_ENABLED", barcodeReader.getBooleanProperty("DEC_EAN8_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_GS1_128_ENABLED", barcodeReader.getBooleanProperty("DEC_GS1_128_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_UPCA_ENABLE", barcodeReader.getBooleanProperty("DEC_UPCA_ENABLE"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_UPCA_TRANSLATE_TO_EAN13", barcodeReader.getBooleanProperty("DEC_UPCA_TRANSLATE_TO_EAN13"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DPR_LAUNCH_BROWSER", barcodeReader.getBooleanProperty("DPR_LAUNCH_BROWSER"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE39_ENABLED", barcodeReader.getBooleanProperty("DEC_CODE39_ENABLED"));
            SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE39_CHECK_DIGIT_MODE", barcodeReader.getStringProperty("DEC_CODE39_CHECK_DIGIT_MODE"));
        } catch (UnsupportedPropertyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set default settings to Shared Preferences
     */
    void setDefaultSettings() {
        // Writes true for eleven symbology keys and leaves the stored browser-launch and Code 39
        // check-digit values as they are; the reader itself keeps its values until applySettings
        // runs again on the next connect.
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_EAN13_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_EAN13_5CHAR_ADDENDA_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE93_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE11_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE39_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_CODE128_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_PDF417_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_EAN8_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_GS1_128_ENABLED", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_UPCA_ENABLE", true);
        SharedPrefsInstruments.Companion.getInstance().updatePrefs("DEC_UPCA_TRANSLATE_TO_EAN13", true);
    }

    @Override
    public void setContext(Context context) {
        // Closing first releases the reader tied to the old context; the new reader arrives
        // asynchronously after connectToScanner.
        closeScanner();
        this.context = context;
        this.connectToScanner();
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface) {
        this.closeScanner();
        this.context = context;
        this.mScanInterface = scanInterface;
        this.connectToScanner();
    }

    //region Подключаем сканнер.
    private AidcManager.CreatedCallback mCreatedCallback = new AidcManager.CreatedCallback() {
        // Runs once AidcManager has a manager ready; a null reader or any exception shows the
        // connection-error toast, and in that case no listeners are attached.
        @Override
        public void onCreated(AidcManager aidcManager) {
            try {
                manager = aidcManager;
                barcodeReader = manager.createBarcodeReader();
                if (barcodeReader != null) {
                    SetScannerConnected(barcodeReader);
                } else {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_connecting_error));
                }
            } catch (Exception e1) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_connecting_error));
                e1.printStackTrace();
            }
        }


    };
    //endregion

}
