// Stand-in for the Datalogic decode SDK decode result.
package com.datalogic.decode;

public class DecodeResult {
    private final String text;

    public DecodeResult(String text) { this.text = text; }

    public String getText() { return text; }
}
