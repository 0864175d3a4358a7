package com.galnodex.dmelements.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnodex.dmelements.R;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.views.DMEditText;

/**
 * Text input dialog: title, optional message, an edit field filled with the given text and
 * keyboard type (InputType flags). The positive button checks the input (setCanBeEmpty,
 * setMinValue), passes the text and the dialog tag to the listener and closes; invalid input
 * leaves the dialog open with an error on the field.
 */
public class DMInputTextDialog extends DMBaseDialog {

    static final String ARG_TEXT = "Text";
    static final String ARG_INPUT_TYPE = "InputType";
    static final String ARG_CAN_BE_EMPTY = "CanBeEmpty";
    static final String ARG_MIN_VALUE = "MinValue";

    DMEditText mEditText;
    OnDialogInputTextListener mOnDialogInputTextListener;

    public static DMInputTextDialog newInstance(String title, String message, String text,
                                                String positiveText, String negativeText,
                                                String neutralText, int inputType) {
        DMInputTextDialog dialog = new DMInputTextDialog();
        Bundle args = makeArgs(title, message, positiveText, negativeText, neutralText);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_INPUT_TYPE, inputType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!isEmpty(getTitle())) builder.setTitle(getTitle());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dm_input_text_dialog, null);
        TextView tvMessage = view.findViewById(R.id.tvDMInputTextDialogMessage);
        if (!isEmpty(getMessage())) {
            tvMessage.setText(getMessage());
            tvMessage.setVisibility(View.VISIBLE);
        }
        mEditText = view.findViewById(R.id.dmetDMInputTextDialogText);
        mEditText.setInputType(getArguments().getInt(ARG_INPUT_TYPE));
        String text = getArguments().getString(ARG_TEXT);
        mEditText.setText(text);
        if (text != null) mEditText.setSelection(mEditText.getText().length());
        builder.setView(view);
        // The positive click is replaced in onStart so that invalid input keeps the dialog open.
        builder.setPositiveButton(getPositiveButtonText(), null);
        if (!isEmpty(getNegativeButtonText()))
            builder.setNegativeButton(getNegativeButtonText(), getClickNegativeButton());
        if (!isEmpty(getNeutralButtonText()))
            builder.setNeutralButton(getNeutralButtonText(), getClickNeutralButton());
        return builder;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) return;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    void commit() {
        String text = mEditText.getText().toString();
        Bundle args = getArguments();
        if (!args.getBoolean(ARG_CAN_BE_EMPTY, true) && text.trim().isEmpty()) {
            mEditText.setError(getString(R.string.res_dm_input_empty));
            return;
        }
        if (args.containsKey(ARG_MIN_VALUE) && !text.trim().isEmpty()) {
            float min = args.getFloat(ARG_MIN_VALUE);
            Float value;
            try {
                value = Float.parseFloat(text.trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                value = null;
            }
            if (value == null || value < min) {
                mEditText.setError(getString(R.string.res_dm_input_min_value, formatMin(min)));
                return;
            }
        }
        if (mOnDialogInputTextListener != null)
            mOnDialogInputTextListener.onTextInputComplete(text, getTag());
        if (getClickPositiveButton() != null)
            getClickPositiveButton().onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    static String formatMin(float min) {
        return min == (long) min ? String.valueOf((long) min) : String.valueOf(min);
    }

    /** The edit field, e.g. to put a scanned barcode into it; null before the dialog is created. */
    public DMEditText getEditText() {
        return mEditText;
    }

    public void setOnDialogInputTextListener(OnDialogInputTextListener listener) {
        mOnDialogInputTextListener = listener;
    }

    /** false: an empty (or blank) input is refused. Call before show(). */
    public void setCanBeEmpty(boolean canBeEmpty) {
        getArguments().putBoolean(ARG_CAN_BE_EMPTY, canBeEmpty);
    }

    /** The input must be a number not below min. Call before show(). */
    public void setMinValue(float min) {
        getArguments().putFloat(ARG_MIN_VALUE, min);
    }
}
