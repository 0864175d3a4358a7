/*
 * Builds a floating action button in code for an activity, with the scanner icon and an
 * accent-coloured background. newInstanse only calls the constructor.
 */
package com.galnodex.datamobile.common.elements;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

import com.galnodex.datamobile.R;

/** The round soft scan button that DMButtonCameraScanner shows over the screen. */
public class DMFABScanner extends FloatingActionButton {

    public DMFABScanner(DMBaseFragmentActivity activity) {
        super(activity);
        setImageResource(R.drawable.icon_scanner);
        // The tint is a single-colour state list, so the button keeps the accent colour in every
        // state.
        setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
    }

    public static DMFABScanner newInstanse(DMBaseFragmentActivity activity) {
        return new DMFABScanner(activity);
    }
}
