/*
 * Wraps the EMDK barcode API as a process-wide singleton. The private constructor requests an
 * EMDKManager asynchronously. Its onOpened callback fetches the default scanner, attaches a data
 * listener and enables it; until then scanner stays null and the scan methods return without
 * effect. Each decoded item is posted to the UI thread of the stored context and reaches the
 * ScanInterface through sendBarcode, with a type mapped by GetTypeBarcode. connectToScanner and
 * closeScanner do nothing, and setContext only swaps the stored references.
 */
package com.galnodex.datamobile.common.terminals;

import android.app.Activity;
import android.content.Context;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerException;

public class Motorola extends BaseScanner {

    /**
     * Shared by all callers; the first getInstance call decides which context opens EMDK.
     */
    private static Motorola instance;
    private EMDKManager emdkManager;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;

    private Context context;
    private ScanInterface mScanInterface;

    /**
     * The arguments are used only on the first call. Later calls return the existing instance
     * without touching its context or listener, so callers must update those through setContext.
     */
    public static Motorola getInstance(Context cntx, ScanInterface scanInterface) {
        if (instance == null) {
            instance = new Motorola(cntx, scanInterface);
        }
        return instance;
    }

    private Motorola(Context context, ScanInterface scanInterface) {
        this.context = context;
        this.mScanInterface = scanInterface;
        EMDKManager.EMDKListener listener = new EMDKManager.EMDKListener() {
            public void onOpened(EMDKManager emdkManager) {
                Motorola.this.emdkManager = emdkManager;
                //Get the Barcode mManager object
                barcodeManager = (BarcodeManager) Motorola.this.emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
                // Takes the device's default scanner; the listener below and every scan method act
                // on this one object.
                scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

                //Register for data mEvent
                scanner.addDataListener(new Scanner.DataListener() {
                    @Override
                    public void onData(ScanDataCollection scanDataCollection) {
                        try {
                            // After each decode the pending read is cancelled, so another start is
                            // needed for the next read. The disable is reached only if a read is
                            // still pending after the cancel.
                            scanner.cancelRead();
                            if (scanner.isReadPending()) {
                                scanner.disable();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // One callback can carry several items; each is sent as its own
                        // BarcodeArgs, in order.
                        for (final ScanDataCollection.ScanData data : scanDataCollection.getScanData()) {
                            final String barcode = data.getData();

                            ((Activity) Motorola.this.context).runOnUiThread(new Runnable() {
                                public void run() {
                                    sendBarcode(new BarcodeArgs(barcode, GetTypeBarcode(data.getLabelType())));
                                }
                            });
                        }
                    }
                });

                // Reads are started by software calls to read(), as onStartScan does.
                scanner.triggerType = Scanner.TriggerType.SOFT_ALWAYS;
                try {
                    scanner.enable();
                } catch (ScannerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed() {

            }
        };
        // Returns immediately; onOpened runs later, so scanner is null for any call made before
        // it.
        EMDKManager.getEMDKManager(context, listener);
    }

    /**
     * Set new context
     */
    @Override
    public void setContext(Context input_Context) {
        // Only the reference changes: EMDK stays opened with the construction context, while UI
        // posting uses this new one.
        context = input_Context;
    }

    @Override
    public void setContext(Context input_Context, ScanInterface scanInterface) {
        context = input_Context;
        mScanInterface = scanInterface;
    }

    @Override
    public void closeScanner() {

    }

    @Override
    public boolean connectToScanner() {
        return true;
    }

    @Override
    public void onStartScan() {
        try {
            // Guards calls made before onOpened has delivered the scanner.
            if (scanner == null) {
                return;
            }
            // Re-enables the scanner after a stop that disabled it, then starts a read only if
            // none is in progress, so repeated presses do not stack reads.
            if (!scanner.isEnabled()) {
                scanner.enable();
            }
            if (!scanner.isReadPending()) {
                scanner.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopScan() {
        try {
            if (scanner == null) {
                return;
            }
            // Same cancel-then-disable sequence as the data listener uses after a decode.
            scanner.cancelRead();
            if (scanner.isReadPending()) {
                scanner.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBarcode(BarcodeArgs barcodeArgs) {
        try {
            // Null or empty text is dropped with no sound and no callback.
            if (barcodeArgs.getBarcode() != null && !barcodeArgs.getBarcode().equals("")) {
                mScanInterface.onBarcodeScanned(barcodeArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    /**
     * Create barcode type
     */
    private Enums.BarcodeTypes GetTypeBarcode(ScanDataCollection.LabelType labelType) {
        // Several GS1-family and UPC symbologies collapse into the single GS1 value below. For
        // example UPCA yields GS1, while any type not listed yields UNKNOWN.
        if (labelType == ScanDataCollection.LabelType.EAN13) {
            return Enums.BarcodeTypes.EAN13;
        } else if (labelType == ScanDataCollection.LabelType.CODE128) {
            return Enums.BarcodeTypes.CODE128;
        } else if (labelType == ScanDataCollection.LabelType.DATAMATRIX) {
            return Enums.BarcodeTypes.DATA_MATRIX;
        } else if (labelType == ScanDataCollection.LabelType.PDF417) {
            return Enums.BarcodeTypes.PDF417;
        } else if (labelType == ScanDataCollection.LabelType.GS1_DATABAR ||
                labelType == ScanDataCollection.LabelType.GS1_DATABAR_EXP ||
                labelType == ScanDataCollection.LabelType.GS1_DATABAR_LIM ||
                labelType == ScanDataCollection.LabelType.UPCA ||
                labelType == ScanDataCollection.LabelType.UPCE0 ||
                labelType == ScanDataCollection.LabelType.UPCE1 ||
                labelType == ScanDataCollection.LabelType.EAN128) {
            return Enums.BarcodeTypes.GS1;
        } else {
            return Enums.BarcodeTypes.UNKNOWN;
        }
    }
}
