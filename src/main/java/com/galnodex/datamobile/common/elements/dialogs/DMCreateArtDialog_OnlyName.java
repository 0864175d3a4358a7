/*
 * Sets up the shared text-input dialog for a new article name. It takes its title, hint and button
 * captions from resources, starts with an empty value, capitalizes sentences and refuses empty
 * input.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import android.text.InputType;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;

/**
 * Создание товара: ввод только наименования (пустое не принимается). The listener gets the name.
 */
public class DMCreateArtDialog_OnlyName extends DMInputTextDialog {

    public static DMCreateArtDialog_OnlyName newInstance() {
        UtilsNew utils = UtilsNew.Companion.getInstance();
        DMCreateArtDialog_OnlyName dialog = new DMCreateArtDialog_OnlyName();
        // The base newInstance builds a dialog only to obtain its arguments bundle. That bundle is
        // copied onto this subclass, so the fragment carries the same settings under this type.
        dialog.setArguments(DMInputTextDialog.newInstance(
                utils.getResourcesString(R.string.res_new_art),
                utils.getResourcesString(R.string.res_new_art_name),
                "",
                utils.getResourcesString(R.string.res_create),
                utils.getResourcesString(R.string.res_cancel),
                null,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).getArguments());
        dialog.setCanBeEmpty(false);
        return dialog;
    }
}
