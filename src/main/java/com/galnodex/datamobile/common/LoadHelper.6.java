package com.galnodex.datamobile.common;

import android.database.DatabaseUtils;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.SQLExtKt;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.SQLQuery;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.DocEgaisOpt;
import com.galnodex.datamobile.common.obj.DocLabel;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.IsNewData;
import com.galnodex.datamobile.common.obj.SOAPException;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import com.galnodex.datamobile.common.obj.Unit;
import com.galnodex.datamobile.common.utils.UtilsNew;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers that parse the server's SOAP XML answers with a pull parser and write the results
 * into the local SQLite tables.
 */
public class LoadHelper {

    /**
     * Reads the server's change flags. A tag that is missing leaves the IsNewData default. A null
     * stream, or a parse error, returns what was collected up to that point.
     */
    public static IsNewData isNewDataOnServer(InputStream isAnswer) {
        IsNewData result = new IsNewData();

        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));
                int eventType = xpp.getEventType();

                String s;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName() is null for text and document events. It is only compared inside
                    // START_TAG, where it is always set.
                    s = xpp.getName();

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:

                            if (s.equals("DMClearArts")) {
                                // parseBoolean gives true only for "true" in any letter case, so
                                // an empty or malformed value counts as false.
                                result.needClearArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearEgaisArts")) {
                                result.needClearEgaisArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearCells")) {
                                result.needClearCells = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearTemplates")) {
                                result.needClearTemplates = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearTemplates_EGAIS")) {
                                result.needClearTemplatesEgaisOpt = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearUsers")) {
                                result.needClearUsers = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearDocs")) {
                                result.needClearDocs = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearClients")) {
                                result.needClearClients = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearUnits")) {
                                result.needClearUnits = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewArts")) {
                                result.hasNewArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewCells")) {
                                result.hasNewCells = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewTemplates")) {
                                result.hasNewTemplates = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewTemplates_EGAIS")) {
                                result.hasNewTemplatesEgaisOpt = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewUsers")) {
                                result.hasNewUsers = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewDocs")) {
                                result.hasNewDocs = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewClients")) {
                                result.hasNewClients = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewUnits")) {
                                result.hasNewUnits = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewEgaisArts")) {
                                result.hasNewEgaisArts = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNeedCheckFTP")) {
                                result.needCheckFTP = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearWarehouses")) {
                                result.needClearWarehouses = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewWarehouses")) {
                                result.hasNewWarehouses = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearEgaisMarks")) {
                                result.needClearEgaisMarks = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewEgaisMarks")) {
                                result.hasNewEgaisMarks = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMClearSteps")) {
                                result.needClearDocSteps = Boolean.parseBoolean(xpp.nextText().trim());
                            } else if (s.equals("DMNewSteps")) {
                                result.hasNewDocSteps = Boolean.parseBoolean(xpp.nextText().trim());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    // nextText() has already consumed the matching END_TAG, so next() moves on to
                    // the following element.
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Streams units from the answer into the database one by one, reporting progress through
     * dmAsyncTask. That task must be non-null once a unit has been read.
     */
    public static void loadUnitsFromServer(InputStream isAnswer, DMAsyncTask dmAsyncTask) {
        if (isAnswer != null) {
            try {
                // Connection settings applied before the bulk inserts below.
                SQLiteDB.getInstance().rawQuery("PRAGMA count_changes=false", null);
                SQLiteDB.getInstance().rawQuery("PRAGMA synchronous=OFF", null);
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                // One Unit object is reused for every element. Fields not present in an element
                // keep whatever value they had until ClearData() runs.
                Unit unit = new Unit();
                String s;

                int count = 0;
                xpp.setInput(new InputStreamReader(isAnswer));
                int eventType = xpp.getEventType();
                boolean is_DMUnit;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    s = xpp.getName();
                    // This is reset on every event so that each closing DMUnit tag triggers
                    // exactly one insert.
                    is_DMUnit = false;
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("DMUnitName")) {
                                unit.Name = xpp.nextText().trim();
                            } else if (s.equals("DMUnitID")) {
                                unit.ID = xpp.nextText().trim();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // единица сохраняется по закрывающему тегу
                            if (s.equals("DMUnit")) {
                                is_DMUnit = true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    if (is_DMUnit) {
                        unit.insert();
                        count++;
                        // Progress is reported every 10 units, with a final report after the loop.
                        // For 25 units the messages show 10, 20, then 25.
                        if (count % 10 == 0) {
                            dmAsyncTask.showProgress(String.format(
                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_units),
                                    String.valueOf(count)));
                        }
                        // Clearing after the insert stops the next unit from inheriting this one's
                        // name or ID.
                        unit.ClearData();
                    }
                    eventType = xpp.next();
                }
                dmAsyncTask.showProgress(String.format(
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_units),
                        String.valueOf(count)));
            } catch (Exception e) {
                // Units inserted before the error stay in the table. The user sees the exception
                // message.
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error), e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Overload with no progress reporting. It returns an empty IsNewData for a null stream.
     */
    public static IsNewData loadDocsFromServer(InputStream isAnswer) {
        IsNewData result = new IsNewData();

        try {
            result = loadDocsFromServer(isAnswer, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses a document list response and saves every DMDocHead into the local tables. It is
     * synchronized on the class, so two loads through this overload never interleave their inserts
     * and last-ID lookups. A null stream returns an empty IsNewData.
     */
    public static synchronized IsNewData loadDocsFromServer(InputStream isAnswer, DMAsyncTask dmAsyncTask) {
        IsNewData result = new IsNewData();

        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                Doc _doc;
                String s;
                int count = 0;
                xpp.setInput(new InputStreamReader(isAnswer));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    s = xpp.getName();

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("DMDocHead")) {
                                // начали парсить документ
                                _doc = Doc.Companion.parseSOAPItem(xpp, s);

                                if (_doc != null) {
                                    try {
                                        Doc oldDoc = Doc.Companion.getByOutID(_doc.getOutID());
                                        // A document flagged as a mark is a deletion notice. It
                                        // removes the local copy if one exists, and is otherwise
                                        // ignored.
                                        if (!_doc.isMark()) {
                                            if (oldDoc != null) {
                                                // A local copy that was still New stays New, so a
                                                // document the user has not opened is not shown as
                                                // Updated.
                                                if (oldDoc.isNew() != Enums.IsNewDoc.New) {
                                                    _doc.setNew(Enums.IsNewDoc.Updated);
                                                } else
                                                    _doc.setNew(Enums.IsNewDoc.New);
                                                // After these three steps Ok always ends up equal to
                                                // isLoaded(), whatever the old value was. For
                                                // example, old Ok true with loaded false gives
                                                // false, and old Ok false with loaded true gives
                                                // true.
                                                _doc.setOk(oldDoc.isOk());

                                                if (_doc.isOk() && !_doc.isLoaded())
                                                    _doc.setOk(false);
                                                if (_doc.isLoaded())
                                                    _doc.setOk(true);

                                                _doc.update();
                                                // Обновление шаблона вью документа
                                                for (DocView view : _doc.getTemplate().getDocViewList()) {
                                                    view.setDocId(_doc.getRowID());
                                                    view.update();
                                                }
                                                result.wasUpdatedDocs = true;
                                            } else {
                                                _doc.setOk(_doc.isLoaded());
                                                _doc.setNew(Enums.IsNewDoc.New);
                                                _doc.setLocal(false);
                                                _doc.setFilter(Enums.DMDocFilters.AllData);
                                                _doc.insert();
                                                // The row ID has to be read right after insert(),
                                                // because the view and label rows below are keyed by
                                                // it.
                                                _doc.setRowID(SQLExtKt.toSql(Integer.valueOf(SQLQuery.getLastID("docs"))));

                                                // Existing rows under this ID are cleared before
                                                // adding, so the template's views are the only ones
                                                // linked to the document.
                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM doc_view WHERE docId = " + _doc.getRowID());

                                                //Вставка шаблона вью документа
                                                for (DocView view : _doc.getTemplate().getDocViewList()) {
                                                    view.setDocId(_doc.getRowID());
                                                    view.add();
                                                }

                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM doc_label WHERE docId = '" + _doc.getRowID() + "'");

                                                // Вставка шаблона заголовка
                                                DocLabel docLabel = _doc.getTemplate().getLabel();
                                                if (docLabel != null) {
                                                    docLabel.setDocId(_doc.getRowID());
                                                    docLabel.add();
                                                }

                                                result.wasAddedDocs = true;
                                            }
                                            // Once one document in the response is important, the
                                            // flag stays true for the rest of the load.
                                            if (_doc.isImportant() && !result.hasImportant)
                                                result.hasImportant = true;
                                            _doc.checkDetails();

                                            // Если необходимо, то загружаем строки после загрузки документа
                                            boolean loadRowsWithDoc = DMSettings.LoadRowsWithDoc;
                                            // In DM Online Lite, rows are not loaded when the
                                            // document has any select or insert task, even if
                                            // LoadRowsWithDoc is on.
                                            if (DMLicType.INSTANCE.getDM_ONLINE_LITE() &&
                                                    (_doc.getHasTaskInsert() || _doc.getHasTaskSelect()))
                                            // В DM Online Lite при наличии заданий строки с сервера не грузим
                                            {
                                                loadRowsWithDoc = false;
                                            }

                                            if (loadRowsWithDoc) {
                                                String docID = _doc.getOutID();
                                                // Only task rows with a null or zero selectedQty are
                                                // deleted, so rows the user has already picked
                                                // against survive the reload. sqlEscapeString quotes
                                                // the ID for the literal.
                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM docSelectTask WHERE docID=" + DatabaseUtils.sqlEscapeString(docID) + " AND IFNULL(selectedQty,0) = 0");
                                                SQLiteDB.getInstance()
                                                        .execSQL("DELETE FROM docInsertTask WHERE docID=" + DatabaseUtils.sqlEscapeString(docID) + " AND IFNULL(selectedQty,0) = 0");

                                                SOAP.GetDocRows(_doc, "GetDocRowsSelect", "docSelectTask");
                                                SOAP.GetDocRows(_doc, "GetDocRowsInsert", "docInsertTask");
                                            }

                                            // Если егаис, то добавим загрузку ЕГАИС-Артикулов
                                            if (DMLicType.INSTANCE.getDM_EGAIS() & _doc.getTemplate().getUseEgais()) {
                                                SOAP.GetDocArtsEgais(_doc.getOutID());
                                            }
                                        } else if (oldDoc != null) {
                                            result.wasDeletedDocs = true;
                                            _doc.delete(false);
                                        }
                                        // обновление на экране текущее количество загруженных документов
                                        count++;
                                        if (dmAsyncTask != null) {
                                            dmAsyncTask.showProgress(String.format(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_was_loaded_docs),
                                                    String.valueOf(count)));
                                        }
                                    } catch (Exception e) {
                                        // A failure inside this block only affects the current
                                        // document. An error dialog is shown and parsing continues
                                        // with the next element.
                                        e.printStackTrace();
                                        if (e instanceof SOAPException)
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    SOAP.Companion.parseErrorString(e.getMessage()));
                                        else
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    e.getMessage());
                                    }
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * EGAIS version of the document load for DMDocHead_EGAIS elements. Unlike loadDocsFromServer
     * it is not synchronized, shows no progress, does not set hasImportant, and writes no view or
     * label rows.
     */
    public static IsNewData loadDocsEgaisOpt(InputStream isAnswer) {
        IsNewData result = new IsNewData();

        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String s = xpp.getName();

                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("DMDocHead_EGAIS")) {
                                // начали парсить документ
                                DocEgaisOpt _doc = DocEgaisOpt.Companion.parseSOAPItem(xpp, s);
                                if (_doc != null) {
                                    try {
                                        DocEgaisOpt oldDoc = DocEgaisOpt.Companion.getByOutID(_doc.getOutID());

                                        if (!_doc.isMark()) {
                                            if (oldDoc != null) {
                                                if (oldDoc.isNew() != Enums.IsNewDoc.New)
                                                    _doc.setNew(Enums.IsNewDoc.Updated);
                                                else
                                                    _doc.setNew(Enums.IsNewDoc.New);
                                                _doc.setOk(oldDoc.isOk());
                                                // Ok keeps its old value unless the quarantine state
                                                // changes. Leaving quarantine clears Ok, and
                                                // entering quarantine sets it.
                                                if (oldDoc.isQuarantine() && !_doc.isQuarantine())
                                                    _doc.setOk(false);
                                                if (!oldDoc.isQuarantine() && _doc.isQuarantine())
                                                    _doc.setOk(true);

                                                _doc.update();

                                                result.wasUpdatedDocs = true;
                                            } else {
                                                _doc.setOk(_doc.isLoaded());
                                                _doc.setNew(Enums.IsNewDoc.New);
                                                _doc.setLocal(false);
                                                // A new EGAIS document takes its filter from its
                                                // template, not from a fixed value.
                                                _doc.setFilter(TemplateEgaisOpt.Companion.getFilterByID(_doc.getTemplate().getId()));
                                                _doc.insert();
                                                result.wasAddedDocs = true;
                                            }

                                            _doc.checkDetails();

                                            // Если необходимо, то загружаем строки после загрузки документа
                                            boolean loadRowsWithDoc = DMSettings.LoadRowsWithDoc;
                                            // Here only a select task blocks row loading in DM
                                            // Online Lite.
                                            if (DMLicType.INSTANCE.getDM_ONLINE_LITE() &&
                                                    _doc.getHasTaskSelect())
                                            // В DM Online Lite при наличии задания на подбор строки с сервера не грузим
                                            {
                                                loadRowsWithDoc = false;
                                            }

                                            if (loadRowsWithDoc) {
                                                // The task tables are cleared before the select rows
                                                // and EGAIS articles are fetched again.
                                                _doc.clearTaskTables();
                                                SOAP.GetDocRows(_doc, "GetDocRowsSelect", _doc.getTableTasksSelect());
                                                SOAP.GetDocArtsEgais(_doc.getOutID());
                                            }
                                        } else if (oldDoc != null) {
                                            result.wasDeletedDocs = true;
                                            _doc.delete(false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (e instanceof SOAPException)
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    SOAP.Companion.parseErrorString(e.getMessage()));
                                        else
                                            AlertInstruments.Companion.getInstance().showError(
                                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                    e.getMessage());
                                    }
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Reads a CreateDoc response and returns the first document it contains, or null when there is
     * none or parsing fails. With bInsertDoc false the document is not stored and this method does
     * not set its row ID.
     */
    public static Doc parseResponseCreateDoc(InputStream isAnswer, boolean bInsertDoc) {
        Doc _doc;
        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String s = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("CreateDocResponse")) {
                                try {
                                    // начали парсить документ
                                    _doc = Doc.Companion.parseSOAPItem(xpp, s);
                                    if (_doc != null) {
                                        // A freshly created document starts not Ok, marked Updated
                                        // and non-local, with the Selected filter.
                                        _doc.setOk(false);
                                        _doc.setNew(Enums.IsNewDoc.Updated);
                                        _doc.setLocal(false);
                                        _doc.setFilter(Enums.DMDocFilters.Selected);
                                        if (bInsertDoc) {
                                            _doc.insert();
                                            // The row ID has to be read straight after insert(),
                                            // because the view and label rows that follow are
                                            // keyed by it.
                                            _doc.setRowID(SQLExtKt.toSql(Integer.valueOf(SQLQuery.getLastID("docs"))));

                                            SQLiteDB.getInstance()
                                                    .execSQL("DELETE FROM doc_view WHERE docId = " + _doc.getRowID());

                                            //Вставка шаблона вью документа
                                            for (DocView view : _doc.getTemplate().getDocViewList()) {
                                                view.setDocId(_doc.getRowID());
                                                view.add();
                                            }

                                            SQLiteDB.getInstance()
                                                    .execSQL("DELETE FROM doc_label WHERE docId = '" + _doc.getRowID() + "'");

                                            // Вставка шаблона заголовка
                                            DocLabel docLabel = _doc.getTemplate().getLabel();
                                            if (docLabel != null) {
                                                docLabel.setDocId(_doc.getRowID());
                                                docLabel.add();
                                            }
                                        }
                                        // Returning here leaves the rest of the response unread.
                                        return _doc;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (e instanceof SOAPException)
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                SOAP.Companion.parseErrorString(e.getMessage()));
                                    else
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                e.getMessage());
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * EGAIS version of parseResponseCreateDoc. On insert only the document row is written, with no
     * view or label rows, and the filter is AllData rather than Selected.
     */
    public static DocEgaisOpt parseResponseCreateDocEgaisOpt(InputStream isAnswer, boolean bInsertDoc) {
        DocEgaisOpt _doc;
        if (isAnswer != null) {
            try {
                XmlPullParser xpp;
                XmlPullParserFactory factory;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(isAnswer));

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String s = xpp.getName();
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if (s.equals("CreateDoc_EGAISResponse")) {
                                try {
                                    // начали парсить документ
                                    _doc = DocEgaisOpt.Companion.parseSOAPItem(xpp, s);
                                    if (_doc != null) {
                                        _doc.setOk(false);
                                        _doc.setNew(Enums.IsNewDoc.Updated);
                                        _doc.setLocal(false);
                                        _doc.setFilter(Enums.DMDocFilters.AllData);
                                        if (bInsertDoc)
                                            _doc.insert();
                                        return _doc;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (e instanceof SOAPException)
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                SOAP.Companion.parseErrorString(e.getMessage()));
                                    else
                                        AlertInstruments.Companion.getInstance().showError(
                                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                                e.getMessage());
                                }
                            }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Unlike the other methods in this class, this one closes the caller's stream. It
                // does so on every path, including the early return of a parsed document.
                if (isAnswer != null) {
                    try {
                        isAnswer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
}
