/*
 * Builds label and document printouts from template files and sends them either to a paired
 * Bluetooth printer or to timestamped text files. openConnection finds the bonded device whose
 * address matches the configured ID, opens an RFCOMM socket and keeps its output stream. Each send
 * method reads a Windows-1251 template, substitutes @...@ placeholders with item, document or
 * package values, then writes the text to that stream or, in file mode, to the exchange print
 * folder. Printing to the device needs openConnection first, and close drops the stream so the
 * next openConnection reconnects.
 */
package com.galnodex.datamobile.common.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.BaseDocument;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTPrinter {
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    /**
     * Non-null only after a successful openConnection; it doubles as the connected flag read by
     * printerIsAviable.
     */
    private OutputStream outputStream;

    /**
     * Turns the adapter on if it is off, then scans bonded devices for one whose address equals
     * DMSettings.BTId; returns null when there is no adapter or no match, which openConnection
     * reports as "Device not found".
     */
    private BluetoothDevice getDevice() throws Exception {
        BluetoothDevice result = null;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice pairedDevice : pairedDevices) {
                    if (pairedDevice.getAddress().equals(DMSettings.BTId)) {
                        return pairedDevice;
                    }
                }
            }
        }
        return result;
    }

    public void openConnection() throws Exception {
        device = getDevice();
        if (device == null) {
            throw new Exception("Device not found");
        }
        // Skips socket creation when a stream is already held, so repeated calls reuse the open
        // connection.
        if(!printerIsAviable()) {
            try {
                // First attempt uses the hidden createRfcommSocket(int) through reflection on
                // channel 1; any failure, including in connect, falls through to the standard
                // service-record socket below.
                Method m = device.getClass().getMethod("createRfcommSocket", int.class);
                socket = (BluetoothSocket) m.invoke(device, 1);
                socket.connect();
            } catch (Exception e) {
                if (socket != null) {
                    // The half-open reflective socket is closed before the field is replaced so it
                    // does not keep holding the channel.
                    try { socket.close(); } catch (IOException ignored) { }
                }
                // Стандартный UUID для SPP
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                socket = device.createRfcommSocketToServiceRecord(uuid);
                try {
                    socket.connect();
                } catch (IOException ce) {
                    // If the fallback connect also fails, its socket is closed and the IOException
                    // reaches the caller, leaving outputStream null.
                    try { socket.close(); } catch (IOException ignored) { }
                    throw ce;
                }
                outputStream = socket.getOutputStream();
            }
        }
        // Takes the stream from whichever socket connected, covering the reflective path whose try
        // block does not set it.
        outputStream = socket.getOutputStream();
    }

    public boolean printerIsAviable() {
        return outputStream != null;
    }

    /**
     * Fills the item label template and prints it; it always returns true and reports failures as
     * exceptions. The caller's mask is replaced by DMSettings.PrnMaskDiscount when the discount
     * price is above zero and below the regular price, e.g. price 100 with discount 80 uses the
     * discount mask, while discount 0 or 120 keeps maskName.
     */
    public boolean sendArt(Art art, Barcode barcode, int quant, String priceCoef, String maskName) throws Exception {
        String mask = Constants.prnMaskPath() + maskName;
        String msg;

        if (art.getPriceDiscount() > 0 && art.getPriceDiscount() < art.getPrice())
            mask = Constants.prnMaskPath() + DMSettings.PrnMaskDiscount;

        FileInputStream fis = new FileInputStream(mask);
        // Templates are decoded as Windows-1251, the same charset used when the filled text is
        // encoded for the printer.
        BufferedReader br = new BufferedReader(new InputStreamReader(fis, "Windows-1251"));
        try {

        msg = "";
        String line;
        while ((line = br.readLine()) != null) {
            msg += line + "\n";
        }

        // The name is split over two label rows of PrnRowLength characters: with a row length of
        // 20, a 30-character name puts characters 0 to 19 in Name1 and 20 to 29 in Name2, a
        // 45-character name drops everything from character 40, and a name of exactly 20 gives an
        // empty Name2. Double quotes become spaces.
        if (art.getName().length() < DMSettings.PrnRowLength) {
            msg = msg.replaceAll("@Name1@", Matcher.quoteReplacement(art.getName().replaceAll("\"", " ")));
        } else {
            msg = msg.replaceAll("@Name1@", Matcher.quoteReplacement(art.getName().substring(0, DMSettings.PrnRowLength).replaceAll("\"", " ")));
        }

        // Второе имя
        if (art.getName().length() < DMSettings.PrnRowLength) {
            msg = msg.replaceAll("@Name2@", "");
        } else if (art.getName().length() < DMSettings.PrnRowLength * 2) {
            msg = msg.replaceAll("@Name2@", Matcher.quoteReplacement(art.getName().substring(DMSettings.PrnRowLength, art.getName().length()).replaceAll("\"", " ")));
        } else {
            msg = msg.replaceAll("@Name2@", Matcher.quoteReplacement(art.getName().substring(DMSettings.PrnRowLength, DMSettings.PrnRowLength * 2).replaceAll("\"", " ")));
        }

        msg = msg.replaceAll("@Price@", "" + art.getPrice());
        msg = msg.replaceAll("@PriceDiscount@", "" + art.getPriceDiscount());
        msg = msg.replaceAll("@PriceWhole@", "" + (int) CommonExtKt.roundDoubleWhole(art.getPrice()));
        msg = msg.replaceAll("@PriceDiscountWhole@", "" + (int) CommonExtKt.roundDoubleWhole(art.getPriceDiscount()));

        msg = msg.replaceAll("@Barcode@", barcode.Barcode);
        // Double quotes in attributes become apostrophes, and quoteReplacement keeps any dollar
        // sign or backslash in the value literal.
        msg = msg.replaceAll("@Attr1@", Matcher.quoteReplacement(art.getAttr1().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr2@", Matcher.quoteReplacement(art.getAttr2().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr3@", Matcher.quoteReplacement(art.getAttr3().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr4@", Matcher.quoteReplacement(art.getAttr4().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr5@", Matcher.quoteReplacement(art.getAttr5().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr6@", Matcher.quoteReplacement(art.getAttr6().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr7@", Matcher.quoteReplacement(art.getAttr7().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr8@", Matcher.quoteReplacement(art.getAttr8().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr9@", Matcher.quoteReplacement(art.getAttr9().replace("\"", "\'")));
        msg = msg.replaceAll("@Attr10@", Matcher.quoteReplacement(art.getAttr10().replace("\"", "\'")));

        msg = msg.replaceAll("@Quant@", quant + "");
        msg = msg.replaceAll("@Measure@", Matcher.quoteReplacement(barcode.Name));
        msg = msg.replaceAll("@Coef@", priceCoef);

        // Runs after @Coef@ is filled and fills @QtyInt@ and @QtyFrac@ from the same coefficient.
        msg = splitCoefToIntFrac(msg, priceCoef);

        msg = msg.replaceAll("@Kf@", barcode.Quant +"");

        String dd_MM_yyyy = UtilsNew.Companion.getInstance().getCurrentTimeAndDate("dd-MM-yyyy");
        // @Date-@ is replaced before @Date.@ because the dot in that pattern is a regex wildcard
        // and would otherwise also match @Date-@ tokens; @Date@ matches neither.
        msg = msg.replaceAll("@Date-@", dd_MM_yyyy);
        String dd_MM_yyyy2 = UtilsNew.Companion.getInstance().getCurrentTimeAndDate("dd.MM.yyyy");
        msg = msg.replaceAll("@Date.@", dd_MM_yyyy2);
        String yyyy_MM_dd_HH_mm_ss = UtilsNew.Companion.getInstance().getCurrentTimeAndDate("yyyy-MM-dd HH:mm:ss");
        msg = msg.replaceAll("@Date@", yyyy_MM_dd_HH_mm_ss);

        } finally {
            // The reader is closed even if a substitution throws, and before anything is sent.
            br.close();
        }
        if (DMSettings.PrintVariant == Enums.PrintingType.ToFile) {
            writeToFile(msg);
        } else {
            outputStream.write(msg.getBytes("Windows-1251"));
        }
        return true;
    }

    /**
     * Each call writes to a new file named by the current millisecond time; because of append
     * mode, two calls within the same millisecond end up in one file.
     */
    private void writeToFile(String msg) throws IOException {
        File folder = new File(Constants.exchangePath() + "print/");
        if (!folder.exists())
            folder.mkdirs();
        File file = new File(folder, (new Date().getTime()) + ".txt");

        FileWriter fWriter = new FileWriter(file, true);
        fWriter.write(msg);
        fWriter.flush();
        fWriter.close();
    }

    private static String splitCoefToIntFrac(String msg, String priceCoef) {
        if ((msg == null) || (priceCoef == null) || priceCoef.isEmpty()) return msg;

        int qtyInt = 0;
        String[] qtyFracAry = {"00", "000"};

        Pattern p = Pattern.compile("^(\\d+[.,]?\\d*).*");
        Matcher m = p.matcher(priceCoef);
        if (m.find()) {
            String cf = m.group(1);
            // Десятичная запятая допускается шаблоном, приводим к точке
            float qt = Float.valueOf(cf.replace(',', '.'));
            // String.format uses the default locale, which may print a comma as decimal separator,
            // so the split accepts either a dot or a comma.
            qtyFracAry = String.format("%.3f", qt).split("[.,]+");
            qtyInt = Integer
                    .parseInt(qtyFracAry[0]);
        }
        return msg.replaceAll("@QtyInt@", String.format("%02d", qtyInt))
                .replaceAll("@QtyFrac@", qtyFracAry[1]);
    }

    public void sendDocData(String docUID) throws Exception {
        Doc doc = Doc.Companion.getByOutID(docUID);
        String mask = Constants.prnMaskPath() + DMSettings.PrnMaskDoc;

        FileInputStream fis = new FileInputStream(mask);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis, "Windows-1251"));

        String msg = "";
        String line;
        while ((line = br.readLine()) != null) {
            msg += line + "\n";
        }

        String yyyy_MM_dd_HH_mm_ss = UtilsNew.Companion.getInstance().getCurrentTimeAndDate("yyyy-MM-dd HH:mm:ss");

        msg = msg.replaceAll("@Now@", yyyy_MM_dd_HH_mm_ss);
        msg = msg.replaceAll("@Name@", doc.getTemplate().getName());
        msg = msg.replaceAll("@Date@", doc.getDate());
        msg = msg.replaceAll("@Number@", doc.getNumber());
        // A document without a client prints an empty client field.
        msg = msg.replaceAll("@Client@", Matcher.quoteReplacement((doc.getClient() != null) ? doc.getClient().Name : ""));
        msg = msg.replaceAll("@QRData@", Doc.Companion.getDataToPrintDoc(docUID));

        br.close();
        if (DMSettings.PrintVariant == Enums.PrintingType.ToFile) {
            writeToFile(msg);
        } else {
            outputStream.write(msg.getBytes("Windows-1251"));
        }
    }

    // Печать этикетки упаковки
    public void sendPack(BaseDocument doc, String pack) throws Exception {
        // Fills the PrnMaskPack template with the document date, number, comment and client plus
        // the given package value; @Quant@ is fixed at 1, so each call yields one label.
        String mask = Constants.prnMaskPath() + DMSettings.PrnMaskPack;

        FileInputStream fis = new FileInputStream(mask);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis, "Windows-1251"));

        String msg = "";
        String line;
        while ((line = br.readLine()) != null) {
            msg += line + "\n";
        }

        String yyyy_MM_dd_HH_mm_ss = UtilsNew.Companion.getInstance().getCurrentTimeAndDate("yyyy-MM-dd HH:mm:ss");

        msg = msg.replaceAll("@Now@", yyyy_MM_dd_HH_mm_ss);
        msg = msg.replaceAll("@Date@", doc.getDate());
        msg = msg.replaceAll("@Number@", doc.getNumber());
        msg = msg.replaceAll("@Comment@", Matcher.quoteReplacement((doc.getComment() != null) ? doc.getComment() : ""));
        msg = msg.replaceAll("@Client@", Matcher.quoteReplacement((doc.getClient() != null) ? doc.getClient().Name : ""));

        msg = msg.replaceAll("@Quant@", "1");
        msg = msg.replaceAll("@Pack@", pack);

        br.close();
        if (DMSettings.PrintVariant == Enums.PrintingType.ToFile) {
            writeToFile(msg);
        } else {
            outputStream.write(msg.getBytes("Windows-1251"));
        }
    }

    /**
     * Only the stream is closed and cleared, which makes printerIsAviable false so the next
     * openConnection sets up a new socket.
     */
    public void close() throws Exception {
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
    }
}
