package com.galnodex.dmelements.interfaces;

import android.view.View;

/**
 * Click on a list row: the row view and its adapter position.
 */
public interface OnItemClickListener {
    void onClick(View view, int position);
}
