/*
 * Receives barcodes from a ScanManager switched to broadcast output. connectToScanner sets that
 * output mode and registers resultReceiver for the SEND_SCAN_RESULT action on the current context,
 * and closeScanner unregisters it. Both setContext overloads close, swap fields and reconnect in
 * that order. Each broadcast's bytes are decoded as UTF-8 and its numeric type code is mapped by
 * getBarcodeType. GS1 data has '~' replaced by the group separator, and sendBarcode forwards
 * non-empty results to the ScanInterface.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nlscan.android.scan.ScanManager;
import com.nlscan.android.scan.ScanSettings;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.SoundManager;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;

public class NewLandMT65 extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;

    public NewLandMT65(Context ctx, ScanInterface scInterface) {
        context = ctx;
        mScanInterface = scInterface;
    }

    @Override
    public void setContext(Context ctx) {
        // Unregisters from the old context before registering on the new one; if nothing was
        // registered, the exception is caught and printed inside closeScanner.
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
            //Переключаем сканирование в режим широковещения
            scannerManager = ScanManager.getInstance();
            // Broadcast mode makes results arrive as SEND_SCAN_RESULT intents, which
            // resultReceiver handles.
            scannerManager.setOutpuMode(ScanSettings.Global.VALUE_OUT_PUT_MODE_BROADCAST);
            //Регистрируем обработчик событий
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.action.SEND_SCAN_RESULT");
            context.registerReceiver(resultReceiver, filter);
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
            // Only unregisters; the output mode set in connectToScanner is left unchanged.
            context.unregisterReceiver(resultReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.android.action.SEND_SCAN_RESULT".equals(intent.getAction())) {

                byte[] barcode = intent.getByteArrayExtra("scan_result_one_bytes");
                // -1 is the default when the type extra is absent; because getIntExtra returns an
                // int that is then boxed, barcodeType itself is never null.
                Integer barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);

                if (barcode != null) {
                    try {

                        if (barcodeType == null || barcodeType.equals(-1)) {
                            // With no type code, the UTF-8 text is sent without a barcode type and
                            // with no '~' replacement.
                            sendBarcode(new BarcodeArgs(new String(barcode, "UTF-8")));
                        } else {
                            Enums.BarcodeTypes codeType = getBarcodeType(barcodeType);
                            String strBc = new String(barcode, "UTF-8");
                            //Для GS1 заменяем '~' на разделитель групп.
                            if (codeType == Enums.BarcodeTypes.GS1) {
                                // Each '~' becomes the group separator character 0x1D, so
                                // "10ABC~21XY" is sent as 10ABC, GS, 21XY.
                                strBc = strBc.replace('~', '\u001D');
                            }
                            BarcodeArgs args = new BarcodeArgs(strBc, codeType);
                            sendBarcode(args);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * Преобразует код типа штрихкода сканера в тип штрихкода приложения.
     */
    private Enums.BarcodeTypes getBarcodeType(int barcodeType) {
        // Codes 3 and 5 both map to GS1 and so get the '~' replacement; any unlisted code, such as
        // 4, gives UNKNOWN.
        switch (barcodeType) {
            case 2:
                return Enums.BarcodeTypes.CODE128;
            case 3:
            case 5:
                return Enums.BarcodeTypes.GS1;
            case 8:
                return Enums.BarcodeTypes.EAN13;
            case 256:
                return Enums.BarcodeTypes.PDF417;
            case 261:
                return Enums.BarcodeTypes.DATA_MATRIX;
            default:
                return Enums.BarcodeTypes.UNKNOWN;
        }
    }

    /**
     * No-op; results arrive only through resultReceiver once it is registered.
     */
    @Override
    public void onStartScan() {
    }

    @Override
    public void onStopScan() {
    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try {
            // Null or empty data plays the error sound, and no success sound is played on the
            // other path.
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

    /**
     * Holds the ScanManager singleton obtained in connectToScanner; no other method reads it.
     */
    ScanManager scannerManager;
}
