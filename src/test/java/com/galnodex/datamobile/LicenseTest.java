/*
 * Checks the licence flows of a device that has no licence, from the login screen to the "opers6"
 * screen and SaaS start-up. The first test reads the device ID from DMSettings and expects it on
 * the login banner, on the licence screen and in the clipboard. The second fills the request
 * dialog through send and expects the server's refusal while the demo flag stays set. The third
 * turns SaaS on before the splash screen, reads the refusal through message, then expects a
 * restored login screen to open WarningSaasActivity. The tests share static state such as
 * DMSettings and DMLicType.INSTANCE.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProvider;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.saas.ui.WarningSaasActivity;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SplashActivityNew;
import com.galnodex.datamobile.forms.fragments.settings.license.SaasSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Operations → Licence (demo here: the licence source has none), the licence request it refuses, and SaaS, whose server refuses too. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void loginAndLicenceScreenShowDemoWithTheDeviceIdThatCopies() throws Exception {
        LoginActivityNew login = TestApp.loginScreen(() -> { });
        // The ID is taken once so the banner, the licence screen and the clipboard are all
        // compared with the same value.
        String id = DMSettings.DeviceID;
        assertTrue(ScreenText.of(login).contains("Лицензия не найдена\nID: " + id + "\nПрограмма работает в демо-режиме"));

        login.findViewById(R.id.btnDoLogin).performClick();
        // The click only queues the main screen's intent; nextStarted hands that intent to a new
        // MainActivity, so the test continues where the app would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
        TestApp.openOperation("opers6");
        String screen = ScreenText.of(main);
        assertTrue(screen, screen.contains("ID: " + id + "\nТип лицензии: Демо"));

        // The copy button puts the ID into the system clipboard, which is read back through the
        // clipboard service.
        main.findViewById(R.id.btnLicenseCopyID).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getText().toString());
    }

    @Test
    public void licenceRequestNeedsEveryFieldAndIsRefusedBySource() throws Exception {
        MainActivity main = TestApp.login();
        TestApp.openOperation("opers6");

        // The company field is empty, so the refusal is a toast and no request is sent; send still
        // returns only once the dialog fragment is gone.
        send(main, "shop@example.ru", "Иванов Иван", "+7 900 000-00-00", "");
        assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast());

        send(main, "shop@example.ru", "Иванов Иван", "+7 900 000-00-00", "ООО Ромашка");
        // The request runs in the background, so the test polls until the latest dialog's message
        // starts with the send-error text and only then checks the server's reason.
        TestApp.waitFor(() -> message(ShadowDialog.getLatestDialog()).startsWith("Ошибка отправки запроса"));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Сервер лицензий отклонил запрос"));
        // A refused request leaves the demo flag set.
        assertTrue(DMLicType.INSTANCE.getDM_DEMO());
    }

    @Test
    public void saasOnFallsBackToDemoAndTheWatchdogShowsTheRefusal() throws Exception {
        TestApp.grantPermissions();
        // The view-model factory keeps the first test's application: this test's must reach the view models.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // SaaS settings are stored before the splash screen is built, so its start-up check
        // already sees SaaS turned on for merchant MERCHANT-1.
        new SaasSettings(RuntimeEnvironment.getApplication()).setSaasSettings("", true, "MERCHANT-1", "Касса 1");
        SplashActivityNew splash = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        // message returns an empty string while there is no dialog or no message view, so this
        // waits until a dialog with text has appeared.
        TestApp.waitFor(() -> !message(ShadowDialog.getLatestDialog()).isEmpty());
        assertEquals("Подписка SaaS не подтверждена: устройство " + DMSettings.DeviceID + " не зарегистрировано у продавца MERCHANT-1",
                message(ShadowDialog.getLatestDialog()));
        assertTrue(DMLicType.INSTANCE.getDM_DEMO());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.nextStarted(splash);

        // Every screen asks again when it is restored: the refusal opens the warning screen.
        ActivityController<LoginActivityNew> screen = Robolectric.buildActivity(LoginActivityNew.class).setup();
        // recreate runs the restore path, where the SaaS check runs again and, refused, starts
        // WarningSaasActivity instead of staying on the login screen.
        screen.recreate();
        Intent warning = TestApp.nextStarted(screen.get());
        assertEquals(WarningSaasActivity.class.getName(), warning.getComponent().getClassName());
        WarningSaasActivity shown = Robolectric.buildActivity(WarningSaasActivity.class, warning).setup().get();
        assertTrue(ScreenText.of(shown).contains("не зарегистрировано у продавца MERCHANT-1"));
    }

    /**
     * Opens the request dialog with btnLicenseGet, waits for the fragment tagged GetLicDialog,
     * fills its four fields and presses the positive button. It then waits until the fragment is
     * gone, so every call starts and ends with the dialog closed and can be repeated on the same
     * screen.
     */
    private static void send(MainActivity main, String email, String name, String phone, String company) throws Exception {
        main.findViewById(R.id.btnLicenseGet).performClick();
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GetLicDialog") != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GetLicDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.dmetDialogLicEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.dmetDialogLicFIO)).setText(name);
        ((EditText) dialog.findViewById(R.id.dmetDialogLicPhone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.dmetDialogLicCompany)).setText(company);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("GetLicDialog") == null);
    }

    /**
     * Gives the text of the dialog's android.R.id.message view, or an empty string when the dialog
     * is null or has no such view, so callers can poll with isEmpty or startsWith without null
     * checks.
     */
    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }
}
