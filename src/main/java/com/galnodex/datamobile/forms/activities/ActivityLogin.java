/*
 * Login screen: it loads the user list into a spinner on each resume and checks the entered
 * password against the selected user's stored password. If the online switch is on, it also
 * confirms the login through a web service before opening MainActivity. A barcode can come from
 * the hardware scanner through onBarcodeScanned or from a camera screen through onActivityResult.
 * Such a barcode can apply connection or device settings from a QR code, or log a user in by login
 * without a password. mUsers is filled by GetUsers and shared by doLogin, setContent and
 * onBarcodeScanned, and its indices match spinner positions.
 */
package com.galnodex.datamobile.forms.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.SOAP;
import com.galnodex.datamobile.common.adapters.spinners.UsersAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.elements.DMCameraScanner;
import com.galnodex.datamobile.common.helpers.DBHelper;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.QRDeviceSettings;
import com.galnodex.datamobile.common.helpers.QRSettingsHelper;
import com.galnodex.datamobile.common.helpers.SoundManager;
import com.galnodex.datamobile.common.helpers.Utils;
import com.galnodex.dmelements.classes.interfaces.TaskCallback;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.User;
import com.galnodex.dmelements.classes.DMThreadTask;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.dialogs.DMYesNoDialog;
import com.galnodex.dmelements.views.DMEditText;
import com.galnodex.dmelements.views.DMSwitchView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *         <p>
 *         Activity окна Авторизации
 *         </p>
 */
public class ActivityLogin extends DMBaseFragmentActivity {

    CoordinatorLayout clLoginRoot;
    Button btnDoLogin;
    ImageButton btnLoginOpenPhotoScanner;
    DMEditText etLoginPassword;
    AppCompatSpinner spnrLoginUsers;
    DMSwitchView cbLoginUseOnline;
    TextView tvLoginLicenseState, tvLicenseTypeNFR;

    UsersAdapter adapter;
    /**
     * Starts empty rather than null; GetUsers replaces it with whatever User.getList returned,
     * which is null when loading failed.
     */
    ArrayList<User> mUsers = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setRequestedOrientation(DMSettings.AppOrientation.getValue());

        clLoginRoot = findViewById(R.id.clLoginRoot);
        Core.setCurrentView(clLoginRoot);

        setCameraButtonVisibility(false);

        btnDoLogin = findViewById(R.id.btnDoLogin);
        etLoginPassword = findViewById(R.id.etLoginPassword);
        spnrLoginUsers = findViewById(R.id.spnrLoginUsers);
        cbLoginUseOnline = findViewById(R.id.cbLoginUseOnline);
        tvLicenseTypeNFR = findViewById(R.id.tvLicenseTypeNFR);
        tvLoginLicenseState = findViewById(R.id.tvLoginLicenseState);
        btnLoginOpenPhotoScanner = findViewById(R.id.btnLoginOpenPhotoScanner);

        // Focus is moved to the root layout so neither the password field nor the spinner holds
        // focus when the screen opens.
        etLoginPassword.clearFocus();
        spnrLoginUsers.clearFocus();
        clLoginRoot.requestFocus();
        clLoginRoot.setFocusable(true);

        // The camera button stays visible only when the soft scanner button setting is on.
        if (!DMSettings.UseSoftScannerButton)
            btnLoginOpenPhotoScanner.setVisibility(View.GONE);

        btnDoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnterPressed();
            }
        });

        // The saved value is applied before the listener is attached, so this initial state change
        // never opens the confirmation dialog.
        cbLoginUseOnline.setChecked(DMSettings.WebUse);
        setVisibleUseOnline();
        cbLoginUseOnline.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, final boolean isChecked) {

                // While the switch is shown, a change is only kept after the user confirms it;
                // when hidden, the value is set without asking.
                if (cbLoginUseOnline.getVisibility() == View.VISIBLE) {
                    DMYesNoDialog dialog = DMYesNoDialog.newInstance(null,
                            Utils.getResourcesString(isChecked ? R.string.res_dialog_enable_web : R.string.res_dialog_disable_web));
                    dialog.setCancelable(false);
                    dialog.setPositiveButtonClick(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // By the time the listener runs, the switch already holds the new
                            // value, so isChecked() here equals isChecked and that value is saved.
                            DMSettings.WebUse = cbLoginUseOnline.isChecked();
                            DMSettings.saveSettings();
                            cbLoginUseOnline.setCheckedWithoutListener(isChecked);
                        }
                    });
                    dialog.setNegativeButtonClick(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Reverting through setCheckedWithoutListener keeps this listener from
                            // firing again and reopening the dialog.
                            cbLoginUseOnline.setCheckedWithoutListener(!isChecked);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "DIALOG_ASK_ENABLE_WEB");
                }
                else {
                    cbLoginUseOnline.setChecked(isChecked);
                }
            }
        });

        btnLoginOpenPhotoScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only values 0 and 1 open a scanner; any other TypeCameraView value makes the
                // button do nothing. Both paths report back through onActivityResult.
                if (DMSettings.TypeCameraView == 0) {
                    DMCameraScanner.open(ActivityLogin.this);
                }
                else if (DMSettings.TypeCameraView == 1) {
                    CameraClass.open(ActivityLogin.this);
                }
            }
        });

        tvLicenseTypeNFR.setVisibility(!DMLicType.INSTANCE.getDM_NFR() ? View.GONE : View.VISIBLE);

        // The counter is bumped on each creation of this screen and the rate dialog appears when
        // it reaches a multiple of ten, e.g. going from 9 to 10 or from 19 to 20. The new count is
        // saved whether or not the dialog was shown.
        if (DMSettings.ShowRateMe) {
            DMSettings.CountForRateMe++;
            if (DMSettings.CountForRateMe % 10 == 0)
                showRateDialog();
            DMSettings.saveSettings();
        }
    }

    private void setVisibleUseOnline() {
        if (DMSettings.ShowWebUseOnLoginScreen)
            cbLoginUseOnline.setVisibility(View.VISIBLE);
        else
            cbLoginUseOnline.setVisibility(View.GONE);
    }

    /**
     *  Процедура проверки введенных данных и авторизации
     * @param byBarcode вход по штрихкоду, без проверки пароля
     */
    private void doLogin(boolean byBarcode) {
        String enteredPass = etLoginPassword.getText().toString();
        // With no adapter or an empty list the spinner reports a negative position, so the bounds
        // check makes a login attempt do nothing until users are loaded.
        int position = spnrLoginUsers.getSelectedItemPosition();
        if (mUsers == null || position < 0 || position >= mUsers.size())
            return;
        final User user = mUsers.get(position);

        // A barcode login skips the password check entirely; a manual login compares the typed
        // text with the stored password exactly, case included.
        if (!byBarcode && !user.Password.equals(enteredPass))
        {
            Utils.showToast(Utils.getResourcesString(R.string.res_password_incorrect));
            return;
        }

        if (cbLoginUseOnline.isChecked())
        {
            // The web login runs on a background task with a cancellable wait dialog. Only a true
            // result opens the main screen, and every failure path re-shows the online switch so
            // the user can turn online mode off and retry offline.
            DMAsyncLoader.newInstance().startTask(DMThreadTask.Companion.newInstance(ActivityLogin.this, null, Utils.getResourcesString(R.string.res_login_in_process), Utils.getResourcesString(R.string.res_cancel), "LoginTask", new TaskCallback<Boolean>() {
                @Override
                public Boolean doInBackground() throws Exception {
                    return SOAP.Companion.Login(user.UserName);
                }

                @Override
                public void onPostExecute(Boolean isSuccess) {
                    if (isSuccess)
                    {
                        onLoginSuccess(user);
                    } else
                    {
                        cbLoginUseOnline.setVisibility(View.VISIBLE);

                        showError(Utils.getResourcesString(R.string.res_login_ws_false));
                    }
                }

                @Override
                public void onTaskError(@NotNull Exception e) {
                    cbLoginUseOnline.setVisibility(View.VISIBLE);
                    // This specific exception message is shown to the user as a wrong login or
                    // password message instead of the raw text.
                    if ("Too many follow-up requests: 21".equals(e.getMessage())) {
                        showError("Не верный логин или пароль");
                    }
                    else
                        showError(e.getMessage());
                }

                @Override
                public boolean onSOAPException(@Nullable Exception exception) {
                    // Returning true reports the SOAP exception as handled; the error sound plays
                    // even when the message is null and no dialog is shown.
                    if (exception.getMessage() != null) {
                        try {
                            cbLoginUseOnline.setVisibility(View.VISIBLE);
                            Utils.showDialog(Core.getCurrentActivity(), SOAP.Companion.parseErrorString(exception.getMessage()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    SoundManager.Companion.playError();
                    return true;
                }

                // Null messages are ignored, so no sound or error is produced for an exception
                // without a message.
                public void showError(String msg) {
                    if (msg == null)
                        return;

                    SoundManager.Companion.playError();

                    Utils.showError(msg);
                }
            }));
        }
        else {
            onLoginSuccess(user);
        }
    }

    public void onLoginSuccess(User user) {
        // The chosen user and their rights are stored as session settings; Username is also what
        // setContent uses to preselect this user next time.
        DMSettings.Username = user.UserName;
        DMSettings.UserIsAdmin = user.IsAdmin;
        DMSettings.UserCanEditArts = user.IsNewArt;
        DMSettings.saveSessionSettings();

        // The activity is not finished, so going back from MainActivity returns here with the
        // password already cleared.
        etLoginPassword.setText("");

        Intent intentLogin = new Intent(ActivityLogin.this, MainActivity.class);
        startActivity(intentLogin);
    }

    /**
     *  Проверка лицензии и загрузка списка пользователей
     */
    @Override
    public void updateContent() {
        // Called from onResume, so the license text and the user list are refreshed each time the
        // screen comes back to the foreground.
        checkLicenseState();

        DMAsyncLoader.newInstance().startTask(new GetUsers());
    }

    /**
     *  Процедура загрузки данных в списки
     */
    public void setContent() {
        try {
            // When loading failed and mUsers is null, the spinner keeps whatever adapter it had
            // before.
            if (mUsers != null) {
                adapter = new UsersAdapter(ActivityLogin.this, mUsers);
                spnrLoginUsers.setAdapter(adapter);

                // Preselects the last logged-in user by matching UserName; with no match the
                // spinner stays on its default first position.
                int i = 0;
                for (User user : mUsers) {
                    if (user.UserName.equals(DMSettings.Username)) {
                        spnrLoginUsers.setSelection(i);
                        break;
                    }
                    i++;
                }
            }
        } catch (Exception ex) {
            Utils.showToast(Utils.getResourcesString(R.string.res_error) + "\r\n" + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera scan is handled; the scanned text comes back under the
        // "barcode" extra and follows the same path as a hardware scan.
        if (requestCode == Core.REQUEST_CAMERA_FOR_BC && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("barcode");
            onBarcodeScanned(new BarcodeArgs(str));
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs args) {
        // Settings QR codes are checked before user barcodes, so a barcode containing either
        // marker is never treated as a user login.
        if (args.barcode.contains("ConnectSettings"))
        {
            // Local tables are cleared only when the helper reports that the connection settings
            // were applied; the toast is shown in both cases.
            if (QRSettingsHelper.Companion.setConnectSettingsFromQrCode(args.barcode, true))
                DBHelper.INSTANCE.clearAllTables(ActivityLogin.this, false);
            Utils.showToast(String.format(Utils.getResourcesString(R.string.res_connect_settings_has_readed)));
            return;
        }

        if (args.barcode.contains("DM_QR_SETTINGS")) {
            QRDeviceSettings.Companion.readFromString(args.barcode);
            return;
        }

        // User barcodes are matched against Login, not UserName, and must match exactly; the first
        // match is selected and logged in without a password.
        for (int i = 0; mUsers != null && i < mUsers.size(); i++) {
            User user = mUsers.get(i);
            if (user.Login.equals(args.barcode))
            {
                spnrLoginUsers.setSelection(i);
                doLogin(true);
                return;
            }
        }

        // Reached when no user matched; the toast includes the scanned text.
        SoundManager.Companion.playError();
        Utils.showToast(String.format(Utils.getResourcesString(R.string.res_user_not_found), args.barcode));
    }

    @Override
    public boolean onEnterPressed() {
        doLogin(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of using the default handling.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
        // Clearing the password here as well means a value typed before leaving the screen is
        // never kept.
        etLoginPassword.setText("");

        setVisibleUseOnline();
        // The switch is re-synced with the saved WebUse value in case it was changed elsewhere
        // while this screen was hidden.
        cbLoginUseOnline.setChecked(DMSettings.WebUse);
    }

    /**
     * Процеруда вывода диалога оценки
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.res_rateMessage));
        builder.setCancelable(false);
        // Three buttons: the one labelled with res_rateMessageOk opens the store page, the
        // res_rateMessageNo one only disables the prompt, and the res_rateMessageLater one leaves
        // ShowRateMe on so the prompt returns at the next multiple of ten.
        builder.setNegativeButton(getResources().getString(R.string.res_rateMessageOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DMSettings.ShowRateMe = false;
                        DMSettings.saveSettings();

                        // The market: scheme needs a store app to handle it; if starting it
                        // throws, the same page is opened through the web address instead.
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.galnodex.datamobile")));
                        } catch (Exception e) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.galnodex.datamobile")));
                        }
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.res_rateMessageNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DMSettings.ShowRateMe = false;
                        DMSettings.saveSettings();
                    }
                });

        builder.setNeutralButton(getResources().getString(R.string.res_rateMessageLater),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.create().show();
    }

    public void checkLicenseState() {
        // OK shows the license text in one colour. NOT_FOUND, ERROR and any other state show the
        // device ID and a demo notice in a second colour, with NOT_FOUND using its own heading.
        if (DMLicType.INSTANCE.getDM_LICENSE_STATE() != DMLicType.LicenseState.NOT_FOUND)
            if (DMLicType.INSTANCE.getDM_LICENSE_STATE() != DMLicType.LicenseState.ERROR) {
                if (DMLicType.INSTANCE.getDM_LICENSE_STATE() == DMLicType.LicenseState.OK) {
                    tvLoginLicenseState.setText(getResources().getString(R.string.res_lic) + ": " + DMLicType.INSTANCE.getDM_LICENSE_STATE_TEXT());
                    tvLoginLicenseState.setTextColor(Color.parseColor("#0e7700"));
                }
                else {
                    tvLoginLicenseState.setText(getResources().getString(R.string.res_lic_incorrect) + "\nID: " + DMSettings.DeviceID + "\n" + getResources().getString(R.string.res_lic_demo));
                    tvLoginLicenseState.setTextColor(Color.parseColor("#a42300"));
                }
            }
            else {
                tvLoginLicenseState.setText(getResources().getString(R.string.res_lic_incorrect) + "\nID: " + DMSettings.DeviceID + "\n" + getResources().getString(R.string.res_lic_demo));
                tvLoginLicenseState.setTextColor(Color.parseColor("#a42300"));
            }
        else {
            tvLoginLicenseState.setText(getResources().getString(R.string.res_lic_not_found) + "\nID: " + DMSettings.DeviceID + "\n" + getResources().getString(R.string.res_lic_demo));
            tvLoginLicenseState.setTextColor(Color.parseColor("#a42300"));
        }

        // Standard and standard pro licenses hide the online switch and force WebUse off with the
        // web fields overwritten in memory; nothing is saved here.
        if (DMLicType.INSTANCE.getDM_STANDART() || DMLicType.INSTANCE.getDM_STANDART_PRO()) {
            cbLoginUseOnline.setChecked(false);
            cbLoginUseOnline.setVisibility(View.GONE);

            DMSettings.WebUse = false;
            DMSettings.WebPath = "0";
            DMSettings.WebLogin = "0";
            DMSettings.WebPass = "0";
        }
    }

    /**
     * Loads the user list in the background and hands it to setContent; started by updateContent
     * on each resume.
     */
    class GetUsers extends DMAsyncTask<ArrayList<User>> {

        public GetUsers() {
            super(ActivityLogin.this);

            // The wait dialog is registered when the task is constructed, before it is started by
            // DMAsyncLoader.
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null,
                    Utils.getResourcesString(R.string.res_state_login_getting_user_list),  Utils.getResourcesString(R.string.res_cancel)), "GetUsersDialog");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<User> doInBackground(Object... p) {
            try {
                return User.getList();

            } catch (Exception e) {
                e.printStackTrace();
                // On failure an error is reported and null is returned, which leaves mUsers null
                // and makes later login attempts return without action.
                Utils.showError(Utils.getResourcesString(R.string.res_error_login_getting_user_list));
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<User> users) {
            super.onPostExecute(users);

            // mUsers is replaced before setContent runs, so the adapter and the barcode lookup
            // both use the same freshly loaded list.
            mUsers = users;

            setContent();
        }
    }
}
