// Stand-in for the Datalogic decode SDK (BarcodeManager), members the app calls only.
package com.datalogic.decode;

import java.util.ArrayList;
import java.util.List;

import stand_in.ScanInput;

/** pressTrigger() hands the next ScanInput barcode to the read listeners on the main thread. */
public class BarcodeManager {
    private final List<ReadListener> listeners = new ArrayList<>();

    public void addReadListener(ReadListener l) { listeners.add(l); }

    public void removeReadListener(ReadListener l) { listeners.remove(l); }

    public void pressTrigger() {
        final String data = ScanInput.next();
        if (data == null) return;
        ScanInput.post(() -> {
            DecodeResult r = new DecodeResult(data);
            for (ReadListener l : new ArrayList<>(listeners)) l.onRead(r);
        });
    }
}
