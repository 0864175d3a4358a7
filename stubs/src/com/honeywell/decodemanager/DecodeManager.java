// Stand-in for the Honeywell decodemanager SDK (DecodeManager), members the app calls only.
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;

import com.honeywell.decodemanager.barcode.DecodeResult;

import stand_in.ScanInput;

/** doDecode sends the next ScanInput barcode to the handler: 4096 with a DecodeResult, 4097 when none. */
public class DecodeManager {
    private final Handler handler;

    public DecodeManager(Context context, Handler handler) { this.handler = handler; }

    public void enableSymbology(int symbology) {}

    public void doDecode(int timeout) {
        String data = ScanInput.next();
        if (data == null) { handler.obtainMessage(4097).sendToTarget(); return; }
        DecodeResult result = new DecodeResult();
        result.barcodeData = data;
        handler.obtainMessage(4096, result).sendToTarget();
    }

    public void cancelDecode() { handler.obtainMessage(4097).sendToTarget(); }

    public void release() {}

    public SymConfigActivityOpeartor getSymConfigActivityOpeartor() { return new SymConfigActivityOpeartor(); }
}
