package com.galnodex.dmelements.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The library's edit field: an AppCompat EditText used in dialogs, settings and DMPlusMinusView.
 */
public class DMEditText extends AppCompatEditText {

    public DMEditText(Context context) {
        super(context);
    }

    public DMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
