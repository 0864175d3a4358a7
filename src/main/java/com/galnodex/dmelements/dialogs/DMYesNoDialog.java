package com.galnodex.dmelements.dialogs;

import com.galnodex.dmelements.R;

/**
 * Question with "Да"/"Нет" (or the given) buttons; the answer goes to the button click listeners.
 */
public class DMYesNoDialog extends DMBaseDialog {

    /** Yes/No question with the default button texts, cancelable. */
    public static DMYesNoDialog newInstance(String title, String message) {
        return newInstance(title, message, null, null, null, true);
    }

    public static DMYesNoDialog newInstance(String title, String message, String yesText,
                                            String noText, String neutralText) {
        return newInstance(title, message, yesText, noText, neutralText, true);
    }

    public static DMYesNoDialog newInstance(String title, String message, String yesText,
                                            String noText, String neutralText, boolean cancelable) {
        DMYesNoDialog dialog = new DMYesNoDialog();
        dialog.setArguments(makeArgs(title, message, yesText, noText, neutralText));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Without a given text the button reads "Да". */
    @Override
    public String getPositiveButtonText() {
        String text = super.getPositiveButtonText();
        return text != null ? text : getString(R.string.res_yes);
    }

    /** Without a given text the button reads "Нет". */
    @Override
    public String getNegativeButtonText() {
        String text = super.getNegativeButtonText();
        return text != null ? text : getString(R.string.res_no);
    }
}
