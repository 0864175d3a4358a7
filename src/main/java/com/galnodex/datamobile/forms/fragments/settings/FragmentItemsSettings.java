/*
 * Edits which fields are shown for one document filter and saves the choice when the screen is
 * destroyed. The filter comes in as the serializable argument Core.BUNDLE_DOC_VIEW_TYPE.
 * onCreateView maps it to one of five DocView fields in DMSettings, creating a fresh DocView if
 * that field is null, and loads each flag into a switch. onDestroy copies every switch back into
 * the same DocView, stores it in the matching DMSettings field and calls
 * DMSettings.saveDocViewSettings. There is no save button: leaving the screen is what saves.
 * onCreateView must have run before onDestroy, since onDestroy reads both the switches and
 * mCurrentView.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.dmelements.views.DMSwitchView;

/**
 * Фрагмент настроек отображения документа.
 */
public class FragmentItemsSettings extends DMBaseFragment {
    /**
     * Twenty-two switches, each paired with one DocView flag. Adding a field means touching three
     * places in step: findViewById, setCheckedWithoutListener in onCreateView, and the setter in
     * onDestroy.
     */
    DMSwitchView dmswSettingsTemplateSumOfAll, dmswSettingsTemplateName, dmswSettingsTemplateBarcode, dmswSettingsTemplateTaskSelected,
            dmswSettingsTemplateLimit, dmswSettingsTemplatePrice, dmswSettingsTemplateSumOfRows, dmswSettingsTemplateLostSelect,
            dmswSettingsTemplateSN, dmswSettingsTemplateCell, dmswSettingsTemplatePack, dmswSettingsTemplateAttr1,
            dmswSettingsTemplateAttr2, dmswSettingsTemplateAttr3, dmswSettingsTemplateAttr4, dmswSettingsTemplateAttr5, dmswSettingsTemplateAttr6, dmswSettingsTemplateAttr7,
            dmswSettingsTemplateAttr8, dmswSettingsTemplateAttr9, dmswSettingsTemplateAttr10, dmswSettingsTemplateComment;
    /**
     * When DMSettings already holds a DocView for the filter, this is that same object, not a
     * copy. The setters in onDestroy therefore change the shared settings object directly.
     */
    DocView mCurrentView;
    /**
     * Chooses which DMSettings field is read in onCreateView and written in onDestroy. Both switch
     * statements must list the same cases.
     */
    Enums.DMDocFilters mCurrentDocFilter;

    public FragmentItemsSettings() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_settings_doc_view, null);
        getParentActivity().setCameraButtonVisibility(false);
        getParentActivity().initToolbar(R.menu.menu_empty, Utils.getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back arrow ends with onDestroy, which is where the switch
                // states are stored.
                getParentActivity().onBackPressed();
            }
        });

        // The arguments must contain this key. A null value makes the switch below throw
        // NullPointerException, because switching on a null enum throws.
        mCurrentDocFilter = (Enums.DMDocFilters) getArguments().getSerializable(Core.BUNDLE_DOC_VIEW_TYPE);
        dmswSettingsTemplateSumOfAll = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateSumOfAll);
        dmswSettingsTemplateName = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateName);
        dmswSettingsTemplateBarcode = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateBarcode);
        dmswSettingsTemplateTaskSelected = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateTaskSelected);
        dmswSettingsTemplateLimit = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateLimit);
        dmswSettingsTemplateSN = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateSN);
        dmswSettingsTemplateAttr1 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr1);
        dmswSettingsTemplateAttr2 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr2);
        dmswSettingsTemplateAttr3 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr3);
        dmswSettingsTemplateAttr4 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr4);
        dmswSettingsTemplateAttr5 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr5);
        dmswSettingsTemplateAttr6 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr6);
        dmswSettingsTemplateAttr7 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr7);
        dmswSettingsTemplateAttr8 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr8);
        dmswSettingsTemplateAttr9 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr9);
        dmswSettingsTemplateAttr10 = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateAttr10);
        dmswSettingsTemplatePrice = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplatePrice);
        dmswSettingsTemplateSumOfRows = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateSumOfRows);
        dmswSettingsTemplateLostSelect = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateLostSelect);
        dmswSettingsTemplateCell = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateCell);
        dmswSettingsTemplateComment = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplateComment);
        dmswSettingsTemplatePack = (DMSwitchView) rootView.findViewById(R.id.dmswSettingsTemplatePack);

        // Picks the stored view for the filter. A filter value not listed here leaves mCurrentView
        // unchanged.
        switch (mCurrentDocFilter) {
            case AllData: {
                mCurrentView = DMSettings.DocViewAllData;
                break;
            }
            case Task: {
                mCurrentView = DMSettings.DocViewTask;
                break;
            }
            case LostSelect: {
                mCurrentView = DMSettings.DocViewLostSelect;
                break;
            }
            case Selected: {
                mCurrentView = DMSettings.DocViewSelected;
                break;
            }
            case Discrepancy: {
                mCurrentView = DMSettings.DocViewDiscrepancy;
                break;
            }
        }
        // Null when the matching DMSettings field was never set. A new DocView with its default
        // flags is used instead and is stored by onDestroy.
        if (mCurrentView == null) {
            mCurrentView = new DocView();
        }
        // Loads the initial states into the switches. The values are read back only in onDestroy,
        // so no listener is needed while the user toggles.
        dmswSettingsTemplateSumOfAll.setCheckedWithoutListener(mCurrentView.isShowSumOfAll());
        dmswSettingsTemplateName.setCheckedWithoutListener(mCurrentView.isShowArtName());
        dmswSettingsTemplateBarcode.setCheckedWithoutListener(mCurrentView.isShowBarcode());
        dmswSettingsTemplateTaskSelected.setCheckedWithoutListener(mCurrentView.isShowTaskSelected());
        dmswSettingsTemplateLimit.setCheckedWithoutListener(mCurrentView.isShowLimit());
        dmswSettingsTemplatePrice.setCheckedWithoutListener(mCurrentView.isShowPrice());
        dmswSettingsTemplateSumOfRows.setCheckedWithoutListener(mCurrentView.isShowSumOfRows());
        dmswSettingsTemplateLostSelect.setCheckedWithoutListener(mCurrentView.isShowLostSelect());
        dmswSettingsTemplateSN.setCheckedWithoutListener(mCurrentView.isShowSN());
        dmswSettingsTemplateCell.setCheckedWithoutListener(mCurrentView.isShowCell());
        dmswSettingsTemplatePack.setCheckedWithoutListener(mCurrentView.isShowPack());
        dmswSettingsTemplateAttr1.setCheckedWithoutListener(mCurrentView.isShowAttr1());
        dmswSettingsTemplateAttr2.setCheckedWithoutListener(mCurrentView.isShowAttr2());
        dmswSettingsTemplateAttr3.setCheckedWithoutListener(mCurrentView.isShowAttr3());
        dmswSettingsTemplateAttr4.setCheckedWithoutListener(mCurrentView.isShowAttr4());
        dmswSettingsTemplateAttr5.setCheckedWithoutListener(mCurrentView.isShowAttr5());
        dmswSettingsTemplateAttr6.setCheckedWithoutListener(mCurrentView.isShowAttr6());
        dmswSettingsTemplateAttr7.setCheckedWithoutListener(mCurrentView.isShowAttr7());
        dmswSettingsTemplateAttr8.setCheckedWithoutListener(mCurrentView.isShowAttr8());
        dmswSettingsTemplateAttr9.setCheckedWithoutListener(mCurrentView.isShowAttr9());
        dmswSettingsTemplateAttr10.setCheckedWithoutListener(mCurrentView.isShowAttr10());
        // The comment switch is tied to the task-comment flag, not to a separate comment setting.
        dmswSettingsTemplateComment.setCheckedWithoutListener(mCurrentView.isShowTaskComment());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copies each switch state into the DocView, using the views bound in onCreateView.
        mCurrentView.setShowSumOfAll(dmswSettingsTemplateSumOfAll.isChecked());
        mCurrentView.setShowArtName(dmswSettingsTemplateName.isChecked());
        mCurrentView.setShowBarcode(dmswSettingsTemplateBarcode.isChecked());
        mCurrentView.setShowTaskSelected(dmswSettingsTemplateTaskSelected.isChecked());
        mCurrentView.setShowLimit(dmswSettingsTemplateLimit.isChecked());
        mCurrentView.setShowPrice(dmswSettingsTemplatePrice.isChecked());
        mCurrentView.setShowSumOfRows(dmswSettingsTemplateSumOfRows.isChecked());
        mCurrentView.setShowLostSelect(dmswSettingsTemplateLostSelect.isChecked());
        mCurrentView.setShowSN(dmswSettingsTemplateSN.isChecked());
        mCurrentView.setShowCell(dmswSettingsTemplateCell.isChecked());
        mCurrentView.setShowPack(dmswSettingsTemplatePack.isChecked());
        mCurrentView.setShowAttr1(dmswSettingsTemplateAttr1.isChecked());
        mCurrentView.setShowAttr2(dmswSettingsTemplateAttr2.isChecked());
        mCurrentView.setShowAttr3(dmswSettingsTemplateAttr3.isChecked());
        mCurrentView.setShowAttr4(dmswSettingsTemplateAttr4.isChecked());
        mCurrentView.setShowAttr5(dmswSettingsTemplateAttr5.isChecked());
        mCurrentView.setShowAttr6(dmswSettingsTemplateAttr6.isChecked());
        mCurrentView.setShowAttr7(dmswSettingsTemplateAttr7.isChecked());
        mCurrentView.setShowAttr8(dmswSettingsTemplateAttr8.isChecked());
        mCurrentView.setShowAttr9(dmswSettingsTemplateAttr9.isChecked());
        mCurrentView.setShowAttr10(dmswSettingsTemplateAttr10.isChecked());
        mCurrentView.setShowTaskComment(dmswSettingsTemplateComment.isChecked());
        // Writes the object back under the same filter. This matters for a DocView created in
        // onCreateView: for example, with the Task filter and DMSettings.DocViewTask null, the new
        // DocView becomes DMSettings.DocViewTask here.
        switch (mCurrentDocFilter) {
            case AllData: {
                DMSettings.DocViewAllData = mCurrentView;
                break;
            }
            case Task: {
                DMSettings.DocViewTask = mCurrentView;
                break;
            }
            case LostSelect: {
                DMSettings.DocViewLostSelect = mCurrentView;
                break;
            }
            case Selected: {
                DMSettings.DocViewSelected = mCurrentView;
                break;
            }
            case Discrepancy: {
                DMSettings.DocViewDiscrepancy = mCurrentView;
                break;
            }
        }
        // Persists all document view settings after the matching field has been updated, so the
        // new flags are included.
        DMSettings.saveDocViewSettings();
    }
}
