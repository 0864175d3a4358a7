// Stand-in for the CipherLab barcode SDK decode type (only the broadcast's code type is read).
package com.cipherlab.barcode.decoder;

public enum BcDecodeType {
    UNKNOWN, EAN_128;

    /** The type for the int code of the broadcast extra Decoder_CodeType. */
    public static BcDecodeType valueOf(int code) {
        return code == EAN_128.ordinal() ? EAN_128 : UNKNOWN;
    }
}
