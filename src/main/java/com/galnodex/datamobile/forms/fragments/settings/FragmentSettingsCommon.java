/*
 * Settings screen for the app's general preferences, which are kept as static fields of
 * DMSettings, with every edit written straight back through DMSettings.saveDMSettings().
 * onCreateView inflates the layout, fills each row from the current settings, and only then
 * attaches the listeners, so filling the rows never triggers a save. Switch rows write one boolean
 * each, while subtitle rows open an input or list dialog whose callback stores the chosen value
 * and refreshes the row. checkUISoftButton keeps the scanner rows in step with the soft scanner
 * settings, and stopService/startService restart the background polling service when its interval
 * changes.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.WaitInfoService;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMSubtitleView;
import com.galnodex.dmelements.views.DMSwitchView;

/**
 * All state lives in view references and resource arrays set up in onCreateView, so
 * checkUISoftButton and the listeners depend on that method having run first.
 */
public class FragmentSettingsCommon extends DMBaseFragment {

    /**
     * Rows that show a current value as a subtitle and open a dialog when tapped; each one used
     * here is bound by findViewById in onCreateView.
     */
    DMSubtitleView dmsvNotificationOnNewDataServiceInterval,  dmsvPollingIntervalDocs,
            dmsvSettingsTypeCameraScanner, dmsvSettingsCurrency, dmsvSettingsTypeSoftScannerButton,
            dmsvSettingsTypeLoadArtPhoto, dmsvSettingsAppOrientation;
    /**
     * Toggle rows; each one bound in onCreateView mirrors a single boolean in DMSettings and saves
     * it on every change.
     */
    DMSwitchView dmswUseNotificationOnNewDataService, dmswUseCameraScanner, dmswUserSountNotification,
            dmswUseNoSleepMode, dmswSettingsShowOnlyNumbersOnBarcodeSearch, dmswSettingsLoadRowsWithDoc,
            dmswSettingsNotLoadDocsWSOnOpen, dmswSettingsShowArtPhotoInList, dmswShowServerConnectionIndicator,
            dmsvSettingsShowArtInfoOnInputSnForm, dmsvSettingsUsePartialUPL, dmsvUseSecondarySN;

    /**
     * Display labels loaded from string-array resources. A stored setting becomes a label by using
     * its integer as an index into one of these arrays, so each array's order must match the
     * numbering of its setting.
     */
    String[] mCameraTypes, mSoftButtonModes, typeLoadPhotosValues, mOrientationsValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, so no layout parameters come from the
        // container; the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_settings_common, null);

        // The toolbar gets an empty menu, the localized settings title and a back icon.
        getParentActivity().initToolbar(R.menu.menu_empty, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        // The toolbar arrow is routed to the activity's back handling, so it behaves like the
        // system Back button.
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });

        // These four arrays must be loaded before the rows are filled below and before
        // checkUISoftButton runs, because both index into them.
        mCameraTypes = getParentActivity().getResources().getStringArray(R.array.res_camera_type);
        mSoftButtonModes = getParentActivity().getResources().getStringArray(R.array.res_soft_scanner_modes);
        typeLoadPhotosValues = getParentActivity().getResources().getStringArray(R.array.res_array_types_load_art_photos);
        mOrientationsValues = getParentActivity().getResources().getStringArray(R.array.res_array_orientation_values);

        dmsvNotificationOnNewDataServiceInterval = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsNotificationOnNewDataServiceInterval);
        dmsvPollingIntervalDocs = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsPollingIntervalDocs);
        dmswUseNotificationOnNewDataService = (DMSwitchView) v.findViewById(R.id.dmswSettingsUseNotificationOnNewDataService);
        dmswSettingsShowOnlyNumbersOnBarcodeSearch = (DMSwitchView) v.findViewById(R.id.dmswSettingsShowOnlyNumbersOnBarcodeSearch);
        dmswSettingsNotLoadDocsWSOnOpen = (DMSwitchView) v.findViewById(R.id.dmswSettingsNotLoadDocsWSOnOpen);
        dmswSettingsLoadRowsWithDoc = (DMSwitchView) v.findViewById(R.id.dmswSettingsLoadRowsWithDoc);
        dmswUseCameraScanner = (DMSwitchView) v.findViewById(R.id.dmswSettingsUseCameraScanner);
        dmswUserSountNotification = (DMSwitchView) v.findViewById(R.id.dmswSettingsUserSountNotification);
        dmswUseNoSleepMode = (DMSwitchView) v.findViewById(R.id.dmswSettingsUseNoSleepMode);
        dmswSettingsShowArtPhotoInList = (DMSwitchView) v.findViewById(R.id.dmswSettingsShowArtPhotoInList);
        dmsvSettingsTypeLoadArtPhoto = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsTypeLoadArtPhoto);
        dmswShowServerConnectionIndicator = (DMSwitchView) v.findViewById(R.id.dmswSettingsShowServerConnectionIndicator);
        dmsvSettingsTypeCameraScanner = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsTypeCameraScanner);
        dmsvSettingsTypeSoftScannerButton = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsTypeSoftScannerButton);
        dmsvSettingsCurrency = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsCurrency);
        dmsvSettingsAppOrientation = (DMSubtitleView) v.findViewById(R.id.dmsvSettingsAppOrientation);
        dmsvSettingsShowArtInfoOnInputSnForm = (DMSwitchView) v.findViewById(R.id.dmsvSettingsShowArtInfoOnInputSnForm);

        // Rows are filled from the saved values before any listener is attached further down, so
        // none of these calls saves a setting or restarts the service.
        dmsvSettingsShowArtInfoOnInputSnForm.setChecked(DMSettings.ShowArtInfoOnFormInputSN);
        dmswSettingsNotLoadDocsWSOnOpen.setCheckedWithoutListener(DMSettings.NotLoadDocsWSOnOpen);
        dmswSettingsLoadRowsWithDoc.setCheckedWithoutListener(DMSettings.LoadRowsWithDoc);
        dmswSettingsShowOnlyNumbersOnBarcodeSearch.setCheckedWithoutListener(DMSettings.ShowOnlyNumbersKeyboartOnBarcodeSearch);
        // The camera scanner switch reflects UseSoftScannerButton, which is the same flag its
        // listener writes.
        dmswUseCameraScanner.setCheckedWithoutListener(DMSettings.UseSoftScannerButton);
        dmswUseNotificationOnNewDataService.setCheckedWithoutListener(DMSettings.UseNotif);
        dmswUserSountNotification.setCheckedWithoutListener(DMSettings.EnableSound);
        dmswUseNoSleepMode.setCheckedWithoutListener(DMSettings.NoSleep);
        dmswShowServerConnectionIndicator.setCheckedWithoutListener(DMSettings.ShowIndicatorStateServer);
        dmsvNotificationOnNewDataServiceInterval.setSubtitle(DMSettings.PollingInterval + "");
        dmsvPollingIntervalDocs.setSubtitle(DMSettings.PollingIntervalDocs + "");
        // This visibility is only provisional: the checkUISoftButton call at the end of this
        // method recomputes it and also requires CAMERA mode.
        dmsvSettingsTypeCameraScanner.setVisibility(DMSettings.UseSoftScannerButton ? View.VISIBLE : View.GONE);
        dmsvSettingsCurrency.setSubtitle(DMSettings.CurrentCurrency);
        dmswSettingsShowArtPhotoInList.setChecked(DMSettings.ShowArtPhotoInList);
        // Labels are picked by the enum's getValue() or getPosition(). For example, a
        // TypeLoadPhoto whose getValue() is 1 shows the second entry of
        // res_array_types_load_art_photos, so each array needs an entry at every such index or
        // this line throws.
        dmsvSettingsTypeLoadArtPhoto.setSubtitle(typeLoadPhotosValues[DMSettings.TypeLoadPhoto_2.getValue()]);
        dmsvSettingsAppOrientation.setSubtitle(mOrientationsValues[DMSettings.AppOrientation.getPosition()]);

        dmswUseCameraScanner.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The order is write, persist, then refresh. Turning the switch off hides both
                // soft scanner rows; turning it on shows the mode row, and shows the camera type
                // row only in CAMERA mode.
                DMSettings.UseSoftScannerButton = isChecked;
                DMSettings.saveDMSettings();
                checkUISoftButton();
            }
        });

        dmswSettingsShowArtPhotoInList.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.ShowArtPhotoInList = isChecked;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsNotLoadDocsWSOnOpen.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.NotLoadDocsWSOnOpen = isChecked;
                DMSettings.saveDMSettings();
                checkUISoftButton();
            }
        });

        dmswSettingsLoadRowsWithDoc.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.LoadRowsWithDoc = isChecked;
                DMSettings.saveDMSettings();
                checkUISoftButton();
            }
        });

        dmswUserSountNotification.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.EnableSound = isChecked;
                DMSettings.saveDMSettings();
            }
        });

        dmswUseNoSleepMode.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.NoSleep = isChecked;
                DMSettings.saveDMSettings();
            }
        });

        dmswSettingsShowOnlyNumbersOnBarcodeSearch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.ShowOnlyNumbersKeyboartOnBarcodeSearch = isChecked;
                DMSettings.saveDMSettings();
            }
        });

        dmswShowServerConnectionIndicator.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.ShowIndicatorStateServer = isChecked;
                DMSettings.saveDMSettings();
            }
        });

        // The interval row is visible only while notifications are enabled; the notification
        // switch listener below keeps it in step on later toggles.
        if(DMSettings.UseNotif){
            dmsvNotificationOnNewDataServiceInterval.setVisibility(View.VISIBLE);
        }
        else{
            dmsvNotificationOnNewDataServiceInterval.setVisibility(View.GONE);
        }

        dmsvSettingsShowArtInfoOnInputSnForm.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMSettings.ShowArtInfoOnFormInputSN = isChecked;
                DMSettings.saveDMSettings();
            }
        });

        dmswUseNotificationOnNewDataService.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Visibility is switched before the setting is stored. Any exception from here
                // through the save is shown in an error alert instead of leaving the switch
                // callback.
                try {
                    if(isChecked){
                        dmsvNotificationOnNewDataServiceInterval.setVisibility(View.VISIBLE);
                    }
                    else{
                        dmsvNotificationOnNewDataServiceInterval.setVisibility(View.GONE);
                    }
                    DMSettings.UseNotif = isChecked;
                    DMSettings.saveDMSettings();
                }
                catch (Exception e){
                    e.printStackTrace();
                    AlertInstruments.Companion.getInstance().showError(
                            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                            e.getMessage(), getContext(), Core.getCurrentView(), e);
                }

            }

        });

        dmsvNotificationOnNewDataServiceInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is pre-filled with the current subtitle and limited to numeric input.
                // Its title comes from the row itself.
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvNotificationOnNewDataServiceInterval.getTitle(),
                        null, dmsvNotificationOnNewDataServiceInterval.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_NUMBER );
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String newValue, String tag) {
                        try {
                            // The text is converted with toIntSafety. Any exception in this
                            // callback is only printed, leaving the stored interval and the
                            // subtitle unchanged.
                            int interval = CommonExtKt.toIntSafety(newValue, true);
                            // The service is restarted only when the value really differs: going
                            // from 5 to 5 leaves it running untouched, while going from 5 to 10
                            // stops and starts it. The stop and start happen before the new
                            // interval is assigned and saved.
                            boolean isChanged = DMSettings.PollingInterval != interval;
                            if(isChanged){
                                stopService();
                                startService();
                            }
                            DMSettings.PollingInterval = interval;
                            DMSettings.saveDMSettings();
                            dmsvNotificationOnNewDataServiceInterval.setSubtitle(String.valueOf(interval));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // The dialog is given a floor of 1 and told not to accept empty input before it is
                // shown under the tag "DIALOG_EDIT".
                dialog.setMinValue(1f);
                dialog.setCanBeEmpty(false);
                dialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvSettingsCurrency.getTitle(),
                        null, dmsvSettingsCurrency.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT );
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String newValue, String tag) {
                        try {
                            // Currency is free text, stored exactly as entered with no further
                            // check in this callback.
                            DMSettings.CurrentCurrency = newValue;
                            DMSettings.saveDMSettings();
                            dmsvSettingsCurrency.setSubtitle(newValue);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvPollingIntervalDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMInputTextDialog dialog = DMInputTextDialog.newInstance(dmsvPollingIntervalDocs.getTitle(),
                        null, dmsvPollingIntervalDocs.getSubtitle(),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_NUMBER );
                dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                    @Override
                    public void onTextInputComplete(String newValue, String tag) {
                        try {
                            // Parsing works as for the notification interval, but nothing is
                            // restarted when this interval changes; the value is only stored and
                            // shown.
                            int interval = CommonExtKt.toIntSafety(newValue, true);
                            DMSettings.PollingIntervalDocs = interval;
                            DMSettings.saveDMSettings();
                            dmsvPollingIntervalDocs.setSubtitle(String.valueOf(interval));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setMinValue(1f);
                dialog.setCanBeEmpty(false);
                dialog.show(getFragmentManager(), "DIALOG_EDIT");
            }
        });

        dmsvSettingsTypeCameraScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list opens with the stored TypeCameraView index checked. The chosen index is
                // stored as-is, and checkUISoftButton later uses it to index mCameraTypes.
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTypeCameraScanner.getTitle(),
                        mCameraTypes, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.TypeCameraView);
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String value, int index) {
                        DMSettings.TypeCameraView = index;
                        DMSettings.saveDMSettings();
                        dmsvSettingsTypeCameraScanner.setSubtitle(value);
                    }

                    // Only the single-item callback is acted on here; the multi-item callback does
                    // nothing.
                    @Override
                    public void onItemsSelected(String[] values, int[] indexes) {

                    }
                });
                // The list dialogs are shown through the activity's support fragment manager,
                // while the input dialogs above use getFragmentManager().
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SELECTED_CAMERA");
            }
        });

        dmsvSettingsTypeLoadArtPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTypeLoadArtPhoto.getTitle(),
                        typeLoadPhotosValues, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.TypeLoadPhoto_2.getValue());
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String value, int index) {
                        // The selected position is turned into a constant through values(), which
                        // follows declaration order, while the subtitle on opening uses
                        // getValue(). The two agree only if each constant's getValue() equals its
                        // ordinal and the label array lists the constants in that order.
                        DMSettings.TypeLoadPhoto_2 = Enums.TypeLoadPhoto.values()[index];
                        DMSettings.saveDMSettings();
                        dmsvSettingsTypeLoadArtPhoto.setSubtitle(value);
                    }

                    @Override
                    public void onItemsSelected(String[] values, int[] indexes) {

                    }
                });
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SELECTED_CAMERA");
            }
        });

        dmsvSettingsAppOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsAppOrientation.getTitle(),
                        mOrientationsValues, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.AppOrientation.getPosition());
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String value, int index) {
                        // The comparison is made before the setting is overwritten, so picking the
                        // orientation that is already active only saves and refreshes the
                        // subtitle.
                        boolean isChanged = Enums.OrientationsValues.values()[index] != DMSettings.AppOrientation;
                        DMSettings.AppOrientation = Enums.OrientationsValues.values()[index];
                        DMSettings.saveDMSettings();
                        dmsvSettingsAppOrientation.setSubtitle(value);
                        if(isChanged){
                            // On a real change, the hosting activity is finished with RESULT_OK
                            // and the extra "userIsCleared" set to true, so the screen that opened
                            // settings receives that result. Nothing in this fragment runs after
                            // finish().
                            Intent intent = new Intent();
                            intent.putExtra("userIsCleared", true);
                            getParentActivity().setResult(Activity.RESULT_OK, intent);
                            getParentActivity().finish();
                        }
                    }

                    @Override
                    public void onItemsSelected(String[] values, int[] indexes) {

                    }
                });
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SELECTED_APP_ORIENTATION");
            }
        });

        dmsvSettingsTypeSoftScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DMListDialog dialog = DMListDialog.newInstanceChecked(dmsvSettingsTypeSoftScannerButton.getTitle(),
                        mSoftButtonModes, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel), DMSettings.SoftScannerButtonMode.getValue());
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String value, int index) {
                        // The mode is stored through fromId(index), and checkUISoftButton then
                        // refreshes the mode row's subtitle and the camera type row's visibility,
                        // which is why no subtitle is set here directly.
                        DMSettings.SoftScannerButtonMode = Enums.DMSoftScannerButtonMode.fromId(index);
                        DMSettings.saveDMSettings();
                        checkUISoftButton();
                    }

                    @Override
                    public void onItemsSelected(String[] values, int[] indexes) {

                    }
                });
                dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SOFT_BUTTON_MODE");
            }
        });

        // This final pass sets the scanner rows' visibility and subtitles from the saved settings,
        // replacing the provisional camera-row visibility set earlier.
        checkUISoftButton();

        return v;
    }

    /**
     * Recomputes the soft scanner rows from DMSettings alone, so it can follow any change. With
     * the switch on and CAMERA mode, both rows show; with the switch on and another mode, only the
     * mode row shows; with the switch off, neither shows and their subtitles are left untouched.
     */
    public void checkUISoftButton(){
        if(!DMSettings.UseSoftScannerButton){
            dmsvSettingsTypeSoftScannerButton.setVisibility(View.GONE);
            dmsvSettingsTypeCameraScanner.setVisibility(View.GONE);
        }
        else{
            dmsvSettingsTypeSoftScannerButton.setVisibility(View.VISIBLE);
            dmsvSettingsTypeCameraScanner.setVisibility(DMSettings.SoftScannerButtonMode == Enums.DMSoftScannerButtonMode.CAMERA ? View.VISIBLE : View.GONE);

            // Subtitles are looked up by stored index. An index outside its array throws, which is
            // caught and printed, so the visibility set above still applies and the old subtitles
            // remain.
            try {
                dmsvSettingsTypeCameraScanner.setSubtitle(mCameraTypes[DMSettings.TypeCameraView]);
                dmsvSettingsTypeSoftScannerButton.setSubtitle(mSoftButtonModes[DMSettings.SoftScannerButtonMode.getValue()]);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the polling service through the application context with the "WaitInfoService"
     * category. Any failure, including a detached fragment where getActivity() returns null, is
     * caught, printed and shown in an error alert.
     */
    public void startService() {
        try {
            Intent serviceIntent = new Intent(getActivity().getApplicationContext(), WaitInfoService.class);
            serviceIntent.addCategory("WaitInfoService");
            getActivity().getApplicationContext().startService(serviceIntent);
        }
        catch (Exception e){
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                    e.getMessage(), getContext(), Core.getCurrentView(), e);
        }
    }

    /**
     * Builds the same intent as startService, so both address the same service. When the interval
     * changes, this is called first and startService second, which gives the service a fresh
     * start.
     */
    public void stopService() {
        try {
            Intent serviceIntent = new Intent(getActivity().getApplicationContext(), WaitInfoService.class);
            serviceIntent.addCategory("WaitInfoService");
            getActivity().getApplicationContext().stopService(serviceIntent);
        }
        catch (Exception e){
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                    e.getMessage(), getContext(), Core.getCurrentView(), e);
        }

    }
}
