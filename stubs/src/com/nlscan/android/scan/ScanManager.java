// Stand-in for the Newland nlscan scan manager (output mode only; scans arrive by broadcast).
package com.nlscan.android.scan;

public class ScanManager {
    private static ScanManager instance;

    public static synchronized ScanManager getInstance() {
        if (instance == null) instance = new ScanManager();
        return instance;
    }

    public void setOutpuMode(int mode) {}
}
