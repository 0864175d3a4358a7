package com.galnodex.datamobile.common;

import com.galnodex.datamobile.R;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.Cell;
import com.galnodex.datamobile.common.obj.Client;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.datamobile.common.obj.EgaisArt;
import com.galnodex.datamobile.common.obj.LocalMark;
import com.galnodex.datamobile.common.obj.SOAPException;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import com.galnodex.datamobile.common.obj.User;
import com.galnodex.datamobile.common.utils.UtilsNew;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static loaders that read one server XML stream each, write every parsed record to the local
 * database and report the running count through the given task.
 */
public class LoadHelper {

    public static void loadArtsFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
                SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int qtyArts = Art.Companion.getQtyInDB();
                // In demo mode nothing is loaded once the table already holds 5 arts. For example,
                // 5 stored arts return here before any parsing, with no final progress message.
                if (DMLicType.INSTANCE.getDM_DEMO() & qtyArts >= 5) {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                    return;
                }
                int countLoadedArts = 0;

                // Parsing stops only at END_DOCUMENT. Every tag other than DMArt is passed over.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String tagName = xpp.getName();

                        // The event type is tested first because getName() is null on text events.
                        // The short-circuit keeps equals() from being called on null.
                        if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMArt")) {
                            try {
                                Art art = parseArtItem(xpp, tagName);
                                // The labeled block lets the demo check skip saving this one art
                                // without leaving the parse loop. Later DMArt elements still reach
                                // this check and show the toast again.
                                saveArt:
                                if (art != null) {
                                    if (DMLicType.INSTANCE.getDM_DEMO()) {
                                        // The running demo count includes the arts already stored.
                                        // With 2 stored, one more art is saved (count 3) and each
                                        // later one is skipped.
                                        if (qtyArts >= 3) {
                                            AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                            break saveArt;
                                        }
                                        ++qtyArts;
                                    }
                                    // With checkDoc every art is inserted as new. Otherwise an art
                                    // flagged as a mark is deleted, and any other art is updated
                                    // or inserted.
                                    if (checkDoc) art.insert();
                                    else {
                                        if (art.isMark()) art.delete();
                                        else art.updateOrInsert();
                                    }
                                    countLoadedArts++;
                                    // Progress is posted every 1000 saved arts, e.g. at 1000 and
                                    // 2000. The exact total follows after the loop.
                                    if ((countLoadedArts % 1000) == 0)
                                        asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + countLoadedArts));

                                    if (art.getBarcodes() != null)
                                        for (Barcode barcode : art.getBarcodes()) {
                                            // In demo mode, reaching the limit inside the barcode
                                            // loop leaves the whole method. No final progress
                                            // message is sent.
                                            if ((DMLicType.INSTANCE.getDM_DEMO()) && (qtyArts >= 3)) {
                                                AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_load));
                                                return;
                                            }
                                            // Each barcode is tied to its art by id before it is
                                            // written, and it follows the same checkDoc and mark
                                            // rules as the art.
                                            barcode.ArtID = art.getId();
                                            if (checkDoc) barcode.insert();
                                            else {
                                                if (barcode.IsMark) barcode.delete();
                                                else barcode.updateOrInsert();
                                            }
                                        }
                                }
                            } catch (Exception ex) {
                                // A failure on one art is shown to the user, and the loop carries
                                // on with the next parser event.
                                ex.printStackTrace();
                                if (ex instanceof SOAPException)
                                    AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), SOAP.Companion.parseErrorString(ex.getMessage()));
                                else
                                    AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), ex.getMessage());
                            }
                        }
                        eventType = xpp.next();
                    } catch (Exception ex) {
                        // Read or parse errors outside a single art are shown as a toast, and the
                        // loop keeps going.
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_get_from_server_error) + "\r\n" + ex);
                    }
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts), "" + countLoadedArts));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as loadArtsFromServer for DMArtEgais elements. The demo limit is 5 both before
     * parsing and per item, and there are no barcodes.
     */
    public static void loadEgaisArtsFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
                SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int qtyArts = EgaisArt.Companion.getQtyInDB();
                //DEMO
                if (DMLicType.INSTANCE.getDM_DEMO() & qtyArts >= 5) {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_egais_load));
                    return;
                }
                int countLoadedArts = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String tagName = xpp.getName();

                        if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMArtEgais")) {
                            EgaisArt art = parseEgaisArtItem(xpp, tagName);
                            // Breaking out of this block skips only the current art. Parsing
                            // continues.
                            saveArt:
                            if (art != null) {
                                if (DMLicType.INSTANCE.getDM_DEMO()) {
                                    //DEMO
                                    if (qtyArts >= 5) {
                                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts_egais_load));
                                        break saveArt;
                                    }
                                    ++qtyArts;
                                }
                                // With checkDoc the art is inserted. Otherwise a marked art is
                                // deleted and any other art is inserted or updated.
                                if (checkDoc) art.insert();
                                else{
                                    if (art.isMark()) art.delete();
                                    else art.insertOrUpdate();
                                }

                                countLoadedArts++;
                                if ((countLoadedArts % 1000) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts_egais), "" + countLoadedArts));
                            }
                        }
                        eventType = xpp.next();
                    } catch (Exception ex) {
                        // Errors are shown as a toast, and the loop keeps going.
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_get_from_server_error) + "\r\n" + ex);
                    }
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_arts_egais), "" + countLoadedArts));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads DMMarkEgais elements. Every mark is inserted or updated whatever checkDoc holds.
     */
    public static void loadEgaisMarksFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        if (inputStream != null) {

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
                SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int qtyMarks = LocalMark.Companion.getQtyInDB();
                //DEMO
                if (DMLicType.INSTANCE.getDM_DEMO() & qtyMarks >= 5) {
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_marks_egais_load));
                    return;
                }
                int countLoadedMarks = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    try {
                        String tagName = xpp.getName();

                        if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMMarkEgais")) {
                            LocalMark mark = parseEgaisMarkItem(xpp, tagName);
                            saveMark:
                            if (mark != null) {
                                if (DMLicType.INSTANCE.getDM_DEMO()) {
                                    //DEMO
                                    if (qtyMarks >= 5) {
                                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_marks_egais_load));
                                        break saveMark;
                                    }
                                    ++qtyMarks;
                                }
                                mark.updateOrInsert();
                                countLoadedMarks++;
                                if ((countLoadedMarks % 1000) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_marks_egais), "" + countLoadedMarks));
                            }
                        }
                        eventType = xpp.next();
                    } catch (Exception ex) {
                        // A failure while reading or saving a mark is shown as a toast, and the
                        // loop keeps going.
                        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_egais_mark_insert_to_base_error) + "\r\n" + ex);
                    }
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_marks_egais), "" + countLoadedMarks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds users from DMUser elements. Returns true as soon as one user has been inserted, even
     * if a later step throws.
     */
    public static boolean loadUsersFromServer(InputStream inputStream, DMAsyncTask asyncTask) {
        boolean success = false;
        if (inputStream != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                // This is a placeholder until the first DMUser start tag replaces it.
                User user = new User();
                int countUsers = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (tagName.equals("DMUser")) {
                                user = new User();
                            } else if (tagName.equals("DMLogin")) {
                                // nextText() reads the element's text and leaves the parser on its
                                // end tag. The next() call below then moves past it.
                                user.Login = xpp.nextText().trim();
                            } else if (tagName.equals("DMName")) {
                                user.UserName = xpp.nextText().trim();
                            } else if (tagName.equals("DMPass")) {
                                user.Password = xpp.nextText().trim();
                            } else if (tagName.equals("DMIsAdmin")) {
                                String value = xpp.nextText().trim();
                                // Only the exact strings "true" or "1" count as true. "True",
                                // "yes" or an empty value give false.
                                user.IsAdmin = value.equals("true") || value.equals("1");
                            } else if (tagName.equals("DMEnableEditArts")) {
                                String value = xpp.nextText().trim();
                                user.IsNewArt = value.equals("true") || value.equals("1");
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // A user is written only when its closing DMUser tag is reached, so
                            // the fields read between start and end tags all belong to it.
                            if (tagName.equals("DMUser")) {
                                user.insert();
                                countUsers++;
                                // at least one user has been saved
                                success = true;
                                // Progress is posted every 10 users, e.g. at 10 and 20.
                                if ((countUsers % 10) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_users), "" + countUsers));
                                // Fields are cleared after insert so nothing carries over if a
                                // later element arrives without a new DMUser start tag.
                                user.ClearData();
                            }
                            break;
                    }
                    eventType = xpp.next();
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_users), "" + countUsers));
            } catch (Exception e) {
                // On any exception the result reflects only the users saved before it.
                return success;
            }
        }
        return success;
    }

    /**
     * Every DMClient element becomes a new inserted row. There is no update path.
     */
    public static void loadClientsFromServer(InputStream inputStream, DMAsyncTask asyncTask) {
        if (inputStream != null) {
            try {
                SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
                SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int countLoadedClients = 0;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();

                    if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMClient")) {
                        Client client = Client.parseSOAPItem(xpp, tagName);
                        if (client != null) {
                            client.insert();
                            countLoadedClients++;
                            // Progress is posted every 100 clients.
                            if ((countLoadedClients % 100) == 0)
                                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_clients), "" + countLoadedClients));
                        }
                    }
                    eventType = xpp.next();
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_clients), "" + countLoadedClients));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cell fields are gathered between the DMCell start and end tags and saved at the end tag.
     */
    public static void loadCellsFromServer(InputStream inputStream, DMAsyncTask asyncTask, boolean checkDoc) {
        if (inputStream != null) {
            try {
                SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
                SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                Cell cell = new Cell();

                xpp.setInput(new InputStreamReader(inputStream));
                int eventType = xpp.getEventType();
                int countLoadedCells = 0;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (tagName.equals("DMCell")) {
                                cell = new Cell();
                            } else if (tagName.equals("DMBarcode")) {
                                // The barcode is stored as read, without trimming, while the name
                                // below is trimmed.
                                cell.setBarcode(xpp.nextText());
                            } else if (tagName.equals("DMCellName")) {
                                cell.setName(xpp.nextText().trim());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tagName.equals("DMCell")) {
                                // With checkDoc the cell is inserted. Otherwise it is inserted or
                                // updated.
                                if (checkDoc) cell.insert();
                                else cell.insertOrUpdate();
                                // The cell is cleared after saving so its fields do not leak into
                                // the next one.
                                cell.ClearData();
                                countLoadedCells++;
                                // Progress is posted every 100 cells.
                                if ((countLoadedCells % 100) == 0)
                                    asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_cells), "" + countLoadedCells));
                            }
                            break;
                    }
                    eventType = xpp.next();
                }

                //Обновляем прогресс
                asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_cells), "" + countLoadedCells));
            } catch (Exception e) {
                // Any failure ends the load and is shown with this method's name in the message.
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), "LoadCellsFromServer" + "\r\n" + e.getMessage());
            }
        }
    }

    /**
     * There is no null check on the stream here, unlike the loaders above. Progress is posted
     * after every template, since templates are few.
     */
    public static void loadTemplatesFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();
            int templateLoadCounter = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();

                if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMTemplate")) {
                    Template template = Template.Companion.parseSOAPItem(xpp, tagName);
                    if (template != null) {
                        // With checkDoc the template and its doc views are added as new. Otherwise
                        // the template is inserted or updated and its doc views are updated.
                        if (checkDoc) {
                            template.insert();

                            for (DocView docView : template.getDocViewList()) {
                                docView.add();
                            }
                            // A label is optional and is added in both branches.
                            if (template.getLabel() != null) {
                                template.getLabel().add();
                            }
                        } else {
                            template.insertOrUpdate();
                            for (DocView docView : template.getDocViewList()) {
                                docView.update();
                            }
                            if (template.getLabel() != null) {
                                template.getLabel().add();
                            }
                        }
                        templateLoadCounter++;
                        //Обновляем прогресс
                        asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_templates), "" + templateLoadCounter));
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_error), e.getMessage());
        }
    }

    /**
     * Loads DMTemplate_EGAIS elements with the same checkDoc rule: insert, or else insert or
     * update. Progress is posted after each one.
     */
    public static void loadTemplatesEgaisOptFromServer(InputStream inputStream, boolean checkDoc, DMAsyncTask asyncTask) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new InputStreamReader(inputStream));
            int eventType = xpp.getEventType();
            int tempOptLoadCounter = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xpp.getName();

                if (xpp.getEventType() == XmlPullParser.START_TAG && tagName.equals("DMTemplate_EGAIS")) {
                    TemplateEgaisOpt tempOpt = TemplateEgaisOpt.Companion.parseSOAPItem(xpp, tagName);
                    if (tempOpt != null) {
                        if (checkDoc) {
                            tempOpt.insert();
                        } else {
                            tempOpt.insertOrUpdate();
                        }
                        tempOptLoadCounter++;
                        //Обновляем прогресс
                        asyncTask.showProgress(String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_templates_egais_opt), "" + tempOptLoadCounter));
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Any failure ends the load and is reported as a load error.
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_load_error), e.getMessage());
        }
    }

}
