package com.galnodex.dmelements.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galnodex.dmelements.R;

/**
 * Wait dialog: a spinner with a message. It is not cancelable unless setCancelable(true) is
 * called. The only button (when a text is given, e.g. "Отмена") calls the listener set by
 * setOnPositiveListener (DMAsyncTask uses it to stop the task) and then the positive button
 * click, and closes the dialog.
 */
public class DMWaitDialog extends DMBaseDialog {

    DialogInterface.OnClickListener mOnPositiveListener;

    public static DMWaitDialog newInstanceSpinner(String title, String message, String buttonText) {
        DMWaitDialog dialog = new DMWaitDialog();
        Bundle args = makeArgs(title, message, buttonText, null, null);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!isEmpty(getTitle())) builder.setTitle(getTitle());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dm_wait_dialog, null);
        ((TextView) view.findViewById(R.id.tvDMWaitDialogMessage)).setText(getMessage());
        builder.setView(view);
        if (!isEmpty(getPositiveButtonText())) {
            builder.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mOnPositiveListener != null) mOnPositiveListener.onClick(dialog, which);
                    if (getClickPositiveButton() != null) getClickPositiveButton().onClick(dialog, which);
                }
            });
        }
        return builder;
    }

    public void setOnPositiveListener(DialogInterface.OnClickListener listener) {
        mOnPositiveListener = listener;
    }
}
