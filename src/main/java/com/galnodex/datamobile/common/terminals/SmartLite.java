/*
 * Receives decoded barcodes from the terminal's scanner service through its decoding broadcast and
 * hands them to sendBarcode, which plays a sound and forwards non-empty codes to the listener.
 * connectToScanner registers one receiver on the current context and closeScanner unregisters it.
 * Both setContext overloads run close and then connect, so the receiver follows the new context.
 * Incoming text has line breaks and one literal marker stripped, and the service's symbology name
 * is matched to an app barcode type. The class also holds the service's action, extra, preference
 * and symbology key names with matching integer type codes.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

public class SmartLite extends BaseScanner {
    /**
     * Action and extras of the broadcast the receiver handles, carrying the decoded text and the
     * symbology name.
     */
    public static final String SCAN_DECODING_BROADCAST = "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST";
    public static final String SCAN_DECODING_DATA = "EXTRA_BARCODE_DECODING_DATA";
    public static final String SCAN_SYMBOLOGY_TYPE = "EXTRA_BARCODE_DECODING_SYMBOLE";

    /**
     * Further action names of the scanner service; the receiver filters on SCAN_DECODING_BROADCAST
     * alone.
     */
    public static final String ACTION_OPEN_SCAN = "com.xcheng.scanner.action.OPEN_SCAN_BROADCAST";
    public static final String ACTION_CLOSE_SCAN = "com.xcheng.scanner.action.CLOSE_SCAN_BROADCAST";
    public static final String ACTION_ENABLE_TYPE = "com.xcheng.scanner.action.ENABLE_SCANTYPE_BROADCAST";
    public static final String ACTION_DISABLE_TYPE = "com.xcheng.scanner.action.DISABLE_SCANTYPE_BROADCAST";
    public static final String ACTION_CONTROL_DATA_EVENT = "com.xcheng.scanner.action.CONTROL_DATA_EVENT";
    public static final String ACTION_CONTROL_TRIGGER = "com.xcheng.scanner.action.ACTION_CONTROL_SCANKEY";

    public static final String EXTRA_SCANKEY_STATE = "extra_scankey_STATUS";
    public static final String EXTRA_SCANKEY_CODE = "extra_scankey_code";
    public static final String EXTRA_DATA_EVENT = "extra_data_event";
    public static final String BARCODE_DATA_KEY = "pref_barcode_data";
    public static final String SCANKEY = "scankey";
    public static final String SCANTYPE = "scantype";
    public static final String ACTION_NAME_KEY = "pref_action_name";
    public static final String DATA_RECV_BROADCAST_EVENT = "BROADCAST_EVENT";
    public static final String DATA_RECV_KEYBOARD_EVENT = "KEYBOARD_EVENT";
    public static final String DATA_RECV_NONE = "NONE";
    public static final String DATA_RECV_KEYBOARD_BROADCAST_EVENT = "KEYBOARD/BORADCAST";
    public static final String SYMBOLOGY_TYPE_KEY = "pref_symbology_type";

    public static final String XML_FILE_NAME = "com.xcheng.scanner_preferences.xml";

    // Define all type key
    public static final String  KEY_SP_0    = "all_type";
    /**
     * KEY_SP_n pairs with the Type_ constant of value n below, e.g. KEY_SP_9 "code128" with
     * Type_Code_128 = 9, and KEY_SP_0 with Type_Code_All = 0.
     */
    public static final String  KEY_SP_1    = "aztec_code";
    public static final String  KEY_SP_2    = "china_post";
    public static final String  KEY_SP_3    = "codabar";
    public static final String  KEY_SP_4    = "codablock_A";
    public static final String  KEY_SP_5    = "codablock_F";
    public static final String  KEY_SP_6    = "code11";
    public static final String  KEY_SP_7    = "code39";
    public static final String  KEY_SP_8    = "code93";
    public static final String  KEY_SP_9    = "code128";
    public static final String  KEY_SP_10   = "data_matrix";
    public static final String  KEY_SP_11   = "ean_jan8";
    public static final String  KEY_SP_12   = "ean_jan13";
    public static final String  KEY_SP_13   = "gs1_128";
    public static final String  KEY_SP_14   = "gs1_composite";
    public static final String  KEY_SP_15   = "gs1_expanded";
    public static final String  KEY_SP_16   = "gs1_limited";
    public static final String  KEY_SP_17   = "gs1_omnidiretional";
    public static final String  KEY_SP_18   = "han_xin";
    public static final String  KEY_SP_19   = "interleaved_25";
    public static final String  KEY_SP_20   = "korea_post";
    public static final String  KEY_SP_21   = "matrix_25";
    public static final String  KEY_SP_22   = "maxicode";
    public static final String  KEY_SP_23   = "msi_plessey";
    public static final String  KEY_SP_24   = "micro_pdf417";
    public static final String  KEY_SP_25   = "nec_25";
    public static final String  KEY_SP_26   = "pdf417";
    public static final String  KEY_SP_27   = "qr_code";
    public static final String  KEY_SP_28   = "straight_25";
    public static final String  KEY_SP_29   = "straight_25_iata";
    public static final String  KEY_SP_30   = "telepen";
    public static final String  KEY_SP_31   = "tcif_linked_code39";
    public static final String  KEY_SP_32   = "trioptic";
    public static final String  KEY_SP_33   = "upc_A";
    public static final String  KEY_SP_34   = "upc_E0";

    // special for all type
    public static final int MAX_TYPE = 35;
    /**
     * Codes run from 0 to 34, which gives 35 entries and matches MAX_TYPE.
     */
    public static final int Type_Code_All = 0;
    public static final int Type_Aztec_Code = 1;
    public static final int Type_China_Post = 2;
    public static final int Type_Codabar = 3;
    public static final int Type_Codablock_A = 4;
    public static final int Type_Codablock_F = 5;
    public static final int Type_Code_11 = 6;
    public static final int Type_Code_39 = 7;
    public static final int Type_Code_93 = 8;
    public static final int Type_Code_128 = 9;
    public static final int Type_Data_Matrix = 10;
    public static final int Type_EAN_JAN_8 = 11;
    public static final int Type_EAN_JAN_13 = 12;
    public static final int Type_GS1_128 = 13;
    public static final int Type_GS1_Composite = 14;
    public static final int Type_GS1_DataBar_Expanded = 15;
    public static final int Type_GS1_DataBar_Limited = 16;
    public static final int Type_GS1_DataBar_Omnidiretional = 17;
    public static final int Type_Han_Xin = 18;
    public static final int Type_Interleaved_2_5 = 19;
    public static final int Type_Korea_Post = 20;
    public static final int Type_Matrix_2_5 = 21;
    public static final int Type_MaxiCode = 22;
    public static final int Type_MSI_Plessey = 23;
    public static final int Type_Micro_PDF417 = 24;
    public static final int Type_NEC_2_5 = 25;
    public static final int Type_PDF417 = 26;
    public static final int Type_QR_Code = 27;
    public static final int Type_Straight_2_5 = 28;
    public static final int Type_Straight_2_5_IATA = 29;
    public static final int Type_Telepen = 30;
    public static final int Type_TCIF_Linked_Code_39 = 31;
    public static final int Type_Trioptic_Code = 32;
    public static final int Type_UPC_A = 33;
    public static final int Type_UPC_E0 = 34;


    /**
     * Replaced by setContext; registration and unregistration always use the current value.
     */
    Context context;
    ScanInterface mScanInterface;

    public SmartLite(Context _context, ScanInterface scanInterface){
        context = _context;
        mScanInterface = scanInterface;

    }

    /**
     * Empty: scans arrive only through the broadcast, not from this call.
     */
    @Override
    public void onStartScan() {

    }

    @Override
    public void onStopScan() {

    }

    @Override
    public boolean connectToScanner() {
        boolean result = false;
        try {
            // Registers only for the decoding broadcast; failures return false without printing a
            // trace.
            context.registerReceiver(myDataReceiver, new IntentFilter(SCAN_DECODING_BROADCAST));
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    public void closeScanner() {
        try {
            // Throws when the receiver is not registered, as on a close before any successful
            // connect; the catch only prints it.
            context.unregisterReceiver(myDataReceiver);
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void sendBarcode(BarcodeArgs barcode) {
        try {

            // Null or empty text plays ScannerError and is not forwarded; an exception from the
            // listener is printed, not rethrown.
            if (barcode.getBarcode() != null && !barcode.getBarcode().equals("")) {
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
    public void openSettings() {
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    @Override
    public void setContext(Context cntx) {
            // Closes before reassigning, so the receiver is unregistered from the context it was
            // registered on.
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

    /**
     * Held in a final field so the same instance is registered and unregistered across context
     * switches.
     */
    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public  void onReceive(Context context,
                               Intent intent){

            String action = intent.getAction();
            // Rechecks the action before reading the extras.
            if (SCAN_DECODING_BROADCAST.equals(action)) {
                String barcode = intent.getStringExtra(SCAN_DECODING_DATA);
                String symbologyType = intent.getStringExtra(SCAN_SYMBOLOGY_TYPE);
                // String.valueOf logs "null" when the symbology extra is missing instead of
                // throwing.
                Log.v("SCANNER_TYPE_BC", String.valueOf(symbologyType));
                // Cleanup is skipped for null text, which goes on to BarcodeArgs unchanged.
                if (barcode != null) {
                    barcode = barcode.replace("\r", "");
                    barcode = barcode.replace("\n", "");
                    // Removed as literal text, not as a control character; e.g.
                    // "4601234567890\r\n" becomes "4601234567890" after the two replacements
                    // above.
                    barcode = barcode.replace("\\000026","");
                }

                BarcodeArgs barcodeResult = new BarcodeArgs(barcode, getTypeBarcode(symbologyType));

                sendBarcode(barcodeResult);
            }
        }
    };

    /**
     * Matches the service's symbology names exactly and case-sensitively; null or any other name
     * gives UNKNOWN, e.g. "ean-13" is UNKNOWN while "EAN-13" is EAN13.
     */
    private Enums.BarcodeTypes getTypeBarcode(String symbology)
    {
        if(symbology == null){
            return Enums.BarcodeTypes.UNKNOWN;
        }
        else if(symbology.equals("EAN-13")){
            return  Enums.BarcodeTypes.EAN13;
        }
        else if (symbology.equals("Code 128")){
            return Enums.BarcodeTypes.CODE128;
        }
        else if (symbology.equals("Data Matrix")){
            return Enums.BarcodeTypes.DATA_MATRIX;
        }
        else if (symbology.equals("PDF417")){
            return Enums.BarcodeTypes.PDF417;
        }
        else if (symbology.equals("GS1 128") || symbology.equals("GS1 DataBar") || symbology.equals("GS1 128") || symbology.equals("EAN-128")){
            return Enums.BarcodeTypes.GS1;
        }
        else {
            return Enums.BarcodeTypes.UNKNOWN;
        }
}

}
