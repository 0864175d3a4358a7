package com.galnodex.datamobile.common;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.Cell;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.DocEgaisOpt;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// XML pull-parser loaders that read server responses and fill application objects from them.
public class LoadHelper {

    /**
     * Reads every DMDocRow of a group-document response, updating the selected quantity of each
     * row that names an art. It plays one sound if any update reports a change. Exceptions are
     * printed and swallowed, so the caller always gets the list created here.
     */
    public static ArrayList<String> loadGetGroupDocRowsSelectedQty_EGAIS(InputStream xml, DocEgaisOpt docOpts) {
        ArrayList<String> errorList = new ArrayList();
        boolean isNewRows = false;
        try {
            ArrayList<SelectedArt> recList = new ArrayList<>();
            // With a null stream nothing is parsed, the last-request date is not touched and no
            // sound plays.
            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // getName() is non-null on START_TAG, so calling equals on it here
                            // does not throw.
                            if (name.equals("DMDocRow")) {
                                SelectedArt rec = parseDocRecItem(parser, name);

                                if (rec != null) {
                                    // The pattern has no zone, so the value is read in the
                                    // device's default time zone. parse reads from the start and
                                    // ignores trailing text, so fractional seconds or an offset
                                    // after the seconds still parse. A value that does not start
                                    // with this shape throws, and the outer catch then ends the
                                    // whole response.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date date = sdf.parse(rec.getDate());
                                    // This is set for every parsed row, before the art check
                                    // below, so the last row in the document wins. A row with an
                                    // empty art id still moves the date.
                                    docOpts.setGroupLastRequestDate(date.getTime());
                                    rec.setSend(true); // Помечаем запись как уже отправленную
                                    rec.setTable("DocEgaisOptTask");
                                    rec.setUsername("OutUser");
                                    // Rows with an empty art id are neither collected nor used to
                                    // update quantities.
                                    if (!rec.getArt().getId().isEmpty()) {
                                        recList.add(rec);
                                        boolean isUpdateSelQty = DocEgaisOpt.Companion.updateSelectedQty(rec, docOpts.getOutID());
                                        // One changed row is enough to play the sound once after
                                        // the loop, however many rows changed.
                                        if (isUpdateSelQty) isNewRows = true;
                                    }
                                }
                            }
                            break;

                    }
                    eventType = parser.next();
                }
                // The date is persisted only after the whole document is read. An exception on any
                // row skips this call, although the in-memory value was already moved.
                docOpts.updateGroupLastRequestDate();
            }
            if (isNewRows) SoundInstruments.Companion.getInstance().play(Enums.SoundType.MultiDocNewRows);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorList;
    }


    //region Загрузка справочника записей
    public static void loadDocArtsFromServer(InputStream xml) {
        // Stores every DMArt, and then its barcodes, in the local database, with demo-mode caps on
        // the number of arts. There is no null check here, so a null stream makes the
        // InputStreamReader constructor throw, and the catch prints it.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(xml));
            int eventType = parser.getEventType();
            // The stored count is read once and then incremented locally for each art saved from
            // this response. Saved barcodes do not raise it.
            int dbArtQty = Art.Companion.getQtyInDB();
            // In demo mode, 5 or more stored arts stop the load before any element is read, with a
            // single toast.
            if (DMLicType.INSTANCE.getDM_DEMO() && dbArtQty >= 5) {
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                return;
            }
            // 1 and 2 are the XmlPullParser constants END_DOCUMENT and START_TAG.
            while (eventType != 1) {
                String name = parser.getName();
                switch (parser.getEventType()) {
                    case 2:
                        if (name.equals("DMArt")) {
                            Art art = parseArtItem(parser, name);
                            if (art != null) {
                                // In demo mode an art is saved only while the running count is
                                // below 3. Each rejected art shows another toast.
                                if (DMLicType.INSTANCE.getDM_DEMO() && dbArtQty >= 3) {
                                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                } else {
                                    art.updateOrInsert();
                                    dbArtQty++;
                                    if (art.getBarcodes() != null) {
                                        for (Barcode barcode : art.getBarcodes()) {
                                            // This check sees the count after the increment above.
                                            // Example: with 2 arts stored, the next art is saved
                                            // and the count becomes 3, so in demo mode none of
                                            // that art's barcodes are saved.
                                            if (DMLicType.INSTANCE.getDM_DEMO() && dbArtQty >= 3) {
                                                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                                break;
                                            } else {
                                                // The barcode is tied to the art just saved before
                                                // it is stored.
                                                barcode.ArtID = art.getId();
                                                barcode.updateOrInsert();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //region Утилиты
    //Получает текст ответа от сервера
    public static String getResponseStringFromServer(InputStream xml) {
        // Stays null for a null stream and on any failure. Only a fully parsed document returns
        // text.
        String res = null;
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                // Результат отдаётся только после успешного разбора всего ответа
                String text = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (((name != null) & name.equals("return"))) {
                                // If several return elements appear, the last one wins. nextText
                                // throws when the element has child elements.
                                text = parser.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (((name != null) & name.equals("return"))) {
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                res = text;
            } catch (Exception ex) {
                // The toast carries the exception text, and the method then returns null.
                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error) + "\r\n" + ex);
            }
        }
        return res;
    }

    //Получает версию 1С
    public static String get1CVersion(InputStream xml) {
        // Three outcomes: "" for a null stream or no return element, null on a parse failure,
        // otherwise the trimmed text.
        String res = "";
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ((name != null) && name.equals("return")) {
                                res = parser.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return res;
    }

    //Получает текст ошибки fault
    public static String getFaultString(InputStream xml) {
        // Missing elements leave empty parts. Example: only faultcode X yields "X: ", a null
        // stream yields ": ", and a parse failure yields null.
        String faultCode = "", faultString = "";
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ((name != null) && name.equals("faultcode")) {
                                faultCode = parser.nextText().trim();
                            }
                            // This is not an else-if, but name is a local variable, so only one of
                            // the two branches can match per tag.
                            if ((name != null) && name.equals("faultstring")) {
                                faultString = parser.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return faultCode + ": " + faultString;
    }

    //Получает ячейки по SOAP сообщении
    public static ArrayList<Cell> getArtCells(InputStream xml) {
        // Each DMCell is saved and collected when its end tag is reached. Child tags fill
        // whichever cell was opened last. The result is an empty list for a null stream and null
        // on any failure.
        try {
            ArrayList<Cell> res = new ArrayList<Cell>();
            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                // A placeholder cell lets child tags that come before any DMCell be read without a
                // null check. These values are discarded when the next DMCell starts.
                Cell cel = new Cell();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // Only DMTaskQnt is matched ignoring case. The barcode is stored
                            // untrimmed, exactly as sent.
                            if (name.equals("DMCell"))
                                cel = new Cell();
                            else if (name.equals("DMCellName"))
                                cel.setName(parser.nextText().trim());
                            else if (name.equals("DMBarcode"))
                                cel.setBarcode(parser.nextText());
                            else if (name.equals("DMCellQTY"))
                                cel.setQty(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                            else if (name.equalsIgnoreCase("DMTaskQnt"))
                                cel.setTask(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                            break;
                        case XmlPullParser.END_TAG:
                            if (name.equals("DMCell")) {
                                // The cell is saved before it is added. If a later cell fails, the
                                // method returns null, but the cells saved earlier stay in the
                                // database.
                                cel.insertOrUpdate();
                                res.add(cel);
                            }
                            break;
                    }
                    ;
                    eventType = parser.next();
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            return null;
        }
    }
    //endregion

    //region Маркировка товара
    //Получает сгенерированный штрихкод

    public static Barcode getGeneratedBC(InputStream xml) {
        try {
            // The returned Barcode is created up front, so a null stream or a response without
            // these tags still yields an empty object, not null.
            Barcode result = new Barcode();

            if (xml != null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("DMBarcode"))
                                com.galnodex.datamobile.common.obj.Barcode = parser.nextText();
                            else if (name.equals("DMMeasureName"))
                                result.Name = parser.nextText().trim();
                            else if (name.equals("DMMeasureK")) {
                                try {
                                    // A decimal comma is accepted: "0,5" becomes 0.5.
                                    result.Quant = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                                } catch (Exception e) {
                                    // An unreadable factor falls back to 1 with a toast, and
                                    // parsing goes on.
                                    result.Quant = 1;
                                    AlertInstruments.Companion.getInstance().showToast("" + e);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    ;
                    eventType = parser.next();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            return null;
        }
    }

    //Получает данные позиции при сканировании ЕГАИС меток
    public static EgaisArt loadOnArtEgaisScan(InputStream xml, boolean isSQLServer) {
        // Returns the first matching item that is saved. It returns null for a null stream, for no
        // match, for a demo rejection or for an error.
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // The wrapper element name depends on the backend flag.
                            if (name.equals(!isSQLServer ? "OnArtEgaisScanResponse" : "OnArtEgaisScan_EGAISResponse")) {

                                EgaisArt egaisArt = parseEgaisArtItem(parser, name);
                                if (egaisArt != null && !egaisArt.getId().isEmpty()) {
                                    egaisArt.setFindInBase(true);
                                    // In demo mode more than 3 stored items block saving. Example:
                                    // with 4 stored, the item is shown as rejected and not
                                    // returned.
                                    if (DMLicType.INSTANCE.getDM_DEMO() && EgaisArt.Companion.getQtyInDB() > 3) {
                                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_demo_egais_arts));
                                    } else {
                                        egaisArt.insertOrUpdate();
                                        return egaisArt;
                                    }
                                }
                                // This break leaves only the switch, so the loop goes on reading
                                // later elements.
                                break;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            }
        }
        return null;
    }

    //Получает список номенклатуры для ячейки

    public static ArrayList<SelectedArt> getArtListOnCell(InputStream xml) {
        // The list lives outside the try, so a failure returns the rows completed so far, after an
        // error dialog.
        ArrayList<SelectedArt> res = new ArrayList<SelectedArt>();
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                // Placeholders keep child tags that come before the first container from hitting
                // null. A new SelectedArt replaces the placeholder at each DMArtInCell.
                SelectedArt artRes = new SelectedArt();
                Barcode barcode = new Barcode();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (name.equals("DMArtInCell"))
                                artRes = new SelectedArt();
                            else if (name.equals("DMArt"))
                                artRes.setArt(new Art());
                            else if (name.equals("DMArtName"))
                                artRes.getArt().setName(parser.nextText().trim());
                            else if (name.equals("DMArtID"))
                                artRes.getArt().setId(parser.nextText().trim());
                            else if (name.equals("DMArtAttr1"))
                                artRes.getArt().setAttr1(parser.nextText().trim());
                            else if (name.equals("DMArtAttr2"))
                                artRes.getArt().setAttr2(parser.nextText().trim());
                            else if (name.equals("DMArtAttr3"))
                                artRes.getArt().setAttr3(parser.nextText().trim());
                            else if (name.equals("DMArtAttr4"))
                                artRes.getArt().setAttr4(parser.nextText().trim());
                            else if (name.equals("DMArtAttr5"))
                                artRes.getArt().setAttr5(parser.nextText().trim());
                            else if (name.equals("DMArtAttr6"))
                                artRes.getArt().setAttr6(parser.nextText().trim());
                            else if (name.equals("DMArtAttr7"))
                                artRes.getArt().setAttr7(parser.nextText().trim());
                            else if (name.equals("DMArtAttr8"))
                                artRes.getArt().setAttr8(parser.nextText().trim());
                            else if (name.equals("DMArtAttr9"))
                                artRes.getArt().setAttr9(parser.nextText().trim());
                            else if (name.equals("DMArtAttr10"))
                                artRes.getArt().setAttr10(parser.nextText().trim());
                            else if (name.equals("DMArtPrice"))
                                artRes.getArt().setPrice(CommonExtKt.toFloatSafety(parser.nextText().trim(), true));
                            else if (name.equals("DMUseSN"))
                                artRes.getArt().setUseSN(CommonExtKt.toBooleanSafety(parser.nextText().trim()));
                            else if (name.equals("DMBarcodeList")) {
                                // readBarcode reads DMBarcode, DMMeasureName and DMMeasureK with
                                // nextText. An end tag of any other child stops it early.
                                barcode = readBarcode(parser);
                                // DMArtID must come before DMBarcodeList in the response, or the
                                // barcode gets the id of whatever art is current.
                                barcode.ArtID = artRes.getArt().getId();
                            } else if (name.equals("DMMeasureType")) {
                                artRes.getArt().setMeasureType(Enums.MeasureType.getByCode(CommonExtKt.toIntSafety(parser.nextText().trim())));
                            } else if (name.equals("DMWeightTask")) {
                                // Unlike DMTaskQty, there is no comma handling or fallback here. A
                                // value Float.parseFloat rejects ends the whole response through
                                // the outer catch.
                                float artTolerance = Float.parseFloat(parser.nextText().trim());
                                artRes.setArtTolerance(artTolerance);
                            } else if (((name != null) & name.equals("DMTaskQty"))) {
                                try {
                                    // Accepts a decimal comma. An unreadable value becomes 0 with
                                    // a toast, and the row is still kept.
                                    float taskQty = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                                    artRes.setTaskQty(taskQty);
                                } catch (Exception e) {
                                    artRes.setTaskQty(0);
                                    AlertInstruments.Companion.getInstance().showToast("" + e);
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (((name != null) & name.equals("DMArtInCell"))) {
                                // The art and the row's barcode are stored only when the container
                                // closes, so a row cut off by an error is neither stored nor
                                // listed.
                                artRes.getArt().updateOrInsert();
                                artRes.getBarcode().updateOrInsert();
                                res.add(artRes);
                            }
                            if (((name != null) & name.equals("DMBarcodeList"))) {
                                barcode.ArtID = artRes.getArt().getId();
                                barcode.updateOrInsert();
                            }
                            break;
                    }
                    ;
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
            }
        }
        return res;
    }

    //---Чтение списка штрихкодов по номенклатуре
    private static Barcode readBarcode(XmlPullParser parser) {
        // Reads one barcode starting just after its list's start tag. It returns whatever was read
        // before an error.
        Barcode res = new Barcode();

        try {
            // The loop stops at the first END_TAG the loop itself meets. Children consumed by
            // nextText end on their own end tag inside that call, so they do not stop it.
            while (parser.next() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("DMBarcode"))
                            com.galnodex.datamobile.common.obj.Barcode = parser.nextText();
                        else if (name.equals("DMMeasureName"))
                            res.Name = parser.nextText().trim();
                        else if (name.equals("DMMeasureK")) {
                            try {
                                res.Quant = Float.parseFloat(parser.nextText().trim().replace(",", "."));
                            } catch (Exception e) {
                                // An unreadable factor silently becomes 1.
                                res.Quant = 1;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //Получает данные ячейки при ее сканировании
    public static Cell onCellScan(InputStream xml) {
        // Returns the last cell opened by an element whose name contains OnCellScan. It returns
        // null for a null stream, for no such element, or on failure.
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                Cell result = null;

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();

                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // This is a substring match and not exclusive, so the same tag is then
                            // checked against the field names below. A field tag before any such
                            // wrapper throws, which leads to the error dialog and null.
                            if (name.indexOf("OnCellScan") > -1)
                                result = new Cell();
                            if (name.equals("DMBarcode"))
                                result.setBarcode(parser.nextText());
                            else if (name.equals("DMCellName"))
                                result.setName(parser.nextText().trim());
                            else if (name.equals("DMTaskQnt")) {
                                try {
                                    // No comma handling here: "1,5" fails to parse and is stored
                                    // as 0.
                                    result.setTask(Float.parseFloat(parser.nextText().trim()));
                                } catch (Exception e) {
                                    result.setTask(0);
                                    e.printStackTrace();
                                }
                            } else if (name.equals("DMLimitQnt")) {
                                try {
                                    result.setLimit(Float.parseFloat(parser.nextText().trim()));
                                } catch (Exception e) {
                                    result.setLimit(0);
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Every closing element whose name contains OnCellScan saves the
                            // current cell.
                            if (name.indexOf("OnCellScan") > -1)
                                result.insertOrUpdate();

                            break;
                    }
                    eventType = parser.next();
                }
                return result;
            } catch (Exception ex) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), "OnCellScan\r\n" + ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Copies DMAttr1..DMAttr10 into the static DMSettings fields as they are read. They are
     * persisted only when an end tag whose name contains GetArtAttributesNameResponse is reached.
     * Without it, the fields change in memory only.
     */
    public static void getArtAttributesName(InputStream xml) {
        if (xml != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new InputStreamReader(xml));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ((name != null) && name.equals("DMAttr1"))
                                DMSettings.Attr1 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr2"))
                                DMSettings.Attr2 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr3"))
                                DMSettings.Attr3 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr4"))
                                DMSettings.Attr4 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr5"))
                                DMSettings.Attr5 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr6"))
                                DMSettings.Attr6 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr7"))
                                DMSettings.Attr7 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr8"))
                                DMSettings.Attr8 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr9"))
                                DMSettings.Attr9 = parser.nextText().trim();
                            else if ((name != null) && name.equals("DMAttr10"))
                                DMSettings.Attr10 = parser.nextText().trim();
                            break;
                        // getName() is non-null on END_TAG, so indexOf here does not throw.
                        case XmlPullParser.END_TAG:
                            if (name.indexOf("GetArtAttributesNameResponse") > -1) {
                                DMSettings.saveSettings();
                                break;
                            }

                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), "Load <OnCellScan>\r\n" + ex);
            }
        }
    }
}
