/*
 * Robolectric tests of documents against a local accounting server. Each test starts from stub
 * files copied to a temporary folder, with templates T1 and T2 rewritten for that test. It logs in
 * online, loads the exchange data and opens a template's document list. Documents are filled by
 * passing barcodes straight to onBarcodeScanned and by answering the quantity, serial-number and
 * user-book step dialogs. Results are checked in the docSelectLog table through logRows, in the
 * server's text files and on screen. DMSettings fields are static, so some tests reset the ones
 * they change. After stops the server and calls TestApp.freshDatabase.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.forms.activities.ChoiceArtsActivity;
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
    /**
     * Built in Before and stopped in After, so each test talks to its own server over its own copy
     * of the data.
     */
    private AccountingServer server;
    /**
     * The folder the server reads and writes. Tests edit its files before opening screens and read
     * them afterwards to see what was sent.
     */
    private Path data;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("acc");
        // The stub files are copied, so edits made by a test never reach the stubs folder itself.
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), data.resolve(f.getName()));
        // T1: cell before the good (looked up on the device), one unique SN, quantity, the user-book step S2; over-task
        // and goods outside the task refused; task rows loaded when a document opens; rows sent as written; an incomplete
        // document not finished.
        templates("");
        // Binds step S2 to template T1; this is the user-book step that userBookStep answers.
        write("docsteps.txt", ";T1;S2;1\n");
        server = new AccountingServer(0, data).start();
    }

    @After
    public void stopServer() throws Exception {
        // The server is stopped first, and then TestApp.freshDatabase gives the next test a new
        // base.
        server.stop();
        TestApp.freshDatabase();
    }

    private void templates(String t1) throws Exception {
        // T1's settings sit on one semicolon-separated line, so t1 must begin with ';' to add
        // settings after DMOnUploadIncorrect=2. It is the only part of this text that changes per
        // test.
        write("templates.txt", "T1;Приёмка товара;DMCanCreateNew=true;DMSelectUse=true;DMSelectUseCell=2;DMSelectUseSN=1;"
                + "DMSelectQuantEnable=true;DMSelectOnArtScan=1;DMSelectOnTaskQty=2;DMSelectUseUniqueSN=true;DMLoadRowsOnOpen=true;DMOnNewArt=2;"
                + "DMSelectWriteRecordToWS=true;DMOnUploadIncorrect=2" + t1
                + "\nT2;Инвентаризация;DMCanCreateNew=true;DMSelectUse=true;DMSelectQuantEnable=true;DMSelectOnArtScan=1;"
                + "DMSelectUseCell=1;DMSelectEnterCellType=1\n");            // T2: any cell, after the good
    }

    private void write(String file, String text) throws Exception {
        // Replaces the whole file with the text, encoded in UTF-8.
        Files.write(data.resolve(file), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Runs main-looper work due within half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Start, online login, the exchange's data loaded, then the template's documents on the main screen. */
    private MainActivity openTemplate(String name) throws Exception {
        TestApp.start();
        // The web settings are set before login, so both the login and the data load go to the
        // server. The credentials are sent with each request.
        DMSettings.WebUse = true;
        DMSettings.WebPath = server.getUrl();
        DMSettings.WebLogin = "tsduser";
        DMSettings.WebPass = "123";
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class)).setup().get();
        // Enter is only pressed once the users spinner has an adapter.
        TestApp.waitFor(() -> ((Spinner) login.findViewById(R.id.spnrLoginUsers)).getAdapter() != null);
        login.onEnterPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
        // The exchange data is loaded directly through SOAP with a new task, and the load must
        // report success before the templates can be listed.
        assertTrue(SOAP.Companion.loadDataFromServer(new DMAsyncTask<Boolean>()));
        // updateContent reloads the current fragment, so the template list picks up the data just
        // loaded.
        main.getCurrentFragment().updateContent();
        ListView templates = main.findViewById(R.id.lvDocsTemplates);
        // More than one template shown means both T1 and T2 have arrived.
        TestApp.waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getCount() > 1);
        for (int i = 0; i < templates.getAdapter().getCount(); i++)
            if (templates.getAdapter().getItem(i).toString().equals(name)) templates.performItemClick(null, i, i);
        idle();
        return main;
    }

    private static NewDocActivity createDoc(MainActivity main) throws Exception {
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_docs_add, 0);
        // The new document screen is built from the intent the main screen started.
        NewDocActivity doc = Robolectric.buildActivity(NewDocActivity.class, TestApp.nextStarted(main)).setup().get();
        idle();
        return doc;
    }

    /** Opens a loaded task document; its task rows come from the server on open (the template's setting). */
    private static NewDocActivity openTaskDoc(MainActivity main, String outID, String taskRow) throws Exception {
        // Starts the document screen for an existing outID. The intent is then taken from the main
        // screen's started activities.
        NewDocActivity.open(main, outID, null);
        NewDocActivity doc = Robolectric.buildActivity(NewDocActivity.class, TestApp.nextStarted(main)).setup().get();
        // taskRow is screen text such as "Хлеб белый\n0 / 5": the good's name, then picked against
        // the task. It only shows once the task rows have loaded.
        TestApp.waitFor(() -> ScreenText.of(doc).contains(taskRow));
        return doc;
    }

    private static void good(NewDocActivity doc, String barcode) throws Exception {
        scan(doc, barcode);
        // Later steps need the selected good, which is only set once the scanned barcode has been
        // looked up.
        TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
        idle();
    }

    private static void scan(NewDocActivity doc, String barcode) {
        // The scan handler receives the barcode directly, as it would from the scanner.
        doc.onBarcodeScanned(new BarcodeArgs(barcode));
        idle();
    }

    private static DMInputTextDialog enterQty(NewDocActivity doc, String qty) throws Exception {
        // The quantity dialog appears after the good step, so the test waits for its fragment tag
        // before typing.
        TestApp.waitFor(() -> doc.getSupportFragmentManager().findFragmentByTag("DocEnterQty") != null);
        DMInputTextDialog dialog = (DMInputTextDialog) doc.getSupportFragmentManager().findFragmentByTag("DocEnterQty");
        dialog.getEditText().setText(qty);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns the dialog so a caller can check the input's error when the value was refused
        // and the dialog stayed open.
        return dialog;
    }

    private static void userBookStep(NewDocActivity doc, int element) {
        ((Spinner) doc.findViewById(R.id.fragment_doc_step_enter_book_element_value)).setSelection(element);
        // The fab confirms the spinner choice at the given position. In these tests, position 1
        // stored U1 and position 2 stored U2.
        doc.findViewById(R.id.fragment_doc_step_enter_book_element_fab).performClick();
        idle();
    }

    private static void finishDoc(NewDocActivity doc) throws Exception {
        doc.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_doc_finish, 0);
        idle();
        // The latest dialog is the finish confirmation, which is answered yes.
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A finished document closes its screen, so the test waits for the activity to be
        // finishing.
        TestApp.waitFor(doc::isFinishing);
    }

    private static String logRows(String outID) {
        StringBuilder sb = new StringBuilder();
        // One line per logged row, in the form cell;artID;SN;qty. Qty is read as a float, so a
        // quantity of 3 prints as "3.0".
        Cursor c = SQLiteDB.getInstance().rawQuery("SELECT cell, artID, SN, Qty FROM docSelectLog WHERE docID = ?", new String[]{outID});
        while (c.moveToNext()) sb.append(c.getString(0)).append(';').append(c.getString(1)).append(';').append(c.getString(2))
                .append(';').append(c.getFloat(3)).append('\n');
        c.close();
        return sb.toString();
    }

    @Test
    public void newDocOnlineTakesRowsByScanThroughEachStepAndIsSentOnFinish() throws Exception {
        // The name contains quotes and an ampersand. It replaces a stub good's name, to check that
        // these characters reach the server's log unchanged.
        String name = "Сок яблочный 1 л \"Сады\" & Co";
        write("arts.txt", Files.readString(data.resolve("arts.txt")).replace("Молоко 3,2% 1 л", name));
        MainActivity main = openTemplate("Приёмка товара");
        NewDocActivity doc = createDoc(main);
        String outID = doc.getDocOutID();
        // The server's CreateDoc records the new document's id in docs.txt.
        assertTrue(Files.readString(data.resolve("docs.txt")).contains(outID));   // made by the server's CreateDoc

        scan(doc, "CELL-A1");                                  // cell step
        scan(doc, "4600000000017");                            // good step
        TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
        idle();
        scan(doc, "SN0001");                                   // serial number step
        enterQty(doc, "3");                                    // quantity step
        userBookStep(doc, 1);                                  // user-book step
        // One row holds the cell, good, serial number and quantity, written after the last step.
        assertEquals("CELL-A1;00001;SN0001;3.0\n", logRows(outID));
        assertTrue(ScreenText.of(doc).contains(name));
        // Choosing position 1 in the user-book step stored U1 for the document.
        Cursor step = SQLiteDB.getInstance().rawQuery("SELECT step_value FROM doc_steps_values WHERE doc_id = ?", new String[]{outID});
        assertTrue(step.moveToFirst());
        assertEquals("U1", step.getString(0));
        step.close();
        // T1 sends each row as it is written, so the row's IsSend becomes 1 before finishing.
        TestApp.waitFor(() -> android.database.DatabaseUtils.longForQuery(SQLiteDB.getInstance(),
                "SELECT count(*) FROM docSelectLog WHERE docID = ? AND IsSend = 1", new String[]{outID}) == 1);   // sent as written

        finishDoc(doc);
        String sent = Files.readString(data.resolve("doclogs.txt"));
        // The server's log holds the row with the good's name as given, inside DMArtName.
        assertTrue(sent, sent.contains(outID) && sent.contains("00001") && sent.contains("SN0001") && sent.contains("DMArtName=" + name + ";"));
        // Exactly one line in the log: finishing does not send again a row that was already sent.
        assertEquals(sent, 1, sent.split("\n").length);
    }

    @Test
    public void newDocOfflineIsUnloadedToTheOutFolderAndRefusesUnknownGoodsAndEmptyQty() throws Exception {
        MainActivity main = openTemplate("Инвентаризация");
        // With web use off after login, the new document is created locally and gets a dm id.
        DMSettings.WebUse = false;
        NewDocActivity doc = createDoc(main);
        String outID = doc.getDocOutID();
        assertTrue(outID.startsWith("dm"));

        // A barcode joined to no good leaves nothing selected.
        scan(doc, "9999999999999");
        assertNull(doc.getCurrentSelectedArt());
        scan(doc, "4600000000024");
        TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
        // An empty quantity is refused with an error on the input, and the dialog stays open, so
        // the same dialog is answered again with 2.
        DMInputTextDialog qty = enterQty(doc, "");
        assertNotNull(qty.getEditText().getError());
        qty.getEditText().setText("2");
        ((AlertDialog) qty.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        scan(doc, "CELL-X9");                                  // cell step after the good
        // T2 takes the cell after the good, so the row is written only once the cell is scanned.
        assertEquals("CELL-X9;00002;;2.0\n", logRows(outID));

        finishDoc(doc);
        // Finishing offline unloads one file to the out path, whose name starts with doc_ and the
        // document's id.
        File[] out = new File(Constants.outPath()).listFiles((d, n) -> n.startsWith("doc_" + outID));
        assertEquals(1, out.length);
        // The unloaded line gives the id, the SL table mark, the good's id and its barcode.
        assertTrue(new String(Files.readAllBytes(out[0].toPath()), DMSettings.EncodingUnload).contains(outID + ";SL;00002;4600000000024;"));
    }

    @Test
    public void cellOfTheTaskPickedFullyIsFinishedAndTheCellStepComesBack() throws Exception {
        // Adds DMSelectDoFullyCell to T1 and turns its serial-number step off.
        templates(";DMSelectDoFullyCell=true;DMSelectUseSN=0");
        // Two task rows: 5 of good 00002 in CELL-A1 and 10 of good 00001 in CELL-A2.
        write("docrows.txt", "D00001;Select;00002;4600000000024;5;6;CELL-A1;;;;;;;45.00;0\n"
                + "D00001;Select;00001;4600000000017;10;10;CELL-A2;;;;;;;89.90;0\n");
        MainActivity main = openTemplate("Приёмка товара");
        // This static setting is reset at the end of the test.
        DMSettings.ExitFromCellOnFinish = true;
        NewDocActivity doc = openTaskDoc(main, "D00001", "Хлеб белый\n0 / 5");
        scan(doc, "CELL-A1");
        // Quantities of 3 and then 2 make up the 5 asked for in CELL-A1.
        for (String qty : new String[]{"3", "2"}) {
            good(doc, "4600000000024");
            enterQty(doc, qty);
            userBookStep(doc, 0);
            if (qty.equals("3")) assertEquals("CELL-A1", doc.getCurrentCell().getBarcode());   // 2 left in the cell
        }
        // Once CELL-A1 is fully picked, the document returns to waiting for a cell.
        assertEquals(Enums.DMDocState.WaitCell, doc.getCurrentStep().getState());
        // Only CELL-A1 is marked finished in docSelectTask; CELL-A2 still has its 10 to pick.
        for (String cell : new String[]{"CELL-A1", "CELL-A2"})
            assertEquals(cell.equals("CELL-A1") ? 1 : 0, android.database.DatabaseUtils.longForQuery(SQLiteDB.getInstance(),
                    "SELECT count(*) FROM docSelectTask WHERE docID = 'D00001' AND cell = ? AND IsFinishedCell = 1", new String[]{cell}));
        DMSettings.ExitFromCellOnFinish = false;
    }

    @Test
    public void overTaskIsRefusedByTheTemplatesCheckAndTheTaskViewShowsPickedAgainstTask() throws Exception {
        MainActivity main = openTemplate("Приёмка товара");
        NewDocActivity doc = openTaskDoc(main, "D00001", "Хлеб белый\n0 / 5");
        scan(doc, "CELL-A1");
        for (String qty : new String[]{"7", "5"}) {            // task 5
            scan(doc, "4600000000024");
            TestApp.waitFor(() -> doc.getCurrentSelectedArt() != null);
            idle();
            scan(doc, "SN0002");
            enterQty(doc, qty);
            userBookStep(doc, 0);
            // 7 exceeds the task of 5, so it is refused and no row is written.
            if (qty.equals("7")) assertEquals("", logRows("D00001"));
        }
        // Only the second attempt, 5, is logged.
        assertEquals("CELL-A1;00002;SN0002;5.0\n", logRows("D00001"));
        // the task view: picked against the task per good
        doc.setDocView(Enums.DMDocFilters.Task);
        // A new view only shows on screen after the fragment's content is updated.
        doc.getCurrentFragment().updateContent();
        idle();
        assertTrue(ScreenText.of(doc).contains("Молоко 3,2% 1 л\n0 / 10\nХлеб белый\n5 / 5"));
        // The Discrepancy and LostSelect views show only goods still short of their task: Молоко
        // at 0 / 10. Хлеб, at 5 / 5, is not listed.
        for (Enums.DMDocFilters view : new Enums.DMDocFilters[]{Enums.DMDocFilters.Discrepancy, Enums.DMDocFilters.LostSelect}) {
            doc.setDocView(view);
            doc.getCurrentFragment().updateContent();
            idle();
            assertTrue(ScreenText.of(doc).contains("Молоко 3,2% 1 л\n0 / 10") && !ScreenText.of(doc).contains("Хлеб"));
        }
        // The Selected view shows only goods with picked rows.
        doc.setDocView(Enums.DMDocFilters.Selected);
        doc.getCurrentFragment().updateContent();
        idle();
        assertTrue(ScreenText.of(doc).contains("Хлеб белый") && !ScreenText.of(doc).contains("Молоко"));

        doc.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_doc_finish, 0);   // incomplete: refused
        // T1 refuses to finish an incomplete document, and the reason is given in the error's
        // details.
        assertTrue(errorDetails(doc).contains("Документ собран не полностью, завершение запрещено шаблоном"));
        // Clearing the document after answering "Да" removes all its logged rows.
        doc.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_doc_clear, 0);
        idle();
        TestApp.clickButton("Да");
        assertEquals("", logRows("D00001"));
    }

    /** The text of the document's error: its snackbar's details. */
    private static String errorDetails(NewDocActivity doc) throws Exception {
        // Waits until the error's details link is on screen.
        TestApp.waitFor(() -> ScreenText.of(doc).contains("Подробнее"));
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        doc.getWindow().getDecorView().findViewsWithText(found, "Подробнее", android.view.View.FIND_VIEWS_WITH_TEXT);
        // If several views show the link text, the last one found is clicked.
        found.get(found.size() - 1).performClick();
        return TestApp.shown(doc);
    }

    private static String text(android.view.View view) {
        // Recursion stops at text views. Unlike DirectoriesTest.text, this version does not check
        // visibility, so hidden views are included.
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Taps the list row that shows this text (long tap: the list's menu) and the item of the menu it opens (0: none). */
    static void rowMenu(android.support.v7.widget.RecyclerView list, String text, boolean longTap, int item) {
        // The first laid-out row whose text contains the given text is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (!text(row).contains(text)) continue;
            if (longTap) row.performLongClick(); else row.performClick();
            // With item 0, only the tap is made and no menu item is chosen.
            if (item == 0) return;
            android.view.View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The popup's content is either the menu list itself or a group whose first child is
            // that list.
            android.widget.ListView menu = popup instanceof android.widget.ListView ? (android.widget.ListView) popup
                    : (android.widget.ListView) ((android.view.ViewGroup) popup).getChildAt(0);
            for (int j = 0; j < menu.getAdapter().getCount(); j++)
                if (((android.view.MenuItem) menu.getAdapter().getItem(j)).getItemId() == item) menu.performItemClick(null, j, j);
            idle();
            return;
        }
        // Fails the test when no laid-out row shows the text.
        throw new AssertionError(text + " not in the list");
    }

    @Test
    public void rowMenuEditsDeletesOpensCardAndPrintingThenTheDocGoesToFtpAndTheListMenuClearsAndDeletesIt() throws Exception {
        MainActivity main = openTemplate("Инвентаризация");
        DMSettings.WebUse = false;
        NewDocActivity doc = createDoc(main);
        String outID = doc.getDocOutID();
        // Offline inventory: Хлеб with quantity 2, then the cell, which completes the first row.
        good(doc, "4600000000024");
        enterQty(doc, "2");
        scan(doc, "CELL-X9");
        doc.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_doc_add_art, 0);   // a good by choice
        // The chooser is built from the intent the document screen started for a result.
        ChoiceArtsActivity chooser = Robolectric.buildActivity(ChoiceArtsActivity.class,
                shadowOf(doc).getNextStartedActivityForResult().intent).setup().get();
        DirectoriesTest.settle();
        // A plain tap on Молоко opens its barcode dialog in the chooser.
        rowMenu(chooser.findViewById(R.id.rvChoiceArt), "Молоко", false, 0);
        DirectoriesTest.settle();
        AlertDialog barcodes = DirectoriesTest.dialog(chooser, "BARCODES");
        for (int i = 0; i < barcodes.getListView().getCount(); i++)
            if (barcodes.getListView().getItemAtPosition(i).toString().startsWith("4600000000017")) DirectoriesTest.pick(barcodes, i);
        // The chooser's result is handed to the document screen by hand, with
        // REQUEST_CHOICE_ART_DOC.
        doc.onActivityResult(NewDocActivity.REQUEST_CHOICE_ART_DOC, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        enterQty(doc, "1");
        scan(doc, "CELL-X9");
        // Two rows in CELL-X9: 2 of Хлеб and 1 of Молоко.
        assertEquals("CELL-X9;00002;;2.0\nCELL-X9;00001;;1.0\n", logRows(outID));
        android.support.v7.widget.RecyclerView rows = doc.findViewById(R.id.rvDocRows);
        // The row menu's edit item opens the quantity dialog, which changes Хлеб's quantity to 4.
        rowMenu(rows, "Хлеб белый", false, R.id.popupitem_doc_row_edit);
        DMInputTextDialog edit = (DMInputTextDialog) doc.getSupportFragmentManager().findFragmentByTag("DocEditRowQty");
        edit.getEditText().setText("4");
        ((AlertDialog) edit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting Молоко's row takes effect after the "Да" confirmation.
        rowMenu(rows, "Молоко", false, R.id.popupitem_doc_row_delete);
        TestApp.clickButton("Да");
        assertTrue(ScreenText.of(doc).contains("Хлеб белый\n4") && !ScreenText.of(doc).contains("Молоко"));
        // The row menu's card item shows the good's card, with its barcode.
        rowMenu(rows, "Хлеб белый", false, R.id.popupitem_doc_row_card);
        assertTrue(ScreenText.of(doc).contains("4600000000024"));
        doc.onBackPressed();
        idle();
        // The print item shows a label with the name, the barcode and the unit of the row's
        // barcode.
        rowMenu(doc.findViewById(R.id.rvDocRows), "Хлеб белый", false, R.id.popupitem_doc_row_print);
        assertTrue(ScreenText.of(doc), ScreenText.of(doc).contains("Хлеб белый") && ScreenText.of(doc).contains("4600000000024")
                && ScreenText.of(doc).contains("Ед. изм.: шт(1)"));                 // the label of the row's barcode
        doc.onBackPressed();
        idle();

        // The FTP root contains a DataMobile/out folder, where the upload is expected to arrive.
        Path ftpRoot = Files.createTempDirectory("ftp");
        Path ftpOut = Files.createDirectories(ftpRoot.resolve("DataMobile/out"));
        org.apache.ftpserver.FtpServer ftp = LoadTest.ftpServer(ftpRoot);
        try {
            // With TypeOffline = 1, the test expects the finished document on the FTP server
            // rather than in the local out folder.
            DMSettings.TypeOffline = 1;
            DMSettings.FTPPath = "127.0.0.1";
            // The FTP port is read from the server's "default" listener.
            DMSettings.FTPPort = ((org.apache.ftpserver.impl.DefaultFtpServer) ftp).getListener("default").getPort();
            DMSettings.FTPLogin = "tsd";
            DMSettings.FTPPass = "p";
            finishDoc(doc);
        } finally {
            // The FTP server is stopped even when finishing fails.
            ftp.stop();
        }
        File[] out = ftpOut.toFile().listFiles();
        assertEquals(1, out.length);
        String unloaded = new String(Files.readAllBytes(out[0].toPath()), DMSettings.EncodingUnload);
        // One uploaded file, holding Хлеб's row with quantity 4 in CELL-X9 and no line for the
        // deleted Молоко.
        assertTrue(unloaded, unloaded.contains(outID + ";SL;00002;4600000000024;CELL-X9;;4;") && !unloaded.contains("00001"));

        // The document list is reloaded so that the finished document shows as row "№ 1".
        main.getCurrentFragment().updateContent();
        idle();
        android.support.v7.widget.RecyclerView docs = main.findViewById(R.id.rvDocs);
        // A long tap on the document opens the list menu. Clear removes its rows, and then delete
        // removes the document itself.
        rowMenu(docs, "№ 1", true, R.id.popupitem_doc_clear);
        TestApp.clickButton("Да");
        assertEquals("", logRows(outID));
        rowMenu(docs, "№ 1", true, R.id.popupitem_doc_delete);
        TestApp.clickButton("Да");
        assertNull(Doc.getByOutID(outID));
    }

    @Test
    public void unknownCellsGoodsOutsideTheTaskAndSerialNumbersEmptyRepeatedOrOfWrongLengthAreRefusedAndAnExpiredDateSounds() throws Exception {
        // APPEND keeps the stub documents and adds D00002 under template T1, with warehouse W1.
        Files.write(data.resolve("docs.txt"), "D00002;2;16.12.2026 09:30:00;;;;W1;;T1;false;false\n".getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        // The task row for good 00001 has no cell, so any cell known to the device is accepted.
        write("docrows.txt", "D00002;Select;00001;4600000000017;10;10;;;;;;;;89.90;0\n");
        NewDocActivity doc = openTaskDoc(openTemplate("Приёмка товара"), "D00002", "Молоко 3,2% 1 л\n0 / 10");
        scan(doc, "CELL-Z9");                                  // a cell the device doesn't know
        // CELL-Z9 is unknown to the device, so the error details name that barcode.
        assertTrue(errorDetails(doc).contains("Ячейка не найдена по ШК CELL-Z9"));
        scan(doc, "CELL-A1");
        scan(doc, "4600000000024");                            // not in the task
        assertTrue(errorDetails(doc).contains("Товара «Хлеб белый» нет в задании"));
        // A good outside the task is refused and leaves nothing selected.
        assertNull(doc.getCurrentSelectedArt());
        good(doc, "4600000000017");
        DMSettings.UseNotificationOnExpiry = true;
        scan(doc, "01.01.20");                                 // a date long past: the expiry warning sound
        // Reflection reaches the private static mSoundPool in Sounds, which is the pool the app
        // plays from.
        java.lang.reflect.Field pool = com.galnodex.datamobile.common.helpers.Sounds.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        String sound = Constants.soundsPath() + "barcoderror.mp3";
        // Robolectric's shadow only treats a sound as loaded after notifyPathLoaded. Then
        // barcoderror.mp3 must have been played.
        shadowOf((android.media.SoundPool) pool.get(null)).notifyPathLoaded(sound, true);
        assertTrue(shadowOf((android.media.SoundPool) pool.get(null)).wasPathPlayed(sound));
        // The value scanned in the serial-number step became this row's serial number, as the log
        // check below shows.
        enterQty(doc, "1");
        userBookStep(doc, 0);

        good(doc, "4600000000017");
        // With SNInDocIsNotEmpty set, confirming without a serial number is refused.
        DMSettings.SNInDocIsNotEmpty = true;
        doc.findViewById(R.id.fbDocSNsOK).performClick();
        idle();
        assertTrue(TestApp.shown(doc).contains("Серийный номер не может быть пустым"));
        // T1 requires unique serial numbers, so the value already used in the first row is
        // refused.
        scan(doc, "01.01.20");
        assertTrue(TestApp.shown(doc).contains("Такой серийный номер уже есть в документе"));
        // With the length set to 8, "SN2" (3 characters) is refused and "SN000002" (8 characters)
        // is accepted.
        DMSettings.DocArtLenghtSN = 8;
        scan(doc, "SN2");
        assertTrue(TestApp.shown(doc).contains("Неверная длина серийного номера"));
        scan(doc, "SN000002");
        enterQty(doc, "1");
        userBookStep(doc, 0);
        // Two rows, each with its own serial number.
        assertEquals("CELL-A1;00001;01.01.20;1.0\nCELL-A1;00001;SN000002;1.0\n", logRows(doc.getDocOutID()));
        // the user-book step of a written row from its menu
        doc.setDocView(Enums.DMDocFilters.Selected);
        doc.getCurrentFragment().updateContent();
        idle();
        // The row menu's step item reopens the user-book step for that written row. Position 2
        // stores U2.
        rowMenu(doc.findViewById(R.id.rvDocRows), "Молоко", false, R.id.popupitem_doc_row_step);
        userBookStep(doc, 2);
        Cursor step = SQLiteDB.getInstance().rawQuery("SELECT step_value FROM doc_steps_values WHERE doc_id = ?", new String[]{doc.getDocOutID()});
        assertTrue(step.moveToFirst());
        assertEquals("U2", step.getString(0));
        // Exactly one stored step value is left for the document.
        assertEquals(1, step.getCount());
        step.close();
    }

    @Test
    public void groupWorkCountsAUnitPickedOnAnotherDeviceOnceSoTheTaskIsPickedAndFinished() throws Exception {
        // Turns on group work for T1, with a timeout of 5.
        templates(";DMIsMultiDoc=true;DMMultiDocTimeout=5");
        write("docrows.txt", "D00001;Select;00002;4600000000024;4;4;;;;;;;;45.00;0\n");
        // Another device has already logged 1 unit of good 00002 in the server's log.
        write("doclogs.txt", "D00001;OTHER;ivanov;OTHER-1;2026-12-16T10:00:00;DMArtID=00002;DMBarcode=4600000000024;DMQuant=1;DMTable=Select\n");
        NewDocActivity doc = openTaskDoc(openTemplate("Приёмка товара"), "D00001", "Хлеб белый\n0 / 4");
        // Each of the two polls advances the looper by 5 seconds, the timeout, then sleeps 1.5 s
        // to let the request finish.
        for (int poll = 0; poll < 2; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(1500);
        }
        // The other device's row is taken exactly once, with no cell and quantity 1.
        TestApp.waitFor(() -> logRows("D00001").equals(";00002;;1.0\n"));   // the other device's row, taken once
        scan(doc, "CELL-A1");
        for (String qty : new String[]{"2", "1"}) {            // this device: 2, then the last unit
            good(doc, "4600000000024");
            scan(doc, "SN000" + qty);
            enterQty(doc, qty);
            userBookStep(doc, 0);
            // After this device's first 2 units, the task shows 1 + 2 = 3 of 4.
            if (qty.equals("2")) assertTrue(ScreenText.of(doc), ScreenText.of(doc).contains("Хлеб белый\n3 / 4"));
        }
        // The other device's row plus this device's two rows. Their serial numbers, SN0002 and
        // SN0001, come from "SN000" followed by the quantity.
        assertEquals(";00002;;1.0\nCELL-A1;00002;SN0002;2.0\nCELL-A1;00002;SN0001;1.0\n", logRows("D00001"));
        // With 4 of 4 picked, finishing is allowed.
        finishDoc(doc);
    }
}
