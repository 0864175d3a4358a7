/*
 * Shows and edits the EGAIS settings: INN, password, anti-captcha ID and whether anti-captcha is
 * used. onCreateView loads the static DMSettings fields into the rows. Each text row opens a
 * DMInputTextDialog whose result is written back to DMSettings, persisted with saveSettings and
 * shown as the row's subtitle. The anti-captcha switch is persisted with saveDMSettings and shows
 * or hides the ID row. While anti-captcha is on, onBarcodeScanned lets a scanned barcode replace
 * the ID through the same write, save and display steps.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.common.helpers.ViewUtils;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.views.DMSubtitleView;
import com.galnodex.dmelements.views.DMSwitchView;

public class FragmentSettingsEGAIS extends DMBaseFragment {

    DMSubtitleView dmsvSettingsEgaisINN;
    DMSubtitleView dmsvSettingsEgaisPassword;
    DMSubtitleView dmsvSettingsEgaisAnticaptchaID;

    /**
     * Controls both UseAnticaptcha and the visibility of the anti-captcha ID row.
     */
    DMSwitchView dmswSettingsEgaisUseAnticaptcha;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.fragment_settings_egais, null);

        // Same toolbar setup as the devices screen: empty menu, settings title and back icon, with
        // navigation routed to the activity's back handling.
        getParentActivity().initToolbar(
                R.menu.menu_empty,
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings),
                null,
                R.drawable.ic_back
        );

        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });

        dmsvSettingsEgaisINN = mainView.findViewById(R.id.dmsvSettingsEgaisINN);
        dmsvSettingsEgaisPassword = mainView.findViewById(R.id.dmsvSettingsEgaisPassword);
        dmsvSettingsEgaisAnticaptchaID = mainView.findViewById(R.id.dmsvSettingsEgaisAnticaptchaID);
        dmswSettingsEgaisUseAnticaptcha = mainView.findViewById(R.id.dmswSettingsEgaisUseAnticaptcha);

        dmsvSettingsEgaisINN.setSubtitle(DMSettings.EgaisINN);
        dmsvSettingsEgaisPassword.setSubtitle(DMSettings.EgaisPassword);
        dmsvSettingsEgaisAnticaptchaID.setSubtitle(DMSettings.AnticaptchaID);
        dmswSettingsEgaisUseAnticaptcha.setChecked(DMSettings.UseAnticaptcha);

        // With UseAnticaptcha false the ID row starts GONE, so the ID cannot be tapped for editing
        // until the switch is turned on.
        dmsvSettingsEgaisAnticaptchaID.setVisibility(DMSettings.UseAnticaptcha ? View.VISIBLE : View.GONE);

        dmswSettingsEgaisUseAnticaptcha.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved before the row's visibility changes; switching off only hides
                // the ID row and leaves AnticaptchaID as it was.
                DMSettings.UseAnticaptcha = isChecked;
                DMSettings.saveDMSettings();
                dmsvSettingsEgaisAnticaptchaID.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        dmsvSettingsEgaisINN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefilled from the row's current subtitle; the result replaces EgaisINN, is
                // saved, and becomes the new subtitle.
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(
                        dmsvSettingsEgaisINN.getTitle(),
                        null,
                        dmsvSettingsEgaisINN.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                );

                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String data) {
                        // Assignment, then save, then subtitle, so the stored value and the
                        // displayed text are the same string the dialog returned.
                        DMSettings.EgaisINN = value;
                        DMSettings.saveSettings();
                        dmsvSettingsEgaisINN.setSubtitle(value);
                    }
                });

                dialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsEgaisPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is prefilled straight from DMSettings.EgaisPassword, where the INN
                // dialog reads the row's subtitle.
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(
                        dmsvSettingsEgaisPassword.getTitle(),
                        null,
                        DMSettings.EgaisPassword,
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                );

                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String data) {
                        DMSettings.EgaisPassword = value;
                        DMSettings.saveSettings();
                        dmsvSettingsEgaisPassword.setSubtitle(value);
                    }
                });

                dialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsEgaisAnticaptchaID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefilled from the stored AnticaptchaID; the same field can also be set from a
                // scan through onBarcodeScanned.
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(
                        dmsvSettingsEgaisAnticaptchaID.getTitle(),
                        null,
                        DMSettings.AnticaptchaID,
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                );

                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String value, String data) {
                        DMSettings.AnticaptchaID = value;
                        DMSettings.saveSettings();
                        dmsvSettingsEgaisAnticaptchaID.setSubtitle(value);
                    }
                });

                // Of the three edit dialogs, only this one is registered through
                // ViewUtils.setOpenedSettingsDialog with the parent activity before it is shown.
                ViewUtils.INSTANCE.setOpenedSettingsDialog(getParentActivity(), dialog);
                dialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        return mainView;
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
        // The base fragment gets every scan first, including null or empty ones; only the handling
        // below is skipped for them.
        super.onBarcodeScanned(barcodeArgs);

        // Null args, a null barcode or an empty string stop here, so an empty scan never clears a
        // stored ID.
        if (barcodeArgs == null || barcodeArgs.barcode == null || barcodeArgs.barcode.isEmpty()) return;

        // A scanned barcode is taken as the anti-captcha ID
        if (DMSettings.UseAnticaptcha) {
            // With anti-captcha off the scan is ignored and the stored ID stays; with it on, a
            // scan of "ABC123" sets AnticaptchaID, saves it and shows "ABC123" on the row.
            DMSettings.AnticaptchaID = barcodeArgs.barcode;
            DMSettings.saveSettings();
            dmsvSettingsEgaisAnticaptchaID.setSubtitle(barcodeArgs.barcode);
        }
    }
}
