// Stand-in for the CipherLab barcode SDK callback type (only declared as a field type).
package com.cipherlab.barcodebase;

public interface ReaderCallback {}
