/*
 * Shows an editing screen for ten attribute names and two generation parameters, all held as
 * static fields of DMSettings. onCreateView inflates the layout, sets up the toolbar with a back
 * button, binds twelve DMSubtitleView rows and fills each subtitle from its DMSettings field.
 * Tapping a row opens a DMInputTextDialog prefilled with that row's title and current subtitle.
 * When input completes, the callback writes the text to the matching DMSettings field, persists
 * the settings and then refreshes the row. DMSettings is the shared state here: the screen shows
 * whatever it holds when the view is built, and each edit is saved at once.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.views.DMSubtitleView;

/**
 * Фрагмент. Настройки. Наименования дополнительных полей
 *
 */
public class FragmentSettingsAttrs extends DMBaseFragment {

    /**
     * Rows for the ten attribute names, bound to DMSettings.Attr1 through Attr10 in the same
     * order; each row's subtitle mirrors the stored value, and its title is reused as the edit
     * dialog's heading.
     */
    DMSubtitleView dmsvSettingsAttrName1;
    DMSubtitleView dmsvSettingsAttrName2;
    DMSubtitleView dmsvSettingsAttrName3;
    DMSubtitleView dmsvSettingsAttrName4;
    DMSubtitleView dmsvSettingsAttrName5;
    DMSubtitleView dmsvSettingsAttrName6;
    DMSubtitleView dmsvSettingsAttrName7;
    DMSubtitleView dmsvSettingsAttrName8;
    DMSubtitleView dmsvSettingsAttrName9;
    DMSubtitleView dmsvSettingsAttrName10;
    /**
     * Rows for DMSettings.GenerateParam1 and GenerateParam2; they are edited exactly like the
     * attribute rows and share the same dialog tag.
     */
    DMSubtitleView dmsvSettingsGenerate1;
    DMSubtitleView dmsvSettingsGenerate2;



    /**
     * Builds the screen and wires every row's edit flow. The fields are reassigned each time the
     * view is created, so the click listeners and dialog callbacks below always reach the rows of
     * the current view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment's result is ignored; only the view inflated below is returned.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the view is not attached here; the fragment framework
        // attaches the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_settings_attrs, null);

        // Toolbar
        getParentActivity().initToolbar(R.menu.menu_empty, Utils.getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        // Обработка нажатий на кнопку навигации в Toolbar
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            // Back navigation from the toolbar goes through the activity's normal back handling,
            // so it behaves the same as the system back key.
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });


        // The lookups must come before any setSubtitle or setOnClickListener call, because the
        // fields stay null until they are assigned here.
        dmsvSettingsAttrName1 = view.findViewById(R.id.dmsvSettingsAttrName1);
        dmsvSettingsAttrName2 = view.findViewById(R.id.dmsvSettingsAttrName2);
        dmsvSettingsAttrName3 = view.findViewById(R.id.dmsvSettingsAttrName3);
        dmsvSettingsAttrName4 = view.findViewById(R.id.dmsvSettingsAttrName4);
        dmsvSettingsAttrName5 = view.findViewById(R.id.dmsvSettingsAttrName5);
        dmsvSettingsAttrName6 = view.findViewById(R.id.dmsvSettingsAttrName6);
        dmsvSettingsAttrName7 = view.findViewById(R.id.dmsvSettingsAttrName7);
        dmsvSettingsAttrName8 = view.findViewById(R.id.dmsvSettingsAttrName8);
        dmsvSettingsAttrName9 = view.findViewById(R.id.dmsvSettingsAttrName9);
        dmsvSettingsAttrName10 = view.findViewById(R.id.dmsvSettingsAttrName10);
        dmsvSettingsGenerate1 = view.findViewById(R.id.dmsvSettingsGenerate1);
        dmsvSettingsGenerate2 = view.findViewById(R.id.dmsvSettingsGenerate2);

        // Each subtitle shows the value DMSettings holds right now. Changes made to DMSettings
        // elsewhere while this screen is open are not picked up until the view is rebuilt.
        dmsvSettingsAttrName1.setSubtitle(DMSettings.Attr1);
        dmsvSettingsAttrName2.setSubtitle(DMSettings.Attr2);
        dmsvSettingsAttrName3.setSubtitle(DMSettings.Attr3);
        dmsvSettingsAttrName4.setSubtitle(DMSettings.Attr4);
        dmsvSettingsAttrName5.setSubtitle(DMSettings.Attr5);
        dmsvSettingsAttrName6.setSubtitle(DMSettings.Attr6);
        dmsvSettingsAttrName7.setSubtitle(DMSettings.Attr7);
        dmsvSettingsAttrName8.setSubtitle(DMSettings.Attr8);
        dmsvSettingsAttrName9.setSubtitle(DMSettings.Attr9);
        dmsvSettingsAttrName10.setSubtitle(DMSettings.Attr10);
        dmsvSettingsGenerate1.setSubtitle(DMSettings.GenerateParam1);
        dmsvSettingsGenerate2.setSubtitle(DMSettings.GenerateParam2);


        // Each of the twelve rows follows this same flow: read the row's title and subtitle, open
        // a text dialog, and on completion write the text to one DMSettings field. Changing the
        // flow means editing all twelve blocks, and each block must pair its row with the matching
        // field.
        dmsvSettingsAttrName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the row's title as its heading and the current subtitle as its
                // initial text, so the user edits the existing name rather than starting empty.
                // Apply and Cancel labels come from resources, and TYPE_CLASS_TEXT asks for a
                // plain text keyboard.
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName1.getTitle(), null, dmsvSettingsAttrName1.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                // The callback is set before show so that no completion can fire without a
                // listener attached.
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        // Example: the row shows "Color", the user types "Size" and applies; Attr1
                        // becomes "Size", the settings are saved, and the subtitle changes to
                        // "Size". The assignment must come before the save call, or the old value
                        // would be persisted.
                        DMSettings.Attr1 = inputText;
                        // Saving right after each edit keeps the stored settings in step with the
                        // static fields, so nothing is lost if the screen closes before any other
                        // save.
                        DMSettings.saveDMSettings();
                        // The row is refreshed from inputText itself rather than read back from
                        // DMSettings; both hold the same string at this point.
                        dmsvSettingsAttrName1.setSubtitle(inputText);
                    }
                });
                // All twelve dialogs use the one tag "DIALOG_EDIT_ATTR"; the tag is the same for
                // every row, so it does not show which row opened the dialog.
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Same flow for the second attribute row, reading and writing DMSettings.Attr2.
        dmsvSettingsAttrName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName2.getTitle(), null, dmsvSettingsAttrName2.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr2 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName2.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Third attribute row, bound to DMSettings.Attr3.
        dmsvSettingsAttrName3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName3.getTitle(), null, dmsvSettingsAttrName3.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr3 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName3.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Fourth attribute row, bound to DMSettings.Attr4.
        dmsvSettingsAttrName4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName4.getTitle(), null, dmsvSettingsAttrName4.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr4 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName4.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Fifth attribute row, bound to DMSettings.Attr5.
        dmsvSettingsAttrName5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName5.getTitle(), null, dmsvSettingsAttrName5.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr5 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName5.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Sixth attribute row, bound to DMSettings.Attr6.
        dmsvSettingsAttrName6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName6.getTitle(), null, dmsvSettingsAttrName6.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr6 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName6.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Seventh attribute row, bound to DMSettings.Attr7.
        dmsvSettingsAttrName7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName7.getTitle(), null, dmsvSettingsAttrName7.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr7 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName7.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Eighth attribute row, bound to DMSettings.Attr8.
        dmsvSettingsAttrName8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName8.getTitle(), null, dmsvSettingsAttrName8.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr8 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName8.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Ninth attribute row, bound to DMSettings.Attr9.
        dmsvSettingsAttrName9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName9.getTitle(), null, dmsvSettingsAttrName9.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr9 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName9.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Tenth attribute row, bound to DMSettings.Attr10; it is the last of the attribute names
        // before the generation parameters.
        dmsvSettingsAttrName10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsAttrName10.getTitle(), null, dmsvSettingsAttrName10.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        DMSettings.Attr10 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsAttrName10.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // First generation parameter row. It uses the same text dialog and tag as the attribute
        // rows, but it writes DMSettings.GenerateParam1.
        dmsvSettingsGenerate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsGenerate1.getTitle(), null, dmsvSettingsGenerate1.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        // Any text the dialog returns is stored as-is; nothing here checks its
                        // format before GenerateParam1 is replaced and saved.
                        DMSettings.GenerateParam1 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsGenerate1.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // Second generation parameter row, bound to DMSettings.GenerateParam2, with the same
        // save-then-refresh order.
        dmsvSettingsGenerate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsGenerate2.getTitle(), null, dmsvSettingsGenerate2.getSubtitle(), Utils.getResourcesString(R.string.res_apply), Utils.getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT);
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String inputText, String tag) {
                        // Assigned before saveDMSettings so that the persisted settings include
                        // the new GenerateParam2.
                        DMSettings.GenerateParam2 = inputText;
                        DMSettings.saveDMSettings();
                        dmsvSettingsGenerate2.setSubtitle(inputText);
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT_ATTR");
            }
        });

        // The returned view holds every row found above, each already filled from DMSettings and
        // wired to its edit dialog.
        return view;
    }
}
