/*
 * Lets the user rebind the scan key: the settings screen shows the stored key code, and tapping it
 * opens a ten-second countdown dialog that captures the next released key. The dialog's key
 * listener and its default button both call saveButton, which writes the code to DMSettings,
 * persists it, stops the timer and closes the dialog. countDownTimer is shared between
 * startWaitDialog and saveButton, so saveButton relies on startWaitDialog having created it first.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.views.DMSubtitleView;

public class FragmentSettingsButtons extends DMBaseFragment {

    //region PROPERTIES =======================================================+=========================================================
    DMSubtitleView dmSvScanKey;
    CountDownTimer countDownTimer;
    //endregion


    //region INIT =============================================================+=========================================================
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_settings_buttons, null);

        getParentActivity().initToolbar(R.menu.menu_empty, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentActivity().onBackPressed();
            }
        });

        // Кнопка сканирования
        dmSvScanKey = (DMSubtitleView) rootView.findViewById(R.id.dmsvSettingButtonScan);
        // Shows the raw stored key code in brackets, for example "[0]" after the default has been
        // chosen.
        dmSvScanKey.setSubtitle("[" + DMSettings.Scankey + "]");
        dmSvScanKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWaitDialog();
            }
        });

        return rootView;
    }

    public void startWaitDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(10);
        progressDialog.setTitle(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_press_button));

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                // Only key release acts, so one press and release saves once rather than twice;
                // returning false leaves the dialog's own key handling in place, so Back still
                // reaches it after the timer is stopped.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        countDownTimer.cancel();
                    } else {
                        saveButton(i, progressDialog);
                    }
                }
                return false;
            }
        });

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "По умолчанию", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The default button stores key code 0 instead of a captured key.
                saveButton(0, progressDialog);
            }
        });

        // Counts 10000 ms in 1000 ms ticks; with 7000 ms left the message reads "7" and progress
        // is 10 - 7 = 3 of the maximum 10, and when time runs out the dialog closes without saving
        // anything.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressDialog.setMessage(millisUntilFinished / 1000 + "");
                progressDialog.setProgress((int) (10 - (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                progressDialog.cancel();
            }
        }.start();
        progressDialog.show();
    }

    /**
     * Receives the key code to store, which is either a captured key code or 0 from the default
     * button.
     */
    private void saveButton(int i, ProgressDialog progressDialog) {
        System.out.println(i);
        DMSettings.Scankey = i;
        DMSettings.saveSettings();
        countDownTimer.cancel();
        progressDialog.cancel();

        // Refreshes the subtitle so the screen shows the newly saved code without being rebuilt.
        dmSvScanKey.setSubtitle("[" + DMSettings.Scankey + "]");
    }
//endregion Init
}
