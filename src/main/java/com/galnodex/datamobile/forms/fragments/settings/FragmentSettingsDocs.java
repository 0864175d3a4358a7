/*
 * Presents the document settings screen, where each switch or subtitle row mirrors one static
 * field of DMSettings, and every change the user makes is written to that field and saved at once
 * through DMSettings.saveDMSettings. onCreateView binds the rows, attaches their listeners, then
 * copies the current settings into the rows and sets which dependent rows are visible. Meanwhile
 * the GetTemplates task fills mTemplates and mOptTemplates, and its result names the template
 * saved for opening on login; showDialogSelectTemplate later reads the same two lists to offer
 * that choice. The two lists share one setting, OpenTemplateOnLoginID, and OPT entries are kept
 * apart by being stored as negative numbers. Free-text rows go through DMInputTextDialog, and the
 * date-mask row is checked by checkCorrectness before it is stored.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMSubtitleView;
import com.galnodex.dmelements.views.DMSwitchView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no settings values of its own: the view fields are bound in onCreateView, and the two
 * lists are shared between the loading task and the template picker.
 */
public class FragmentSettingsDocs extends DMBaseFragment {

    /**
     * Switch rows, each bound in onCreateView to one boolean in DMSettings; their listeners write
     * the new state back and save immediately.
     */
    DMSwitchView dmswSettingsCellWithoutScan;
    DMSwitchView dmswSettingsArtWithoutScan;
    DMSwitchView dmswSettingsOpenTemplateOnLogin;
    DMSwitchView dmswSettingsUnloadAllArtsWithDoc;
    DMSwitchView dmswSettingsUseUnloadBarcode;
    /**
     * Shows the stored unload barcode, is visible only while dmswSettingsUseUnloadBarcode is on,
     * and opens a text dialog when tapped.
     */
    DMSubtitleView dmsvSettingsUnloadBarcode;
    DMSwitchView dmswSettingsAcceptAllInCell;
    DMSwitchView dmswSettingsUseBarcodeCreateDoc;
    DMSubtitleView dmsvSettingsBarcodeCreateDoc;
    /**
     * Bound to a view that onCreateView hides right away, yet it is still initialised and its
     * listener still stores stepsUseWithArt.
     */
    DMSwitchView dmswSettingsDocStepsRunTime;

    DMSwitchView dmswSettingsUseNotificationOnExpiry;
    DMSwitchView dmswSettingsUseNotificationOnEgaisPartArt;

    /**
     * Shows the name of the template opened on login, filled in once GetTemplates finishes or
     * after a pick in showDialogSelectTemplate; visible only while dmswSettingsOpenTemplateOnLogin
     * is on.
     */
    DMSubtitleView dmsvSettingsOpenTemplateOnLoginID;
    DMSubtitleView dmsvSettingsUnloadToFrontolOpnPrefix;
    DMSubtitleView dmsvSettingsMaxExpiry;
    DMSwitchView dmswSettingsSNNotEmpty;
    DMSwitchView dmswSettingsSNFromKb;
    DMSwitchView dmswSettingsSNSkipScreen;
    DMSwitchView dmswSettingsCanUnloadToFrontol;
    DMSwitchView dmswSettingsExitFromCellOnFinish;
    DMSwitchView dmswSettingsFocusOnLastScanArt;
    DMSubtitleView dmsvSettingsDocArtLenghtSN;
    DMSubtitleView dmsvSettingsDocArtSnDateFormatTemplate;
    DMSwitchView dmswSettingsChangeArtQtyInList;


    /**
     * Ordinary templates loaded by GetTemplates; empty until the task finishes, so a tap on the
     * template row before then finds both lists empty and gets a snackbar instead of a dialog.
     */
    ArrayList<Template> mTemplates = new ArrayList<>();
    /**
     * OPT templates, also filled by GetTemplates; their IDs appear in the settings negated.
     */
    ArrayList<TemplateEgaisOpt> mOptTemplates = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base method runs first, but its returned view is discarded and this method builds
        // its own.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root at this point.
        View view = inflater.inflate(R.layout.fragment_settings_docs, null);

        // Sets an empty menu, the settings title and a back icon; the navigation listener below
        // maps that icon to the activity's back handling.
        getParentActivity().initToolbar(
                R.menu.menu_empty,
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings),
                null,
                R.drawable.ic_back);
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });

        // Template loading starts before the rows are looked up; its result touches only
        // dmsvSettingsOpenTemplateOnLoginID, which is assigned further down in this method.
        DMAsyncLoader.newInstance().startTask(new GetTemplates());


        dmswSettingsCellWithoutScan = view.findViewById(R.id.dmswSettingsCellWithoutScan);
        dmswSettingsArtWithoutScan = view.findViewById(R.id.dmswSettingsArtWithoutScan);
        dmswSettingsSNFromKb = view.findViewById(R.id.dmswSettingsSNFromKb);
        dmswSettingsUnloadAllArtsWithDoc = view.findViewById(R.id.dmswSettingsUnloadAllArtsWithDoc);
        dmswSettingsOpenTemplateOnLogin = view.findViewById(R.id.dmswSettingsOpenTemplateOnLogin);
        dmswSettingsUseUnloadBarcode = view.findViewById(R.id.dmswSettingsUseUnloadBarcode);
        dmswSettingsAcceptAllInCell = view.findViewById(R.id.dmswSettingsAcceptAllInCell);
        dmswSettingsUseBarcodeCreateDoc = view.findViewById(R.id.dmswSettingsUseBarcodeCreateDoc);
        dmswSettingsSNNotEmpty = view.findViewById(R.id.dmswSettingsSNNotEmpty);
        dmswSettingsSNSkipScreen = view.findViewById(R.id.dmswSettingsSNSkipScreen);
        dmswSettingsExitFromCellOnFinish = view.findViewById(R.id.dmswSettingsExitFromCellOnFinish);
        dmswSettingsCanUnloadToFrontol = view.findViewById(R.id.dmswSettingsCanUnloadToFrontol);
        dmswSettingsFocusOnLastScanArt = view.findViewById(R.id.dmswSettingsFocusOnLastScanArt);
        dmswSettingsUseNotificationOnEgaisPartArt = view.findViewById(R.id.dmswSettingsUseNotificationOnEgaisPartArt);
        dmswSettingsUseNotificationOnExpiry = view.findViewById(R.id.dmswSettingsUseNotificationOnExpiry);
        // Looked up by the ID as it stands in the layout and hidden at once, but it is still wired
        // below, so stepsUseWithArt keeps being loaded and saved.
        dmswSettingsDocStepsRunTime = view.findViewById(R.id.dmsvSettingsDocStepsRumTime);
        dmswSettingsDocStepsRunTime.setVisibility(View.GONE);

        dmsvSettingsUnloadToFrontolOpnPrefix = view.findViewById(R.id.dmsvSettingsUnloadToFrontolOpnPrefix);
        dmsvSettingsUnloadBarcode = view.findViewById(R.id.dmsvSettingsUnloadBarcode);
        dmsvSettingsBarcodeCreateDoc = view.findViewById(R.id.dmsvSettingsBarcodeCreateDoc);
        dmsvSettingsOpenTemplateOnLoginID = view.findViewById(R.id.dmsvSettingsOpenTemplateOnLoginID);
        dmsvSettingsMaxExpiry = view.findViewById(R.id.dmsvSettingsMaxExpiry);
        dmsvSettingsDocArtLenghtSN = view.findViewById(R.id.dmsvSettingsDocArtLenghtSN);
        dmsvSettingsDocArtSnDateFormatTemplate = view.findViewById(R.id.dmsvSettingsDocArtSnDateFormatTemplate);

        dmswSettingsChangeArtQtyInList = view.findViewById(R.id.dmswSettingsChangeArtQtyInList);


        // Every switch listener from here on follows the same pattern: copy the new state into its
        // DMSettings field, adjust any dependent row, and save, so the stored settings match the
        // screen after each toggle.
        dmswSettingsCellWithoutScan.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.CellWithoutScan = b;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsUseNotificationOnEgaisPartArt.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.UseNotificationOnEgaisPartArt = b;
                DMSettings.saveDMSettings();
            }
        });

        // Turning expiry notifications off also hides the maximum-expiry row, and turning them on
        // shows it again; the stored maximum is kept either way.
        dmswSettingsUseNotificationOnExpiry.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.UseNotificationOnExpiry = b;
                dmsvSettingsMaxExpiry.setVisibility(b ? View.VISIBLE : View.GONE);
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsFocusOnLastScanArt.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.FocucOnLastScanArt = b;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsArtWithoutScan.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.ArtWithoutScan = b;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsSNFromKb.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.SNFromKb = b;
                DMSettings.saveDMSettings();
            }
        });

        // Besides storing the flag, this listener replaces the switch's own subtitle with the hint
        // text for the new state.
        dmswSettingsUnloadAllArtsWithDoc.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.UnloadAllArtWithDoc = b;

                if (b)
                    dmswSettingsUnloadAllArtsWithDoc.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_unload_all_arts_with_doc_hint_checked));
                else
                    dmswSettingsUnloadAllArtsWithDoc.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_unload_all_arts_with_doc_hint_unchecked));


                DMSettings.saveDMSettings();
            }
        });

        // Shows or hides the template row with this switch; OpenTemplateOnLoginID itself is left
        // unchanged when the switch goes off.
        dmswSettingsOpenTemplateOnLogin.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.OpenTemplateOnLogin = b;
                dmsvSettingsOpenTemplateOnLoginID.setVisibility(b ? View.VISIBLE : View.GONE);
                DMSettings.saveDMSettings();
            }
        });

        // The barcode row follows this switch, but BarcodeUnload keeps its value while the row is
        // hidden.
        dmswSettingsUseUnloadBarcode.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.UseBarcodeUnload = b;
                dmsvSettingsUnloadBarcode.setVisibility(b ? View.VISIBLE : View.GONE);
                DMSettings.saveDMSettings();
            }
        });


        dmswSettingsAcceptAllInCell.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.AcceptAllInCell = b;
                DMSettings.saveDMSettings();
            }
        });


        dmswSettingsUseBarcodeCreateDoc.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.UseBarcodeCreateDoc = b;
                dmsvSettingsBarcodeCreateDoc.setVisibility(b ? View.VISIBLE : View.GONE);
                DMSettings.saveDMSettings();
            }
        });


        dmswSettingsSNNotEmpty.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.SNInDocIsNotEmpty = b;
                DMSettings.saveDMSettings();
            }
        });


        dmswSettingsSNSkipScreen.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.SNSkipScreen = b;
                DMSettings.saveDMSettings();
            }
        });

        // The Frontol prefix row follows this switch in the same way, keeping FrontolPrefixOPN
        // while the row is hidden.
        dmswSettingsCanUnloadToFrontol.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.CanUnloadToFrontol = b;
                dmsvSettingsUnloadToFrontolOpnPrefix.setVisibility(b ? View.VISIBLE : View.GONE);
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsExitFromCellOnFinish.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.ExitFromCellOnFinish = b;
                DMSettings.saveDMSettings();
            }
        });


        // Tapping the template row opens the picker built from the lists loaded by GetTemplates.
        dmsvSettingsOpenTemplateOnLoginID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogSelectTemplate();
            }
        });

        // Unlike the other listeners, this one saves before it swaps the subtitle between the two
        // run-time hints; the stored value ends up the same in either order.
        dmswSettingsDocStepsRunTime.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.stepsUseWithArt = b;
                DMSettings.saveDMSettings();

                if (b)
                    dmswSettingsDocStepsRunTime.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_settings_doc_steps_run_time_string));
                else
                    dmswSettingsDocStepsRunTime.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_settings_doc_steps_run_time_list));
            }
        });

        dmswSettingsChangeArtQtyInList.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DMSettings.changeArtQtyInList = b;
                DMSettings.saveDMSettings();
            }
        });

        // Opens a text dialog titled like the row and prefilled with the value the row shows; on
        // apply the text is stored exactly as entered, with no parsing, and echoed into the
        // subtitle.
        dmsvSettingsBarcodeCreateDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialogInputText = DMInputTextDialog.newInstance(
                        dmsvSettingsBarcodeCreateDoc.getTitle(),
                        null,
                        dmsvSettingsBarcodeCreateDoc.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        1);

                dialogInputText.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String extra) {
                        String val = text;
                        DMSettings.BarcodeCreateDoc = val;
                        DMSettings.saveDMSettings();
                        dmsvSettingsBarcodeCreateDoc.setSubtitle(val);
                    }
                });
                // Every edit dialog on this screen is shown under this same tag.
                dialogInputText.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });


        // Same flow as the create-document barcode: the entered text is stored unchanged in
        // BarcodeUnload and shown as the subtitle.
        dmsvSettingsUnloadBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialogInputText = DMInputTextDialog.newInstance(
                        dmsvSettingsUnloadBarcode.getTitle(),
                        null,
                        dmsvSettingsUnloadBarcode.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        1);

                dialogInputText.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String extra) {
                        String val = text;
                        DMSettings.BarcodeUnload = val;
                        DMSettings.saveDMSettings();
                        dmsvSettingsUnloadBarcode.setSubtitle(val);
                    }
                });
                dialogInputText.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });


        // Unlike the barcode rows, this value is numeric, so the text passes through toIntSafety
        // before it is stored.
        dmsvSettingsUnloadToFrontolOpnPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialogInputText = DMInputTextDialog.newInstance(
                        dmsvSettingsUnloadToFrontolOpnPrefix.getTitle(),
                        null,
                        dmsvSettingsUnloadToFrontolOpnPrefix.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        2);

                dialogInputText.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String extra) {
                        String val = text;
                        // The stored value is the parsed integer, and the subtitle shows it.
                        DMSettings.FrontolPrefixOPN = CommonExtKt.toIntSafety(val, true);
                        DMSettings.saveDMSettings();
                        dmsvSettingsUnloadToFrontolOpnPrefix.setSubtitle("" + DMSettings.FrontolPrefixOPN);
                    }
                });
                dialogInputText.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });


        // The maximum-expiry value is edited through the same numeric dialog as the Frontol
        // prefix.
        dmsvSettingsMaxExpiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialogInputText = DMInputTextDialog.newInstance(
                        dmsvSettingsMaxExpiry.getTitle(),
                        null,
                        dmsvSettingsMaxExpiry.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        2);

                dialogInputText.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String extra) {
                        String val = text;
                        // As with the prefix, the parsed number is stored and shown.
                        DMSettings.DocMaxArtExpiryDate = CommonExtKt.toIntSafety(val, true);
                        DMSettings.saveDMSettings();
                        dmsvSettingsMaxExpiry.setSubtitle("" + DMSettings.DocMaxArtExpiryDate);
                    }
                });
                dialogInputText.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });


        // Before the listener is attached, the dialog is set to refuse empty input and to use a
        // minimum of zero. The text is then parsed with toIntSafety, and the parsed number is both
        // stored and shown.
        dmsvSettingsDocArtLenghtSN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialogInputText = DMInputTextDialog.newInstance(
                        dmsvSettingsDocArtLenghtSN.getTitle(),
                        null,
                        dmsvSettingsDocArtLenghtSN.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        2);

                dialogInputText.setCanBeEmpty(false);
                dialogInputText.setMinValue(0f);
                dialogInputText.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String extra) {

                        DMSettings.DocArtLenghtSN = CommonExtKt.toIntSafety(text, true);
                        DMSettings.saveDMSettings();
                        dmsvSettingsDocArtLenghtSN.setSubtitle("" + DMSettings.DocArtLenghtSN);
                    }
                });
                dialogInputText.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        // Date-mask dialog; unlike the serial-length dialog it accepts empty input, which
        // checkCorrectness lets through and which is then replaced by a default mask.
        dmsvSettingsDocArtSnDateFormatTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialogInputText = DMInputTextDialog.newInstance(
                        dmsvSettingsDocArtSnDateFormatTemplate.getTitle(),
                        "Введите маску для сохранения даты вида: ddMMyyyy или yy-MM-dd итп\n\n" +
                                "Используйе символы: d m y . : \\ / (в любом регистре)\n\n" +
                                "Допускается использование по 2 символа 'd' и 'm', и 2 или 4 символа 'y' (напрмер: dd.mm.yyyy)",
                        dmsvSettingsDocArtSnDateFormatTemplate.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                        null,
                        15);

                dialogInputText.setCanBeEmpty(true);
                dialogInputText.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String extra) {
                        // The dialog text is turned into a String with toStringSafety before it
                        // reaches checkCorrectness, whose parameter is marked @NotNull.
                        String sText = CommonExtKt.toStringSafety(text);
                        if (checkCorrectness(sText)) {
                            // An empty or blank mask passes the check, because nothing is left
                            // after the allowed characters are removed and no letter runs are
                            // found. It is therefore swapped for "ddmmyy" before storing; for
                            // example "  " trims to "" and is saved as "ddmmyy".
                            if (sText.trim().isEmpty())
                                sText = "ddmmyy";
                            // The mask is saved in the case the user typed it; checkCorrectness
                            // only lowercases its own copy.
                            DMSettings.DocArtSnDateFormatTemplate = sText;
                            DMSettings.saveDMSettings();
                            dmsvSettingsDocArtSnDateFormatTemplate.setSubtitle(sText);
                        } else {
                            // When a mask is rejected, the setting and subtitle stay as they were
                            // and only an error alert is shown.
                            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                    "Формат неверный! Используйе символы: \nd M y . : \\ / - в формате \n" +
                                            "ddMMyyyy или yy-MM-dd итп");
                        }
                    }
                });
                dialogInputText.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });


        // Initial states are applied after every listener is attached; if setChecked fires a
        // listener, it writes back the same value it just read and saves again.
        dmswSettingsCanUnloadToFrontol.setChecked(DMSettings.CanUnloadToFrontol);
        dmswSettingsFocusOnLastScanArt.setChecked(DMSettings.FocucOnLastScanArt);
        dmswSettingsCellWithoutScan.setChecked(DMSettings.CellWithoutScan);
        dmswSettingsUnloadAllArtsWithDoc.setChecked(DMSettings.UnloadAllArtWithDoc);
        dmswSettingsArtWithoutScan.setChecked(DMSettings.ArtWithoutScan);
        dmswSettingsSNFromKb.setChecked(DMSettings.SNFromKb);
        dmswSettingsOpenTemplateOnLogin.setChecked(DMSettings.OpenTemplateOnLogin);
        dmswSettingsUseUnloadBarcode.setChecked(DMSettings.UseBarcodeUnload);
        dmswSettingsAcceptAllInCell.setChecked(DMSettings.AcceptAllInCell);
        dmswSettingsUseBarcodeCreateDoc.setChecked(DMSettings.UseBarcodeCreateDoc);
        dmswSettingsSNNotEmpty.setChecked(DMSettings.SNInDocIsNotEmpty);
        dmswSettingsSNSkipScreen.setChecked(DMSettings.SNSkipScreen);
        dmswSettingsExitFromCellOnFinish.setChecked(DMSettings.ExitFromCellOnFinish);

        // Concatenating with an empty string turns numbers and strings alike into subtitle text; a
        // null string field would show as "null" rather than throw.
        dmsvSettingsUnloadBarcode.setSubtitle(DMSettings.BarcodeUnload + "");
        dmsvSettingsBarcodeCreateDoc.setSubtitle(DMSettings.BarcodeCreateDoc + "");
        dmsvSettingsUnloadToFrontolOpnPrefix.setSubtitle(DMSettings.FrontolPrefixOPN + "");

        dmswSettingsUseNotificationOnEgaisPartArt.setChecked(DMSettings.UseNotificationOnEgaisPartArt);
        dmswSettingsUseNotificationOnExpiry.setChecked(DMSettings.UseNotificationOnExpiry);
        dmsvSettingsMaxExpiry.setSubtitle(DMSettings.DocMaxArtExpiryDate + "");
        dmsvSettingsDocArtLenghtSN.setSubtitle(DMSettings.DocArtLenghtSN + "");
        dmsvSettingsDocArtSnDateFormatTemplate.setSubtitle(DMSettings.DocArtSnDateFormatTemplate + "");

        dmswSettingsDocStepsRunTime.setChecked(DMSettings.stepsUseWithArt);

        dmswSettingsChangeArtQtyInList.setChecked(DMSettings.changeArtQtyInList);

        // Dependent rows are shown or hidden here directly rather than through the switch
        // listeners, so the layout is right even when setChecked triggers no callback.
        dmsvSettingsUnloadToFrontolOpnPrefix.setVisibility(DMSettings.CanUnloadToFrontol ? View.VISIBLE : View.GONE);
        dmsvSettingsOpenTemplateOnLoginID.setVisibility(DMSettings.OpenTemplateOnLogin ? View.VISIBLE : View.GONE);
        dmsvSettingsUnloadBarcode.setVisibility(DMSettings.UseBarcodeUnload ? View.VISIBLE : View.GONE);
        dmsvSettingsBarcodeCreateDoc.setVisibility(DMSettings.UseBarcodeCreateDoc ? View.VISIBLE : View.GONE);
        dmsvSettingsMaxExpiry.setVisibility(DMSettings.UseNotificationOnExpiry ? View.VISIBLE : View.GONE);


        // The hidden run-time switch still gets the subtitle that matches its stored state, using
        // the same two strings as its listener.
        if (DMSettings.stepsUseWithArt) {
            dmswSettingsDocStepsRunTime.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_settings_doc_steps_run_time_string));
        } else {
            dmswSettingsDocStepsRunTime.setSubtitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_settings_doc_steps_run_time_list));
        }


        return view;
    }

    /**
     * Loads both template lists in doInBackground, then in onPostExecute puts the name of the
     * template saved in OpenTemplateOnLoginID into the template row. As an inner class it reads
     * and writes the fragment's fields directly.
     */
    public class GetTemplates extends DMAsyncTask<Boolean> {

        public GetTemplates() {
            // The parent activity is handed to the base task when the task is created.
            super(getParentActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... obj) {
            // Any exception is printed and turned into a null result, which onPostExecute treats
            // as failure, leaving the template row's subtitle untouched.
            try {
                // OPT templates are appended to the existing list, while ordinary templates
                // replace mTemplates with the returned list.
                mOptTemplates.addAll(TemplateEgaisOpt.Companion.getList());
                mTemplates = Template.Companion.getList();

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is a boxed Boolean, so the null check has to come first; unboxing null would
            // throw.
            if (result != null && result) {
                // The stored ID is turned into text and compared with each template ID; if several
                // templates match, the last one's name wins.
                for (Template template : mTemplates) {
                    if (template.getId().equals(DMSettings.OpenTemplateOnLoginID + ""))
                        dmsvSettingsOpenTemplateOnLoginID.setSubtitle(template.getName());
                }
                // шаблоны ОПТ хранятся в настройках с отрицательным ID
                for (TemplateEgaisOpt template : mOptTemplates) {
                    // Unary minus binds before string concatenation, so a stored -7 becomes "7"
                    // and matches OPT ID "7". This loop runs after the ordinary one, so an OPT
                    // match replaces any name set above.
                    if (template.getId().equals(-DMSettings.OpenTemplateOnLoginID + ""))
                        dmsvSettingsOpenTemplateOnLoginID.setSubtitle("(ОПТ) " + template.getName());
                }

            }
        }
    }

    /**
     * Lists only templates that allow creating new documents, ordinary ones first and then OPT
     * ones labelled with the "(ОПТ)" prefix. The label list and templateIds grow in step, so the
     * position the dialog reports indexes the matching ID. The pre-checked entry is the one whose
     * signed ID equals the saved setting. Any exception is printed, and then no dialog appears.
     */
    public void showDialogSelectTemplate() {
        try {
            // If both lists are null or empty, for example before GetTemplates has finished, only
            // a snackbar is shown.
            if ((mTemplates != null && !mTemplates.isEmpty()) || (mOptTemplates != null && !mOptTemplates.isEmpty())) {

                // Stays -1 unless a listed template matches the saved ID, and is passed to the
                // dialog as the checked position; if more than one matches, the last one wins.
                int index = -1;
                HashMap<String, String> mapOfTemplates = new HashMap<>();
                ArrayList<String> templateIds = new ArrayList<>();
                ArrayList<String> templates = new ArrayList<>();
                // Counts only listed entries, not all templates, so it always equals the next
                // position in templates and templateIds.
                int i = 0;
                if (mTemplates != null) {
                    for (Template template : mTemplates) {
                        if (template.getCanCreateNew()) {
                            templates.add(template.getName());

                            if (checkTemplateId(template.getId()))
                                index = i;

                            mapOfTemplates.put(template.getName(), template.getId());
                            templateIds.add(template.getId());
                            i++;
                        }
                    }
                }
                if (mOptTemplates != null) {
                    for (TemplateEgaisOpt template : mOptTemplates) {
                        if (template.getCanCreateNew()) {
                            templates.add("(ОПТ) " + template.getName());

                            // The minus prefix makes the comparison use the stored negative form:
                            // OPT ID "7" becomes "-7", which parses to -7 and matches a saved -7.
                            if (checkTemplateId("-" + template.getId()))
                                index = i;

                            mapOfTemplates.put("(ОПТ) " + template.getName(), template.getId());
                            templateIds.add(template.getId());
                            i++;
                        }
                    }
                }
                // Built as a single-choice list with only a cancel button; the multi-select
                // callback below is left empty, and only onItemSelected stores a choice.
                DMListDialog dialogChecked = DMListDialog.newInstanceChecked(dmsvSettingsOpenTemplateOnLoginID.getTitle(), templates.toArray(new String[0]),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), index);
                dialogChecked.
                        setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                            @Override
                            public void onItemsSelected(String[] items, int[] which) {
                            }

                            @Override
                            public void onItemSelected(String item, int which) {

                                // OPT templates are stored with a negated ID so they cannot
                                // collide with regular template IDs. The "(ОПТ)" text in the
                                // chosen label decides the sign, and the ID list holds the unsigned
                                // ID: for OPT ID 7 the setting becomes -7.
                                if (item.contains("(ОПТ)"))
                                    DMSettings.OpenTemplateOnLoginID = -CommonExtKt.toIntSafety(templateIds.get(which), true);
                                else
                                    DMSettings.OpenTemplateOnLoginID = CommonExtKt.toIntSafety(templateIds.get(which), true);

                                // Saves the chosen ID and shows the chosen label, including any
                                // "(ОПТ)" prefix, which is the same text onPostExecute shows on
                                // the next load.
                                DMSettings.saveDMSettings();
                                dmsvSettingsOpenTemplateOnLoginID.setSubtitle(item);
                            }
                        });
                dialogChecked.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SELECT_TEMPLATES");
            } else {
                AlertInstruments.Companion.getInstance().showSnackBar(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_templates_is_empty));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the ID with toIntSafety and compares it with the saved setting as an int, so "-7" and
     * "7" count as different templates here.
     */
    private boolean checkTemplateId(String id) {
        return CommonExtKt.toIntSafety(id, true) == DMSettings.OpenTemplateOnLoginID;
    }

    /**
     * Accepts a date mask only if, after lowercasing and trimming, it holds nothing but d, m, y
     * and the separators - : / . \, and the first run of each letter has an allowed length: 2 for
     * d and m, 2 or 4 for y. An empty mask returns true. For example "dd.MM.yyyy" passes, "ddd.mm"
     * fails on a run of three d, and "dd.mm.yyq" fails because q remains after the allowed
     * characters are stripped.
     */
    private Boolean checkCorrectness(@NotNull String text) {
        //допустимые символы маски даты
        char[] chars = new char[]{'d', 'm', 'y', '-', ':', '/', '.', '\\',};

        //проверка на символ, являющийся набором из двух одинаковых символов: для 'd' или 'm' - 2 символа, 'y' - 2 или 4 символа.
        boolean result = false;
        // Lowercasing first is what lets uppercase letters such as M pass, since the allowed list
        // holds only lowercase letters.
        String symbolsString = text.toLowerCase().trim();
        // Strips every allowed character; anything that remains is a character the mask may not
        // use.
        for (char c : chars) {
            symbolsString = removeSymbols(symbolsString, c);
        }

        boolean isCorrect = false;
        // Nothing left means only allowed characters were present; an empty mask also ends up
        // here.
        if (symbolsString.length() <= 0) {
            isCorrect = true;
        }
        // The run check works on its own lowercased, trimmed copy, and the caller's string is not
        // changed.
        text = text.toLowerCase().trim();


        // Only the first three entries, d, m and y, have their runs counted; separators may repeat
        // freely.
        for (int i = 0; i < 3; i++) {
            // The run is measured from the letter's first occurrence, and a letter that does not
            // appear at all is not required.
            int charIndex = text.indexOf(chars[i]);
            if (charIndex >= 0) {

                int countSymbols = 1;
                // Each pass looks k places ahead of and behind the letter, and the loop stops at
                // the first k where neither side matches, with at most five steps tried. For
                // "yyyy" the letter is at 0, k = 1, 2 and 3 match ahead, and at k = 4 nothing is
                // in range, so the count ends at 4.
                for (int k = 1; k < 6; k++) {
                    boolean contReverse = false;
                    if (charIndex < text.length() - 1 && charIndex + k < text.length()) {
                        if (text.charAt(charIndex + k) == chars[i]) {
                            contReverse = true;
                            countSymbols++;
                        }
                    }

                    if (charIndex > 0 && charIndex - k >= 0) {
                        if (text.charAt(charIndex - k) == chars[i]) {
                            countSymbols++;
                            contReverse = true;
                        }
                    }

                    if (!contReverse)
                        break;
                }

                // A d or m run other than 2, or a y run other than 2 or 4, marks the mask as wrong
                // and ends the search; for "yyy" the count is 3, so the mask fails.
                if (countSymbols != 0 && (((chars[i] == 'd' || chars[i] == 'm') && countSymbols != 2) ||
                        (chars[i] == 'y' && (countSymbols != 2 && countSymbols != 4)))) {
                    result = true;
                    break;
                }
            }
        }

        //isCorrect - в строке только допустимые символы, result false - с количеством повторов все хорошо.
        return isCorrect && !result;
    }

    /**
     * Deletes each occurrence of c by joining the text before it to the text after it, repeating
     * until none is left; "a.b.c" with '.' becomes "abc", and a string without c comes back
     * unchanged.
     */
    private String removeSymbols(String symbolsString, char c) {
        //удаление всех вхождений символа из строки
        while (symbolsString.indexOf(c) >= 0)
            symbolsString = symbolsString.substring(0, symbolsString.indexOf(c)) + (symbolsString.indexOf(c) < symbolsString.length() - 1 ? symbolsString.substring(symbolsString.indexOf(c) + 1) : "");
        return symbolsString;
    }
}
