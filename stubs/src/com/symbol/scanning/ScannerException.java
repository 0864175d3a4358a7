// Stand-in for the Zebra/Symbol scanning API exception.
package com.symbol.scanning;

public class ScannerException extends Exception {
    public ScannerException(String message) { super(message); }
}
