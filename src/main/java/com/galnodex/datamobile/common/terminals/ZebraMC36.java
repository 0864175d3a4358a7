/*
 * Drives a built-in camera decoder through the com.symbol.scanning library and passes each decoded
 * barcode to a ScanInterface callback. The constructor fetches the scanner device once.
 * connectToScanner attaches the data listener and enables the device, and closeScanner disables it
 * and detaches the listener. The shared canDecode flag records whether a read is outstanding:
 * onStartScan starts a read when it is true and cancels the read when it is false, and the
 * listener sets it back to true after a result. Every result goes through sendBarcode, which gives
 * non-empty values to the callback and plays an error sound otherwise.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.symbol.scanning.BarcodeManager;
import com.symbol.scanning.ScanDataCollection;
import com.symbol.scanning.Scanner;
import com.symbol.scanning.ScannerException;
import com.symbol.scanning.ScannerInfo;

public class ZebraMC36 extends BaseScanner {
    Context context;
    ScanInterface mScanInterface;
    private Scanner mScanner;
    private Scanner.DataListener mDataListener;
    /**
     * True when no read is pending; onStartScan flips it, and the data listener and closeScanner
     * reset it to true.
     */
    private boolean canDecode = true;

    ZebraMC36(Context context, ScanInterface scanInterface){
        this.context=context;
        this.mScanInterface=scanInterface;
        // Looks up the decoder by a fixed name and type; every later connect, read and close
        // reuses this same device object.
        mScanner = new BarcodeManager().getDevice(new ScannerInfo("se4710_cam_builtin", "DECODER_2D"));
    }

    @Override
    public boolean connectToScanner() {
        try {
            // The listener is attached before enable; if enable throws, the catch detaches it
            // again and the method returns false.
            setDecodeListener();
            mScanner.enable();
            return true;
        } catch (ScannerException e) {
            e.printStackTrace();
            mScanner.removeDataListener(mDataListener);
        }
        return false;
    }

    @Override
    public void closeScanner() {
        try {
            // A read that onStartScan started and that has not yet been answered is cancelled
            // before the device is disabled.
            if(!canDecode){
                mScanner.cancelRead();
            }
            mScanner.disable();
        } catch (ScannerException e) {
            e.printStackTrace();
        } finally {
            // This runs even when disable throws, so the listener is always detached and the next
            // onStartScan starts a read rather than cancelling one.
            mScanner.removeDataListener(mDataListener);
            canDecode = true;
        }
    }

    @Override
    public void onStartScan() {
        // Each call toggles. The first press calls read() and marks a read pending, and a second
        // press before any data arrives calls cancelRead() and clears the mark. The flag is
        // flipped before the call, so a thrown ScannerException still leaves it toggled.
        if(canDecode){
            canDecode = false;
            try {
                mScanner.read();
            } catch (ScannerException e) {
                e.printStackTrace();
            }
        }
        else{
            canDecode = true;
            try {
                mScanner.cancelRead();
            } catch (ScannerException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDecodeListener() {

        mDataListener = new Scanner.DataListener() {
            @Override
            public void onData(ScanDataCollection scanDataCollection) {
                // If the collection is empty, both strings stay empty, so sendBarcode plays the
                // error sound instead of reporting a barcode.
                String sbarcode="";
                String stypebarcode="";
                // Only the last item of the collection is sent
                for (ScanDataCollection.ScanData data : scanDataCollection.getScanData()) {
                    // get scanned data
                    sbarcode = data.getData();
                    // get the decoder label
                    ScanDataCollection.LabelType labelType = data.getLabelType();
                    // The enum constant name, such as "EAN13", is what GetTypeBarcode matches
                    // against.
                    stypebarcode = labelType.name();
                }

                sendBarcode(new BarcodeArgs(sbarcode, GetTypeBarcode(stypebarcode)));
                // Clears the pending-read mark after delivery so that the next onStartScan starts
                // a new read instead of cancelling.
                canDecode = true;
            }
        };

        mScanner.addDataListener(mDataListener);

    }

    @Override
    public void sendBarcode(BarcodeArgs args) {
        try{
            boolean isScanSuccess;

            // A null barcode and an empty barcode both count as a failed scan.
            isScanSuccess = !(args.getBarcode() == null || args.getBarcode().equals(""));

            if(isScanSuccess){
                mScanInterface.onBarcodeScanned(args);
            }
            else{
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
            }
        }
        catch (Exception e){
            // Any exception from the callback or the sound player is printed and swallowed, so the
            // scanner keeps running.
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        // The device settings cannot be opened from here; the user only sees a toast.
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    /**
     * Maps the label type name by exact, case-sensitive match. For example, "EAN13" gives EAN13,
     * but "ean13" or any name outside the four listed gives UNKNOWN.
     */
    private Enums.BarcodeTypes GetTypeBarcode(String sType){

        if(sType.equals("EAN13")){
            return Enums.BarcodeTypes.EAN13;
        }
        else if(sType.equals("CODE128")) {
            return Enums.BarcodeTypes.CODE128;
        }
        if(sType.equals("DATAMATRIX")){
            return Enums.BarcodeTypes.DATA_MATRIX;
        }
        else if(sType.equals("PDF417")) {
            return Enums.BarcodeTypes.PDF417;
        }

        return Enums.BarcodeTypes.UNKNOWN;

    }

    @Override
    public void setContext(Context context){
        this.context=context;
    }

    @Override
    public void setContext(Context context, ScanInterface scanInterface){
        this.context=context;
        // Swaps both the context and the callback, so later scans reach the new receiver.
        this.mScanInterface=scanInterface;
    }
}
