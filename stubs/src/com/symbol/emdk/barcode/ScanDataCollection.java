// Stand-in for the Zebra/Symbol EMDK scan result collection.
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {
    public enum LabelType { EAN13, CODE128, DATAMATRIX, PDF417, GS1_DATABAR, GS1_DATABAR_EXP, GS1_DATABAR_LIM, UPCA, UPCE0, UPCE1, EAN128, UNDEFINED }

    public static class ScanData {
        private final String data; private final LabelType labelType;

        ScanData(String data, LabelType labelType) { this.data = data; this.labelType = labelType; }

        public String getData() { return data; }

        public LabelType getLabelType() { return labelType; }
    }

    private final ArrayList<ScanData> scanData = new ArrayList<>();

    /**
     * This holds only one entry, while the EMDK can deliver several labels in one collection.
     */
    ScanDataCollection(String data, LabelType labelType) { scanData.add(new ScanData(data, labelType)); }

    public ArrayList<ScanData> getScanData() { return scanData; }
}
