package com.galnodex.datamobile.common.terminals;

import com.galnodex.datamobile.common.obj.Enums;

/**
 * Declarations of the DSIC barcode tray used by MobileBase: the symbology sent with a decoded
 * barcode and the way the tray delivers results.
 */
public class BarcodeDeclaration {

    public enum SYMBOLOGY_IDENT {
        NOT_READ,
        READ;

        /** The symbology extra; -1 (absent) means nothing was read. */
        public static SYMBOLOGY_IDENT fromInteger(int symbology) {
            return symbology < 0 ? NOT_READ : READ;
        }

        /** The tray's symbology numbers are not mapped, so the type is UNKNOWN. */
        public Enums.BarcodeTypes getValue() {
            return Enums.BarcodeTypes.UNKNOWN;
        }
    }

    /** How the tray hands over results; MobileBase asks for the broadcast (intent). */
    public enum RECEIVE_TYPE {
        INTENT_EVENT
    }
}
