// Stand-in for the Honeywell AIDC SDK exception for an unknown reader property.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String name) { super(name); }
}
