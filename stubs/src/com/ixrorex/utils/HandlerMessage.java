// Stand-in for the ixrorex message codes.
package com.ixrorex.utils;

public class HandlerMessage {
    public static final int SCANNER_DATA_MSG = 1;
}
