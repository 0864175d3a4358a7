/*
 * Robolectric tests that drive the document screen, NewDocActivity, with scanned barcodes and then
 * check the outcome through SQLite row counts, Robolectric log messages, screen text and the files
 * a local AccountingServer writes into its data folder. The shared state is the static DMSettings
 * fields, the SQLiteDB singleton, and the server and serverData fields. setUp runs before each
 * test and stopServer runs after it, resetting the database and the flags that tests change. Each
 * test first stores its templates, goods and task rows, and only then builds the activity. Tests
 * that talk to the server start it first, so that DMSettings.WebPath points at it when the
 * document opens.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.SOAP;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.DocEgaisOpt;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.LocalMark;
import com.galnodex.datamobile.common.obj.PackArt;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.forms.activities.LoginActivityNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.NewDocActivity;

import com.galnodex.dmelements.classes.DMAsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stand_in.server.AccountingServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** EGAIS-opt documents, marking codes in documents, pallets and boxes. */
@RunWith(RobolectricTestRunner.class)
public class EgaisMarkingTest {
    // A cigarette pack code: EAN 04699999999993, serial, price, crypto tail (29 characters)
    static final String PACK_CODE = "04699999999993Ab3Cd5EAAKAWx9z";
    // An excise stamp as its PDF417 reads (68 characters); its number field is ...01Z
    static final String STAMP = "22N000000000000001ZABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789ABCDEFGHIJKLM";

    /**
     * Runs before each test, so every test starts with WebUse off and keeps its documents local
     * until it turns the flag on.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.start();
        DMSettings.WebUse = false;
    }

    /**
     * Stores marking template TMARK, good AMARK and its barcode, creates a document from the
     * template as read back by ID, and opens the document screen on that document's outID. The
     * template must be inserted before Doc.createNew looks it up by ID.
     */
    private NewDocActivity openMarkingDoc() {
        Template template = new Template();
        template.setId("TMARK");
        template.setName("Маркировка");
        template.getMarkingSettings().setMarkingsDoc(true);
        template.insertOrUpdate();
        Art art = new Art();
        art.setId("AMARK");
        art.setName("Сигареты");
        art.updateOrInsert();
        // The 13 digits here equal PACK_CODE's first 14 digits without the leading zero. The
        // barcode links to AMARK through both ArtID and IDArt.
        Barcode barcode = new Barcode();
        barcode.Barcode = "4699999999993";
        barcode.ArtID = "AMARK";
        barcode.IDArt = "AMARK";
        barcode.updateOrInsert();
        Doc doc = Doc.createNew(Template.getByID("TMARK"));
        Intent intent = new Intent().putExtra(Constants.BUNDLE_DOCOUTID, doc.getOutID());
        // setup() takes the activity through create, start and resume, so the document screen is
        // live when the test scans.
        return Robolectric.buildActivity(NewDocActivity.class, intent).setup().get();
    }

    /** The EGAIS good EA1 and the local mark of its excise stamp STAMP */
    private static void stampOfTheGood() {
        // Registers EGAIS good EA1 and a LocalMark that ties STAMP to it. Tests that scan STAMP
        // call this first, before the document is opened.
        EgaisArt good = new EgaisArt();
        good.setId("EA1");
        good.setName("Водка");
        good.insert();
        LocalMark mark = new LocalMark();
        mark.setPdfbarcode(STAMP);
        mark.setEgaisArtId("EA1");
        mark.insert();
    }

    /**
     * Counts the docSelectLog rows of one document that carry the given BarcodePDF.
     */
    private static int logRows(String outID, String pdf) {
        return count("docSelectLog", outID, "BarcodePDF", pdf);
    }

    /**
     * The table and column names are concatenated into the SQL, while docID and the value are
     * bound as parameters, so only literal names from these tests go in. count(*) always yields
     * exactly one row, so moveToFirst always lands on a result.
     */
    private static int count(String table, String outID, String column, String value) {
        android.database.Cursor c = SQLiteDB.getInstance().rawQuery(
                "SELECT count(*) FROM " + table + " WHERE docID = ? AND " + column + " = ?", new String[]{outID, value});
        // The cursor is closed before returning, so repeated polling through waitFor does not
        // leave cursors open.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static boolean logged(String text) {
        // Any captured log entry whose message contains the text counts as a match. Entries with a
        // null message are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(text)) return true;
        return false;
    }

    /**
     * Walks the whole path a user takes: the drawer's EGAIS-opt item, then the template in the
     * list, then the toolbar's add action, then the document screen. Finally it scans the stamp
     * and checks the stored row.
     */
    @Test
    public void egaisOptDocumentFromTheDrawerTakesARowByItsExciseStamp() throws Exception {
        TemplateEgaisOpt template = new TemplateEgaisOpt();
        template.setId("TEGAIS");
        template.setName("Отгрузка ЕГАИС");
        template.setCanCreateNew(true);
        template.insert();
        stampOfTheGood();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nvSidebarMain);
        drawer.getMenu().performIdentifierAction(R.id.menu_main_sidebar_docs_egais_opt, 0);
        TestApp.waitFor(() -> ScreenText.of(main).contains("Отгрузка ЕГАИС"));
        // The list position is found by walking TemplateEgaisOpt.getList() until it reaches
        // TEGAIS, on the assumption that the ListView shows templates in that order. If TEGAIS
        // were missing, get() would throw IndexOutOfBoundsException.
        int position = 0;
        while (!TemplateEgaisOpt.getList().get(position).getId().equals("TEGAIS")) position++;
        ((ListView) main.findViewById(R.id.lvDocsTemplates)).performItemClick(null, position, 0);
        // Idling the main looper lets the item click take effect before the toolbar action runs.
        shadowOf(Looper.getMainLooper()).idle();
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_docs_add, 0);
        Intent open = TestApp.nextStarted(main);
        // Only one TEGAIS document exists in this test's database, so the first one in the list is
        // the document the add action just created.
        DocEgaisOpt doc = DocEgaisOpt.getList("TEGAIS", null).get(0);

        NewDocActivity activity = Robolectric.buildActivity(NewDocActivity.class, open).setup().get();
        activity.onBarcodeScanned(new BarcodeArgs(STAMP, Enums.BarcodeTypes.PDF417));
        // The scan is handled asynchronously, so the test polls until exactly one DocEgaisOptLog
        // row holds STAMP.
        TestApp.waitFor(() -> count("DocEgaisOptLog", doc.getOutID(), "BarcodePDF", STAMP) == 1);
        // The good is the stamp's EGAIS good; the stamp's number is decoded from its PDF417 text (base 36)
        android.database.Cursor c = SQLiteDB.getInstance().rawQuery(
                "SELECT artID, DecodedBarcodePDF FROM DocEgaisOptLog WHERE docID = ?", new String[]{doc.getOutID()});
        c.moveToFirst();
        // artID comes from the LocalMark written by stampOfTheGood, and the second column holds
        // the decoded form that the test expects.
        assertEquals("EA1", c.getString(0));
        assertEquals("0000000000000000071", c.getString(1));
        c.close();
    }

    @Test
    public void markingCodeIsWrittenWithItsGoodOnceAndRefusedTheSecondTime() throws Exception {
        NewDocActivity activity = openMarkingDoc();
        String outID = activity.getDocOutID();
        activity.onBarcodeScanned(new BarcodeArgs(PACK_CODE, Enums.BarcodeTypes.DATA_MATRIX));
        TestApp.waitFor(() -> logRows(outID, PACK_CODE) == 1);

        activity.onBarcodeScanned(new BarcodeArgs(PACK_CODE, Enums.BarcodeTypes.DATA_MATRIX));
        // Waiting for the refusal message makes sure the second scan has been handled before the
        // count is checked.
        TestApp.waitFor(() -> logged("Такая марка была отсканирована!"));
        assertEquals(1, logRows(outID, PACK_CODE));
    }

    @Test
    public void palletOfTheTaskIsWrittenWithItsMarksOnceAndRefusedTheSecondTime() throws Exception {
        NewDocActivity activity = openMarkingDoc();
        String outID = activity.getDocOutID();
        // Two EGAIS goods are inserted in a single multi-row VALUES statement.
        SQLiteDB.getInstance().execSQL("INSERT INTO EgaisArts (ArtID, ArtName) VALUES ('EU1', 'Водка'), ('EU2', 'Вино')");
        // Two task rows in pallet PAL1 with PDF codes P1 and P2. outID is bound twice, once for
        // each row's docID.
        SQLiteDB.getInstance().execSQL("INSERT INTO docSelectTask (docID, artID, Task, PDFBarcode, Pack) VALUES "
                + "(?, 'EU1', 1, 'P1', 'PAL1'), (?, 'EU2', 1, 'P2', 'PAL1')", new Object[]{outID, outID});
        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        // One pallet scan should log both of its task rows, each stamped with Pallet PAL1. The
        // next line then checks that P2 is among them.
        TestApp.waitFor(() -> count("docSelectLog", outID, "Pallet", "PAL1") == 2);
        assertEquals(1, logRows(outID, "P2"));

        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        // The second scan of the same pallet must be refused with res_barcode_already_exist, and
        // the row count must stay at 2.
        TestApp.waitFor(() -> logged(activity.getString(R.string.res_barcode_already_exist)));
        assertEquals(2, count("docSelectLog", outID, "Pallet", "PAL1"));
    }

    @Test
    public void dataMatrixCodeOfNoMarkingTypeIsRefused() throws Exception {
        NewDocActivity activity = openMarkingDoc();
        // A DataMatrix code that the marking document does not accept; the test only waits for the
        // format error message.
        activity.onBarcodeScanned(new BarcodeArgs("0104600000000017215abc", Enums.BarcodeTypes.DATA_MATRIX));
        TestApp.waitFor(() -> logged("Неверный формат штрихкода"));
    }

    @Test
    public void taskOfAMarkedGoodIsCountedByItsFullCode() {
        // Two task rows of document DK: quantity 3 for PACK_CODE and quantity 1 for OTHER. No
        // activity is needed, because the lookup reads the database directly.
        SQLiteDB.getInstance().execSQL("INSERT INTO docSelectTask (docID, artID, Task, PDFBarcode) VALUES "
                + "('DK', 'AMARK', 3, ?), ('DK', 'AMARK', 1, 'OTHER')", new Object[]{PACK_CODE});
        SelectedArt art = new SelectedArt();
        art.getKiz().setFullBarcode(PACK_CODE);
        // The expected 3, not 4, shows that only the row whose PDFBarcode equals the kiz's full
        // barcode is counted. A delta of 0 requires an exact match.
        assertEquals(3f, SelectedArt.Companion.getTaskQtyFromDoc(art, "DK"), 0f);
    }

    @Test
    public void packArtKeepsItsStateThroughAParcel() {
        // Sets one value on each field that is checked after the round trip, including the lists
        // and the enum.
        PackArt pack = new PackArt();
        pack.setPackCode("PAL1");
        pack.setQuantity(2.5);
        Barcode lot = new Barcode();
        lot.Barcode = "4699999999993";
        pack.getBasketLots().add(lot);
        pack.getBasketLotsRemovedIDs().add("L0");
        pack.setBoxOrdNumber("7");
        pack.getScanHistory().add(PACK_CODE);
        pack.setDocTypeTask(Enums.DMDocTypeTask.Insert);
        pack.setPalletArt(true);
        Parcel parcel = Parcel.obtain();
        pack.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or CREATOR would start reading
        // after the written data.
        parcel.setDataPosition(0);
        PackArt back = PackArt.CREATOR.createFromParcel(parcel);
        assertEquals("PAL1", back.getPackCode());
        assertEquals(2.5, back.getQuantity(), 0);
        assertEquals("4699999999993", back.getBasketLots().get(0).Barcode);
        // Lists are compared through toString, so both their order and their contents must match.
        assertEquals("[L0]", back.getBasketLotsRemovedIDs().toString());
        assertEquals("7", back.getBoxOrdNumber());
        assertEquals("[" + PACK_CODE + "]", back.getScanHistory().toString());
        assertEquals(Enums.DMDocTypeTask.Insert, back.getDocTypeTask());
        assertTrue(back.isPalletArt());
    }

    // region Pallets and boxes: the accounting server stand-in gives pallet contents and takes committed pallets

    private AccountingServer server;
    /**
     * Temporary data folder of the running server. Tests read the files the server writes there,
     * such as doclogs.txt and packs.txt.
     */
    private Path serverData;

    /**
     * Builds a fresh data folder with a properties file, one user line and the given packs lines,
     * then starts the server on it. DMSettings is pointed at the server's URL with empty web
     * credentials and a fixed user name. Call this before opening a document so the screen picks
     * up the new WebPath.
     */
    private void startServer(String packs) throws Exception {
        serverData = Files.createTempDirectory("acc");
        Files.write(serverData.resolve("server.properties"), "version=3.1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(serverData.resolve("users.txt"), "ivanov;Иванов;1;false;false\n".getBytes(StandardCharsets.UTF_8));
        Files.write(serverData.resolve("packs.txt"), packs.getBytes(StandardCharsets.UTF_8));
        // The URL is taken from getUrl() and not fixed, and it is copied into DMSettings.WebPath
        // on the next line.
        server = new AccountingServer(0, serverData).start();
        DMSettings.WebPath = server.getUrl();
        DMSettings.WebLogin = "";
        DMSettings.WebPass = "";
        DMSettings.Username = "ivanov";
    }

    /**
     * Runs after every test. server is null when a test started none or has already stopped it.
     * The database is recreated and each DMSettings flag that a test may set is switched back off.
     */
    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
        TestApp.freshDatabase();
        DMSettings.WebUse = false;
        DMSettings.autoCommitPallet = false;
        DMSettings.autoCommitBox = false;
        DMSettings.LoadRowsWithDoc = false;
    }

    /**
     * Inserts one DocEgaisOptTask row. packColumn is concatenated into the SQL as a column name
     * (Pallet or BoxPack), and the pack code itself is bound as a value.
     */
    private static void taskRow(String docID, String artID, float qty, String pdf, String packColumn, String pack) {
        SQLiteDB.getInstance().execSQL("INSERT INTO DocEgaisOptTask (docID, artID, Task, PDFBarcode, " + packColumn + ") VALUES (?, ?, ?, ?, ?)",
                new Object[]{docID, artID, qty, pdf, pack});
    }

    /** An EGAIS-opt document whose template takes pallets (usePack EGAIS_PALLET), with a task of the good EA1, opened on the document screen */
    private NewDocActivity openPalletDoc(boolean writeToServer, String taskPallet, int taskRows) {
        // A shortcut to openPackDoc with usePack EGAIS_PALLET.
        return openPackDoc(Enums.UsePack.EGAIS_PALLET, writeToServer, taskPallet, taskRows);
    }

    /** The same with pallets or boxes: the task rows are in the pack taskPack */
    private NewDocActivity openPackDoc(Enums.UsePack usePack, boolean writeToServer, String taskPack, int taskRows) {
        // Stores template TPAL with the pack mode and the write-to-server flag, creates a
        // document, and adds taskRows rows of EA1 with quantity 1 and PDF codes P1 to Pn in the
        // pack taskPack. For example, taskRows 4 gives P1, P2, P3 and P4, a task of 4 in total.
        TemplateEgaisOpt template = new TemplateEgaisOpt();
        template.setId("TPAL");
        template.setName("Паллеты ЕГАИС");
        template.getSelectSettings().setUsePack(usePack);
        template.getSelectSettings().setWriteRecordToWS(writeToServer);
        template.insertOrUpdate();
        DocEgaisOpt doc = DocEgaisOpt.createNew(TemplateEgaisOpt.getByID("TPAL"));
        // Box templates keep their pack in the BoxPack column; every other mode uses Pallet.
        String packColumn = usePack == Enums.UsePack.EGAIS_BOX ? "BoxPack" : "Pallet";
        for (int i = 1; i <= taskRows; i++) taskRow(doc.getOutID(), "EA1", 1, "P" + i, packColumn, taskPack);
        // WebUse is set before the activity is built, matching the template's write-to-server
        // flag.
        DMSettings.WebUse = writeToServer;
        Intent intent = new Intent().putExtra(Constants.BUNDLE_DOCOUTID, doc.getOutID());
        return Robolectric.buildActivity(NewDocActivity.class, intent).setup().get();
    }

    @Test
    public void markingDocumentWithAGs1CodeHoldingGroupSeparatorsIsFinishedAndSent() throws Exception {
        startServer("");
        // Writes templates.txt into the running server's data folder, then turns WebUse on.
        Files.write(serverData.resolve("templates.txt"), "TMARK;Маркировка\n".getBytes(StandardCharsets.UTF_8));
        DMSettings.WebUse = true;
        NewDocActivity activity = openMarkingDoc();
        String outID = activity.getDocOutID();
        // a drug code as the terminal delivers it: GTIN, serial, GS, 91 key, GS, 92 crypto tail (83 characters)
        String drugCode = "010469999999999321ASP7Q2KLM90XZ\u001d91EE06\u001d92" + "abcdefghijABCDEFGHIJ0123456789abcdefghijAB";
        activity.onBarcodeScanned(new BarcodeArgs(drugCode, Enums.BarcodeTypes.DATA_MATRIX));
        // The local log row keeps the code with its separators, because logRows matches the raw
        // drugCode.
        TestApp.waitFor(() -> logRows(outID, drugCode) == 1);
        activity.finishDoc();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(activity::isFinishing);
        String sent = new String(Files.readAllBytes(serverData.resolve("doclogs.txt")), StandardCharsets.UTF_8);
        // The sent log must start with the document's outID and hold the code with every separator
        // removed, followed directly by ';'.
        assertTrue(sent, sent.startsWith(outID) && sent.contains("DMPDFBarcode=" + drugCode.replace("\u001d", "") + ";"));
    }

    @Test
    public void palletOfThePackStepMarksTheRowsAndIsRefusedWhenAlreadyScannedOrOverTheTask() throws Exception {
        startServer("PAL1;EA1;;1;;P1;;PAL1\nPAL2;EA1;;9;;P9;;PAL2\n");
        stampOfTheGood();
        // Four task rows of quantity 1 with no pallet assigned, so the screen opens on the pallet
        // step.
        NewDocActivity activity = openPalletDoc(false, "", 4);
        String outID = activity.getDocOutID();
        assertTrue(ScreenText.of(activity).contains("Отсканируйте паллету"));
        // the server's contents of PAL2 are over what is left of the task
        activity.onBarcodeScanned(new BarcodeArgs("PAL2", Enums.BarcodeTypes.CODE128));
        // PAL2 is refused with the task-violation message, and no pallet is opened.
        TestApp.waitFor(() -> logged("Задание будет нарушено"));
        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        TestApp.waitFor(() -> ScreenText.of(activity).contains("Паллета: PAL1"));
        // A stamp scanned while PAL1 is open is logged under Pallet PAL1.
        activity.onBarcodeScanned(new BarcodeArgs(STAMP, Enums.BarcodeTypes.PDF417));
        TestApp.waitFor(() -> count("DocEgaisOptLog", outID, "Pallet", "PAL1") == 1);
        // finishing the document closes the pallet first: the pack step waits for the next one
        activity.finishDoc();
        TestApp.waitFor(() -> ScreenText.of(activity).contains("Отсканируйте паллету"));
        // Scanning PAL1 after its pallet was closed is refused as already scanned.
        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        TestApp.waitFor(() -> logged(activity.getString(R.string.res_barcode_already_exist)));
    }

    @Test
    public void palletWhoseContentsTheServerCannotGiveIsRefused() throws Exception {
        startServer("PAL1;EA1;;1;;P1;;PAL1\n");
        NewDocActivity activity = openPalletDoc(false, "", 4);
        // The server is stopped after the document has opened, so the pallet lookup fails. server
        // is set to null so stopServer does not stop it a second time.
        server.stop();
        server = null;
        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        TestApp.waitFor(() -> logged(activity.getString(R.string.res_doc_error)));
        shadowOf(Looper.getMainLooper()).idle();
        // After the error the pallet header must not appear, so PAL1 was not opened.
        assertFalse(ScreenText.of(activity).contains("Паллета: PAL1"));
    }

    @Test
    public void palletCommittedOnItsScanReachesTheServerWithTheDemoRowLimit() throws Exception {
        startServer("BOX1;EA1;;1;;P1;;PAL1\n");
        // With autoCommitPallet on, scanning a pallet commits it at once, with no later finish
        // step.
        DMSettings.autoCommitPallet = true;
        NewDocActivity activity = openPalletDoc(true, "PAL1", 4);
        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        // Four task rows belong to PAL1, yet the test expects exactly three of them to be marked
        // sent.
        TestApp.waitFor(() -> count("DocEgaisOptLog", activity.getDocOutID(), "IsSend", "1") == 3);
        // demo: three rows of the pallet's task, written on the server
        List<String> sent = Files.readAllLines(serverData.resolve("packs.txt"), StandardCharsets.UTF_8);
        // Only lines starting with "PAL1;EA1;" are counted, so the BOX1 line seeded into packs.txt
        // is left out.
        assertEquals(3, sent.stream().filter(l -> l.startsWith("PAL1;EA1;")).count());
        // After the commit the screen is back at the pallet prompt.
        assertTrue(ScreenText.of(activity).contains("Отсканируйте паллету"));
    }

    @Test
    public void boxCommittedOnItsScanLogsEachOfItsRowsWithTheGood() throws Exception {
        startServer("BOX1;EA1;;1;;P1;BOX1;\nBOX1;EA1;;1;;P2;BOX1;\n");
        // With autoCommitBox on, scanning BOX1 commits both of its task rows. Each sent row must
        // also carry EA1 in artID2.
        DMSettings.autoCommitBox = true;
        NewDocActivity activity = openPackDoc(Enums.UsePack.EGAIS_BOX, true, "BOX1", 2);
        activity.onBarcodeScanned(new BarcodeArgs("BOX1", Enums.BarcodeTypes.CODE128));
        TestApp.waitFor(() -> count("DocEgaisOptLog", activity.getDocOutID(), "IsSend", "1") == 2);
        assertEquals(2, count("DocEgaisOptLog", activity.getDocOutID(), "artID2", "EA1"));
    }

    @Test
    public void palletOfATemplateSendingRowsAsWrittenIsCommittedToTheServerBeforeTheDocumentIsFinished() throws Exception {
        startServer("PAL1;EA1;;1;;P1;;PAL1\n");
        stampOfTheGood();
        // Template that sends rows as they are written, with the pallet opened by scanning PAL1
        // and then one stamp logged inside it.
        NewDocActivity activity = openPalletDoc(true, "", 4);
        activity.onBarcodeScanned(new BarcodeArgs("PAL1", Enums.BarcodeTypes.CODE128));
        TestApp.waitFor(() -> ScreenText.of(activity).contains("Паллета: PAL1"));
        activity.onBarcodeScanned(new BarcodeArgs(STAMP, Enums.BarcodeTypes.PDF417));
        TestApp.waitFor(() -> count("DocEgaisOptLog", activity.getDocOutID(), "Pallet", "PAL1") == 1);
        activity.finishDoc();
        // the pallet's row goes to the server with the pallet (OnWritePackSelect_EGAIS), then the finish is asked
        TestApp.waitFor(() -> count("DocEgaisOptLog", activity.getDocOutID(), "IsSend", "1") == 1
                && TestApp.shown(activity).contains(activity.getString(R.string.res_doc_incomplete_finish_question)));
        List<String> sent = Files.readAllLines(serverData.resolve("packs.txt"), StandardCharsets.UTF_8);
        // The server's packs.txt must gain a PAL1 line for EA1 that contains the stamp.
        assertTrue(sent.toString(), sent.stream().anyMatch(l -> l.startsWith("PAL1;EA1;") && l.contains(STAMP)));
    }

    @Test
    public void groupWorkOnAnEgaisOptDocumentTakesOtherDevicesRowsIntoItsOwnTables() throws Exception {
        startServer("");
        TemplateEgaisOpt template = new TemplateEgaisOpt();
        template.setId("TGRP");
        template.setName("Групповая ЕГАИС");
        // A multi-document template for group work. The task row has quantity 5 of EA1 and no
        // pallet.
        template.setMultiDoc(true);
        template.insertOrUpdate();
        DocEgaisOpt doc = DocEgaisOpt.createNew(TemplateEgaisOpt.getByID("TGRP"));
        taskRow(doc.getOutID(), "EA1", 5, "", "Pallet", "");
        // Seeds the server with a row for this document from another device, naming the Select
        // table and carrying STAMP.
        Files.write(serverData.resolve("doclogs.txt"), (doc.getOutID() + ";OTHER;ivanov;OTHER-1;2026-12-16T10:00:00;"
                + "DMArtID=EA1;DMArtEgaisID=EA1;DMPDFBarcode=" + STAMP + ";DMQuant=2;DMTable=Select\n").getBytes(StandardCharsets.UTF_8));
        DMSettings.WebUse = true;
        Robolectric.buildActivity(NewDocActivity.class, new Intent().putExtra(Constants.BUNDLE_DOCOUTID, doc.getOutID())).setup();
        // Two rounds that advance the main looper by 5 seconds and then sleep 1.5 s give the
        // screen's delayed and background work time to fetch the other device's rows.
        for (int poll = 0; poll < 2; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            Thread.sleep(1500);
        }
        // The fetched row must land in DocEgaisOptLog, and the next line checks that docSelectLog
        // has none.
        TestApp.waitFor(() -> count("DocEgaisOptLog", doc.getOutID(), "BarcodePDF", STAMP) == 1);
        assertEquals(0, count("docSelectLog", doc.getOutID(), "BarcodePDF", STAMP));
    }

    // region EGAIS-opt documents from the start: online login and Load data from the server stand-in's data folder

    /** The template TE1's documents in the drawer's EGAIS-opt documents, after an online login and Load data from a copy of the
     *  server's data: the EGAIS good E0001 (not among the goods), its stamp STAMP, DE00001 with a task of two E0001 (one row of STAMP). */
    private MainActivity egaisOptDocsFromTheStart(String templateSettings) throws Exception {
        // Writes the EGAIS template (with any extra settings appended to its line), the EGAIS good
        // E0001, its stamp and two task rows of DE00001 into a copy of the server data. Only one
        // of those rows holds STAMP.
        serverData = TestApp.serverData();
        Files.write(serverData.resolve("templates_egais.txt"), ("TE1;Отгрузка ЕГАИС опт" + templateSettings + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(serverData.resolve("egaisarts.txt"), "E0001;Водка Пшеничная 0,5 л;0000000000000000071;;;0.5;40;200;false;false;false;false;20;\n"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(serverData.resolve("marks.txt"), ("E0001;" + STAMP + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(serverData.resolve("docrows.txt"), ("DE00001;Select;E0001;;1;1;;;;" + STAMP + ";;;;;0\nDE00001;Select;E0001;;1;1;;;;;;;;;0\n")
                .getBytes(StandardCharsets.UTF_8));
        server = new AccountingServer(0, serverData).start();
        // The web settings below are assigned after TestApp.start() and before the login screen is
        // built.
        TestApp.start();
        DMSettings.WebUse = true;
        DMSettings.WebPath = server.getUrl();
        DMSettings.WebLogin = "tsduser";
        DMSettings.WebPass = "123";
        DMSettings.LoadRowsWithDoc = true;
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class)).setup().get();
        // Login is pressed only once the user spinner has an adapter, so that the user list is
        // filled first.
        TestApp.waitFor(() -> ((android.widget.Spinner) login.findViewById(R.id.spnrLoginUsers)).getAdapter() != null);
        login.onEnterPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.nextStarted(login)).setup().get();
        // Load data runs synchronously here, and it must report success before the drawer is
        // opened.
        assertTrue(SOAP.Companion.loadDataFromServer(new DMAsyncTask<Boolean>()));
        NavigationView drawer = main.findViewById(R.id.nvSidebarMain);
        drawer.getMenu().performIdentifierAction(R.id.menu_main_sidebar_docs_egais_opt, 0);
        TestApp.waitFor(() -> ScreenText.of(main).contains("Отгрузка ЕГАИС опт"));
        ((ListView) main.findViewById(R.id.lvDocsTemplates)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The document DE00001 tapped in the template's documents */
    private static NewDocActivity openFromTheList(MainActivity main) throws Exception {
        // Opens the row titled "Отгрузка вина" through DocsTest.rowMenu, then builds the document
        // screen from the intent it started.
        DocsTest.rowMenu(main.findViewById(R.id.rvDocs), "Отгрузка вина", false, 0);
        NewDocActivity doc = Robolectric.buildActivity(NewDocActivity.class, TestApp.nextStarted(main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return doc;
    }

    private static void scanStamp(NewDocActivity doc) throws Exception {
        // Scans STAMP and waits until DE00001 has exactly one log row holding it.
        doc.onBarcodeScanned(new BarcodeArgs(STAMP, Enums.BarcodeTypes.PDF417));
        TestApp.waitFor(() -> count("DocEgaisOptLog", "DE00001", "BarcodePDF", STAMP) == 1);
    }

    @Test
    public void loadDataTakesEgaisOptDocumentHeadsInDemo() throws Exception {
        MainActivity main = egaisOptDocsFromTheStart("");
        // The loaded document head is listed, and the two docrows lines became two task rows of
        // E0001.
        assertTrue(ScreenText.of(main).contains("Отгрузка вина"));
        assertEquals(2, count("DocEgaisOptTask", "DE00001", "artID", "E0001"));
    }

    @Test
    public void egaisOptTemplateRefusingGoodsOutsideTheTaskTakesTheStampOfTheTasksOwnRow() throws Exception {
        // ";DMOnNewArt=2" is appended to the template line. Scanning the stamp must not raise the
        // not-in-task message, because the stamp matches a row of the task.
        NewDocActivity doc = openFromTheList(egaisOptDocsFromTheStart(";DMOnNewArt=2"));
        scanStamp(doc);
        assertTrue(!TestApp.shown(doc).contains("нет в задании"));
    }

    @Test
    public void rowsSentAsWrittenCarryTheirStampAndEgaisGood() throws Exception {
        NewDocActivity doc = openFromTheList(egaisOptDocsFromTheStart(";DMSelectWriteRecordToWS=true"));
        scanStamp(doc);
        // The template sends each row as it is written, so the test waits until one row is marked
        // sent before reading doclogs.txt.
        TestApp.waitFor(() -> count("DocEgaisOptLog", "DE00001", "IsSend", "1") == 1);
        String sent = new String(Files.readAllBytes(serverData.resolve("doclogs.txt")), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("DMPDFBarcode=" + STAMP) && sent.contains("DMDecodedPDFBarcode=0000000000000000071")
                && sent.contains("DMArtEgaisID=E0001") && sent.contains("DMArtName=Водка Пшеничная 0,5 л"));
    }

    @Test
    public void egaisOptRowsShowTheEgaisGoodsName() throws Exception {
        NewDocActivity doc = openFromTheList(egaisOptDocsFromTheStart(""));
        // Before any scan the task row shows the EGAIS good's name with 0 of 2.
        assertTrue(ScreenText.of(doc).contains("Водка Пшеничная 0,5 л\n0 / 2"));
        scanStamp(doc);
        // After the scan, switching to the Selected filter and refreshing the fragment must show
        // the name with 1, and never the bare ID E0001.
        doc.setDocView(Enums.DMDocFilters.Selected);
        doc.getCurrentFragment().updateContent();
        assertTrue(ScreenText.of(doc).contains("Водка Пшеничная 0,5 л\n1") && !ScreenText.of(doc).contains("E0001"));
    }
}
