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
        android.database.sqlite.SQLiteDatabase db = SQLiteDB.getInstance();
        Object[][] arts = {{"1", "Молоко", 120, "COW"}, {"2", "Хлеб", 45, ""}, {"3", "Сыр", 600, "COW"}};
        for (Object[] a : arts)
            db.execSQL("INSERT INTO arts (id, name, name_upper, price, priceDiscount, Attr1) VALUES (?, ?, ?, ?, 0, ?)",
                    new Object[]{a[0], a[1], a[1].toString().toUpperCase(), a[2], a[3]});
        db.execSQL("INSERT INTO BarCodes (barcode, idArt, name, quant, useSN) VALUES "
                + "('4600000000011', '1', 'шт', 1, 0), ('4600000000028', '2', 'шт', 1, 0), "
                + "('4600000000099', '1', 'уп', 10, 0), ('4600000000099', '3', 'шт', 1, 0)");
        db.execSQL("INSERT INTO Cells VALUES ('C-01', 'Стеллаж 1'), ('C-02', 'Стеллаж 2')");
        db.execSQL("INSERT INTO clients VALUES ('K1', 'Ромашка', 'РОМАШКА', '2900000000017'), ('K2', 'Лютик', 'ЛЮТИК', '')");
        db.execSQL("INSERT INTO units VALUES ('U1', 'Штука'), ('U2', 'Коробка')");
        db.execSQL("INSERT INTO warehouses VALUES ('W1', 'Основной'), ('W2', 'Дальний')");
        db.execSQL("INSERT INTO templates (id, name, canCreateNew) VALUES (7, 'Приход', 1)");
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /** Program start → login as the administrator → main screen. */
    static MainActivity login() throws Exception {
        Intent next = TestApp.start();
        if (next.getComponent().getClassName().equals(WelcomePageNew.class.getName())) {
            WelcomePageNew welcome = Robolectric.buildActivity(WelcomePageNew.class, next).setup().get();
            Button b = welcome.findViewById(R.id.btnWelcomeScreenNext);
            for (int page = 0; page < 5; page++) b.performClick();
            next = TestApp.nextStarted(welcome);
        }
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        Spinner users = login.findViewById(R.id.spnrLoginUsers);
        TestApp.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        login.findViewById(R.id.btnDoLogin).performClick();
        return Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
    }

    /** The drawer's directories menu, then its entry with this text; waits for the list to load. */
    static MainActivity openDir(String entry) throws Exception {
        fill();
        MainActivity main = login();
        NavigationView nav = main.findViewById(R.id.nvSidebarMain);
        nav.getMenu().performIdentifierAction(R.id.menu_main_sidebar_dirs, 0);
        idle();
        RecyclerView menu = main.findViewById(R.id.rvMenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvMenuElementText)).getText().toString().equals(entry)) row.performClick();
        }
        settle();
        return main;
    }

    static void settle() throws InterruptedException { idle(); TestApp.waitFor(() -> true); Thread.sleep(200); idle(); }

    static void search(DMBaseFragmentActivity screen, String text) throws InterruptedException {
        screen.getSearchView().setIconified(false);
        screen.getSearchView().setQuery(text, true);
        settle();
    }

    /** A camera scan: the decode result handed to the screen's result handler. */
    static void scan(DMBaseFragmentActivity screen, String barcode) throws InterruptedException {
        screen.onActivityResult(Core.REQUEST_CAMERA_FOR_BC, Activity.RESULT_OK, new Intent().putExtra("barcode", barcode));
        settle();
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    static AlertDialog dialog(DMBaseFragmentActivity screen, String tag) {
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    static void pick(AlertDialog dialog, int position) throws InterruptedException {
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        settle();
    }

    static String query(String sql, String... args) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = SQLiteDB.getInstance().rawQuery(sql, args)) {
            while (c.moveToNext()) out.append(c.getString(0)).append(';');
        }
        return out.toString();
    }
    // endregion steps

    @Test
    public void goodsListSearchesByNameAttributeAndBarcode() throws Exception {
        MainActivity main = openDir("Товары");
        String all = ScreenText.of(main);
        assertTrue(all, all.contains("Молоко") && all.contains("Хлеб") && all.contains("Сыр"));

        search(main, "сыр");
        String found = ScreenText.of(main);
        assertTrue(found, found.contains("Сыр") && !found.contains("Молоко"));
        search(main, "COW");
        found = ScreenText.of(main);
        assertTrue(found, found.contains("Молоко") && found.contains("Сыр") && !found.contains("Хлеб"));
        search(main, "4600000000028");
        found = ScreenText.of(main);
        assertTrue(found, found.contains("Хлеб") && !found.contains("Сыр"));
        search(main, "Кефир");
        assertTrue(ScreenText.of(main).contains("Список товаров пуст"));
    }

    @Test
    public void scanOpensTheGoodsCardOrAChooserForSeveral() throws Exception {
        MainActivity main = openDir("Товары");
        scan(main, "4600000000028");
        assertTrue(main.getCurrentFragment() instanceof FragmentArtCard);
        String card = ScreenText.of(main);
        assertTrue(card, card.contains("Хлеб") && card.contains("4600000000028"));

        main.onBackPressed();
        settle();
        scan(main, "4600000000099");
        AlertDialog chooser = dialog(main, "ShowAllArtOnBCDialog");
        String names = text(chooser.getWindow().getDecorView());
        assertTrue(names, names.contains("Молоко") && names.contains("Сыр"));
        pick(chooser, 1);
        card = ScreenText.of(main);
        assertTrue(card, main.getCurrentFragment() instanceof FragmentArtCard && card.contains("Сыр"));
    }
}
