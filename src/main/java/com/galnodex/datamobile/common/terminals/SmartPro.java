/*
 * Runs a built-in decoder through the BarCodeReader library. connectToScanner loads the native
 * libraries, opens reader 0 and registers this object for decode and error callbacks. onStartScan
 * starts a timer that asks for a decode every 3 seconds, but only once the previous decode has
 * completed. onDecodeComplete first joins a multi-part payload for one symbology, then hands the
 * text to sendBarcode, which plays a sound and forwards non-empty barcodes to the ScanInterface.
 */
package com.galnodex.datamobile.common.terminals;

import android.content.Context;
import android.os.Handler;

import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.zebra.adc.decoder.BarCodeReader;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SmartPro extends BaseScanner implements
        BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {

    //  Handler и его функциональность для программной генерации нажатий тригера
    final Handler handler = new Handler();

    private BarCodeReader bcr = null;
    private int decodes = 0;
    /**
     * Set while no decode is running. The timer starts a decode only while this is set, and
     * onDecodeComplete sets it again after every callback, including an empty one.
     */
    private boolean bReady = true;
    /**
     * Counts reads delivered since the last onStartScan.
     */
    private int ScannerCounter;

    private TimerTask task;
    private Timer timer = new Timer();


    /**
     * Receives the scanned barcodes.
     */
    private ScanInterface mScanInterface;

    /**
     * The context.
     */
    private Context context;


    public SmartPro(Context context, ScanInterface scanInterface) {
        super();

        this.context = context;
        this.mScanInterface = scanInterface;
    }

    @Override
    public void setContext(Context context){
        // Releases the open reader first, because connectToScanner overwrites bcr without
        // releasing the old one.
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


    @Override
    public void openSettings() {

    }

    /**
     * Connect to underlying scanner.
     *
     * @return always false
     */
    @Override
    public boolean connectToScanner() {

        System.loadLibrary("IAL.hht");
        System.loadLibrary("SDL.hht");
        System.loadLibrary("barcodereader90.hht");

        // API 18 and newer open the reader with the context; older versions use the overload
        // without it.
        if (android.os.Build.VERSION.SDK_INT >= 18)
            bcr = BarCodeReader.open(0, context);
        else
            bcr = BarCodeReader.open(0);

        bcr.setDecodeCallback(this);
        bcr.setErrorCallback(this);

        bcr.setParameter(298, 1);
        bcr.setParameter(306, 1);
        bcr.setParameter(687, 4);
        bcr.setParameter(765, 0);
        bcr.setParameter(8610, 1);
        bcr.setParameter(8611, 1);
        // Returns false even after the reader is open, so the result cannot tell callers whether
        // it connected.
        return false;
    }

    /**
     * on close scanner.
     */
    @Override
    public void closeScanner() {
        if (bcr != null) {
            bcr.release();
            // Clearing the reference makes a still-running timer task skip startDecode.
            bcr = null;
        }
    }

    /**
     * Message to boot scanner.
     */
    @Override
    public void onStartScan() {

        ScannerCounter = 0;

        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bReady && bcr != null) {
                            bcr.startDecode();
                            bReady = false;
                        }
                    }
                });
            }
        };

        // A cancelled Timer takes no new tasks, so the old one is cancelled, which also stops its
        // polling task, and then replaced. The new task fires at once and then every 3000 ms.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 0, 3000);
    }

    /**
     * Message to stop scanner.
     */
    @Override
    public void onStopScan() {
        // The trigger presses end with the key; a read would otherwise restart the decode every 3 s.
        timer.cancel();
        bcr.stopDecode();
    }

    /**
     * Send barcode.
     *
     * @param barcodeArg the {@link BarcodeArgs} barcode argument.
     */
    @Override
    public void sendBarcode(BarcodeArgs barcodeArg) {
        try {
            if (barcodeArg.getBarcode() != null && !barcodeArg.getBarcode().equals("")) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
                mScanInterface.onBarcodeScanned(barcodeArg);
            } else {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {

        // An empty result only re-arms bReady below, with no sound and no barcode.
        if (length > 0) {
            bcr.stopDecode();
            decodes++;

            // Multi-part packet: join the length-prefixed parts into one buffer
            if (symbology == 153 && data != null && data.length >= 2) {
                byte b1 = data[0];
                byte b2 = data[1];
                byte[] data1 = new byte[data.length];
                int index = 0;
                int offset = 0;
                int position = 2;

                // Byte 1 is the part count. Each part is two skipped bytes, a length byte, then
                // that many data bytes. For [x, 2, a, b, 3, 'A', 'B', 'C', c, d, 1, 'D'], the
                // first pass copies "ABC" and moves position from 2 to 8. The second pass copies
                // "D" and moves it to 12, giving "ABCD".
                while (index < b2 && position + 2 + 1 <= data.length) {
                    byte partLength = data[position + 2];
                    // A length byte above 127 reads as negative. That, or a part running past the
                    // buffer, ends the join and keeps the parts already copied.
                    if (partLength < 0 || position + 2 + 1 + partLength > data.length)
                        break;
                    System.arraycopy(data, position + 2 + 1, data1, offset, partLength);
                    offset += partLength;
                    index++;
                    position += 2 + 1 + partLength;
                }
                data1[offset] = '\0';
                // Trims to the joined bytes only, so the terminator written above is not part of
                // the result.
                data = Arrays.copyOf(data1, offset);
            }

            ScannerCounter++;
            sendBarcode(new BarcodeArgs(new String(data)));

            final String scanCount = "" + ScannerCounter;

        }
        bReady = true;
    }

    /**
     * on error.
     */
    @Override
    public void onError(int error, BarCodeReader reader) {

    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

    }


}
