package com.galnodex.datamobile.common.helpers.interfaces;

/** Button of the About dialog that opens the user manual. */
public interface OnAboutDialogListener {
    void onManualButtonClicked();
}
