// Stand-in for the Newland nlscan settings constants.
package com.nlscan.android.scan;

public class ScanSettings {
    public static class Global {
        public static final int VALUE_OUT_PUT_MODE_BROADCAST = 1;
    }
}
