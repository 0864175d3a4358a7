// Stand-in for the Zebra ADC decoder (BarCodeReader) of the Smart.Pro/Touch terminal.
package com.zebra.adc.decoder;

import android.content.Context;

import stand_in.ScanInput;

/** startDecode() hands the next ScanInput barcode to the decode callback on the main thread. */
public class BarCodeReader {
    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);
        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback { void onError(int error, BarCodeReader reader); }

    private DecodeCallback decodeCallback;

    public static BarCodeReader open(int cameraId) { return new BarCodeReader(); }

    public static BarCodeReader open(int cameraId, Context context) { return new BarCodeReader(); }

    public void setDecodeCallback(DecodeCallback cb) { decodeCallback = cb; }

    public void setErrorCallback(ErrorCallback cb) {}

    public int setParameter(int param, int value) { return 0; }

    public void startDecode() {
        final byte[] data = ScanInput.nextBytes();
        final DecodeCallback cb = decodeCallback;
        if (data == null || cb == null) return;
        ScanInput.post(() -> cb.onDecodeComplete(0, data.length, data, this));
    }

    public void stopDecode() {}

    public void release() {}
}
