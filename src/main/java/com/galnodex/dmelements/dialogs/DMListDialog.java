package com.galnodex.dmelements.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;

/**
 * List dialog: a tap on a row passes its text and position to the listener and closes the
 * dialog. newInstanceChecked shows radio buttons with the current value marked; newInstanceSingle
 * shows a plain list.
 */
public class DMListDialog extends DMBaseDialog {

    static final String ARG_ITEMS = "Items";
    static final String ARG_CHECKED = "CheckedItem";
    static final String ARG_PLAIN = "PlainList";

    OnDialogListItemSelectedListener mOnDialogListItemSelectedListener;

    /** Radio list with the row at checkedItem marked (-1 or out of range: none). */
    public static DMListDialog newInstanceChecked(String title, String[] items, String cancelText, int checkedItem) {
        DMListDialog dialog = new DMListDialog();
        Bundle args = makeArgs(title, null, null, cancelText, null);
        args.putStringArray(ARG_ITEMS, items);
        args.putInt(ARG_CHECKED, checkedItem);
        dialog.setArguments(args);
        return dialog;
    }

    /** Radio list with the row equal to checkedItem marked (null or not found: none). */
    public static DMListDialog newInstanceChecked(String title, String[] items, String cancelText, String checkedItem) {
        int checked = -1;
        if (checkedItem != null && items != null) {
            for (int i = 0; i < items.length; i++) {
                if (checkedItem.equals(items[i])) {
                    checked = i;
                    break;
                }
            }
        }
        return newInstanceChecked(title, items, cancelText, checked);
    }

    /** Plain list; buttons[0] is the cancel button text. */
    public static DMListDialog newInstanceSingle(String title, String[] items, String[] buttons) {
        DMListDialog dialog = new DMListDialog();
        String cancel = buttons != null && buttons.length > 0 ? buttons[0] : null;
        Bundle args = makeArgs(title, null, null, cancel, null);
        args.putStringArray(ARG_ITEMS, items);
        args.putBoolean(ARG_PLAIN, true);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = super.getDialogBuilder();
        final String[] items = getArguments().getStringArray(ARG_ITEMS);
        DialogInterface.OnClickListener onItem = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnDialogListItemSelectedListener != null)
                    mOnDialogListItemSelectedListener.onItemSelected(items[which], which);
                dismiss();
            }
        };
        if (getArguments().getBoolean(ARG_PLAIN))
            builder.setItems(items, onItem);
        else
            builder.setSingleChoiceItems(items, getArguments().getInt(ARG_CHECKED, -1), onItem);
        return builder;
    }

    public void setOnDialogListItemSelectedListener(OnDialogListItemSelectedListener listener) {
        mOnDialogListItemSelectedListener = listener;
    }
}
