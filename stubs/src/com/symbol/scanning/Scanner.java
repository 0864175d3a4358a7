// Stand-in for the Zebra/Symbol scanning API scanner, members the app calls only.
package com.symbol.scanning;

import java.util.ArrayList;
import java.util.List;

import stand_in.ScanInput;

/** read() hands the next ScanInput barcode to the data listeners on the main thread. */
public class Scanner {
    public interface DataListener { void onData(ScanDataCollection scanDataCollection); }

    private final List<DataListener> listeners = new ArrayList<>();
    private boolean enabled, readPending;

    public void addDataListener(DataListener l) { listeners.add(l); }

    public void removeDataListener(DataListener l) { listeners.remove(l); }

    public void enable() throws ScannerException { enabled = true; }

    public void disable() throws ScannerException { enabled = false; readPending = false; }

    public void cancelRead() throws ScannerException { readPending = false; }

    public void read() throws ScannerException {
        if (!enabled) throw new ScannerException("scanner not enabled");
        final String data = ScanInput.next();
        if (data == null) return;
        readPending = true;
        ScanInput.post(() -> {
            if (!readPending) return;
            readPending = false;
            ScanDataCollection c = new ScanDataCollection(data, ScanDataCollection.LabelType.UNDEFINED);
            for (DataListener l : new ArrayList<>(listeners)) l.onData(c);
        });
    }
}
