/*
 * Tests the Print operation. mainScreen logs in and writes good A1, with barcode 4600000000017,
 * into the local database, and writes MASK as the label mask. openPrint opens the print fragment,
 * and a good is then scanned or searched. printAndWait types a count and waits for the
 * PrinterService result broadcast. Bluetooth output is read back from the bonded device's shadow
 * socket by printed and decoded as Windows-1251; file output is read from the exchange print
 * directory as UTF-8. One test runs its own AccountingServer to generate a barcode for the good.
 */
package com.galnodex.datamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.FloatingActionButton;
import android.widget.EditText;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.PrinterService;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.NewDocActivity;
import com.galnodex.datamobile.forms.activities.SettingsActivityNew;
import com.galnodex.datamobile.forms.fragments.FragmentPrint;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

/** Operations → Print: a good found by its barcode, its label filled from the mask and sent to the paired printer or to a file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.PrinterDevice.class)
public class PrintTest {
    static final String MASK = "TEXT @Name1@|@Barcode@|@Price@|@Quant@|@Attr1@|@Coef@\n";

    /** The paired printer: RFCOMM channel sockets (hidden API the app calls) are the shadow's one socket. */
    @Implements(BluetoothDevice.class)
    public static class PrinterDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
            // The channel number is ignored, so a socket opened on any channel is the one printed
            // reads from.
            return createRfcommSocketToServiceRecord(null);
        }
    }

    @Test
    public void scannedGoodIsPrintedOnThePairedPrinterWithItsFields() throws Exception {
        MainActivity main = mainScreen();
        // The same address is stored in BTId, so the printer the app looks up is this bonded
        // device.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        DMSettings.BTId = "00:11:22:33:44:55";
        openPrint(main).onBarcodeScanned(new BarcodeArgs("4600000000017"));
        TestApp.waitFor(() -> ScreenText.of(main).contains("Молоко 3,2%"));
        // The good's card lists its barcode, its unit with the barcode quantity 1, and its price.
        assertTrue(ScreenText.of(main).contains("Штрихкод: 4600000000017\nЕд. изм.: шт(1)\nЦена: 89.9"));

        // A count of 3 becomes @Quant@. @Coef@ prints as "1.0 шт" from the barcode row's quantity
        // 1.
        Intent[] result = printAndWait(main, "3");
        assertTrue(result[0].getBooleanExtra("isOk", false));
        assertEquals("TEXT Молоко 3,2%|4600000000017|89.9|3|Простоквашино|1.0 шт\n", printed(printer));
        TestApp.waitFor(() -> ScreenText.of(main).contains("Этикетка отправлена на печать"));
    }

    @Test
    public void bundledMaskPrintsOnceThePrinterIsChosenInThePrintingSettings() throws Exception {
        MainActivity main = mainScreen();
        // As on a fresh install: no mask on the device, the printing settings copy the app's own.
        assertTrue(new File(Constants.prnMaskPath(), DMSettings.PrnMask).delete());
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        SettingsActivityNew settings = Robolectric.buildActivity(SettingsActivityNew.class).setup().get();
        DMBaseFragment printing = SettingsTest.open(settings, R.id.btnOpenPrintSettings);
        SettingsTest.click(printing, R.id.dmsvSettingsPrinter);
        TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("DIALOG_SELECTED_BT") != null);
        // Entry 0 is picked in the Bluetooth dialog, and the single bonded device is the only one
        // set.
        SettingsTest.choose(0);
        TestApp.waitFor(() -> new File(Constants.prnMaskPath(), DMSettings.PrnMask).exists());

        openPrint(main).onBarcodeScanned(new BarcodeArgs("4600000000017"));
        TestApp.waitFor(() -> ScreenText.of(main).contains("Молоко 3,2%"));
        Intent[] result = printAndWait(main, "2");
        // The service's message is the assertion text, so a failure shows why printing did not
        // succeed.
        assertTrue(result[0].getStringExtra("message"), result[0].getBooleanExtra("isOk", false));
        String label = printed(printer);
        // The bundled mask differs from MASK, so only pieces are checked. The count 2 appears as
        // PRINT 2.
        assertTrue(label, label.contains("\"Молоко 3,2%\"\n") && label.contains("\"89.9\"\n")
                && label.contains("\"4600000000017\"\nPRINT 2\n"));
    }

    /** What the paired printer received. */
    static String printed(BluetoothDevice printer) throws IOException {
        // Asking the device for a socket again gives the same shadow socket. Its output sink holds
        // every byte the app wrote, read until read returns -1.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        ByteArrayOutputStream label = new ByteArrayOutputStream();
        for (int b; (b = sink.read()) >= 0; ) label.write(b);
        // Decoded as Windows-1251, the charset mainScreen writes the mask in.
        return label.toString("Windows-1251");
    }

    @Test
    public void labelPrintedToAFileWhenThatVariantIsChosen() throws Exception {
        MainActivity main = mainScreen();
        DMSettings.PrintVariant = Enums.PrintingType.ToFile;
        FragmentPrint print = openPrint(main);
        // Submitting the search query finds the good without a scan, which is why the label shows
        // "1 шт" rather than "1.0 шт".
        main.getSearchView().setQuery("4600000000017", true);
        TestApp.waitFor(() -> ScreenText.of(main).contains("Молоко 3,2%"));
        ((EditText) main.findViewById(R.id.dmetPrintQty)).setText("1");

        Intent[] result = printAndWait(main, null);
        assertTrue(result[0].getStringExtra("message"), result[0].getBooleanExtra("isOk", false));
        // The label file is written under the exchange path's print directory.
        File[] files = new File(Constants.exchangePath() + "print/").listFiles();
        assertEquals(1, files.length);
        // Found by search the good has no scanned quantity: the weight shows 1. The file is in the default charset.
        assertEquals("TEXT Молоко 3,2%|4600000000017|89.9|1|Простоквашино|1 шт\n",
                new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
    }

    @Test
    public void noPairedPrinterGivesThePrintError() throws Exception {
        MainActivity main = mainScreen();
        DMSettings.BTId = "00:11:22:33:44:55";
        openPrint(main).onBarcodeScanned(new BarcodeArgs("4600000000017"));
        TestApp.waitFor(() -> ScreenText.of(main).contains("Молоко 3,2%"));

        Intent[] result = printAndWait(main, "1");
        // With no bonded devices set, the service reports Device not found, and the screen shows
        // the app's print error string.
        assertEquals("Device not found", result[0].getStringExtra("message"));
        TestApp.waitFor(() -> ScreenText.of(main).contains(main.getString(R.string.error_print)));
    }

    @Test
    public void documentRowLabelShowsTheGoodAndCarriesTheRowsQuantity() throws Exception {
        // Starts from a fresh database, then replaces every template with one whose select_use,
        // select_quantEnable and select_printLabel are 1.
        TestApp.freshDatabase();
        MainActivity main = mainScreen();
        DMSettings.PrintVariant = Enums.PrintingType.ToFile;
        // A template whose rows print their label (select_printLabel = Always), documents made on the device.
        SQLiteDB.getInstance().execSQL("DELETE FROM templates");
        SQLiteDB.getInstance().execSQL("INSERT INTO templates (id, name, canCreateNew, select_use, select_quantEnable, select_printLabel) "
                + "VALUES (9, 'Печать этикеток', 1, 1, 1, 1)");
        // updateContent makes the template list re-read the database so the new template is
        // listed.
        main.getCurrentFragment().updateContent();
        android.widget.ListView templates = main.findViewById(R.id.lvDocsTemplates);
        TestApp.waitFor(() -> ScreenText.of(main).contains("Печать этикеток"));
        // performItemClick with a null view still selects position 0.
        templates.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_docs_add, 0);
        // The toolbar's add action starts NewDocActivity, which is built from that started intent.
        NewDocActivity doc = Robolectric.buildActivity(NewDocActivity.class, TestApp.nextStarted(main)).setup().get();
        doc.onBarcodeScanned(new BarcodeArgs("4600000000017"));
        // Scanning in the document asks for the row quantity in a dialog tagged DocEnterQty.
        TestApp.waitFor(() -> doc.getSupportFragmentManager().findFragmentByTag("DocEnterQty") != null);
        DMInputTextDialog qty = (DMInputTextDialog) doc.getSupportFragmentManager().findFragmentByTag("DocEnterQty");
        qty.getEditText().setText("2");
        ((AlertDialog) qty.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> doc.getCurrentFragment() instanceof FragmentPrint);
        assertTrue(ScreenText.of(doc).contains("Молоко 3,2%\nШтрихкод: 4600000000017"));

        ((EditText) doc.findViewById(R.id.dmetPrintQty)).setText("1");
        doc.findViewById(R.id.fbPrintingSend).performClick();
        File dir = new File(Constants.exchangePath() + "print/");
        // listFiles returns null while the directory does not exist, so the null check comes
        // before the length check.
        TestApp.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        assertEquals("TEXT Молоко 3,2%|4600000000017|89.9|1|Простоквашино|2.0 шт\n",
                new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8"));
    }

    @Test
    public void barcodeGeneratedOnTheServerForTheScannedGoodIsPrintedOnReturn() throws Exception {
        java.nio.file.Path data = TestApp.serverData();
        // The finally block turns WebUse off again and stops the server even when an assertion
        // fails, because the settings stay across tests.
        stand_in.server.AccountingServer server = new stand_in.server.AccountingServer(0, data).start();
        try {
            MainActivity main = mainScreen();
            DMSettings.PrintVariant = Enums.PrintingType.ToFile;
            FragmentPrint print = openPrint(main);
            // Generating before any good is chosen only shows Товар не выбран. The web settings
            // are filled in only after this.
            main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_print_generate_bc, 0);
            assertTrue(TestApp.shown(main).contains("Товар не выбран"));
            DMSettings.WebUse = true;
            DMSettings.WebPath = server.getUrl();
            DMSettings.WebLogin = "tsduser";
            DMSettings.WebPass = "123";
            // Scanned with WebUse pointing at the server, this barcode is found as Хлеб белый.
            print.onBarcodeScanned(new BarcodeArgs("4600000000024"));
            TestApp.waitFor(() -> ScreenText.of(main).contains("Хлеб белый\nШтрихкод: 4600000000024"));

            main.getToolbar().getMenu().performIdentifierAction(R.id.action_toolbar_print_generate_bc, 0);
            TestApp.waitFor(() -> main.findViewById(R.id.btnAddBCGenerate) != null);
            main.findViewById(R.id.btnAddBCGenerate).performClick();
            EditText field = main.findViewById(R.id.dmetAddBCBarcode);
            // Waits until the generate button fills the field with a code starting with 20.
            TestApp.waitFor(() -> field.getText().toString().startsWith("20"));
            String generated = field.getText().toString();
            main.findViewById(R.id.fbAddBCSave).performClick();
            TestApp.waitFor(() -> ScreenText.of(main).contains("Хлеб белый\nШтрихкод: " + generated));
            // Saving writes the generated barcode to the server's barcodes.txt as part of a line
            // containing generated;00002;.
            assertTrue(new String(Files.readAllBytes(data.resolve("barcodes.txt")), "UTF-8").contains(generated + ";00002;"));

            // The result intent is not checked; only the printed file's start is checked.
            printAndWait(main, "1");
            File[] files = new File(Constants.exchangePath() + "print/").listFiles();
            assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").startsWith("TEXT Хлеб белый|" + generated + "|"));
        } finally {
            DMSettings.WebUse = false;
            server.stop();
        }
    }

    /** Types the label count (or presses Enter with the one typed) and waits for the printer service's result. */
    static Intent[] printAndWait(MainActivity main, String qty) throws Exception {
        // A one-element array lets the anonymous receiver hand the broadcast intent back to this
        // method.
        Intent[] result = new Intent[1];
        // Registered on the application context for PrinterService.ACTION_RESULT, so the result is
        // caught whichever screen sent the job.
        main.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter(PrinterService.ACTION_RESULT));
        if (qty != null) {
            ((EditText) main.findViewById(R.id.dmetPrintQty)).setText(qty);
            ((FloatingActionButton) main.findViewById(R.id.fbPrintingSend)).performClick();
        } else {
            // With no count given, Enter in the current fragment prints using the count already in
            // the field.
            main.getCurrentFragment().onEnterPressed();
        }
        TestApp.waitFor(() -> result[0] != null);
        return result;
    }

    /** The main screen after the program's start and login, with one good and the label mask in place. */
    static MainActivity mainScreen() throws Exception {
        // TestApp.login gives the main screen after start and login.
        MainActivity main = TestApp.login();
        // The database and the settings stay across tests in one run: local lookup, the good written afresh.
        DMSettings.WebUse = false;
        // The good and its barcode rows are deleted before being inserted, so running this again
        // does not duplicate them. The barcode is deleted both by idArt and by its value.
        SQLiteDB.getInstance().execSQL("DELETE FROM arts WHERE id = 'A1'");
        SQLiteDB.getInstance().execSQL("DELETE FROM BarCodes WHERE idArt = 'A1' OR barcode = '4600000000017'");
        SQLiteDB.getInstance().execSQL("INSERT INTO arts (id, name, price, priceDiscount, Attr1, Attr2, Attr3, Attr4, Attr5, "
                + "Attr6, Attr7, Attr8, Attr9, Attr10, MarkType) VALUES ('A1', 'Молоко 3,2%', 89.9, 0, 'Простоквашино', "
                + "'', '', '', '', '', '', '', '', '', 0)");
        // The barcode row's quant 1 and name шт are what the label prints as @Coef@.
        SQLiteDB.getInstance().execSQL("INSERT INTO BarCodes (barcode, idArt, name, quant) VALUES ('4600000000017', 'A1', 'шт', 1)");
        File masks = new File(Constants.prnMaskPath());
        masks.mkdirs();
        // The mask is written in Windows-1251 under DMSettings.PrnMask in the mask directory,
        // which is created first.
        Files.write(new File(masks, DMSettings.PrnMask).toPath(), MASK.getBytes("Windows-1251"));
        return main;
    }

    static FragmentPrint openPrint(MainActivity main) throws Exception {
        // Opens the operation keyed opers4. The print fragment is then looked up by its tag
        // FragmentPrint.
        TestApp.openOperation("opers4");
        return (FragmentPrint) main.getSupportFragmentManager().findFragmentByTag("FragmentPrint");
    }
}
