package com.galnodex.datamobile.common.helpers.interfaces;

import java.util.Calendar;

/**
 * Выбранная в диалоге дата.
 */
public interface OnDateTimeListener {
    void onChanged(Calendar calendar);
}
