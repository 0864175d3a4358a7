// Stand-in for the Honeywell decodemanager SDK symbology settings launcher.
package com.honeywell.decodemanager;

public class SymConfigActivityOpeartor {
    /** The stand-in has no settings screen of its own. */
    public void start() { throw new UnsupportedOperationException("no vendor settings screen"); }
}
