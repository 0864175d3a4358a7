/*
 * Defines the schema of the local database and hands out the single connection to it. Tables with
 * the same role share one column string: docs and DocsEgaisOpt use DOC_COLUMNS, the three task
 * tables use TASK_COLUMNS and the three log tables use LOG_COLUMNS. templateColumns builds both
 * template tables from the two flag arrays. onCreate runs only for a new file, executes every
 * CREATE statement and then adds the default administrator.
 */
package com.galnodex.datamobile.common.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnodex.datamobile.common.Core;

/**
 * The app's local database (file dm_base.db). getInstance() opens it once on Core.getContext() and
 * hands out the same SQLiteDatabase; onCreate makes every table the code reads and writes.
 */
public class SQLiteDB extends SQLiteOpenHelper {
    /**
     * A bare file name, so SQLiteOpenHelper keeps the base in the app's private databases folder
     * rather than under Constants.rootPath().
     */
    public static final String DB_NAME = "dm_base.db";
    private static final int DB_VERSION = 1;

    /**
     * Read and set only inside the synchronized getInstance.
     */
    private static SQLiteDB helper;

    // Task rows of a document (docSelectTask, docInsertTask, DocEgaisOptTask); rowID is read back from sqlite_sequence
    private static final String TASK_COLUMNS = "(rowID INTEGER PRIMARY KEY AUTOINCREMENT, docID TEXT, artID TEXT, barcode TEXT, "
            + "cell TEXT, SN TEXT, SN2 TEXT, Task REAL, tasklimit REAL, selectedQty REAL, artTolerance REAL, Price REAL, "
            + "Comment TEXT, IsPrinted INTEGER, IsFinishedCell INTEGER, IsFinishedArt INTEGER, PDFBarcode TEXT, "
            + "Pack TEXT, BoxPack TEXT, Pallet TEXT)";

    // Scanned rows of a document (docSelectLog, docInsertLog, DocEgaisOptLog)
    private static final String LOG_COLUMNS = "(rowID INTEGER PRIMARY KEY AUTOINCREMENT, docID TEXT, artID TEXT, artID2 TEXT, "
            + "barcode TEXT, cell TEXT, SN TEXT, SN2 TEXT, Pack TEXT, BoxPack TEXT, Pallet TEXT, Qty REAL, selectedQty REAL, "
            + "userName TEXT, IsSend INTEGER DEFAULT 0, DateRow TEXT, BarcodePDF TEXT, BarcodeDataMatrix TEXT, "
            + "DecodedBarcodePDF TEXT, DateBottling TEXT, IsDeleted INTEGER DEFAULT 0, ChangedPrice REAL, BlankA TEXT, "
            + "BlankB TEXT, IsPalletArt INTEGER, outGroupRowId TEXT, cancelDateRow TEXT, scanCounter INTEGER)";

    // Document heads (docs, DocsEgaisOpt), names as in DocConst
    private static final String DOC_COLUMNS = "(id INTEGER PRIMARY KEY AUTOINCREMENT, outID TEXT, number TEXT, date TEXT, "
            + "barcode TEXT, Comment TEXT, ClientID TEXT, warehouseID TEXT, warehouse2ID TEXT, isLocal INTEGER, "
            + "templateID INTEGER, isNew INTEGER, ok INTEGER, filter INTEGER, groupLastRequestDate INTEGER)";

    // Template flags (the template file and SOAP fields); select/insert settings get a select_/insert_ prefix
    private static final String[] TEMPLATE_FLAGS = {"canCreateNew", "useEgais", "egaisCompare", "egaisVersion",
            "enterPDF417", "importantDoc", "loadArtsWithRows", "loadRowsOnOpen", "newPackOnWS", "noScanArt", "noScanCell",
            "onNewArt", "onUploadIncorrect", "onUploadIncorrectOption", "oneArtReplaceMode", "uniqueBarcode",
            "useAllBarcode", "useArtInsert", "useBCTemplates", "useBlankA", "useBlankB", "useDataMatrixBarcode",
            "useDateBottling", "useEgaisCheckmark", "useReaderTrack1", "useReaderTrack2", "useReaderTrack3",
            "useSelectLogAsInsertTask", "disableManualChangeClient", "disableReaderChangeClient", "useOnlineArtsCatalog",
            "isMultiDoc", "multiDocTimeout", "multiDocPlaySound", "getDateBottlingFromServer",
            "isMarkingsDoc", "eanScanType", "eanIsGtin", "searchByKM", "checkTask"};
    /**
     * Each side flag becomes two columns, one with the select_ prefix and one with insert_; for
     * example, useSN gives select_useSN and insert_useSN.
     */
    private static final String[] TEMPLATE_SIDE_FLAGS = {"onArtScan", "onTaskQty", "onLimitQty", "useCell", "useSN",
            "usePack", "use", "useCellOnTask", "useSNOnTask", "quantEnable", "enterToCommit", "writeRecordToWS",
            "printLabel", "enterCellType", "useUniqueSN", "doFullyCell", "requireEnterSn", "snType",
            "getCellsListFromServer", "usePhotofixation"};

    private SQLiteDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The lock keeps two threads from both seeing null and creating two helpers. The first call
     * opens the file and, for a new base, runs onCreate, so it can take noticeably longer than
     * later calls.
     */
    public static synchronized SQLiteDatabase getInstance() {
        if (helper == null) helper = new SQLiteDB(Core.getContext());
        return helper.getWritableDatabase();
    }

    /**
     * Every flag becomes an INTEGER column after id and name. Worked count: 2 + 40 flags + 2 × (20
     * side flags + snRule) = 84 columns for templates, and 86 for TemplatesEgaisOpt, whose extra
     * adds two. The extra text is placed just before the closing parenthesis, so it must begin
     * with a comma. id is a plain column, not a key, so duplicate ids are not rejected.
     */
    private static String templateColumns(String extra) {
        StringBuilder sb = new StringBuilder("(id INTEGER, name TEXT");
        for (String flag : TEMPLATE_FLAGS) sb.append(", ").append(flag).append(" INTEGER");
        // The select_ group comes first and each group ends with its own snRule TEXT, for example
        // "..., select_usePhotofixation INTEGER, select_snRule TEXT, insert_onArtScan INTEGER,
        // ...".
        for (String side : new String[]{"select_", "insert_"}) {
            for (String flag : TEMPLATE_SIDE_FLAGS) sb.append(", ").append(side).append(flag).append(" INTEGER");
            sb.append(", ").append(side).append("snRule TEXT");
        }
        return sb.append(extra).append(")").toString();
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, inside a transaction. If a
     * statement throws, nothing is kept, and the next getInstance tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No statement refers to another table, so the order of the array doesn't matter for
        // creation.
        String[] tables = {
                "CREATE TABLE arts (id TEXT, name TEXT, name_upper TEXT, price REAL, priceDiscount REAL, Attr1 TEXT, "
                        + "Attr2 TEXT, Attr3 TEXT, Attr4 TEXT, Attr5 TEXT, Attr6 TEXT, Attr7 TEXT, Attr8 TEXT, Attr9 TEXT, "
                        + "Attr10 TEXT, Rest REAL, UseSN INTEGER, SNType INTEGER, SNRule TEXT, MarkType INTEGER, "
                        + "MeasureType INTEGER, Tolerance REAL, IsUpdated INTEGER DEFAULT 0)",
                "CREATE TABLE BarCodes (barcode TEXT, idArt TEXT, name TEXT, quant REAL, useSN INTEGER, "
                        + "IsUpdated INTEGER DEFAULT 0)",
                "CREATE TABLE EgaisArts (ArtID TEXT, ArtName TEXT, Alcocode TEXT, Manufacturer TEXT, Importer TEXT, "
                        + "Capacity REAL, PercentAlco REAL, TypeAlco TEXT, IsCompared INTEGER, BoxKF INTEGER, "
                        + "IsNeedBlankA INTEGER, IsNeedBlankB INTEGER, IsNeedDateBottling INTEGER)",
                "CREATE TABLE marks (pdfbarcode TEXT, egaisArtId TEXT, pack TEXT, boxPack TEXT)",
                "CREATE TABLE Cells (barcode TEXT, name TEXT)",
                "CREATE TABLE clients (id TEXT, Name TEXT, name_upper TEXT, barcode TEXT)",
                "CREATE TABLE units (ID TEXT, Name TEXT)",
                // positional inserts: users (name, login, pass, admin, editArts), warehouses (id, name)
                "CREATE TABLE users (UserName TEXT, Login TEXT, Pass TEXT, Admin INTEGER, EnableEditArts INTEGER)",
                "CREATE TABLE warehouses (id TEXT, name TEXT)",
                "CREATE TABLE templates " + templateColumns(""),
                "CREATE TABLE TemplatesEgaisOpt " + templateColumns(", typeCheckArt INTEGER, filter INTEGER"),
                "CREATE TABLE docs " + DOC_COLUMNS,
                "CREATE TABLE DocsEgaisOpt " + DOC_COLUMNS,
                "CREATE TABLE docSelectTask " + TASK_COLUMNS,
                "CREATE TABLE docInsertTask " + TASK_COLUMNS,
                "CREATE TABLE DocEgaisOptTask " + TASK_COLUMNS,
                "CREATE TABLE docSelectLog " + LOG_COLUMNS,
                "CREATE TABLE docInsertLog " + LOG_COLUMNS,
                "CREATE TABLE DocEgaisOptLog " + LOG_COLUMNS,
                "CREATE TABLE doc_view (id INTEGER PRIMARY KEY AUTOINCREMENT, docId TEXT, templateId TEXT, "
                        + "docFilterType INTEGER, canEdit INTEGER, isShowSumOfAll INTEGER, isShowArtName INTEGER, "
                        + "isShowBarcode INTEGER, isShowTaskSelected INTEGER, isShowLostSelect INTEGER, isShowLimit INTEGER, "
                        + "isShowSN INTEGER, isShowTaskComment INTEGER, isShowPrice INTEGER, isShowCell INTEGER, "
                        + "isShowPack INTEGER, isShowSumOfRows INTEGER, isShowLogRowsCount INTEGER, isShowAttr1 INTEGER, "
                        + "isShowAttr2 INTEGER, isShowAttr3 INTEGER, isShowAttr4 INTEGER, isShowAttr5 INTEGER, "
                        + "isShowAttr6 INTEGER, isShowAttr7 INTEGER, isShowAttr8 INTEGER, isShowAttr9 INTEGER, "
                        + "isShowAttr10 INTEGER, isShowEgaisManufacter INTEGER, isShowEgaisImporter INTEGER, "
                        + "isShowEgaisAlcocode INTEGER, isShowEgaisCapacity INTEGER, isShowEgaisPercentAlco INTEGER, "
                        + "isShowEgaisTypeAlco INTEGER)",
                "CREATE TABLE doc_label (id INTEGER PRIMARY KEY AUTOINCREMENT, docId TEXT, templateId TEXT)",
                "CREATE TABLE docFilters (id INTEGER PRIMARY KEY AUTOINCREMENT)",
                "CREATE TABLE steps (id TEXT, name TEXT, data_type TEXT)",
                "CREATE TABLE doc_steps (id INTEGER PRIMARY KEY, doc_id TEXT, template_id TEXT, step_id TEXT, "
                        + "sort_number INTEGER)",
                "CREATE TABLE doc_steps_values (id INTEGER PRIMARY KEY, doc_id TEXT, row_id INTEGER, art_id TEXT, "
                        + "step_id TEXT, step_value TEXT)",
                "CREATE TABLE user_books (id TEXT, name TEXT, step_id TEXT)"
        };
        // Statements run in array order; the first one that fails stops the loop and the exception
        // leaves onCreate.
        for (String sql : tables) db.execSQL(sql);
        // A new base gets the default administrator, as after clearing users, so the app can be logged into
        db.execSQL("INSERT INTO users VALUES ('Администратор', '99999', '', 1, 1)");
    }

    /**
     * Runs only when DB_VERSION rises above the stored version. Because it changes nothing, tables
     * in an existing base stay as they are, and columns added to onCreate appear only in newly
     * created bases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
