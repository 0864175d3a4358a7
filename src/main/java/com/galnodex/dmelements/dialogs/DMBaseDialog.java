/*
 * Every text goes into the arguments Bundle, which the framework restores when the fragment is
 * recreated. Click listeners live only in fields and are lost then, leaving buttons that simply
 * close the dialog. makeArgs builds the shared Bundle, which subclass factories extend with their
 * own keys. getDialogBuilder reads it through getArg and the getters when onCreateDialog runs, so
 * listeners must be set before the dialog is shown.
 */
package com.galnodex.dmelements.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Base of the library dialogs: an AlertDialog built from the arguments "Title" (or "TitleText"),
 * "Message" and the button texts. A button is shown only when its text is set; its click goes to
 * the listener given by setPositive/Negative/NeutralButtonClick and then closes the dialog.
 * Subclasses change the content by overriding getDialogBuilder().
 */
public class DMBaseDialog extends DialogFragment {

    public static final String ARG_TITLE = "Title";
    /**
     * Read only as a fallback in getTitle; makeArgs never sets it, so it must be put into the
     * arguments by other code.
     */
    public static final String ARG_TITLE_TEXT = "TitleText";
    public static final String ARG_MESSAGE = "Message";
    public static final String ARG_POSITIVE = "PositiveButtonText";
    public static final String ARG_NEGATIVE = "NegativeButtonText";
    public static final String ARG_NEUTRAL = "NeutralButtonText";

    DialogInterface.OnClickListener mClickPositiveButton;
    DialogInterface.OnClickListener mClickNegativeButton;
    DialogInterface.OnClickListener mClickNeutralButton;

    /**
     * cancelable goes to the fragment itself rather than to the Bundle; null texts are stored as
     * null and later hide their part.
     */
    public static DMBaseDialog newInstance(String title, String message, String positiveText,
                                           String negativeText, String neutralText, boolean cancelable) {
        DMBaseDialog dialog = new DMBaseDialog();
        dialog.setArguments(makeArgs(title, message, positiveText, negativeText, neutralText));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    protected static Bundle makeArgs(String title, String message, String positiveText,
                                     String negativeText, String neutralText) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        args.putString(ARG_NEUTRAL, neutralText);
        return args;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        return getDialogBuilder().create();
    }

    /**
     * Each part is added only for a non-empty text; a button with a null listener is still shown,
     * and AlertDialog closes the dialog on its click.
     */
    protected AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!isEmpty(getTitle())) builder.setTitle(getTitle());
        if (!isEmpty(getMessage())) builder.setMessage(getMessage());
        if (!isEmpty(getPositiveButtonText()))
            builder.setPositiveButton(getPositiveButtonText(), getClickPositiveButton());
        if (!isEmpty(getNegativeButtonText()))
            builder.setNegativeButton(getNegativeButtonText(), getClickNegativeButton());
        if (!isEmpty(getNeutralButtonText()))
            builder.setNeutralButton(getNeutralButtonText(), getClickNeutralButton());
        return builder;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Returns null when no arguments were set, as with a plain constructor call, so every part is
     * then left out.
     */
    String getArg(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    /**
     * A non-null "Title" wins even when it is empty: Title "" with TitleText "Report" yields "",
     * and getDialogBuilder then shows no title at all.
     */
    public String getTitle() {
        String title = getArg(ARG_TITLE);
        return title != null ? title : getArg(ARG_TITLE_TEXT);
    }

    public String getMessage() {
        return getArg(ARG_MESSAGE);
    }

    public String getPositiveButtonText() {
        return getArg(ARG_POSITIVE);
    }

    public String getNegativeButtonText() {
        return getArg(ARG_NEGATIVE);
    }

    public String getNeutralButtonText() {
        return getArg(ARG_NEUTRAL);
    }

    public DialogInterface.OnClickListener getClickPositiveButton() {
        return mClickPositiveButton;
    }

    public DialogInterface.OnClickListener getClickNegativeButton() {
        return mClickNegativeButton;
    }

    public DialogInterface.OnClickListener getClickNeutralButton() {
        return mClickNeutralButton;
    }

    /**
     * Stored only in a field and read when the dialog is built, so setting it after onCreateDialog
     * leaves the already shown button unchanged.
     */
    public void setPositiveButtonClick(DialogInterface.OnClickListener listener) {
        mClickPositiveButton = listener;
    }

    public void setNegativeButtonClick(DialogInterface.OnClickListener listener) {
        mClickNegativeButton = listener;
    }

    public void setNeutralButtonClick(DialogInterface.OnClickListener listener) {
        mClickNeutralButton = listener;
    }
}
