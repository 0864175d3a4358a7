// Stand-in for the Honeywell AIDC SDK (AidcManager), members the app calls only.
package com.honeywell.aidc;

import android.content.Context;

import stand_in.ScanInput;

public class AidcManager {
    public interface CreatedCallback { void onCreated(AidcManager manager); }

    /** Like the SDK, answers later on the main thread. */
    public static void create(Context context, final CreatedCallback callback) {
        ScanInput.post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() { return new BarcodeReader(); }

    public void close() {}
}
