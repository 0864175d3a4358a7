// Stand-in for the CipherLab barcode SDK reader manager (scans arrive by broadcast).
package com.cipherlab.barcode;

import android.content.Context;

public class ReaderManager {
    public static ReaderManager InitInstance(Context context) { return new ReaderManager(); }

    public void Release() {}
}
