package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.SOAP;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.NewDocActivity;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stand_in.server.AccountingServer;

/**
 * Documents from the program's start: templates → the template's documents → a new document (online through the
 * server's CreateDoc, offline locally) → rows entered by scans through the template's steps → finish and send.
 */
@RunWith(RobolectricTestRunner.class)
public class DocsTest {
    private AccountingServer server;
    private Path data;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("acc");
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
        // T1: cell before the good (looked up on the device), one SN, quantity, the user-book step S2; over-task refused.
        write("templates.txt", "T1;Приёмка товара;DMCanCreateNew=true;DMSelectUse=true;DMSelectUseCell=2;DMSelectUseSN=1;"
                + "DMSelectQuantEnable=true;DMSelectOnArtScan=1;DMSelectOnTaskQty=2\n"
                + "T2;Инвентаризация;DMCanCreateNew=true;DMSelectUse=true;DMSelectQuantEnable=true;DMSelectOnArtScan=1\n");
        write("docsteps.txt", ";T1;S2;1\n");
        server = new AccountingServer(0, data).start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The database helper is a static singleton: close it so the next test opens its own fresh database.
        java.lang.reflect.Field helper = SQLiteDB.class.getDeclaredField("helper");
        helper.setAccessible(true);
        ((SQLiteDB) helper.get(null)).close();
        helper.set(null, null);
    }

    private void write(String file, String text) throws Exception {
        Files.write(data.resolve(file), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Start, online login, the exchange's data loaded, then the template's documents on the main screen. */
    private MainActivity openTemplate(String name) throws Exception {
        TestApp.start();
        DMSettings.WebUse = true;
        DMSettings.WebPath = server.getUrl();
        DMSettings.WebLogin = "tsduser";
        DMSettings.WebPass = "123";
        DMSettings.LoadRowsWithDoc = true;                     // task rows come with the heads
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class)).setup().get();
        TestApp.waitFor(() -> ((Spinner) login.findViewById(R.id.spnrLoginUsers)).getAdapter() != null);
        login.onEnterPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
        assertTrue(SOAP.Companion.loadDataFromServer(new DMAsyncTask<Boolean>()));
        main.getCurrentFragment().updateContent();
        ListView templates = main.findViewById(R.id.lvDocsTemplates);
        TestApp.waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getCount() > 1);
        for (int i = 0; i < templates.getAdapter().getCount(); i++)
            if (templates.getAdapter().getItem(i).toString().equals(name)) templates.performItemClick(null, i, i);
        idle();
        return main;
    }

    private static NewDocActivity createDoc(MainActivity main) throws Exception {
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_docs_add, 0);
        NewDocActivity doc = Robolectric.buildActivity(NewDocActivity.class, TestApp.nextStarted(main)).setup().get();
        idle();
        return doc;
    }

    private static void scan(NewDocActivity doc, String barcode) {
        doc.onBarcodeScanned(new BarcodeArgs(barcode));
        idle();
    }

    private static DMInputTextDialog enterQty(NewDocActivity doc, String qty) throws Exception {
        TestApp.waitFor(() -> doc.getSupportFragmentManager().findFragmentByTag("DocEnterQty") != null);
        DMInputTextDialog dialog = (DMInputTextDialog) doc.getSupportFragmentManager().findFragmentByTag("DocEnterQty");
        dialog.getEditText().setText(qty);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private static void userBookStep(NewDocActivity doc, int element) {
        ((Spinner) doc.findViewById(R.id.fragment_doc_step_enter_book_element_value)).setSelection(element);
        doc.findViewById(R.id.fragment_doc_step_enter_book_element_fab).performClick();
        idle();
    }

    private static void finishDoc(NewDocActivity doc) throws Exception {
        doc.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_doc_finish, 0);
        idle();
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(doc::isFinishing);
    }

    private static String logRows(String outID) {
        StringBuilder sb = new StringBuilder();
        Cursor c = SQLiteDB.getInstance().rawQuery("SELECT cell, artID, SN, Qty FROM docSelectLog WHERE docID = ?", new String[]{outID});
        while (c.moveToNext()) sb.append(c.getString(0)).append(';').append(c.getString(1)).append(';').append(c.getString(2))
                .append(';').append(c.getFloat(3)).append('\n');
        c.close();
        return sb.toString();
    }

    @Test
    public void newDocOnlineTakesRowsByScanThroughEachStepAndIsSentOnFinish() throws Exception {
        MainActivity main = openTemplate("Приёмка товара");
        NewDocActivity doc = createDoc(main);
        String outID = doc.getDocOutID();
        assertTrue(Files.readString(data.resolve("docs.txt")).contains(outID));   // made by the server's CreateDoc

        scan(doc, "CELL-A1");                                  // cell step
        scan(doc, "4600000000017");                            // good step
        TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
        idle();
        scan(doc, "SN0001");                                   // serial number step
        enterQty(doc, "3");                                    // quantity step
        userBookStep(doc, 1);                                  // user-book step
        assertEquals("CELL-A1;00001;SN0001;3.0\n", logRows(outID));
        assertTrue(ScreenText.of(doc).contains("Молоко 3,2% 1 л"));
        Cursor step = SQLiteDB.getInstance().rawQuery("SELECT step_value FROM doc_steps_values WHERE doc_id = ?", new String[]{outID});
        assertTrue(step.moveToFirst());
        assertEquals("U1", step.getString(0));
        step.close();

        finishDoc(doc);
        String sent = Files.readString(data.resolve("doclogs.txt"));
        assertTrue(sent, sent.contains(outID) && sent.contains("00001") && sent.contains("SN0001"));
    }

    @Test
    public void newDocOfflineIsUnloadedToTheOutFolderAndRefusesUnknownGoodsAndEmptyQty() throws Exception {
        MainActivity main = openTemplate("Инвентаризация");
        DMSettings.WebUse = false;
        NewDocActivity doc = createDoc(main);
        String outID = doc.getDocOutID();
        assertTrue(outID.startsWith("dm"));

        scan(doc, "9999999999999");
        assertNull(doc.getCurrentSelectedArt());
        scan(doc, "4600000000024");
        TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
        DMInputTextDialog qty = enterQty(doc, "");
        assertNotNull(qty.getEditText().getError());
        qty.getEditText().setText("2");
        ((AlertDialog) qty.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("null;00002;null;2.0\n", logRows(outID).replace(";;", ";null;").replaceFirst("^;", "null;"));

        finishDoc(doc);
        File[] out = new File(Constants.outPath()).listFiles((d, n) -> n.startsWith("doc_" + outID));
        assertEquals(1, out.length);
        assertTrue(new String(Files.readAllBytes(out[0].toPath()), DMSettings.EncodingUnload).contains(outID + ";SL;00002;4600000000024;"));
    }

    @Test
    public void overTaskIsRefusedByTheTemplatesCheckAndTheTaskViewShowsPickedAgainstTask() throws Exception {
        MainActivity main = openTemplate("Приёмка товара");
        NewDocActivity.open(main, "D00001", null);
        NewDocActivity doc = Robolectric.buildActivity(NewDocActivity.class, TestApp.nextStarted(main)).setup().get();
        idle();
        scan(doc, "CELL-A1");
        for (String qty : new String[]{"7", "5"}) {            // task 5
            scan(doc, "4600000000024");
            TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
            idle();
            scan(doc, "SN0002");
            enterQty(doc, qty);
            userBookStep(doc, 0);
            if (qty.equals("7")) assertEquals("", logRows("D00001"));
        }
        assertEquals("CELL-A1;00002;SN0002;5.0\n", logRows("D00001"));
        // the task view: picked against the task per good
        doc.setDocView(Enums.DMDocFilters.Task);
        doc.getCurrentFragment().updateContent();
        idle();
        assertTrue(ScreenText.of(doc).contains("Молоко 3,2% 1 л\n0 / 10\nХлеб белый\n5 / 5"));
    }
}
