// Stand-in for the Newland/zltd industry scanner manager, members the app calls only.
package com.zltd.industry;

import java.util.ArrayList;
import java.util.List;

import stand_in.ScanInput;

/** startKeyHoldScan() hands the next ScanInput barcode to the status listeners on the main thread. */
public class ScannerManager {
    public interface IScannerStatusListener {
        void onScannerStatusChanage(int status);
        void onScannerResultChanage(byte[] result);
    }

    private static ScannerManager instance;
    private final List<IScannerStatusListener> listeners = new ArrayList<>();

    public static synchronized ScannerManager getInstance() {
        if (instance == null) instance = new ScannerManager();
        return instance;
    }

    public void scannerEnable(boolean enable) {}

    public void addScannerStatusListener(IScannerStatusListener l) { if (!listeners.contains(l)) listeners.add(l); }

    public void removeScannerStatusListener(IScannerStatusListener l) { listeners.remove(l); }

    public void startKeyHoldScan() {
        final byte[] data = ScanInput.nextBytes();
        if (data == null) return;
        ScanInput.post(() -> { for (IScannerStatusListener l : new ArrayList<>(listeners)) l.onScannerResultChanage(data); });
    }

    public void stopKeyHoldScan() {}

    public void stopContinuousScan() {}
}
