/*
 * Checks MainActivity after login: the default template list, the drawer's item screens and their
 * gates, favourites, the sidebar buttons, the document-heads loader and opening a template on
 * login. Each test gets its screen from TestApp.mainScreen, which takes a setup callback, a user
 * name and a password. The helpers idle the main looper so fragment transactions commit before the
 * flMain fragment is inspected. They drive the NavigationView menu by item id, and they lay out
 * the menu RecyclerView so its rows exist to be clicked. Gates are checked by the message shown or
 * by the fragment class now in flMain.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.GetDocHeadsClass;
import com.galnodex.datamobile.common.helpers.interfaces.GetDocHeadsListener;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.IsNewData;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.SettingsActivityNew;
import com.galnodex.datamobile.forms.fragments.FragmentCells;
import com.galnodex.datamobile.forms.fragments.FragmentDocsInCurrentTemplate;
import com.galnodex.datamobile.forms.fragments.FragmentDocsWithTemplates;
import com.galnodex.datamobile.forms.fragments.FragmentPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/** The main screen after login: the template list, the drawer's menus and favourites, the sidebar buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Inserts one ordinary Template with id 7 that can create new documents, and one
     * TemplateEgaisOpt with id 3. The first test expects only the EGAIS-opt one under its own menu
     * item, and the last test opens template 7 by id.
     */
    private static void addTemplates() {
        Template template = new Template();
        template.setId("7");
        template.setName("Приход товара");
        template.setCanCreateNew(true);
        template.insertOrUpdate();
        TemplateEgaisOpt egais = new TemplateEgaisOpt();
        egais.setId("3");
        egais.setName("Отгрузка ЕГАИС опт");
        egais.insertOrUpdate();
    }

    private static Fragment screen(MainActivity main) {
        // Advances the main looper 300 ms so pending fragment transactions and posted work run.
        // findFragmentById then returns whatever fragment is now in flMain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentById(R.id.flMain);
    }

    /**
     * performIdentifierAction runs the item's action as a tap would, with flags 0 and without
     * opening the drawer.
     */
    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nvSidebarMain)).getMenu().performIdentifierAction(item, 0);
    }

    /** The row of the shown menu list with this text. */
    private static View menuRow(MainActivity main, String text) {
        // Returns the menu row whose text matches, or throws with the whole screen text so a
        // failure shows what was listed.
        RecyclerView list = screen(main).getView().findViewById(R.id.rvMenu);
        // A RecyclerView only creates and binds rows during layout, so it is measured and laid out
        // at exactly 480×1600. Only rows that fit in that height become children that the loop can
        // find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvMenuElementText)).getText()))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in the menu: " + ScreenText.of(main));
    }

    @Test
    public void templateListIsTheDefaultScreenAndATapOpensTheTemplatesDocuments() throws Exception {
        // mainScreen returns an ActivityController, and get gives the activity it built.
        MainActivity main = TestApp.mainScreen(MainScreenTest::addTemplates, "Администратор", "").get();
        assertTrue(screen(main) instanceof FragmentDocsWithTemplates);
        TestApp.waitFor(() -> TestApp.shown(main).contains("Приход товара"));
        // The EGAIS-opt template is inserted but does not appear in the default list.
        assertFalse(TestApp.shown(main).contains("Отгрузка ЕГАИС опт"));

        // The EGAIS-opt item (shown in demo) lists the EGAIS-opt templates.
        select(main, R.id.menu_main_sidebar_docs_egais_opt);
        TestApp.waitFor(() -> TestApp.shown(main).contains("Отгрузка ЕГАИС опт"));
        select(main, R.id.menu_main_sidebar_docs);
        TestApp.waitFor(() -> TestApp.shown(main).contains("Приход товара"));
        ListView templates = screen(main).getView().findViewById(R.id.lvDocsTemplates);
        // Clicks row 0 with a view taken from the list's own adapter, which opens that template's
        // documents in flMain.
        templates.performItemClick(templates.getAdapter().getView(0, null, templates), 0, 0);
        assertTrue(screen(main) instanceof FragmentDocsInCurrentTemplate);
    }

    @Test
    public void directoriesAndOperationsOpenTheirScreensWithinTheirGates() throws Exception {
        // Logs in as Кладовщик with password 123, set up by LoginScreenTest::addStorekeeper. The
        // assertions below show this user gets the admin-rights refusals.
        MainActivity main = TestApp.mainScreen(LoginScreenTest::addStorekeeper, "Кладовщик", "123").get();
        select(main, R.id.menu_main_sidebar_dirs);
        String dirs = TestApp.shown(main);
        for (String dir : new String[]{"Шаблоны", "Ячейки", "Склады", "Товары", "Клиенты", "Ед. измерения"})
            assertTrue(dir + " in " + dirs, dirs.contains(dir));
        // Templates is refused with the admin-rights message, while Cells opens FragmentCells.
        menuRow(main, "Шаблоны").performClick();
        assertTrue(TestApp.shown(main).contains("Необходимы права администратора"));
        menuRow(main, "Ячейки").performClick();
        assertTrue(screen(main) instanceof FragmentCells);

        select(main, R.id.menu_main_sidebar_operations);
        // The first tap runs with WebUse off and gets the network-required message. Once WebUse is
        // true, the same tap gets past that gate and reaches the Online licence check, so the
        // order of these steps matters.
        menuRow(main, "Быстрый доступ").performClick();
        assertTrue(TestApp.shown(main).contains("Для этой операции необходимо подключение к сети"));
        DMSettings.WebUse = true;
        menuRow(main, "Быстрый доступ").performClick();
        assertTrue(TestApp.shown(main).contains("Функция доступна только в лицензии Online"));
        menuRow(main, "Проверка марок").performClick();
        assertTrue(TestApp.shown(main).contains("Не найдена лицензия на модуль ЕГАИС"));
        menuRow(main, "Печать").performClick();
        assertTrue(screen(main) instanceof FragmentPrint);

        // Settings are for admins only.
        main.findViewById(R.id.ibSidebarSettings).performClick();
        // For this user the settings button starts no activity and shows the admin-rights message
        // instead.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(TestApp.shown(main).contains("Необходимы права администратора"));
    }

    @Test
    public void favouriteMarkAddsAndRemovesTheSidebarEntry() throws Exception {
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = TestApp.mainScreen(() -> { }, "Администратор", "");
        MainActivity main = controller.get();
        select(main, R.id.menu_main_sidebar_dirs);
        // Taps the star on the Cells row.
        menuRow(main, "Ячейки").findViewById(R.id.ibMenuElementFavourite).performClick();
        // initialization re-reads the settings, so favouriteMenu shows what the tap stored, under
        // the key dirs2.
        DMSettings.initialization(main);
        assertTrue(DMSettings.favouriteMenu.contains("dirs2"));

        // The sidebar shows the favourites on resume; its entry opens the screen.
        controller.pause().resume();
        Menu favourites = ((NavigationView) main.findViewById(R.id.nvSidebarMain)).getMenu().findItem(R.id.menu_sidebar_favourites).getSubMenu();
        assertEquals(1, favourites.size());
        assertEquals("Ячейки", favourites.getItem(0).getTitle().toString());
        ((android.support.v7.view.menu.MenuItemImpl) favourites.getItem(0)).invoke();
        assertTrue(screen(main) instanceof FragmentCells);

        select(main, R.id.menu_main_sidebar_dirs);
        // A second tap on the same star removes the favourite.
        menuRow(main, "Ячейки").findViewById(R.id.ibMenuElementFavourite).performClick();
        controller.pause().resume();
        // The submenu object taken before is checked again after the resume, and it is now empty.
        assertEquals(0, favourites.size());
        assertFalse(DMSettings.favouriteMenu.contains("dirs2"));
    }

    @Test
    public void sidebarAboutSettingsAndExit() throws Exception {
        // The About button opens a dialog showing version 1.0.
        MainActivity main = TestApp.mainScreen(() -> { }, "Администратор", "").get();
        // About: without the manual on the device its button tries the download, which fails quietly here.
        main.findViewById(R.id.ibSidebarAbout).performClick();
        assertTrue(TestApp.shown(main).contains("Версия: 1.0"));
        TestApp.clickButton("Руководство пользователя");
        TestApp.waitFor(() -> !TestApp.shown(main).contains("Загрузка руководства пользователя"));
        // The manual's path comes from Constants.rootPath. After the failed download no file is
        // there.
        File manual = new File(Constants.rootPath() + "Manual_DM_Android.pdf");
        assertFalse(manual.exists());
        // With the manual on the device the button opens it.
        assertTrue(manual.createNewFile());
        TestApp.clickButton("Руководство пользователя");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the inner intent in EXTRA_INTENT, and that intent carries the PDF
        // type.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        main.findViewById(R.id.ibSidebarSettings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivityNew.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 31, which the receiveResult below
        // answers.
        assertEquals(31, settings.requestCode);
        // Settings that cleared the users lead back to login.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("userIsCleared", true));
        assertEquals(LoginActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The first activity is finishing, so the exit button is tested on a newly built main
        // screen.
        MainActivity again = TestApp.mainScreen(() -> { }, "Администратор", "").get();
        again.findViewById(R.id.ibSidebarExit).performClick();
        assertEquals(LoginActivityNew.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void docHeadsRequestedWithTheWebServiceOffEndAtOnce() {
        DMSettings.WebUse = false;
        GetDocHeadsClass heads = new GetDocHeadsClass();
        // A one-element array lets the anonymous listener count calls.
        int[] ended = {0};
        heads.setListener(new GetDocHeadsListener() {
            @Override public void onGetDocHeadsStarted() { }
            @Override public void onGetDocHeadsCanceled(IsNewData newData) { ended[0]++; }
        });
        // With WebUse off, one idle of the main looper is enough for start to report cancelled
        // exactly once and leave the loader not busy.
        heads.start(Doc.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heads.isBusy());
        assertEquals(1, ended[0]);
    }

    @Test
    public void templateGivenInTheSettingsOpensOnLogin() throws Exception {
        MainActivity main = TestApp.mainScreen(() -> {
            addTemplates();
            // Set inside the setup callback so both values are in place before the main screen is
            // built. The int id 7 matches the template stored with the string id "7".
            DMSettings.OpenTemplateOnLogin = true;
            DMSettings.OpenTemplateOnLoginID = 7;
        }, "Администратор", "").get();
        assertTrue(screen(main) instanceof FragmentDocsInCurrentTemplate);
        // The opened fragment carries the template id in its templateID argument.
        assertEquals("7", screen(main).getArguments().getString("templateID"));
    }
}
