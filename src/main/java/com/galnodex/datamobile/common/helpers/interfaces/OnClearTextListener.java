/*
 * Declares one no-argument callback, onClear, that implementers run when notified.
 */
package com.galnodex.datamobile.common.helpers.interfaces;

public interface OnClearTextListener {
    void onClear();
}
