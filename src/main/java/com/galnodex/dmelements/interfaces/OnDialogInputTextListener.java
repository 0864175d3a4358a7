package com.galnodex.dmelements.interfaces;

/**
 * Called when a text input dialog is confirmed: the entered text and the dialog's tag.
 */
public interface OnDialogInputTextListener {
    void onTextInputComplete(String text, String tag);
}
