/*
 * Checks how the login screen answers passwords, scanned codes, the online switch and start-up
 * dialogs, and how the main screen sends an unauthorised session back to login. Most tests build
 * the screen with TestApp.loginScreen and a setup step such as addStorekeeper. Results are read
 * from the next started intent, the session fields of DMSettings, the shown dialogs and the error
 * sound. A fresh database before each test keeps user counts exact: after the first
 * ConnectSettings code there are two users, the default administrator and the storekeeper.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.QRDeviceSettings;
import com.galnodex.datamobile.common.helpers.QRSettingsHelper;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.User;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The login screen: offline password check, login barcodes and settings QR codes, the online switch, banners and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** Each test counts the users of its own database (the helper is static and would keep an earlier test's users). */
    @Before
    public void freshDatabase() throws Exception {
        TestApp.freshDatabase();
    }

    /** A storekeeper (not admin, may not edit goods) with login barcode 1001 and password 123. */
    static void addStorekeeper() {
        User user = new User();
        user.UserName = "Кладовщик";
        user.Login = "1001";
        user.Password = "123";
        user.IsAdmin = false;
        user.IsNewArt = false;
        // checkUser stores the user; its checked exception is wrapped in RuntimeException so
        // addStorekeeper declares none and can be passed as a method reference to loginScreen.
        try { user.checkUser(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static void pressEnter(LoginActivityNew login) {
        // Enter is sent as a down event and then an up event, as a hardware key would send it; the
        // two times only need to be in order.
        login.dispatchKeyEvent(new KeyEvent(100, 100, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        login.dispatchKeyEvent(new KeyEvent(100, 200, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
    }

    @Test
    public void offlineLoginChecksThePasswordStoresTheSessionUserAndOpensTheMainScreen() throws Exception {
        LoginActivityNew login = TestApp.loginScreen(LoginScreenTest::addStorekeeper);
        // Demo: the licence banner names the missing licence and the device.
        assertTrue(ScreenText.of(login).contains("Лицензия не найдена\nID: " + DMSettings.DeviceID + "\nПрограмма работает в демо-режиме"));

        TestApp.selectUser(login, "Кладовщик");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("000");
        login.findViewById(R.id.btnDoLogin).performClick();
        assertTrue(TestApp.shown(login).contains("Неверный пароль"));
        // A wrong password starts no screen and leaves the session user name empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", DMSettings.Username);

        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("123");
        // Enter in the password field logs in just as the button does.
        pressEnter(login);
        Intent next = TestApp.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Кладовщик", DMSettings.Username);
        // The session flags follow the stored user: IsAdmin false and IsNewArt false give no admin
        // rights and no goods editing.
        assertFalse(DMSettings.UserIsAdmin);
        assertFalse(DMSettings.UserCanEditArts);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen shows the session user's name in textUserCategory.
        assertEquals("Кладовщик", ((android.widget.TextView) main.findViewById(R.id.textUserCategory)).getText().toString());
    }

    @Test
    public void scanningTheUsersLoginBarcodeLogsInWithoutPassword() throws Exception {
        LoginActivityNew login = TestApp.loginScreen(LoginScreenTest::addStorekeeper);
        // 1001 is the storekeeper's Login, so scanning it logs in with no password.
        login.onBarcodeScanned(new BarcodeArgs("1001"));
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
        assertEquals("Кладовщик", DMSettings.Username);
    }

    @Test
    public void otherScannedCodesGiveTheErrorSoundAndMessage() throws Exception {
        LoginActivityNew login = TestApp.loginScreen(LoginScreenTest::addStorekeeper);
        // A device-settings code goes to QRDeviceSettings, not to the users; a plain one can't be decrypted, nothing changes.
        String webPath = DMSettings.WebPath;
        login.onBarcodeScanned(new BarcodeArgs("DM_QR_SETTINGS\nhttp://127.0.0.1:1/ws;x;y"));
        assertFalse(TestApp.shown(login).contains("Пользователь со штрихкодом"));
        // WebPath is unchanged, so nothing from the code was applied.
        assertEquals(webPath, DMSettings.WebPath);

        login.onBarcodeScanned(new BarcodeArgs("4600000000017"));
        assertTrue(TestApp.shown(login).contains("Пользователь со штрихкодом 4600000000017 не найден"));
        // SoundInstruments keeps its SoundPool in a private field read by reflection; the error
        // file is marked as loaded on the shadow, and then the check asks whether that file was
        // played.
        Field field = SoundInstruments.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        String errorSound = Constants.soundsPath() + Enums.SoundType.Error.defaultFileName;
        shadowOf((SoundPool) field.get(SoundInstruments.Companion.getInstance())).notifyPathLoaded(errorSound, true);
        assertTrue(shadowOf((SoundPool) field.get(SoundInstruments.Companion.getInstance())).wasPathPlayed(errorSound));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void settingsQrGeneratedByTheAppIsReadOnTheLoginScreen() throws Exception {
        LoginActivityNew login = TestApp.loginScreen(LoginScreenTest::addStorekeeper);
        DMSettings.WebPath = "http://127.0.0.1:8088/ws";
        // The code Settings → QR shows: the device settings, encrypted.
        String code = QRSettingsHelper.Companion.encryptText(QRDeviceSettings.Companion.toString(true));
        // WebPath is changed after the code is made, so reading the code has to bring the 8088
        // address back.
        DMSettings.WebPath = "http://127.0.0.1:1/ws";
        login.onBarcodeScanned(new BarcodeArgs(code));
        // The code is applied asynchronously, hence the wait.
        TestApp.waitFor(() -> DMSettings.WebPath.equals("http://127.0.0.1:8088/ws"));
        assertFalse(TestApp.shown(login).contains("Пользователь со штрихкодом"));
    }

    @Test
    public void connectSettingsQrSetsTheConnectionAndClearsTheTablesWhenAsked() throws Exception {
        LoginActivityNew login = TestApp.loginScreen(LoginScreenTest::addStorekeeper);
        // The fields after ConnectSettings are the URL, the login, the password and the clear
        // flag; 0 keeps the tables, so both users remain.
        login.onBarcodeScanned(new BarcodeArgs("ConnectSettings;http://127.0.0.1:8085/ws/DataMobileExch;dm;secret;0"));
        assertTrue(TestApp.shown(login).contains("Настройки online обмена считаны"));
        assertEquals("http://127.0.0.1:8085/ws/DataMobileExch", DMSettings.WebPath);
        assertEquals("dm", DMSettings.WebLogin);
        assertEquals("secret", DMSettings.WebPass);
        assertEquals(2, User.getList().size());

        // The last field 1: the tables are cleared, only the default administrator is left.
        login.onBarcodeScanned(new BarcodeArgs("ConnectSettings;http://127.0.0.1:8086/ws;dm2;secret2;1"));
        // getList can throw a checked exception, so the lambda answers false in that case and the
        // wait goes on.
        TestApp.waitFor(() -> { try { return User.getList().size() == 1; } catch (Exception e) { return false; } });
        assertEquals("Администратор", User.getList().get(0).UserName);
        assertEquals("http://127.0.0.1:8086/ws", DMSettings.WebPath);

        // A code with only the URL is refused with the format message, and WebPath keeps the
        // previous code's value.
        login.onBarcodeScanned(new BarcodeArgs("ConnectSettings;http://127.0.0.1:8087/ws"));
        assertTrue(TestApp.shown(login).contains("Не верный формат QR-кода настроек"));
        assertEquals("http://127.0.0.1:8086/ws", DMSettings.WebPath);
    }

    @Test
    public void onlineSwitchAsksBeforeChangingWebUse() throws Exception {
        // The setup step shows the switch and turns online off before the screen reads the
        // settings.
        LoginActivityNew login = TestApp.loginScreen(() -> { DMSettings.ShowWebUseOnLoginScreen = true; DMSettings.WebUse = false; });
        android.view.View online = login.findViewById(R.id.cbLoginUseOnline);
        assertEquals(android.view.View.VISIBLE, online.getVisibility());
        online.performClick();
        assertTrue(TestApp.shown(login).contains("Включить онлайн режим?"));
        TestApp.clickButton("Да");
        assertTrue(DMSettings.WebUse);
        // The settings are reloaded, and WebUse stays true, so answering yes kept the change
        // beyond the field itself.
        DMSettings.initialization(login);
        assertTrue(DMSettings.WebUse);

        online.performClick();
        assertTrue(TestApp.shown(login).contains("Выключить онлайн режим?"));
        // Answering no leaves both the switch and WebUse on.
        TestApp.clickButton("Нет");
        assertTrue(((com.galnodex.dmelements.views.DMSwitchView) online).isChecked());
        assertTrue(DMSettings.WebUse);
    }

    @Test
    public void rateMeDialogEveryTenthStartUntilDeclined() throws Exception {
        // With the counter at 8, the first screen shows no rating dialog and the next one does;
        // declining turns ShowRateMe off, and after a reload the counter reads 10.
        LoginActivityNew login = TestApp.loginScreen(() -> DMSettings.CountForRateMe = 8);
        assertFalse(TestApp.shown(login).contains("оцените"));
        login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        assertTrue(TestApp.shown(login).contains("Нам очень важно Ваше мнение о нашем приложении!"));
        TestApp.clickButton("Нет");
        DMSettings.initialization(login);
        assertFalse(DMSettings.ShowRateMe);
        assertEquals(10, DMSettings.CountForRateMe);
    }

    @Test
    public void mainScreenWithoutLoginGoesToLoginWithTheNotification() throws Exception {
        // loginScreen only prepares the app; nobody logs in, so the main screen has no session
        // user.
        TestApp.loginScreen(() -> { });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen at once starts the login screen, which then shows the not-authorised
        // message.
        Intent next = TestApp.nextStarted(main);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        assertTrue(TestApp.shown(login).contains("Пользователь не авторизован"));
    }
}
