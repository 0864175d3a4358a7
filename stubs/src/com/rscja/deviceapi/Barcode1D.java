// Stand-in for the Chainway/rscja device API 1D barcode reader.
package com.rscja.deviceapi;

import stand_in.ScanInput;

/** scan() blocks like the SDK and returns the next ScanInput barcode ("" when none). */
public class Barcode1D {
    private static Barcode1D instance;

    public static synchronized Barcode1D getInstance() {
        if (instance == null) instance = new Barcode1D();
        return instance;
    }

    public boolean open() { return true; }

    public boolean close() { return true; }

    public String scan() {
        String data = ScanInput.next();
        return data == null ? "" : data;
    }
}
