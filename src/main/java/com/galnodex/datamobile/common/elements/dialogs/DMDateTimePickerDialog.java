/*
 * Shows a platform date picker opened at today's date and passes the picked day to the listener as
 * a Calendar. Only year, month and day are overwritten, so the Calendar keeps the time of day at
 * which the user picked.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.galnodex.datamobile.common.helpers.interfaces.OnDateTimeListener;

import java.util.Calendar;

/**
 * Диалог выбора даты (сегодня по умолчанию); выбранная дата уходит в OnDateTimeListener.
 */
public class DMDateTimePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateTimeListener mOnDateTimeListener;

    public static DMDateTimePickerDialog newInstance() {
        return new DMDateTimePickerDialog();
    }

    public void setOnDateTimeListener(OnDateTimeListener listener) {
        mOnDateTimeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Month is zero-based in both Calendar and DatePickerDialog, so it passes through
        // unchanged in both directions.
        return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        // If no listener was set, nothing is reported.
        if (mOnDateTimeListener != null) mOnDateTimeListener.onChanged(calendar);
    }
}
