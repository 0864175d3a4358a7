/*
 * Shows and edits device-related settings: the selected scanner device, whether an external
 * scanner acts as a cursor, and that cursor's sensitivity. onCreateView reads the static
 * DMSettings fields into the rows. It then wires listeners that write each change back into
 * DMSettings and persist it with saveDMSettings. Choosing a device clears Core.Scanner, asks the
 * parent activity to initialise the scanner again, and then re-runs checkVisibilityDeviceSettings,
 * which reads Core.Scanner to decide whether the device-settings button is shown. Any exception
 * during setup is reported in a dialog rather than thrown out of onCreateView.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMSubtitleView;
import com.galnodex.dmelements.views.DMSwitchView;

public class FragmentSettingsDevices extends DMBaseFragment {

    DMSubtitleView dmsvSettingsCurrentDevice;
    /**
     * Shows ScannerCursorSensitivity and is visible only while UseScannerAsCursor is true, both
     * when the screen is built and after each toggle.
     */
    DMSubtitleView dmsvSettingsExternalScannerSens;

    DMSwitchView dmswSettingsUseExternalScanner;

    /**
     * Opens the current scanner's own settings; its visibility follows Core.Scanner.hasSettings()
     * through checkVisibilityDeviceSettings.
     */
    Button bSettingsCurrentDeviceSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.fragment_settings_device, null);

        try {
            // The toolbar gets an empty menu, the settings title and a back icon; the navigation
            // click below hands off to the activity's back handling.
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

            dmsvSettingsCurrentDevice = mainView.findViewById(R.id.dmsvSettingsCurrentDevice);
            dmswSettingsUseExternalScanner = mainView.findViewById(R.id.dmswSettingsUseExternalScanner);
            dmsvSettingsExternalScannerSens = mainView.findViewById(R.id.dmsvSettingsExternalScannerSens);
            bSettingsCurrentDeviceSettings = mainView.findViewById(R.id.bSettingsCurrentDeviceSettings);

            dmsvSettingsCurrentDevice.setSubtitle(DMSettings.Device);
            dmswSettingsUseExternalScanner.setChecked(DMSettings.UseScannerAsCursor);
            // The int setting is turned into text by string concatenation, e.g. 5 becomes "5".
            dmsvSettingsExternalScannerSens.setSubtitle(DMSettings.ScannerCursorSensitivity + "");

            // With UseScannerAsCursor false the sensitivity row starts GONE, so it can only be
            // edited after the switch is turned on.
            dmsvSettingsExternalScannerSens.setVisibility(DMSettings.UseScannerAsCursor ? View.VISIBLE : View.GONE);

            dmswSettingsUseExternalScanner.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The setting is written first so the visibility line reads the new value, and
                    // then everything is persisted; turning the switch off hides the sensitivity
                    // row but keeps its stored value.
                    DMSettings.UseScannerAsCursor = isChecked;
                    dmsvSettingsExternalScannerSens.setVisibility(DMSettings.UseScannerAsCursor ? View.VISIBLE : View.GONE);
                    DMSettings.saveDMSettings();
                }
            });

            dmsvSettingsExternalScannerSens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is prefilled with the row's current subtitle and requests a
                    // numeric keyboard; the entered text still goes through toIntSafety before it
                    // is stored.
                    DMInputTextDialog dialog = DMInputTextDialog.newInstance(
                            dmsvSettingsExternalScannerSens.getTitle(),
                            null,
                            dmsvSettingsExternalScannerSens.getSubtitle(),
                            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_apply),
                            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                            null,
                            InputType.TYPE_CLASS_NUMBER
                    );

                    dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
                        @Override
                        public void onTextInputComplete(String value, String data) {
                            // The setting keeps the parsed int, and the subtitle shows it.
                            DMSettings.ScannerCursorSensitivity = CommonExtKt.toIntSafety(value, true);
                            DMSettings.saveDMSettings();
                            dmsvSettingsExternalScannerSens.setSubtitle("" + DMSettings.ScannerCursorSensitivity);
                        }
                    });

                    dialog.show(getFragmentManager(), "DIALOG_EDIT_PORT");
                }
            });

            dmsvSettingsCurrentDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers the names from the res_devices array together with the current Device
                    // value; the chosen name string itself becomes the stored Device.
                    DMListDialog dialog = DMListDialog.newInstanceChecked(
                            dmsvSettingsCurrentDevice.getTitle(),
                            getResources().getStringArray(R.array.res_devices),
                            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                            DMSettings.Device
                    );
                    dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                        @Override
                        public void onItemSelected(String selected, int position) {
                            DMSettings.Device = selected;
                            dmsvSettingsCurrentDevice.setSubtitle(selected);
                            DMSettings.saveDMSettings();
                            // Order matters here: the setting is saved, the old Core.Scanner
                            // reference is dropped, the activity initialises the scanner again,
                            // and only then is the button visibility checked, because that check
                            // calls hasSettings() on Core.Scanner.
                            Core.Scanner = null;
                            getParentActivity().initScanner();
                            checkVisibilityDeviceSettings();
                        }

                        @Override
                        public void onItemsSelected(String[] selectedNames, int[] selectedIds) { }
                    });

                    dialog.show(getParentActivity().getSupportFragmentManager(), "DIALOG_SELECTED_SCANNER");
                }
            });

            // Runs after all rows are wired and sets the button's initial visibility from whatever
            // scanner Core.Scanner holds when the screen is built.
            checkVisibilityDeviceSettings();
            bSettingsCurrentDeviceSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { Core.Scanner.openSettings(); }
            });

        } catch (Exception e) {
            // The exception's text is shown with a single button and the stack trace is printed;
            // the inflated view is still returned, carrying whatever was set up before the
            // failure.
            AlertInstruments.Companion.getInstance().showDialogOneBtn(getActivity(), null, "" + e, "Ок", null);
            e.printStackTrace();
        }

        return mainView;
    }

    /**
     * Used both by the initial setup and by the device-selection callback, so the button follows
     * the scanner's hasSettings() after every device change.
     */
    private void checkVisibilityDeviceSettings() {
        bSettingsCurrentDeviceSettings.setVisibility(Core.Scanner.hasSettings() ? View.VISIBLE : View.GONE);
    }
}
