/*
 * Builds a settings screen for the pack prefix and pack number, both kept in static DMSettings
 * fields. On creation it inflates the layout, sets up a back-arrow toolbar, fills each row's
 * subtitle from DMSettings and attaches a click handler to each row. Each handler opens a
 * text-input dialog built from the row's title and current subtitle. When input completes, the
 * value is written to DMSettings, saved with saveDMSettings and shown back in the subtitle.
 * Because the fields are static, other code that reads DMSettings sees the change at once.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.views.DMSubtitleView;

public class FragmentSettingsPack extends DMBaseFragment {


    /**
     * Row views assigned in onCreateView. The click handlers and dialog callbacks reach them
     * through these fields, so they must be assigned before any row can be tapped.
     */
    DMSubtitleView dmsvSettingsPackPrefix;
    DMSubtitleView dmsvSettingsPackNumber;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_settings_pack, null);

        // The toolbar belongs to the parent activity, so the back arrow is wired to the activity's
        // onBackPressed and not to anything in this fragment.
        getParentActivity().initToolbar(R.menu.menu_empty, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });

        dmsvSettingsPackPrefix = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsPackPrefix);
        dmsvSettingsPackNumber = (DMSubtitleView) view.findViewById(R.id.dmsvSettingsPackNumber);

        // Concatenating with an empty string turns each setting into text, so the numeric PackID
        // is shown as its decimal digits.
        dmsvSettingsPackPrefix.setSubtitle(""+ DMSettings.PackPrefix);
        dmsvSettingsPackNumber.setSubtitle(""+ DMSettings.PackID);

        dmsvSettingsPackPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog inputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsPackPrefix.getTitle(),
                        null, dmsvSettingsPackPrefix.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 1);
                inputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String tag) {
                        // The prefix is stored exactly as typed, with no conversion. The subtitle
                        // is set only after the save call returns.
                        DMSettings.PackPrefix = text;
                        DMSettings.saveDMSettings();
                        dmsvSettingsPackPrefix.setSubtitle(text);
                    }
                });
                inputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsPackNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog setup as the prefix row, built from this row's title and current
                // subtitle. Only the trailing argument differs: 2 here, 1 for the prefix.
                final DMInputTextDialog inputTextDialog = DMInputTextDialog.newInstance(dmsvSettingsPackNumber.getTitle(),
                        null, dmsvSettingsPackNumber.getSubtitle(), UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, 2);
                inputTextDialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String text, String tag) {
                        // The typed text goes through toIntSafety before it is stored. The
                        // subtitle below shows the stored number.
                        DMSettings.PackID = CommonExtKt.toIntSafety(text, true);
                        DMSettings.saveDMSettings();
                        dmsvSettingsPackNumber.setSubtitle(""+ DMSettings.PackID);
                    }
                });
                inputTextDialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        return view;
    }

}
