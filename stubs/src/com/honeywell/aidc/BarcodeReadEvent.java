// Stand-in for the Honeywell AIDC SDK read event.
package com.honeywell.aidc;

public class BarcodeReadEvent {
    private final String data, codeId;

    public BarcodeReadEvent(String data, String codeId) { this.data = data; this.codeId = codeId; }

    public String getBarcodeData() { return data; }

    public String getCodeId() { return codeId; }
}
