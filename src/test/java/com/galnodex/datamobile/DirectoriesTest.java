/*
 * Robolectric tests that drive the directory screens the way a user would, from program start
 * onward. Each test reseeds the local SQLite base through fill, passes the welcome and login
 * screens, and opens a drawer entry. It then acts through searches, simulated camera scans,
 * dialogs and row menus. Results are checked in two places: on screen through ScreenText and text,
 * and in the base through query. The static helpers settle, dialog and pick are also called from
 * DocsTest. The online test runs a local accounting server and resets the web setting in a finally
 * block.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.forms.activities.ChoiceArtsActivity;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.WelcomePageNew;
import com.galnodex.datamobile.forms.fragments.FragmentArtCard;
import com.galnodex.datamobile.forms.fragments.FragmentAddNewBC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The directories menu: goods and their card, cells, warehouses, clients, units, templates, choosers. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {

    // region steps
    /** Goods (3), barcodes (one shared by two goods), cells, clients, units, warehouses, a template in the local base. */
    static void fill() {
        // The rows written through this instance are the ones the directory screens are expected
        // to list, and query later reads them back the same way.
        android.database.sqlite.SQLiteDatabase db = SQLiteDB.getInstance();
        // The base outlives a test (one open helper per process): each test starts from these rows only.
        for (String table : new String[]{"arts", "BarCodes", "Cells", "clients", "units", "warehouses", "templates"})
            db.execSQL("DELETE FROM " + table);
        // Each entry is id, name, price and attribute. The name is also stored upper-cased in
        // name_upper. Goods 1 and 3 share the attribute COW, which the search test looks for,
        // while good 2 has an empty attribute.
        Object[][] arts = {{"1", "Молоко", 120, "COW"}, {"2", "Хлеб", 45, ""}, {"3", "Сыр", 600, "COW"}};
        for (Object[] a : arts)
            db.execSQL("INSERT INTO arts (id, name, name_upper, price, priceDiscount, Attr1) VALUES (?, ?, ?, ?, 0, ?)",
                    new Object[]{a[0], a[1], a[1].toString().toUpperCase(), a[2], a[3]});
        // Barcode 4600000000099 is joined to good 1 as a pack of 10 and to good 3 as a single
        // piece. Because it points to two goods, scanning it is expected to open the chooser
        // instead of a card.
        db.execSQL("INSERT INTO BarCodes (barcode, idArt, name, quant, useSN) VALUES "
                + "('4600000000011', '1', 'шт', 1, 0), ('4600000000028', '2', 'шт', 1, 0), "
                + "('4600000000099', '1', 'уп', 10, 0), ('4600000000099', '3', 'шт', 1, 0)");
        // Cells, clients, units and warehouses are inserted without column names, so these values
        // must follow each table's column order. Client K1 carries the barcode the client-scan
        // tests use, and K2 has an empty one.
        db.execSQL("INSERT INTO Cells VALUES ('C-01', 'Стеллаж 1'), ('C-02', 'Стеллаж 2')");
        db.execSQL("INSERT INTO clients VALUES ('K1', 'Ромашка', 'РОМАШКА', '2900000000017'), ('K2', 'Лютик', 'ЛЮТИК', '')");
        db.execSQL("INSERT INTO units VALUES ('U1', 'Штука'), ('U2', 'Коробка')");
        db.execSQL("INSERT INTO warehouses VALUES ('W1', 'Основной'), ('W2', 'Дальний')");
        // Template 7 starts with canCreateNew = 1, which templateSettingsAreSaved expects to see
        // as a checked switch before it turns the switch off.
        db.execSQL("INSERT INTO templates (id, name, canCreateNew) VALUES (7, 'Приход', 1)");
    }

    /**
     * Advances the main looper's clock by one second, which runs everything posted to it,
     * including delayed work due within that second.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /** Program start → login as the administrator → main screen. */
    static MainActivity login() throws Exception {
        // TestApp.start returns the intent of the first screen the program opens. That screen is
        // either the welcome page or the login screen.
        Intent next = TestApp.start();
        if (next.getComponent().getClassName().equals(WelcomePageNew.class.getName())) {
            WelcomePageNew welcome = Robolectric.buildActivity(WelcomePageNew.class, next).setup().get();
            Button b = welcome.findViewById(R.id.btnWelcomeScreenNext);
            // Five taps of the next button take the user through the welcome pages to the login
            // screen.
            for (int page = 0; page < 5; page++) b.performClick();
            next = TestApp.nextStarted(welcome);
        }
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        // The user list fills after setup, so login is only pressed once the spinner's adapter
        // holds at least one user.
        TestApp.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        login.findViewById(R.id.btnDoLogin).performClick();
        // The intent the login screen started is followed to build the main screen, so the main
        // screen receives the extras login put there.
        return Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
    }

    /** The drawer's directories menu, then its entry with this text; waits for the list to load. */
    static MainActivity openDir(String entry) throws Exception {
        // The base is reseeded before login, so the lists loaded when the screen opens already see
        // these rows.
        fill();
        MainActivity main = login();
        NavigationView nav = main.findViewById(R.id.nvSidebarMain);
        // Opens the directories section through its menu id, as a tap on that drawer item would.
        nav.getMenu().performIdentifierAction(R.id.menu_main_sidebar_dirs, 0);
        idle();
        RecyclerView menu = main.findViewById(R.id.rvMenu);
        // Only rows currently laid out as children are compared, and the text must match exactly.
        // If no entry matches, nothing is clicked and the later screen-text assertions fail.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvMenuElementText)).getText().toString().equals(entry)) row.performClick();
        }
        settle();
        return main;
    }

    /**
     * The first idle runs posted UI work. The 200 ms sleep gives other threads time to finish
     * their queries, and the second idle runs the results they posted back to the main looper.
     */
    static void settle() throws InterruptedException { idle(); TestApp.waitFor(() -> true); Thread.sleep(200); idle(); }

    static void search(DMBaseFragmentActivity screen, String text) throws InterruptedException {
        // The search view is expanded before the query is set. Passing true submits the query, as
        // the keyboard's search key would.
        screen.getSearchView().setIconified(false);
        screen.getSearchView().setQuery(text, true);
        settle();
    }

    /** A camera scan: the decode result handed to the screen's result handler. */
    static void scan(DMBaseFragmentActivity screen, String barcode) throws InterruptedException {
        // Replaces the camera: the screen receives the same request code, OK result and "barcode"
        // extra that a finished scan delivers.
        screen.onActivityResult(Core.REQUEST_CAMERA_FOR_BC, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        settle();
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not visible contributes nothing, and neither do its children, so gone
        // empty-state views and hidden panels stay out of the text.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each text view's text ends with a newline, so tests can match across rows with strings
        // such as "name\nvalue".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    static AlertDialog dialog(DMBaseFragmentActivity screen, String tag) {
        // Dialogs are found by their fragment tag, so the tag strings in the tests must match the
        // ones the app uses when it shows them.
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag serves as the failure message, which names the dialog that was not shown.
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    static void pick(AlertDialog dialog, int position) throws InterruptedException {
        // getChildAt counts only laid-out rows. The position therefore matches the list position
        // only while the list is not scrolled.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        settle();
    }

    static String query(String sql, String... args) {
        StringBuilder out = new StringBuilder();
        // Each row's first column is appended with a trailing semicolon: one row "3" gives "3;",
        // and no rows give the empty string that the deletion checks compare against. The cursor
        // is closed by try-with-resources.
        try (Cursor c = SQLiteDB.getInstance().rawQuery(sql, args)) {
            while (c.moveToNext()) out.append(c.getString(0)).append(';');
        }
        return out.toString();
    }
    // endregion steps

    @Test
    public void goodsListSearchesByNameAttributeAndBarcode() throws Exception {
        // All three seeded goods must be listed before any search is made.
        MainActivity main = openDir("Товары");
        String all = ScreenText.of(main);
        assertTrue(all, all.contains("Молоко") && all.contains("Хлеб") && all.contains("Сыр"));

        // The lower-case query "сыр" must still find Сыр, so matching does not depend on the case
        // typed.
        search(main, "сыр");
        String found = ScreenText.of(main);
        assertTrue(found, found.contains("Сыр") && !found.contains("Молоко"));
        // COW is no good's name, only the attribute of goods 1 and 3, so both must be listed and
        // Хлеб, which has an empty attribute, must not.
        search(main, "COW");
        found = ScreenText.of(main);
        assertTrue(found, found.contains("Молоко") && found.contains("Сыр") && !found.contains("Хлеб"));
        // 4600000000028 belongs only to good 2, so a barcode search narrows the list to Хлеб.
        search(main, "4600000000028");
        found = ScreenText.of(main);
        assertTrue(found, found.contains("Хлеб") && !found.contains("Сыр"));
        // A text that matches nothing replaces the rows with the empty-list message.
        search(main, "Кефир");
        assertTrue(ScreenText.of(main).contains("Список товаров пуст"));
    }

    @Test
    public void scanOpensTheGoodsCardOrAChooserForSeveral() throws Exception {
        MainActivity main = openDir("Товары");
        // A barcode joined to exactly one good opens that good's card directly.
        scan(main, "4600000000028");
        assertTrue(main.getCurrentFragment() instanceof FragmentArtCard);
        String card = ScreenText.of(main);
        assertTrue(card, card.contains("Хлеб") && card.contains("4600000000028"));

        // Back returns to the list, so the next scan starts from the same screen as the first.
        main.onBackPressed();
        settle();
        // The shared barcode finds goods 1 and 3, so a chooser dialog lists both instead of a card
        // opening.
        scan(main, "4600000000099");
        AlertDialog chooser = dialog(main, "ShowAllArtOnBCDialog");
        String names = text(chooser.getWindow().getDecorView());
        assertTrue(names, names.contains("Молоко") && names.contains("Сыр"));
        // Row 1 of the chooser is Сыр. The card that opens must show its seeded price, 600.
        pick(chooser, 1);
        card = ScreenText.of(main);
        assertTrue(card, main.getCurrentFragment() instanceof FragmentArtCard && card.contains("Сыр") && card.contains("600"));
        // The show-all-attributes button opens a dialog whose text includes the attribute value
        // COW.
        main.findViewById(R.id.cardButtonAttrShowAll).performClick();
        settle();
        assertTrue(text(dialog(main, "ShowAttrsDialog").getWindow().getDecorView()).contains(": COW"));
    }

    /** Toolbar "add" → name dialog → "Создать". */
    static void addGood(MainActivity main, String name) throws InterruptedException {
        // performIdentifierAction fires the toolbar's add item as a tap on it would.
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_arts_add, 0);
        settle();
        AlertDialog named = dialog(main, "TAG_AddArtDialog");
        ((EditText) named.findViewById(R.id.dmetDMInputTextDialogText)).setText(name);
        // The positive button of the name dialog is the create action, and it is only pressed
        // after the name is typed.
        named.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The row's long press menu, then its item. */
    static void rowMenu(RecyclerView list, int row, int item) throws InterruptedException {
        // A long press on the row opens its popup menu.
        list.getChildAt(row).performLongClick();
        settle();
        // Robolectric records the most recently shown popup window, which is the menu the long
        // press just opened.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = (android.widget.ListView) popup.getContentView().findViewById(android.R.id.list);
        // If the menu's list has no android.R.id.list id, findList searches the popup's view tree
        // for it instead.
        if (items == null) items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == item) items.performItemClick(null, i, i);
        settle();
    }

    static android.widget.ListView findList(View view) {
        // Depth-first search that returns the first ListView found in the tree, or null if there
        // is none.
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void addGoodOfflineGetsALocalIdUntilTheDemoLimitAndDeleteFromTheRowMenu() throws Exception {
        MainActivity main = openDir("Товары");
        addGood(main, "Кефир");
        // Offline, a new good's id in the base begins with "dm".
        assertEquals("dm", query("SELECT id FROM arts WHERE name = ?", "Кефир").substring(0, 2));
        // Creating a good opens its card straight away.
        assertTrue(main.getCurrentFragment() instanceof FragmentArtCard);
        assertTrue(ScreenText.of(main).contains("Кефир"));

        main.onBackPressed();
        settle();
        RecyclerView list = main.findViewById(R.id.rvArts);
        // Back on the list, the new good is the first row, which is the row the delete below acts
        // on.
        assertTrue(text(list.getChildAt(0)).contains("Кефир"));
        // Deleting from the row menu must remove the good from both the base and the list.
        rowMenu(list, 0, R.id.popupitem_art_in_list_delete);
        assertEquals("", query("SELECT id FROM arts WHERE name = ?", "Кефир"));
        assertFalse(ScreenText.of(main).contains("Кефир"));

        // Demo: no new goods once the base holds more than five.
        for (String name : new String[]{"Творог", "Сметана", "Масло", "Йогурт"}) {
            // The three seeded goods plus Творог, Сметана and Масло make six, so Йогурт, the
            // fourth name, is refused and gets no row. Back is pressed only when a card opened,
            // which means creation succeeded.
            addGood(main, name);
            if (main.getCurrentFragment() instanceof FragmentArtCard) main.onBackPressed();
            settle();
        }
        // Масло, the last accepted good, is stored with the local id dm3.
        assertEquals("dm3;", query("SELECT id FROM arts WHERE name = ?", "Масло"));
        assertEquals("", query("SELECT id FROM arts WHERE name = ?", "Йогурт"));
        // The refusal shows the demo-limit string resource as a toast, read through the same
        // UtilsNew instance the app uses.
        assertEquals(UtilsNew().getResourcesString(R.string.res_demo_arts), ShadowToast.getTextOfLatestToast());

        // Offline the changed goods are unloaded to a file, once.
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_arts_unload_new, 0);
        // The unload is treated as complete once no goods are left with IsUpdated = 1.
        TestApp.waitFor(() -> query("SELECT id FROM arts WHERE IsUpdated = 1").isEmpty());
        // Exactly one arts_*.dmU file must appear in the out folder.
        java.io.File[] unloaded = new java.io.File(com.galnodex.datamobile.common.helpers.Constants.outPath())
                .listFiles((dir, name) -> name.startsWith("arts_") && name.endsWith(".dmU"));
        assertEquals(1, unloaded.length);
        // The file is read in DMSettings.EncodingUnload, the encoding used for unloads.
        String file = new String(java.nio.file.Files.readAllBytes(unloaded[0].toPath()), com.galnodex.datamobile.common.DMSettings.EncodingUnload);
        // Масло's line in the file begins with its local id and name.
        assertTrue(file, file.contains("dm3;Масло;"));
    }

    /**
     * Returns the UtilsNew instance from its companion, so resource strings resolve as the app
     * resolves them.
     */
    static com.galnodex.datamobile.common.utils.UtilsNew UtilsNew() { return com.galnodex.datamobile.common.utils.UtilsNew.Companion.getInstance(); }

    @Test
    public void unknownBarcodeIsJoinedToAGoodChosenInChoiceArts() throws Exception {
        MainActivity main = openDir("Товары");
        // 2000000000015 is in no BarCodes row, so the scan opens the unknown-good dialog, which
        // shows the barcode.
        scan(main, "2000000000015");
        AlertDialog unknown = dialog(main, "UnknownArtDialog");
        assertTrue(text(unknown.getWindow().getDecorView()).contains("2000000000015"));
        // The neutral button starts choosing a good to join the barcode to.
        unknown.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();

        // The chooser is started for a result, and its intent is taken from the main screen's
        // started-for-result record.
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        ChoiceArtsActivity chooser = Robolectric.buildActivity(ChoiceArtsActivity.class, choose).setup().get();
        settle();
        RecyclerView goods = chooser.findViewById(R.id.rvChoiceArt);
        // Row 1 of the chooser's list is Сыр.
        assertTrue(text(goods.getChildAt(1)).contains("Сыр"));
        goods.getChildAt(1).performClick();
        settle();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        // The chooser returns ArtID "3", the id of Сыр.
        assertEquals("3", result.getStringExtra("ArtID"));

        // The two activities are built separately, so the chooser's result is handed to the main
        // screen by hand, with the join request code.
        main.onActivityResult(com.galnodex.datamobile.common.helpers.Constants.REQUEST_JOIN_BC_TO_ART, Activity.RESULT_OK, result);
        settle();
        assertTrue(main.getCurrentFragment() instanceof FragmentAddNewBC);
        assertTrue(ScreenText.of(main).contains("2000000000015"));
        // Saving must write a BarCodes row for good 3 and return to its card, which now lists the
        // new barcode.
        main.findViewById(R.id.fbAddBCSave).performClick();
        settle();
        assertEquals("3;", query("SELECT idArt FROM BarCodes WHERE barcode = ?", "2000000000015"));
        assertTrue(main.getCurrentFragment() instanceof FragmentArtCard);
        assertTrue(ScreenText.of(main).contains("2000000000015"));
    }

    @Test
    public void cardBarcodeIsDeletedFromTheRowMenu() throws Exception {
        MainActivity main = openDir("Товары");
        // 4600000000011 belongs only to good 1, so its card opens, and that barcode is the first
        // row of the card's barcode list.
        scan(main, "4600000000011");
        RecyclerView barcodes = main.findViewById(R.id.rvBarcodes);
        rowMenu(barcodes, 0, R.id.popupitem_bc_in_card_delete);
        AlertDialog confirm = dialog(main, "ShowDeleteBCDialog");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After the deletion, the card still lists good 1's pack barcode 4600000000099 but no
        // longer the deleted one.
        assertEquals("", query("SELECT idArt FROM BarCodes WHERE barcode = ?", "4600000000011"));
        String card = ScreenText.of(main);
        assertTrue(card, card.contains("4600000000099") && !card.contains("4600000000011"));
    }

    @Test
    public void onlineAddScanAndBarcodeDeleteGoThroughTheServer() throws Exception {
        // The server's data lives in a temporary folder of text files: users, goods, barcodes and
        // rests.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("acc");
        java.nio.file.Files.write(data.resolve("users.txt"), "Администратор;Администратор;;true;true\n".getBytes("UTF-8"));
        java.nio.file.Files.write(data.resolve("arts.txt"), "1;Молоко;120;;false;0;0;0\n4;Батон;50;;false;0;0;0\n".getBytes("UTF-8"));
        java.nio.file.Files.write(data.resolve("barcodes.txt"), "4600000000017;4;шт;1;0\n4600000000011;1;шт;1;0\n".getBytes("UTF-8"));
        // Good 4 has two rests, 7 and 1.5, which the card is expected to show as the sum 8.5.
        java.nio.file.Files.write(data.resolve("rests.txt"), "4;7;;\n4;1.5;;\n".getBytes("UTF-8"));
        // Port 0 is passed to the server, and getUrl later gives the address the app is pointed
        // at.
        stand_in.server.AccountingServer server = new stand_in.server.AccountingServer(0, data).start();
        try {
            // Login happens with web use off. The web settings are switched on afterwards, so only
            // the later actions go to the server.
            MainActivity main = openDir("Товары");
            com.galnodex.datamobile.common.DMSettings.WebUse = true;
            com.galnodex.datamobile.common.DMSettings.WebPath = server.getUrl();
            com.galnodex.datamobile.common.DMSettings.WebLogin = "";
            com.galnodex.datamobile.common.DMSettings.WebPass = "";

            addGood(main, "Кефир");
            String id = query("SELECT id FROM arts WHERE name = ?", "Кефир");
            // The new good's id comes from the server: it is not empty and does not start with dm.
            assertTrue(id, !id.isEmpty() && !id.startsWith("dm"));
            String arts = new String(java.nio.file.Files.readAllBytes(data.resolve("arts.txt")), "UTF-8");
            // query leaves a trailing ';' on the id, which is stripped before looking for
            // "id;Кефир" in the server's arts.txt.
            assertTrue(arts, arts.contains(id.replace(";", "") + ";Кефир"));
            main.onBackPressed();
            settle();

            // Only the server knows this good: the card shows it (kept locally), its barcode and its rest on the server.
            scan(main, "4600000000017");
            // The test waits for the summed rest 7 + 1.5 = 8.5 to appear on the card before it
            // checks the other fields.
            TestApp.waitFor(() -> ScreenText.of(main).contains("Остаток: 8.5"));
            assertTrue(main.getCurrentFragment() instanceof FragmentArtCard);
            String card = ScreenText.of(main);
            assertTrue(card, card.contains("Батон") && card.contains("Остаток: 8.5") && card.contains("4600000000017"));
            main.onBackPressed();
            settle();

            // Deleting a barcode online must remove it locally and also from the server's
            // barcodes.txt.
            scan(main, "4600000000011");
            RecyclerView barcodes = main.findViewById(R.id.rvBarcodes);
            rowMenu(barcodes, 0, R.id.popupitem_bc_in_card_delete);
            dialog(main, "ShowDeleteBCDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("", query("SELECT idArt FROM BarCodes WHERE barcode = ?", "4600000000011"));
            String left = new String(java.nio.file.Files.readAllBytes(data.resolve("barcodes.txt")), "UTF-8");
            assertFalse(left, left.contains("4600000000011"));
        } finally {
            // Web use is reset and the server is stopped even when an assertion fails, so later
            // tests start offline.
            com.galnodex.datamobile.common.DMSettings.WebUse = false;
            server.stop();
        }
    }

    @Test
    public void cellsSearchAndAScannedCellShowsItOrTheMessage() throws Exception {
        MainActivity main = openDir("Ячейки");
        // Only Стеллаж 2 contains "2", so the search leaves just that cell.
        search(main, "2");
        String found = ScreenText.of(main);
        assertTrue(found, found.contains("Стеллаж 2") && !found.contains("Стеллаж 1"));

        // A known cell's scan shows it in a dialog with its name and barcode, while an unknown one
        // shows a toast naming the barcode.
        scan(main, "C-01");
        String shown = text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Стеллаж 1") && shown.contains("C-01"));
        scan(main, "C-99");
        assertEquals("Ячейка со штрихкодом C-99 не найдена", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warehousesAndUnitsListAndSearch() throws Exception {
        MainActivity main = openDir("Склады");
        String all = ScreenText.of(main);
        assertTrue(all, all.contains("Основной") && all.contains("Дальний"));
        search(main, "Даль");
        String found = ScreenText.of(main);
        assertTrue(found, found.contains("Дальний") && !found.contains("Основной"));

        // Calling openDir again reseeds the base and logs in afresh, which gives a new main screen
        // for the units entry.
        main = openDir("Ед. измерения");
        search(main, "Шту");
        found = ScreenText.of(main);
        assertTrue(found, found.contains("Штука") && !found.contains("Коробка"));
    }

    @Test
    public void clientsScanFillsTheSearch() throws Exception {
        MainActivity main = openDir("Клиенты");
        // A client scan puts the barcode into the search view and filters the list by it, leaving
        // only Ромашка.
        scan(main, "2900000000017");
        assertEquals("2900000000017", main.getSearchView().getQuery().toString());
        String found = ScreenText.of(main);
        assertTrue(found, found.contains("Ромашка") && !found.contains("Лютик"));
    }

    @Test
    public void templateSettingsAreSaved() throws Exception {
        MainActivity main = openDir("Шаблоны");
        RecyclerView list = main.findViewById(R.id.rvTemplates);
        // The only template row is template 7, and tapping it opens its settings.
        list.getChildAt(0).performClick();
        settle();
        com.galnodex.dmelements.views.DMSwitchView canCreate = main.findViewById(R.id.dmswTemplateSettingsEnableNew);

        // The switch reflects canCreateNew = 1 before it is changed.
        assertTrue(canCreate.isChecked());
        canCreate.setChecked(false);
        main.findViewById(R.id.btnTemplateSettingsSave).performClick();
        settle();
        // Saving stores the unchecked switch as 0.
        assertEquals("0;", query("SELECT canCreateNew FROM templates WHERE id = 7"));
    }

    @Test
    public void choiceClientScanFillsTheSearchAndReturnsTheTappedClient() throws Exception {
        // The chooser is built with no intent, after seeding and login.
        fill();
        login();
        com.galnodex.datamobile.forms.activities.ChoiceClientActivity chooser =
                Robolectric.buildActivity(com.galnodex.datamobile.forms.activities.ChoiceClientActivity.class).setup().get();
        settle();
        // The toolbar's title, set once, scrolls on one line.
        int titles = 0;
        // The toolbar's children are scanned so that the count of text views can be checked as
        // well as each one's ellipsize mode.
        for (int i = 0; i < chooser.getToolbar().getChildCount(); i++) {
            View child = chooser.getToolbar().getChildAt(i);
            if (child instanceof TextView) {
                titles++;
                assertEquals(TextUtils.TruncateAt.MARQUEE, ((TextView) child).getEllipsize());
            }
        }
        assertEquals(1, titles);
        // A scan inside the chooser filters it down to the one client with that barcode.
        scan(chooser, "2900000000017");
        RecyclerView list = chooser.findViewById(R.id.rvChoiceClient);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Tapping the row returns K1 in the client_id extra and finishes the chooser.
        assertEquals("K1", shadowOf(chooser).getResultIntent().getStringExtra("client_id"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void choiceArtsReturnsTheGoodAndTheChosenBarcode() throws Exception {
        fill();
        login();
        // In SelectArtID mode, the test expects a tapped good to ask for one of its barcodes
        // before returning.
        Intent choose = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChoiceArtsActivity.class)
                .putExtra("TypeSelectArt", com.galnodex.datamobile.common.obj.Enums.TypeSelectArt.SelectArtID);
        ChoiceArtsActivity chooser = Robolectric.buildActivity(ChoiceArtsActivity.class, choose).setup().get();
        settle();
        RecyclerView goods = chooser.findViewById(R.id.rvChoiceArt);
        assertTrue(text(goods.getChildAt(0)).contains("Молоко"));
        goods.getChildAt(0).performClick();
        settle();
        // Good 1 has two barcodes, and the dialog lists them.
        AlertDialog barcodes = dialog(chooser, "BARCODES");
        // The second row's text is read before it is picked, while the dialog still shows it.
        String second = text(barcodes.getListView().getChildAt(1));
        pick(barcodes, 1);
        Intent result = shadowOf(chooser).getResultIntent();
        com.galnodex.datamobile.common.obj.Art art = result.getParcelableExtra(com.galnodex.datamobile.common.helpers.Constants.INTENT_ART);
        com.galnodex.datamobile.common.obj.Barcode barcode = result.getParcelableExtra(com.galnodex.datamobile.common.helpers.Constants.INTENT_BARCODE);
        assertEquals("1", art.getId());
        // The row's text begins with the returned barcode followed by ", ".
        assertTrue(second, second.startsWith(barcode.Barcode + ", "));
        assertTrue(chooser.isFinishing());
    }
}
