package com.galnodex.dmelements.interfaces;

/**
 * Called when a list dialog row is chosen (its text and position), or several rows at once.
 */
public interface OnDialogListItemSelectedListener {
    void onItemSelected(String item, int position);

    void onItemsSelected(String[] items, int[] positions);
}
