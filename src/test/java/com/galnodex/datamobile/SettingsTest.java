/*
 * Drives the settings screens through their UI and checks what each one saves. Tests use the same
 * few helpers. `settings` starts the app and opens `SettingsActivityNew`, and `open` finds a
 * sub-screen's button on the tab pages. `click`, `enter`, `confirm`, `choose` and `popup` act on
 * the latest dialog, list or popup, and each ends with `idle` so the result of the action has
 * appeared. `restart` re-reads `DMSettings` from the application, so asserts made after it check
 * the stored values rather than the fields the screen just set. Some tests also run local FTP or
 * accounting servers on a free port and stop them in `finally`.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.helpers.WaitInfoService;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.User;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SettingsActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import stand_in.server.AccountingServer;

/** Settings: opened from the main screen's sidebar by admins; each screen keeps what it saves over a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Each test gets the database of its own app folder (the helper is static and would keep an earlier test's file). */
    @Before
    public void freshDatabase() throws Exception {
        // Runs before every test so the settings, users and templates a test writes start from a
        // fresh database.
        TestApp.freshDatabase();
    }

    /** From the program's start through login as the given user to the main screen. */
    static MainActivity login(String userName) throws Exception {
        // `TestApp.start` supplies the intent that the login screen is built with, as the
        // program's start would.
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, TestApp.start()).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        // Users load asynchronously, so the test waits for at least one user in the spinner before
        // searching it.
        TestApp.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        // Selects each user whose name matches, so the last match wins. If none match, the spinner
        // keeps its default selection and that user is logged in.
        for (int i = 0; i < users.getAdapter().getCount(); i++)
            if (((User) users.getAdapter().getItem(i)).UserName.equals(userName)) users.setSelection(i);
        // The login press starts `MainActivity`; its intent is then used to build the main screen.
        login.findViewById(R.id.btnDoLogin).performClick();
        return Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
    }

    static SettingsActivityNew settings() throws Exception {
        // The program's start runs first so that the settings, the database and the terminal exist
        // when the settings activity opens.
        TestApp.start();
        return Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
    }

    static void idle() {
        // 500 ms of simulated time lets dialogs, fragment transactions and short delayed posts
        // finish after an action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Presses the settings button on the tab page that shows it and returns the screen it opens. */
    static DMBaseFragment open(SettingsActivityNew settings, int buttonId) {
        ViewPager pager = settings.findViewById(R.id.vpSettingsGeneral);
        // The tab order is not assumed; every tab is tried until one shows the button.
        for (int t = 0; t < pager.getAdapter().getCount(); t++) {
            // Each tab is selected and idled so that its page is created before its children are
            // searched.
            pager.setCurrentItem(t);
            idle();
            // The pager keeps neighbouring pages as children too, so every child is searched and
            // `isShown` rules out a button that is not on screen.
            for (int c = 0; c < pager.getChildCount(); c++) {
                View button = pager.getChildAt(c).findViewById(buttonId);
                // `isShown` requires the button and all its ancestors to be visible, so a hidden
                // button on another page or in a collapsed group is not pressed.
                if (button != null && button.isShown()) {
                    button.performClick();
                    idle();
                    return settings.getCurrentFragment();
                }
            }
        }
        // Ends the test when no tab shows the button, rather than returning a screen the button
        // never opened.
        throw new AssertionError("no such button on the tabs");
    }

    static void click(DMBaseFragment screen, int id) {
        // Each settings row opens a dialog or changes a value when clicked, and the idle lets that
        // happen before the next helper looks for it.
        screen.getView().findViewById(id).performClick();
        idle();
    }

    /** Types into the open input dialog and confirms it. */
    static void enter(String text) {
        // Acts on the most recent dialog, so `enter` must come right after the click that opened
        // the input dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dmetDMInputTextDialogText)).setText(text);
        // `android.R.id.button1` is the dialog's positive button, which saves the typed value.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    static void confirm() {
        // Presses the positive button of the latest dialog, which in these tests is a yes/no
        // question.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    static void back(SettingsActivityNew settings) {
        settings.onBackPressed();
        idle();
    }

    static void restart() {
        // Re-reads every setting from the application's storage, so values held only in memory
        // would be lost and the following asserts would fail.
        DMSettings.initialization(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsOpenForAnAdminOnly() throws Exception {
        // "Администратор" is the admin account the program starts with; settings must open for it.
        MainActivity main = login("Администратор");
        // The sidebar's settings button must start `SettingsActivityNew` for an admin.
        main.findViewById(R.id.ibSidebarSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivityNew.class.getName(), next.getComponent().getClassName());
        SettingsActivityNew settings = Robolectric.buildActivity(SettingsActivityNew.class, next).setup().get();
        idle();
        String screen = ScreenText.of(settings);
        // Each of the five tab titles (General, Devices, Exchange, Database, Templates) must be
        // somewhere on the screen text.
        for (String tab : new String[]{"Общие", "Устройства", "Обмен", "База данных", "Шаблоны"})
            assertTrue(tab, screen.contains(tab));
        // A sub-screen opens into the frame, Back returns to the tabs.
        open(settings, R.id.btnOpenPackSettings);
        assertTrue(ScreenText.of(settings).contains("Префикс упаковки"));
        settings.onBackPressed();
        idle();
        assertTrue(ScreenText.of(settings).contains("База данных"));

        // A second user that is not an admin is stored, so the second login is one for whom
        // settings must not open.
        User user = new User();
        user.UserName = "Иванов И.И.";
        user.Login = "ivanov";
        user.IsAdmin = false;
        user.insert();
        main = login("Иванов И.И.");
        main.findViewById(R.id.ibSidebarSettings).performClick();
        idle();
        // No activity may be started for the non-admin user, even after the press and an idle.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void commonSettingsSaveAndRestartTheNewDataService() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment common = open(settings, R.id.btnOpenCommonSettings);
        boolean notify = DMSettings.UseNotif;
        // The switch toggles `UseNotif`. If it was on, the first click turns it off, so it is
        // clicked again to end with notifications on.
        click(common, R.id.dmswSettingsUseNotificationOnNewDataService);
        if (!DMSettings.UseNotif) click(common, R.id.dmswSettingsUseNotificationOnNewDataService);
        click(common, R.id.dmsvSettingsNotificationOnNewDataServiceInterval);
        enter("75");
        // Saving the interval must start `WaitInfoService`, as shown by the service's class in the
        // started intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WaitInfoService.class.getName(), service.getComponent().getClassName());
        // After the re-read, the switch state and the 75-minute value must come from storage.
        restart();
        assertTrue(DMSettings.UseNotif);
        assertEquals(75, DMSettings.PollingInterval);
    }

    @Test
    public void docSettingsSaveAndABadSnDateMaskIsRefused() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment docs = open(settings, R.id.btnOpenDocSettings);
        click(docs, R.id.dmsvSettingsDocArtSnDateFormatTemplate);
        enter("dd-MM-yyyy");
        click(docs, R.id.dmsvSettingsDocArtSnDateFormatTemplate);
        // A mask that is not accepted. After the restart the earlier "dd-MM-yyyy" must still be
        // stored, so this entry was not saved.
        enter("ddd.hh");
        restart();
        assertEquals("dd-MM-yyyy", DMSettings.DocArtSnDateFormatTemplate);
    }

    /** Picks an item of the open list dialog. */
    static void choose(int position) {
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click goes by position with the position as id and no view, which is how the
        // dialog's item listener receives it.
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void offlineSettingsSaveAndCheckLocalFolders() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment offline = open(settings, R.id.btnOpenExchangeOfflineSettings);
        // The exchange folder lies in the app's cache dir, so the folder check creates it inside
        // the test's own app folder.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exch");
        click(offline, R.id.dmsvSettingsExchangeOfflineDir);
        // Entered with a trailing slash, which is the exact form expected back after the restart.
        enter(dir.getPath() + "/");
        click(offline, R.id.dmsvSettingsExchangeOfflineEncodingLoad);
        // The first encoding is picked and then read back from `DMSettings`, so the test does not
        // depend on what that item is.
        choose(0);
        String encoding = DMSettings.EncodingLoad;
        click(offline, R.id.btnSettingsExchangeOfflineCheckLocalDirs);
        // The latest toast must begin with the report that the IN folder was created.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IN: Папка создана"));
        // The folder check must create the in, out and log subfolders under the exchange folder.
        for (String sub : new String[]{"in", "out", "log"}) assertTrue(sub, new File(dir, sub).isDirectory());
        restart();
        assertEquals(dir.getPath() + "/", DMSettings.LocalPath);
        assertEquals(encoding, DMSettings.EncodingLoad);
    }

    @Test
    public void ftpCheckLogsInAndMakesTheExchangeFolders() throws Exception {
        // A temporary folder serves as the FTP user's home, so the folders the app creates can be
        // checked on disk.
        File root = Files.createTempDirectory("ftp").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the real port is read from the listener once
        // the server is running.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // The properties user manager needs a file, so an empty one is created beside the home
        // folder.
        File usersFile = new File(root.getParentFile(), root.getName() + ".users");
        usersFile.createNewFile();
        users.setFile(usersFile);
        // With clear-text passwords, the saved password compares as typed when the app logs in.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("tsd");
        user.setPassword("secret");
        user.setHomeDirectory(root.getPath());
        // Write permission lets the app create the exchange folders and upload files.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(user);
        factory.setUserManager(userManager);
        FtpServer server = factory.createServer();
        server.start();
        // The server is stopped in `finally`, so a failing assert does not leave it bound to the
        // port.
        try {
            // Read after `start`, when the listener holds the port the system assigned.
            int port = ((DefaultFtpServer) server).getListener("default").getPort();
            SettingsActivityNew settings = settings();
            DMBaseFragment offline = open(settings, R.id.btnOpenExchangeOfflineSettings);
            click(offline, R.id.dmsvSettingsExchangeOfflineType);
            // Item 1 of the exchange type list selects FTP; the restart check expects
            // `TypeOffline` to be 1.
            choose(1);
            click(offline, R.id.dmsvSettingsExchangeOfflineFTPAddress);
            enter("127.0.0.1");
            click(offline, R.id.dmsvSettingsExchangeOfflineFTPPort);
            enter(String.valueOf(port));
            click(offline, R.id.dmsvSettingsExchangeOfflineFTPLogin);
            enter("tsd");
            click(offline, R.id.dmsvSettingsExchangeOfflineFTPPassword);
            // A wrong password first: the check must report the failed connection before the right
            // password is tried.
            enter("wrong");
            click(offline, R.id.btnSettingsCheckFTPDirs);
            TestApp.waitFor(() -> "Не удалось подключиться к FTP".equals(ShadowToast.getTextOfLatestToast()));
            click(offline, R.id.dmsvSettingsExchangeOfflineFTPPassword);
            enter("secret");
            click(offline, R.id.btnSettingsCheckFTPDirs);
            TestApp.waitFor(() -> "Подключение к FTP выполнено".equals(ShadowToast.getTextOfLatestToast()));
            // With the right login, the check must create in, out and log under DataMobile in the
            // FTP user's home.
            for (String sub : new String[]{"in", "out", "log"})
                assertTrue(sub, new File(root, "DataMobile/" + sub).isDirectory());
            // Barcode templates are uploaded to the exchange folder on the FTP
            back(settings);
            open(settings, R.id.btnOpenBCTemplatesSettings);
            // The upload action of the toolbar menu sends the barcode templates to the FTP
            // exchange folder.
            settings.getToolbar().getMenu().performIdentifierAction(R.id.menu_bc_templates_upload, 0);
            // Exactly one file must appear in DataMobile/out after the upload.
            TestApp.waitFor(() -> new File(root, "DataMobile/out").list().length == 1);
            restart();
            // All five FTP fields must be stored: type, address, the port the system chose, login
            // and password.
            assertEquals(1, DMSettings.TypeOffline);
            assertEquals("127.0.0.1", DMSettings.FTPPath);
            assertEquals(port, DMSettings.FTPPort);
            assertEquals("tsd", DMSettings.FTPLogin);
            assertEquals("secret", DMSettings.FTPPass);
        } finally {
            // Stops the FTP server whether the test passed or failed.
            server.stop();
        }
    }

    @Test
    public void onlineSettingsSaveAndCheckTheConnection() throws Exception {
        Path data = Files.createTempDirectory("acc");
        // The server reads `server.properties` from its data folder. The test relies on its login
        // and password for the check and on its info text, which is shown after a successful
        // check.
        Files.write(data.resolve("server.properties"), "version=3.1\ninfo=Сервер учёта\nlogin=tsd\npassword=p\n".getBytes("UTF-8"));
        // Port 0 again lets the system choose a free port; `getUrl` gives the address to type in.
        AccountingServer server = new AccountingServer(0, data).start();
        try {
            SettingsActivityNew settings = settings();
            DMBaseFragment online = open(settings, R.id.btnOpenExchangeOnlineSettings);
            click(online, R.id.dmsvSettingsExchangeOnlineWebPath);
            enter(server.getUrl());
            click(online, R.id.dmsvSettingsExchangeOnlineLogin);
            enter("tsd");
            click(online, R.id.dmsvSettingsExchangeOnlinePassword);
            // A wrong password, which must produce an error on screen and not show the server's
            // info.
            enter("bad");
            click(online, R.id.btnSettingsExchangeOnlineCheckConnection);
            // The check runs asynchronously, so the test waits until "Ошибка" (error) appears on
            // the screen.
            TestApp.waitFor(() -> ScreenText.of(settings).contains("Ошибка"));
            // The info text must not be shown after a failed login.
            assertFalse(ScreenText.of(settings).contains("Сервер учёта"));
            click(online, R.id.dmsvSettingsExchangeOnlinePassword);
            enter("p");
            click(online, R.id.btnSettingsExchangeOnlineCheckConnection);
            // With the right password, the server's info text is shown.
            TestApp.waitFor(() -> ScreenText.of(settings).contains("Сервер учёта"));
            restart();
            assertEquals(server.getUrl(), DMSettings.WebPath);
            assertEquals("tsd", DMSettings.WebLogin);
            assertEquals("p", DMSettings.WebPass);
        } finally {
            server.stop();
        }
    }

    @Test
    public void clearingUsersLeavesTheDefaultAdminAndSendsToLogin() throws Exception {
        // The user is inserted after `settings()` has started the app, so it is there before the
        // clear.
        User user = new User();
        SettingsActivityNew settings = settings();
        user.UserName = "Иванов И.И.";
        user.Login = "ivanov";
        user.insert();
        DMBaseFragment clear = open(settings, R.id.btnOpenClearDBSettings);
        click(clear, R.id.btnSettingsDBClearUsers);
        // Clearing the users asks for confirmation first; confirming starts the clear.
        confirm();
        TestApp.waitFor(settings::isFinishing);
        // The settings activity finishes with `RESULT_OK` and a `userIsCleared` flag, so whoever
        // started it can tell that the users are gone.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("userIsCleared", false));
        // Only the built-in admin may remain after the clear.
        assertEquals(1, User.getList().size());
        assertEquals("Администратор", User.getList().get(0).UserName);
    }

    @Test
    public void exportedDatabaseIsRestored() throws Exception {
        SettingsActivityNew settings = settings();
        User user = new User();
        user.UserName = "Иванов И.И.";
        user.Login = "ivanov";
        user.insert();
        open(settings, R.id.btnExportDBSettings);
        // `open` presses the export button; the returned screen is not needed. The toast text is
        // turned into a string first, so a null toast fails the check rather than throwing.
        TestApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("База данных выгружена"));
        // The user is deleted directly in the database so that only the restore can bring it back.
        SQLiteDB.getInstance().execSQL("DELETE FROM users WHERE Login = 'ivanov'");
        open(settings, R.id.btnRestoreDBSettings);
        confirm();
        TestApp.waitFor(() -> "База данных восстановлена".equals(ShadowToast.getTextOfLatestToast()));
        // Two users mean the admin plus the restored user.
        assertEquals(2, User.getList().size());
    }

    /** Picks the item of the open list dialog whose text starts with the given one. */
    static void choose(String text) {
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Items are compared as strings by prefix and the first match is clicked, so a shorter
        // text can match a longer item.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(text)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        // Fails when no item starts with the text, instead of leaving the dialog open.
        throw new AssertionError("no item " + text);
    }

    @Test
    public void deviceSettingsSaveTheTerminalAndReplaceTheScanner() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment devices = open(settings, R.id.btnOpenDevicesSettings);
        String[] names = settings.getResources().getStringArray(R.array.res_devices);
        click(devices, R.id.dmsvSettingsCurrentDevice);
        // `names[1]` is the second device in the list, chosen by its text rather than by a fixed
        // name.
        choose(names[1]);
        // A terminal must be set up as soon as the device is chosen, not only after a restart.
        assertNotNull(com.galnodex.datamobile.common.Core.Scanner);
        click(devices, R.id.dmswSettingsUseExternalScanner);
        // The value after the click is what must survive the restart, whatever it was before.
        boolean cursor = DMSettings.UseScannerAsCursor;
        restart();
        assertEquals(names[1], DMSettings.Device);
        assertEquals(cursor, DMSettings.UseScannerAsCursor);
    }

    @Test
    public void printingSettingsSaveVariantTemplateAndRowLength() throws Exception {
        SettingsActivityNew settings = settings();
        // A template the user put into the print templates folder
        Files.write(new File(com.galnodex.datamobile.common.helpers.Constants.prnMaskPath(), "Shelf.prn").toPath(), "SIZE 58 mm\n".getBytes());
        DMBaseFragment printing = open(settings, R.id.btnOpenPrintSettings);
        // The printer is chosen from the paired Bluetooth devices
        android.bluetooth.BluetoothDevice paired = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        click(printing, R.id.dmsvSettingsPrinter);
        // The printer choice opens a dialog fragment tagged `DIALOG_SELECTED_BT` asynchronously,
        // so the test waits for it before picking.
        TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("DIALOG_SELECTED_BT") != null);
        // Picks the single paired device; its address is checked after the restart.
        choose(0);
        click(printing, R.id.dmsvSettingsTypePrint);
        // Item 2 of the print type list is printing to a file, which is what the restart expects.
        choose(2);
        click(printing, R.id.dmsvSettingsTemplateDoc);
        // The template is picked by name without its extension; the stored value keeps the full
        // file name.
        choose("Shelf");
        click(printing, R.id.dmsvSettingsPrinterRowLength);
        enter("42");
        restart();
        assertEquals(Enums.PrintingType.ToFile, DMSettings.PrintVariant);
        assertEquals("Shelf.prn", DMSettings.PrnMaskDoc);
        assertEquals(42, DMSettings.PrnRowLength);
        assertEquals("00:11:22:33:44:55", DMSettings.BTId);
    }

    @Test
    public void gs1SettingsSaveTheSerialNumberTagsAndLength() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment gs1 = open(settings, R.id.btnOpenGS1Settings);
        click(gs1, R.id.dmsvSettingsGS1AiInSN);
        // The serial-number tag list offers several choices, so the "[10]" item is picked and then
        // confirmed.
        choose("[10]");
        // The selection is saved only when the list dialog is confirmed.
        confirm();
        click(gs1, R.id.dmsvSettingsGS1tag10Lenght);
        enter("12");
        restart();
        // Tag 10 must be stored with `useAsSN` set after the restart.
        assertTrue(DMSettings.gs1AiSn.getData().stream().anyMatch(t -> t.getCode().equals("10") && t.getUseAsSN()));
        assertEquals(12, DMSettings.GS1Tag10Length);
    }

    @Test
    public void textSettingsOfPackAttributesEgaisAndCatalogSave() throws Exception {
        SettingsActivityNew settings = settings();
        // Each sub-screen is opened from the tabs, edited, and left with Back, because `open` only
        // finds buttons on the tab pages.
        click(open(settings, R.id.btnOpenPackSettings), R.id.dmsvSettingsPackPrefix);
        enter("PK");
        // Back returns to the tabs before the next sub-screen's button is searched.
        back(settings);
        click(open(settings, R.id.btnOpenArtAttrsSettings), R.id.dmsvSettingsAttrName1);
        enter("Цвет");
        back(settings);
        click(open(settings, R.id.btnOpenEgaisSettings), R.id.dmsvSettingsEgaisINN);
        enter("7700000000");
        back(settings);
        click(open(settings, R.id.btnSettingsOpenOnlineCatalog), R.id.dmsvSettingsOnlineCatalogRateGoodsID);
        enter("cat-1");
        restart();
        assertEquals("PK", DMSettings.PackPrefix);
        assertEquals("Цвет", DMSettings.Attr1);
        assertEquals("7700000000", DMSettings.EgaisINN);
        assertEquals("cat-1", DMSettings.RateGoodsID);
    }

    @Test
    public void docViewSettingsAreKeptPerView() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment view = open(settings, R.id.btnOpenTemplateTaskSettings);
        // The doc view is loaded asynchronously, so the test waits for it before its switch is
        // clicked.
        TestApp.waitFor(() -> ((com.galnodex.datamobile.forms.fragments.settings.FragmentItemsSettingsNew) view).getDocView() != null);
        Enums.DMDocFilters task = Enums.DMDocFilters.Task, selected = Enums.DMDocFilters.Selected;
        // The price flags of both filters are read before the change, so the test does not depend
        // on their starting values.
        boolean price = DMSettings.readDocViewSettings(task, null, null).isShowPrice();
        boolean selectedPrice = DMSettings.readDocViewSettings(selected, null, null).isShowPrice();
        // The price switch on this screen applies to the Task view.
        click(view, R.id.dmswSettingsTemplatePrice);
        TestApp.waitFor(() -> DMSettings.readDocViewSettings(task, null, null).isShowPrice() != price);
        // The Selected view must keep its own flag, so views are stored separately.
        assertEquals(selectedPrice, DMSettings.readDocViewSettings(selected, null, null).isShowPrice());
    }

    @Test
    public void barcodeTemplateSettingSaves() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment templates = open(settings, R.id.btnOpenBCTemplatesSettings);
        boolean full = DMSettings.BCTemplates_UnloadFullBC;
        // The checkbox flips `BCTemplates_UnloadFullBC`; after the restart it must hold the
        // opposite of its earlier value.
        click(templates, R.id.dmcbBCTemplatesUnloaFullBarcode);
        // Back leaves the templates screen before the restart reads the stored value.
        back(settings);
        restart();
        assertEquals(!full, DMSettings.BCTemplates_UnloadFullBC);
    }

    @Test
    public void switchingSaasOffInDemoClearsTheDatabaseAfterConfirmation() throws Exception {
        SettingsActivityNew settings = settings();
        User user = new User();
        user.UserName = "Иванов И.И.";
        user.Login = "ivanov";
        user.insert();
        // SaaS is set on in memory, so the screen opens with its switch on.
        DMSettings.useSaas = true;
        // The tabs hide the SaaS button; the screen is hosted in settings the way its button would open it.
        settings.setFragment(new com.galnodex.datamobile.forms.fragments.settings.saas.FragmentSettingsSaas(), null, null, true);
        idle();
        android.widget.Switch state = settings.getCurrentFragment().getView().findViewById(R.id.svSaasState);
        // The switch must start in the state set just above.
        assertTrue(state.isChecked());
        state.performClick();
        idle();
        // Turning SaaS off only asks for confirmation: both users are still there until it is
        // confirmed.
        assertEquals(2, User.getList().size());
        confirm();
        // `User.getList` throws a checked exception, so the condition wraps it so it can be used
        // as a lambda.
        TestApp.waitFor(() -> {
            try { return User.getList().size() == 1; } catch (Exception e) { throw new RuntimeException(e); }
        });
        // Switched on again: the start reads the flag from the SaaS settings
        state.performClick();
        idle();
        // The flag is read back from `SaasSettings` storage, which is where the start takes it
        // from.
        assertTrue(new com.galnodex.datamobile.forms.fragments.settings.license.SaasSettings(settings).getUseSaas());
    }

    @Test
    public void newDataServiceAsksTheServerAndNotifiesOfNewDocuments() throws Exception {
        TestApp.start();
        // The accounting server is given the test app's server data, which must report new
        // documents for the user.
        AccountingServer server = new AccountingServer(0, TestApp.serverData()).start();
        try {
            // The settings are set directly in memory, and the service reads them when it starts.
            DMSettings.WebPath = server.getUrl();
            DMSettings.WebLogin = "tsduser";
            DMSettings.WebPass = "123";
            DMSettings.Username = "Администратор";
            DMSettings.WebUse = true;
            DMSettings.UseNotif = true;
            // A polling interval of 1 keeps the time to the first request short.
            DMSettings.PollingInterval = 1;
            // The service is created and started with flags 0 and start id 1, as the system would
            // start it.
            Robolectric.buildService(WaitInfoService.class).create().startCommand(0, 1);
            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Each check idles the main looper for one second, so the service's timed poll and the
            // notification it posts can run.
            TestApp.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            });
            // The first notification must carry the new-documents text.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.res_wait_info_new_docs),
                    shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        } finally {
            server.stop();
        }
    }

    @Test
    public void scannedConnectionSettingsFillTheOnlineScreenAndAScanFillsTheOpenDialog() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment online = open(settings, R.id.btnOpenExchangeOnlineSettings);
        // The scanned code holds connection settings separated by semicolons: the marker, the web
        // service URL, the login, the password and a trailing field.
        settings.onBarcodeScanned(new com.galnodex.datamobile.common.obj.BarcodeArgs("ConnectSettings;http://127.0.0.1:8085/ws;tsd;pw;0"));
        idle();
        // The URL must be shown on the open online settings screen.
        assertTrue(ScreenText.of(settings).contains("http://127.0.0.1:8085/ws"));
        restart();
        // The scanned login must be stored, as the restart shows.
        assertEquals("tsd", DMSettings.WebLogin);

        back(settings);
        click(open(settings, R.id.btnSettingsOpenOnlineCatalog), R.id.dmsvSettingsOnlineCatalogRateGoodsID);
        // A scan while an input dialog is open is typed into that dialog's field.
        settings.onBarcodeScanned(new com.galnodex.datamobile.common.obj.BarcodeArgs("4601234567893"));
        idle();
        assertEquals("4601234567893", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dmetDMInputTextDialogText)).getText().toString());

        // The input dialog is closed so that Back leaves the catalog screen instead of the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        back(settings);
        DMBaseFragment unload = open(settings, R.id.btnOpenExchangeUnloadSettings);
        settings.onBarcodeScanned(new com.galnodex.datamobile.common.obj.BarcodeArgs("4601234567893"));
        // Checked without idling, so the scan must fill the unload screen's field within the scan
        // call itself.
        assertEquals("4601234567893", ((EditText) unload.getView().findViewById(R.id.edit_unload_barcode)).getText().toString());
    }

    @Test
    public void scanKeyIsTheNextKeyPressed() throws Exception {
        SettingsActivityNew settings = settings();
        click(open(settings, R.id.btnOpenButtonSettings), R.id.dmsvSettingButtonScan);
        // The key-setting dialog takes the next key release; its key code is what must be stored
        // as `Scankey`.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, 139));
        idle();
        restart();
        assertEquals(139, DMSettings.Scankey);
    }

    /** Picks an item of the settings toolbar menu (QR settings, sounds) and returns the screen it opens. */
    static DMBaseFragment menu(SettingsActivityNew settings, int itemId) {
        // Idles before and after the menu action, so pending work runs first and the opened screen
        // has been added when it is returned.
        idle();
        settings.getToolbar().getMenu().performIdentifierAction(itemId, 0);
        idle();
        // Returns the fragment the menu item opened, for example the QR or sounds screen.
        return settings.getCurrentFragment();
    }

    @Test
    public void qrCodeOfTheDeviceSettingsIsReadBackAndAForeignCodeRefused() throws Exception {
        SettingsActivityNew settings = settings();
        DMSettings.Attr1 = "Цвет";
        // `Attr1` is set first so the generated QR contains a known value.
        DMBaseFragment qr = menu(settings, R.id.menu_settings_scan_qr);
        click(qr, R.id.fbSettingsQRActions);
        click(qr, R.id.btnSettingsQRGenerate);
        android.graphics.Bitmap image = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) settings
                .getCurrentFragment().getView().findViewById(R.id.ivSettingsQRCode)).getDrawable()).getBitmap();
        // The QR bitmap's pixels are copied into an array for ZXing's luminance source.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The `PURE_BARCODE` hint tells ZXing that the image holds only the code with no
        // surrounding scene. The decoded text is the settings payload.
        String code = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
        back(settings);
        // `Attr1` is changed after the QR was made, so reading the QR back must restore "Цвет".
        DMSettings.Attr1 = "Размер";
        click(qr, R.id.fbSettingsQRActions);
        click(qr, R.id.btnSettingsQRScan);
        // The scan button starts the camera for a result; the intent is taken so the decoded text
        // can be returned through it.
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Returns the QR text in the `barcode` extra, as the camera activity would.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("barcode", code));
        TestApp.waitFor(() -> TestApp.shown(settings).contains(settings.getString(R.string.res_settings_state_qr_settings_success)));
        restart();
        // After the restart `Attr1` must be the value from the QR, not the one set afterwards.
        assertEquals("Цвет", DMSettings.Attr1);

        // A product barcode scanned on the QR screen is not a settings code, so it must be refused
        // with the "could not read the barcode" message.
        qr.onBarcodeScanned(new com.galnodex.datamobile.common.obj.BarcodeArgs("4601234567893"));
        TestApp.waitFor(() -> TestApp.shown(settings).contains("Не удалось прочитать штрихкод"));
    }

    @Test
    public void soundsScreenSavesTheSignalSwitchAndPlaysTheChosenFile() throws Exception {
        SettingsActivityNew settings = settings();
        android.support.v7.widget.RecyclerView list = menu(settings, R.id.menu_settings_sounds).getView().findViewById(R.id.soundSettingsRV);
        ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        android.net.Uri uri = android.net.Uri.parse("content://picker/1");
        // The picked file is given four bytes of content under a content URI, so it has data to
        // copy.
        shadowOf(settings.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream("RIFF".getBytes()));
        // The cursor answers every column with "beep.wav", so the display-name lookup returns that
        // file name.
        shadowOf(settings.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "beep.wav"; }
            @Override public void close() { }
        });
        // The picker's result carries the URI; the sounds screen is expected to take the file
        // under the name "beep.wav".
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        restart();
        // Row 0's switch was clicked, so its sound must be disabled after the restart.
        assertFalse(DMSettings.soundSettingItems.get(0).isEnabled());
        Enums.SoundType type = DMSettings.soundSettingItems.get(1).getType();
        assertEquals("beep.wav", DMSettings.soundSettingItems.get(1).getFilename());

        // Sound is switched on and the pool cleared, so the play below loads the chosen file
        // again.
        DMSettings.EnableSound = true;
        // Clearing the pool drops sounds loaded earlier, so the file is looked up again by its
        // path.
        com.galnodex.datamobile.common.instruments.SoundInstruments.Companion.getInstance().clearSoundPool();
        com.galnodex.datamobile.common.instruments.SoundInstruments.Companion.getInstance().play(type);
        java.lang.reflect.Field pool = com.galnodex.datamobile.common.instruments.SoundInstruments.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool sounds = shadowOf((android.media.SoundPool) pool.get(
                com.galnodex.datamobile.common.instruments.SoundInstruments.Companion.getInstance()));
        String chosen = com.galnodex.datamobile.common.helpers.Constants.soundsPath() + "beep.wav";
        // The sound is played from the sounds folder under the chosen file name; the load is
        // reported so the recorded play can be checked.
        sounds.notifyPathLoaded(chosen, true);
        assertTrue(sounds.wasPathPlayed(chosen));
    }

    @Test
    public void barcodeTemplatesAreAddedEditedAndDeleted() throws Exception {
        SettingsActivityNew settings = settings();
        DMBaseFragment templates = open(settings, R.id.btnOpenBCTemplatesSettings);
        // The add button opens the template editor as the current fragment.
        click(templates, R.id.fbAddTemplate);
        DMBaseFragment editor = settings.getCurrentFragment();
        ((EditText) editor.getView().findViewById(R.id.etBCTemplateLength)).setText("13");
        ((EditText) editor.getView().findViewById(R.id.etBCTemplatePrefix)).setText("22");
        click(editor, R.id.btnBCTemplateSave);
        // The new template appears in the list as "Товар (22)" (goods with its prefix).
        assertTrue(ScreenText.of(settings).contains("Товар (22)"));
        android.support.v7.widget.RecyclerView list = templates.getView().findViewById(R.id.rvBCTemplates);
        // Tapping a row opens a popup menu; item 0 edits the template and item 1 deletes it.
        list.getChildAt(0).performClick();
        // Item 0 opens the editor for the tapped template.
        popup(0);
        editor = settings.getCurrentFragment();
        ((EditText) editor.getView().findViewById(R.id.etBCTemplatePrefix)).setText("23");
        click(editor, R.id.btnBCTemplateSave);
        // The templates are read back from storage, so the checks prove the edit and the delete
        // were saved.
        com.galnodex.datamobile.common.helpers.BCTemplatesCore stored = new com.galnodex.datamobile.common.helpers.BCTemplatesCore();
        stored.read();
        assertEquals(1, stored.BCTemplates.size());
        // Editing must replace the template rather than add a second one: one template, with
        // prefix 23.
        assertEquals("23", stored.BCTemplates.get(0).Prefix);
        list.getChildAt(0).performClick();
        // Item 1 deletes the template; reading again must find none.
        popup(1);
        stored.read();
        assertTrue(stored.BCTemplates.isEmpty());
    }

    /** Picks an item of the open popup menu. */
    static void popup(int item) {
        // Takes the most recent popup window of the application; its content is the menu list,
        // clicked by position.
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.ListView) window.getContentView()).performItemClick(null, item, item);
        idle();
    }
}
