/*
 * Keeps the app's settings as static fields and copies them to and from Android SharedPreferences.
 * initialization stores a Context. getSettings then opens four private preference files (main,
 * session, GS1 and sound) and fills the fields by calling readSettings, readGS1Settings and
 * readSoundSettings in that order. Other code reads and assigns the public fields directly and
 * saves them with saveSettings (main and session), saveGS1Settings or saveSoundSettings, each of
 * which ends in an asynchronous apply. Document view layouts take a separate path: per document or
 * template they are DocView records, otherwise Gson JSON kept through the SharedPrefsInstruments
 * singleton, which checkViewDoc seeds with defaults for five filters.
 */
package com.galnodex.datamobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.helpers.GS1FullParser;
import com.galnodex.datamobile.common.helpers.SoundSettingItem;
import com.galnodex.datamobile.common.instruments.SharedPrefsInstruments;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.GS1Tags;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every member is static, so there is one process-wide copy of each value, and every caller sees
 * whatever the last read method or assignment left there.
 */
public class DMSettings {
    /**
     * Set only by initialization. readSettings and CheckAttributes use it for string resource
     * defaults, getFilesDirApp uses it for the files directory, and getSettings skips all loading
     * while it is null.
     */
    private static Context context;
    /**
     * Becomes true at the end of initialization, after getSettings has run. It also becomes true
     * when the context passed in was null and nothing was loaded.
     */
    private static boolean isInit;
    /**
     * Session file holding the user name, the admin and edit-arts flags and the scan counter.
     * saveSessionSettings writes only these, so they can be stored without rewriting the main
     * file.
     */
    private static SharedPreferences settingSession;
    /**
     * Main file behind nearly every other persisted field; readSettings loads it and
     * saveDMSettings writes it back.
     */
    private static SharedPreferences dmSettings;
    /**
     * GS1 file: the serial and quantity AI objects as JSON, the quantity-logic flag and
     * GS1Tag10Length.
     */
    private static SharedPreferences gs1Settings;
    /**
     * Sound file holding the whole SoundSettingItem list as one string under
     * SP_KEY_SoundSettingsConfig.
     */
    private static SharedPreferences soundSettings;


    /**
     * Reports only the flag; it does not check whether the preference handles are open.
     */
    public static boolean isInit() {
        return isInit;
    }


    /**
     * Public, so code outside initialization can change the flag without anything being loaded.
     */
    public static void setIsInit(boolean isInit) {
        DMSettings.isInit = isInit;
    }


    /**
     * The initializer lasts only until readSettings, which takes the stored session name or its
     * own default.
     */
    public static String Username = "default";
    public static boolean UserIsAdmin;
    public static boolean UserCanEditArts;

    /**
     * DeviceID is neither read nor written by the methods of this class, so it keeps its
     * initializer unless other code assigns it.
     */
    public static String DeviceID = "DEFAULT_ID";
    /**
     * Unlike DeviceID this is persisted. Once readSettings runs it holds the stored value, or an
     * empty string when none was saved, rather than this initializer.
     */
    public static String SAVED_ID = "DEFAULT_ID_SERVICE";

    public static boolean UseBarcodeUnload;
    public static String BarcodeUnload;


    public static boolean UseBarcodeCreateDoc;
    public static String BarcodeCreateDoc;

    public static String PrnMask;
    public static String PrnMaskKM;
    public static String PrnMaskInDoc;
    public static String PrnMaskDiscount;
    public static String PrnMaskDoc;
    public static String PrnMaskPack;
    public static String Device;
 
    public static String BTName;
    public static String BTId;
    public static String EncodingUnload;
    public static String EncodingLoad;

    /**
     * isNewFilter and isDebug are not persisted here, so they reset to these initializers at each
     * process start.
     */
    public static boolean isNewFilter = true;
    public static boolean isDebug = false;
    public static String FilterLastNameDocChoiceSelectedArt;

    public static String LocalPath;

    public static boolean CellWithoutScan;
    public static boolean ArtWithoutScan;
    public static boolean SNFromKb;

    public static boolean AcceptAllInCell = false;
 
    public static boolean UseSoftScannerButton;
    public static int SoftScannerButtonPosXPortrait;
    public static int SoftScannerButtonPosYPortrait;

    public static int SoftScannerButtonPosXLandscape;
    public static int SoftScannerButtonPosYLandscape;
    /**
     * Persisted as SoftScannerButtonMode.getValue() and read back through fromId, with 0 when the
     * key is absent.
     */
    public static Enums.DMSoftScannerButtonMode SoftScannerButtonMode =Enums.DMSoftScannerButtonMode.CAMERA;

    public static boolean WebUse;
    public static String WebPath;
    public static String WebLogin;
    public static String WebPass;
    /**
     * Persisted as the enum's code and rebuilt with CertType.getByCode, defaulting to the SSL code
     * when the key is missing. saveDMSettings reads .code without a null check, so the field must
     * be set at save time.
     */
    public static Enums.CertType WebCertProtocol;
    public static boolean WebCertUse;
    public static String WebCertPass;
    public static int WebTimeout;

    public static boolean AutoExportDbUse;
    public static String AutoExportDbPath;
    public static int Scankey;
    public static String FilesDir;

    public static boolean NoSleep;
    public static boolean UseNotif;
    public static boolean ShowIndicatorStateServer;
    public static boolean SNInPath;
    public static boolean PhotofixationUse = false;
    public static boolean PhotofixationUseWithQuestion = false;

    public static int PollingInterval;
    public static int PollingIntervalDocs;
    public static boolean EnableSound;
    public static int ScannerCursorSensitivity;
    public static boolean UseScannerAsCursor;

    public static int PackID;
    public static String PackPrefix;
    public static boolean UnloadAllArtWithDoc = false;
    public static int OpenTemplateOnLoginID;
    public static boolean OpenTemplateOnLogin = false;
    public static int TypeCameraView;
    public static boolean SNInDocIsNotEmpty = false;
    public static boolean SNSkipScreen = false;
    public static boolean ExitFromCellOnFinish = false;
    public static boolean ShowFilterInDoc = true;
    public static boolean ManualEnterQty = false;
    public static boolean ShowArtInfoOnFormInputSN = false;
    public static boolean EncodingUnloadUseBOM = true;
    public static boolean BCTemplates_UnloadFullBC = false;
    public static boolean UseAnticaptcha;
    public static String AnticaptchaID;
    public static String CurrentCurrency;
    public static String EgaisINN;
    public static String EgaisPassword;
    public static int CountForRateMe;
    public static boolean ShowRateMe;
    public static String RateGoodsID;
    public static int FrontolPrefixOPN;
    public static boolean CanUnloadToFrontol = false;
    public static boolean CanUnloadOfflineDocManyTimes = false;
    public static boolean FocucOnLastScanArt;
    public static boolean UseNotificationOnEgaisPartArt = false;
    public static boolean UseNotificationOnExpiry = true;
    public static boolean ShowOnlyNumbersKeyboartOnBarcodeSearch = true;
    public static boolean UseSecondarySN = false;
    public static int DocMaxArtExpiryDate;
    /**
     * Written as getValue() but read back as an index into values(), so the round trip holds only
     * while each constant's value equals its position. A stored number outside the array makes
     * readSettings throw ArrayIndexOutOfBoundsException.
     */
    public static Enums.PrintingType PrintVariant = Enums.PrintingType.Bluetooth;
    public static boolean NotLoadDocsWSOnOpen = false;
    public static boolean LoadRowsWithDoc = false;

    public static String ImagesDir;
    public static String PhotosDir;
    /**
     * Same storage scheme as PrintVariant: saved as getValue(), restored as values()[stored], and
     * 0 when the key is absent.
     */
    public static Enums.TypeLoadPhoto TypeLoadPhoto_2 = Enums.TypeLoadPhoto.NOT_LOAD;


    public static int DocArtLenghtSN;
    public static String DocArtSnDateFormatTemplate;


    /**
     * Restored by OrientationsValues.getById, with 1 when the key is absent. saveDMSettings calls
     * getValue() on it, so it must not be null at save time.
     */
    public static Enums.OrientationsValues AppOrientation = Enums.OrientationsValues.PORTRAIT;
    public static boolean ShowWebUseOnLoginScreen;
    public static boolean ShowArtPhotoInList = true;
    public static boolean UsePartialUPL = false;
    public static boolean UsePackConditionInDoc;
    public static boolean useSaas = false;
    public static boolean CARNAVAL_LOGIC_USE = false;

    /**
     * Key inside the main file; readSettings falls back to the pattern "dd.mm.yy" when it is
     * absent.
     */
    private static String SP_KEY_DOC_ART_SN_DATE_FORMAT_TEMPLATE = "DocArtSnDateFormatTemplate";

    public static boolean IsFirstLaunch;

    public static boolean stepsUseWithArt = true;
    /**
     * Main-file key for stepsUseWithArt, which defaults to true both in its initializer and in
     * readSettings.
     */
    private static String SP_STEP_RUN =  "step_run_time_with_art";
    public static boolean changeArtQtyInList = true;

    /**
     * Display names of the ten article attributes, each defaulting to its own string resource.
     * Before saveDMSettings stores them, CheckAttributes swaps any empty name for that resource
     * default.
     */
    public static String Attr1, Attr2, Attr3, Attr4, Attr5, Attr6, Attr7, Attr8, Attr9, Attr10;

    public static String GenerateParam1;
    public static String GenerateParam2;

    /**
     * Offline exchange mode stored as a plain int with default 0; the FTP fields below sit beside
     * it in the main file.
     */
    public static int TypeOffline;
    public static String FTPPath;
    public static String FTPLogin;
    public static String FTPPass;
    public static int FTPPort;

    /**
     * readSettings replaces this with the set instance that getStringSet returns, making no copy,
     * and saveDMSettings writes that same set back as is.
     */
    public static Set<String> favouriteMenu = new HashSet<>();
    public static String SP_KEY_MENU_OPERATIONS_FAVOURITES = "favouriteMenu";

    /**
     * Neither Checkmark field is read or written by this class, so both start null in every
     * process.
     */
    public static String CheckmarkCSRF = null;
    public static String CheckmarkCookies = null;

    /**
     * Boxed Booleans. readSettings auto-boxes getBoolean results into them and saveDMSettings
     * unboxes them for putBoolean, so assigning null elsewhere makes saving throw
     * NullPointerException.
     */
    public static Boolean autoCommitBox = false;
    public static Boolean autoCommitPallet = false;

    /**
     * Names of the main and session preference files that getSettings opens.
     */
    private static String DMSettingFileName = "dmSettings";
    private static String DMSettingsSessionFileName = "dm_session_settings";
    /**
     * Keys of the print template names. readSettings defaults the four article-label keys to one
     * shared file name and gives the document and pack keys their own.
     */
    private static String SP_KEY_PrnArt = "prn_now";
    private static String SP_KEY_PrnKM = "prn_km";
    private static String SP_KEY_PrnArtInDoc = "PrnArtInDoc";
    private static String SP_KEY_CurrentPrnDiscount = "PrnArtDiscount";
    private static String SP_KEY_CurrentPrnDoc = "prn_doc_now";
    private static String SP_KEY_CurrentPrnPack = "prn_pack";
    private static String SP_KEY_CurrentDevice = "dm_device";
    private static String SP_KEY_IsFirstStart = "isFirst";
    /**
     * Not preference keys but folder names, appended to Constants.rootPath() to form the default
     * ImagesDir and PhotosDir.
     */
    private static String SP_KEY_DirImages = "DMImages/";
    private static String SP_KEY_DirPhotos = "DMPhotos/";
    private static String SP_KEY_UseSoundNotification = "use_sound";
    private static String SP_KEY_UseNoSleepMode = "noSleepMode";
    private static String SP_KEY_CellWithoutScan = "CellWithoutScan";
    private static String SP_KEY_ArtWithoutScan = "ArtWithoutScan";
    private static String SP_KEY_SNFromKb = "SNFromKb";
    private static String SP_KEY_UseSoftScannerButton = "UseSoftScannerButton";
    private static String SP_KEY_UseNotificationService = "use_notification";
    private static String SP_KEY_LocalExchangePath = "localPath";
    private static String SP_KEY_Attr1Name = "attr1";
    private static String SP_KEY_Attr2Name = "attr2";
    private static String SP_KEY_Attr3Name = "attr3";
    private static String SP_KEY_Attr4Name = "attr4";
    private static String SP_KEY_Attr5Name = "attr5";
    private static String SP_KEY_Attr6Name = "attr6";
    private static String SP_KEY_Attr7Name = "attr7";
    private static String SP_KEY_Attr8Name = "attr8";
    private static String SP_KEY_Attr9Name = "attr9";
    private static String SP_KEY_Attr10Name = "attr10";
    private static String SP_KEY_EGAIS_INN =  "EGAIS_INN";
    private static String SP_KEY_EGAIS_PASSWORD =  "EGAIS_PASSWORD";
    private static String SP_KEY_ANTICAPTCHA_ID =  "ANTICAPTCHA_ID";
    private static String SP_KEY_GenerateParam1 = "GenerateParam1";
    private static String SP_KEY_GenerateParam2 = "GenerateParam2";
    private static String SP_KEY_BarcodeUnload = "barcode_unload";
    private static String SP_KEY_UseBarcodeUnload = "use_barcode_unload";
    private static String SP_KEY_AcceptAllInCell = "AcceptAllInCell";
    private static String SP_KEY_DocViewSetting = "doc_view_sett";

    /**
     * File names of the GS1 and sound preference files, followed by the single key used inside the
     * sound file.
     */
    private static String SP_KEY_GS1Settings = "gs1Settings";
    private static String SP_KEY_SoundSettings = "soundSettings";
    private static String SP_KEY_SoundSettingsConfig = "soundSettingsConfig";

    private static String SP_KEY_UseWS = "web_service_use";
    private static String SP_KEY_ShowWebUseOnLoginScreen = "show_webuse_on_login";



    private static String SP_KEY_WSPath = "path_to_web";
    private static String SP_KEY_WSLogin = "login_web";

    private static String SP_KEY_WSPassword = "password_web";
    private static String SP_KEY_WebCertProtocol = "web_service_cert_protocol";
    private static String SP_KEY_UseCertWS = "web_service_use_cert";
    private static String SP_KEY_AutoExportDbUse = "auto_export_db_use";
    private static String SP_KEY_AutoExportDbPath = "auto_export_db_path";
    private static String SP_KEY_WS_CertPassword = "cert_password_web";

    private static String SP_KEY_FTPPath = "path_to_ftp";
    private static String SP_KEY_FTPLogin = "login_ftp";
    private static String SP_KEY_FTPPassword = "password_ftp";
    private static String SP_KEY_FTPPort = "port_ftp";

    private static String SP_KEY_TypeOfflineExchange = "offline_type";
    private static String SP_KEY_OfflineExchangeSNInPath = "use_sn_inPath";

    private static String SP_KEY_WSTimeout = "timeout_web";

    /**
     * These three keys are looked up in the session file, not the main one.
     */
    private static String SP_KEY_CurrentUser = "user_now";
    private static String SP_KEY_UserIsAdmin = "admin_now";
    private static String SP_KEY_UserCanEditArts = "user_edit_arts";

    private static String SP_KEY_BTPrinterName = "bt_name";
    private static String SP_KEY_BTPrinterID = "bt_id";
    private static String SP_KEY_ScanKey = "scankey";
    private static String SP_KEY_ShowRateMe = "rateMe";
    private static String SP_KEY_CountForRateMe = "countForRateMe";
    private static String SP_KEY_PollingInterval = "PollingInterval";
    private static String SP_KEY_UseCursorScanner = "ScannerCursor";
    private static String SP_KEY_DMIndicatorServerState = "IndicatorServerState";
    private static String SP_KEY_SavedID = "saved_number";
    public static String SP_KEY_TemplateXMLFile = "TemplateXMLFile.xml";
    private static String SP_KEY_ScanerCursorSens = "scanner_cursor_sens";
    private static String SP_KEY_PackID = "PackID";
    private static String SP_KEY_OpenTemplateOnLoginID = "OpenTemplateOnLoginID";
    private static String SP_KEY_PackPrefix = "PackPrefix";
    private static String SP_KEY_EncodingUnload = "ENCODING";
    private static String SP_KEY_EncodingLoad = "ENCODING_LOAD";
    private static String SP_KEY_ImagesDir = "ImagesDir";
    private static String SP_KEY_PhotosDir = "PhotosDir";
    private static String SP_KEY_UsePhotofixation = "UsePhotofixation";
    private static String SP_KEY_UsePhotofixationWithQuestion = "UsePhotofixationWithQuestion";
    private static String SP_KEY_PrintVariant = "PrintVariant";
    private static String SP_KEY_UnloadAllArtWithDoc = "UnloadAllArtWithDoc";
    private static String SP_KEY_OpenTemplateOnLogin = "OpenTemplateOnLogin";

    private static String SP_KEY_SNInDocIsNotEmpty = "SNInDocIsNotEmpty";
    private static String SP_KEY_SNSkipScreen = "SNSkipScreen";

    private static String SP_KEY_SHOW_FILTER_IN_DOC = "SHOW_FILTER_IN_DOC";
    private static String SP_KEY_MANUAL_ENTER_QTY = "ManualEnterQty";
    private static String SP_KEY_USE_PACK_CONDITION_IN_DOC = "USE_PACK_CONDITION_IN_DOC";

    private static String SP_KEY_BarcodeCreateDoc = "BarcodeCreateDoc";
    private static String SP_KEY_UseBarcodeCreateDoc = "UseBarcodeCreateDoc";
    private static String SP_KEY_TypeCameraView = "TypeCameraView";
    private static String SP_KEY_FilterLastNameDocChoiceSelectedArt = "FilterLastNameDocChoiceSelectedArt";
    private static String SP_KEY_Encoding_UseBOM = "ENCODING_USE_BOM";
    private static String SP_KEY_BCTemplates_UnloadFullBC = "BCTemplates_UnloadFullBC";

    private static String SP_KEY_PollingIntervalDocs = "PollingIntervalDocs";
    private static String SP_KEY_ExitFromCellOnFinish = "ExitFromCellOnFinish";
    private static String SP_KEY_SoftScannerButtonPosXPortrait = "SoftScannerButtonPosXPortrait";
    private static String SP_KEY_SoftScannerButtonPosYPortrait = "SoftScannerButtonPosYPortrait";
    private static String SP_KEY_SoftScannerButtonPosXLandscape = "SoftScannerButtonPosXLandscape";
    private static String SP_KEY_SoftScannerButtonPosYLandscape = "SoftScannerButtonPosYLandscape";
    private static String SP_KEY_SoftScannerButtonMode = "SoftScannerButtonMode";
    /**
     * Keys inside the GS1 file. The three AI keys hold Gson JSON and the default-logic key holds a
     * boolean.
     */
    private static String SP_KEY_GS1_AI_SN = "GS1_AI_SN";
    private static String SP_KEY_GS1_AI_SN2 = "GS1_AI_SN2";
    private static String SP_KEY_GS1_AI_QTY = "GS1_AI_QTY";
    public  static String SP_KEY_GS1_DEFAULT_LOGIC = "GS1_DEFAULT_LOGIC";

    /**
     * Keys of the five stored DocView layouts, chosen per filter by filterToName and tested by
     * checkViewDoc.
     */
    private static String SP_KEY_DOC_VIEW_TYPE_ALL_DATA = "DOC_VIEW_TYPE_ALL_DATA";
    private static String SP_KEY_DOC_VIEW_TYPE_TASK = "DOC_VIEW_TYPE_TASK";
    private static String SP_KEY_DOC_VIEW_TYPE_SELECTED = "DOC_VIEW_TYPE_SELECTED";
    private static String SP_KEY_DOC_VIEW_TYPE_LOST_SELECT = "DOC_VIEW_TYPE_LOST_SELECT";
    private static String SP_KEY_DOC_VIEW_TYPE_DISCREPANCY = "DOC_VIEW_DISCREPANCY";
    private static String SP_KEY_CAN_UNLOAD_TO_FRONTOL = "CAN_UNLOAD_TO_FRONTOL";
    private static String SP_KEY_FRONTOL_PREFIX_OPN = "FRONTOL_PREFIX_OPN";
    private static String SP_KEY_CAN_UNLOAD_OFFLINE_DOC_MANY_TIMES = "CAN_UNLOAD_OFFLINE_DOC_MANY_TIMES";
    private static String SP_KEY_FOCUS_ON_LAST_SCAN_ART = "FOCUS_ON_LAST_SCAN_ART";
    private static String SP_KEY_USE_ANTICAPTCHA = "USE_ANTICAPTCHA";
    private static String SP_KEY_CURRENT_CURRENCY = "CURRENT_CURRENCY";
    private static String SP_KEY_USE_NOTIFICATION_ON_EGAIS_PART_ART = "USE_NOTIFICATION_ON_EGAIS_PART_ART";


    private static String SP_KEY_CHANGE_ART_QTY_IN_LIST ="CHANGE_ART_QTY_IN_LIST";

    private static String SP_KEY_USE_NOTIFICATION_ON_EXPIRY = "USE_NOTIFICATION_ON_EXPIRY";
    private static String SP_KEY_SHOW_ONLY_NUMBERS_KEYBOARD_ON_BARCODE_SEARCH = "SHOW_ONLY_NUMBERS_KEYBOARD_ON_BARCODE_SEARCH";
    private static String SP_KEY_DOC_MAX_ART_EXPIRY_DATE = "DOC_MAX_ART_EXPIRY_DATE";
    private static String SP_KEY_NOT_LOAD_DOCS_WS_ON_OPEN = "NOT_LOAD_DOCS_WS_ON_OPEN";
    private static String SP_KEY_LOAD_ROWS_WITH_DOC = "LOAD_ROWS_WITH_DOC";
    private static String SP_KEY_DOC_ART_LENGHT_SN = "DocArtLenghtSN";
    private static String SP_KEY_APP_UPDATE_HASH_CODE = "AppUpdateHashCode";
    private static String SP_KEY_RATE_GOODS_ID = "RateGoodsID";
    private static String SP_KEY_TYPE_LOAD_PHOTO = "TypeLoadPhoto";
    private static String SP_KEY_APP_ORIENTATION_VALUE = "AppOrientationValue";
    private static String SP_KEY_SHOW_ART_PHOTO_IN_LIST = "ShowArtPhotoInList";

    private static String SP_KEY_AUTO_COMMIT_PALLET = "AUTO_COMMIT_PALLET";
    private static String SP_KEY_AUTO_COMMIT_BOX = "AUTO_COMMIT_BOX";
    private static String SP_KEY_SHOW_ARTINFO_ON_SN_FORM = "ShowArtInfoOnSnForm";
    private static String SP_KEY_USE_PARTIAL_UPL = "UsePartialUPL";

    private static String SP_KEY_USE_SAAS = "SP_USE_SAAS";

    private static String  SP_KEY_USE_SECONDARY_SN = "UseSecondarySn" ;
    
    /**
     * Stored in the GS1 file, yet read in readSettings and written only by saveGS1Settings.
     */
    private static String  SP_KEY_GS1_TAG10_LENGTH = "GS1Tag10Length" ;

    /**
     * Session-file key, so the counter is saved by saveSessionSettings rather than saveDMSettings.
     */
    private static String SP_KEY_SCAN_COUNTER = "ScanCounter";

    private static String SP_KEY_PrnRowLength = "SP_KEY_PrnRowLength";


    /**
     * Replaced by readSettings, whose default for an absent key is 30 rather than this 0.
     */
    public static int PrnRowLength = 0;
    /**
     * Stored as a long in the main file, defaulting to 0 when the key is absent.
     */
    public static long AppUpdateHashCode;

    private static String SP_KEY_DOC_FILTER_DATE_VALUE = "DocFilterDateValue";
    /**
     * Restored as values()[stored] with index 1 when the key is absent, and saved as getValue();
     * this is the same scheme as PrintVariant.
     */
    public static Enums.DocFilterDates DocFilterDateValue = Enums.DocFilterDates.TODAY;

    /**
     * Both serial AI objects stay null until readGS1Settings. That method then sets each to a
     * GS1Tags object, unless a JSON parse throws first.
     */
    public static GS1Tags gs1AiSn = null;
    public static GS1Tags gs1AiSn2 = null;

    /**
     * Null until readGS1Settings, which falls back to the entry that findQtyByCode("310") returns.
     */
    public static GS1FullParser.AII gs1AiQty = null;

    public static int GS1Tag10Length = 0;


    /**
     * The initializer applies only until readGS1Settings, whose default for an absent key is
     * false.
     */
    public static boolean gs1QtyLogicDefault = true;

    /**
     * Replaced as a whole by readSoundSettings; saveSoundSettings serializes whatever list is here
     * at the time.
     */
    public static ArrayList<SoundSettingItem> soundSettingItems = new ArrayList<>();

    /**
     * Long counter loaded from and saved to the session file only.
     */
    public static long scanCounter = 0;

    /**
     * Returns the layout for one filter. With a non-empty docId or templateId, it returns the
     * first DocView from getWithFilter whose filter matches. If none matches, or neither id is
     * given, it reads the global layout as Gson JSON under the filter's key. Gson returns null for
     * a null or empty string, so the result can be null.
     */
    public static DocView readDocViewSettings(Enums.DMDocFilters filter, String docId, String templateId)
    {
        // The key is worked out before the id branch so the fallback uses the same mapping as
        // saving; a null filter throws here.
        String key = filterToName(filter);
        // Получаем настройки отображения из доков.
        if ((docId != null && !docId.isEmpty()) || (templateId != null && !templateId.isEmpty()))
        {
            Log.d("LOG","Получаем DocView по docId("+docId+") и templateId("+templateId+")");

            // Both ids go to getWithFilter and the loop then narrows the list by filter. If a
            // document has records for several filters, the first one for the requested filter
            // wins.
            List<DocView> list = DocView.getWithFilter(docId, templateId);
            for(DocView item: list){
                if(item.getDocFilter() == filter){
                    return item;
                }
            }
        }
        // Читаем настройки отображения из SharePrefs
        Gson gson = new Gson();
        // The stored JSON comes through the SharedPrefsInstruments singleton, not through any of
        // the four preference handles this class opens.
        String docViewString = SharedPrefsInstruments.Companion.getInstance().getStringPrefs(key);
        DocView docView = gson.fromJson(docViewString, DocView.class);

        return  docView;
    }

    /**
     * Seeds a default layout for each of the five filters whose key holds an empty string, leaving
     * existing layouts untouched, so it can run at every start. Each default goes through
     * saveDocViewSettings with null ids, which stores it as JSON under filterToName(filter). The
     * key tested in each block and that mapping must stay in step, or a block would save under one
     * key while checking another.
     */
    public static void checkViewDoc() {
        // Task default: limit column on, total sum and row sums off, only the first two attributes
        // shown.
        if (SharedPrefsInstruments.Companion.getInstance().getStringPrefs(SP_KEY_DOC_VIEW_TYPE_TASK).isEmpty()) {
            DocView docView = new DocView();
            docView.setDocFilter(Enums.DMDocFilters.Task);
            docView.setShowSumOfAll(false);
            docView.setShowArtName(true);
            docView.setShowBarcode(false);
            docView.setShowTaskSelected(true);
            docView.setShowLostSelect(true);
            docView.setShowLimit(true);
            docView.setShowSN(false);
            docView.setShowPrice(false);
            docView.setShowCell(false);
            docView.setShowSumOfRows(false);
            docView.setShowAttr1(true);
            docView.setShowAttr2(true);
            docView.setShowAttr3(false);
            docView.setShowAttr4(false);
            docView.setShowAttr5(false);
            docView.setShowAttr6(false);
            docView.setShowAttr7(false);
            docView.setShowAttr8(false);
            docView.setShowAttr9(false);
            docView.setShowAttr10(false);
            saveDocViewSettings(Enums.DMDocFilters.Task, docView, null, null);
        }

        // AllData default: like Task, but with the total sum shown and no limit column.
        if (SharedPrefsInstruments.Companion.getInstance().getStringPrefs(SP_KEY_DOC_VIEW_TYPE_ALL_DATA).isEmpty()) {
            DocView docView = new DocView();
            docView.setDocFilter(Enums.DMDocFilters.AllData);
            docView.setShowSumOfAll(true);
            docView.setShowArtName(true);
            docView.setShowBarcode(false);
            docView.setShowTaskSelected(true);
            docView.setShowLostSelect(true);
            docView.setShowLimit(false);
            docView.setShowSN(false);
            docView.setShowPrice(false);
            docView.setShowCell(false);
            docView.setShowSumOfRows(false);
            docView.setShowAttr1(true);
            docView.setShowAttr2(true);
            docView.setShowAttr3(false);
            docView.setShowAttr4(false);
            docView.setShowAttr5(false);
            docView.setShowAttr6(false);
            docView.setShowAttr7(false);
            docView.setShowAttr8(false);
            docView.setShowAttr9(false);
            docView.setShowAttr10(false);

            saveDocViewSettings(Enums.DMDocFilters.AllData, docView, null, null);
        }

        // Selected default is the most detailed: barcode, serial number, price, cell and row sums
        // are all shown.
        if (SharedPrefsInstruments.Companion.getInstance().getStringPrefs(SP_KEY_DOC_VIEW_TYPE_SELECTED).isEmpty()) {
            DocView docView = new DocView();
            docView.setDocFilter(Enums.DMDocFilters.Selected);
            docView.setShowSumOfAll(false);
            docView.setShowArtName(true);
            docView.setShowBarcode(true);
            docView.setShowTaskSelected(true);
            docView.setShowLostSelect(true);
            docView.setShowLimit(false);
            docView.setShowSN(true);
            docView.setShowPrice(true);
            docView.setShowCell(true);
            docView.setShowSumOfRows(true);
            docView.setShowAttr1(true);
            docView.setShowAttr2(true);
            docView.setShowAttr3(false);
            docView.setShowAttr4(false);
            docView.setShowAttr5(false);
            docView.setShowAttr6(false);
            docView.setShowAttr7(false);
            docView.setShowAttr8(false);
            docView.setShowAttr9(false);
            docView.setShowAttr10(false);
            saveDocViewSettings(Enums.DMDocFilters.Selected, docView, null, null);
        }

        // LostSelect default matches AllData apart from the filter itself.
        if (SharedPrefsInstruments.Companion.getInstance().getStringPrefs(SP_KEY_DOC_VIEW_TYPE_LOST_SELECT).isEmpty()) {
            DocView docView = new DocView();
            docView.setDocFilter(Enums.DMDocFilters.LostSelect);
            docView.setShowSumOfAll(true);
            docView.setShowArtName(true);
            docView.setShowBarcode(false);
            docView.setShowTaskSelected(true);
            docView.setShowLostSelect(true);
            docView.setShowLimit(false);
            docView.setShowSN(false);
            docView.setShowPrice(false);
            docView.setShowCell(false);
            docView.setShowSumOfRows(false);
            docView.setShowAttr1(true);
            docView.setShowAttr2(true);
            docView.setShowAttr3(false);
            docView.setShowAttr4(false);
            docView.setShowAttr5(false);
            docView.setShowAttr6(false);
            docView.setShowAttr7(false);
            docView.setShowAttr8(false);
            docView.setShowAttr9(false);
            docView.setShowAttr10(false);
            saveDocViewSettings(Enums.DMDocFilters.LostSelect, docView, null, null);
        }

        // Discrepancy default also matches AllData apart from the filter itself.
        if (SharedPrefsInstruments.Companion.getInstance().getStringPrefs(SP_KEY_DOC_VIEW_TYPE_DISCREPANCY).isEmpty()) {
            DocView docView = new DocView();
            docView.setDocFilter(Enums.DMDocFilters.Discrepancy);
            docView.setShowSumOfAll(true);
            docView.setShowArtName(true);
            docView.setShowBarcode(false);
            docView.setShowTaskSelected(true);
            docView.setShowLostSelect(true);
            docView.setShowLimit(false);
            docView.setShowSN(false);
            docView.setShowPrice(false);
            docView.setShowCell(false);
            docView.setShowSumOfRows(false);
            docView.setShowAttr1(true);
            docView.setShowAttr2(true);
            docView.setShowAttr3(false);
            docView.setShowAttr4(false);
            docView.setShowAttr5(false);
            docView.setShowAttr6(false);
            docView.setShowAttr7(false);
            docView.setShowAttr8(false);
            docView.setShowAttr9(false);
            docView.setShowAttr10(false);
            saveDocViewSettings(Enums.DMDocFilters.Discrepancy, docView, null, null);
        }

    }

    // Maps the filter's numeric value to its preferences key.
    private static String filterToName(Enums.DMDocFilters filter)
    {
        // Any value outside the switch, 0 included, keeps this key. For example, a filter whose
        // getValue() is 3 yields DOC_VIEW_TYPE_TASK, while one returning 7 falls through to
        // DOC_VIEW_TYPE_ALL_DATA.
        String key = SP_KEY_DOC_VIEW_TYPE_ALL_DATA;
        // A null filter throws NullPointerException here, before any key is chosen.
        switch (filter.getValue())
        {
            case 1:
                key = SP_KEY_DOC_VIEW_TYPE_SELECTED;
                break;
            case 2:
                key = SP_KEY_DOC_VIEW_TYPE_LOST_SELECT;
                break;
            case 3:
                key = SP_KEY_DOC_VIEW_TYPE_TASK;
                break;
            case 4:
                key = SP_KEY_DOC_VIEW_TYPE_DISCREPANCY;
                break;
        }

        return key;
    }

    /**
     * Rebuilds the GS1 objects from the JSON in the GS1 file and needs getSettings to have opened
     * that file first. An empty stored string leaves a field's current value in place and falls
     * back to a default only if that value is null, so a second call never clears an object set
     * earlier. A JsonSyntaxException is printed and stops the remaining steps, leaving the later
     * fields as they were, which is null on a first run.
     */
    public static void readGS1Settings(){

        String aiSnJson = gs1Settings.getString(SP_KEY_GS1_AI_SN, "");
        String aiSnJson2 = gs1Settings.getString(SP_KEY_GS1_AI_SN2, "");
        String aiQtyJson = gs1Settings.getString(SP_KEY_GS1_AI_QTY, "");

        // Read before the try, so malformed JSON cannot stop the flag from loading.
        gs1QtyLogicDefault = gs1Settings.getBoolean(SP_KEY_GS1_DEFAULT_LOGIC, false);

        Gson gson = new Gson();
        try {
            // Gson returns null for a literal JSON null, which is why the null check follows the
            // parse instead of sitting in an else branch.
            if(!CommonExtKt.javaNullOrEmpty(aiSnJson))
                gs1AiSn = gson.fromJson(aiSnJson, GS1Tags.class);
            if(gs1AiSn == null)
                gs1AiSn = new GS1Tags();
            if(!CommonExtKt.javaNullOrEmpty(aiSnJson2))
                gs1AiSn2 = gson.fromJson(aiSnJson2, GS1Tags.class);
            if(gs1AiSn2 == null)
                gs1AiSn2 = new GS1Tags();
            if(!CommonExtKt.javaNullOrEmpty(aiQtyJson))
                gs1AiQty = gson.fromJson(aiQtyJson, GS1FullParser.AII.class);
            // The quantity fallback is not an empty object but the AII that a new GS1Tags finds
            // for code "310".
            if(gs1AiQty == null){
                gs1AiQty = new GS1Tags().findQtyByCode("310");
            }
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught, so any other runtime exception from Gson or
            // GS1Tags still reaches the caller.
            e.printStackTrace();
        }
    };

    /**
     * Writes the GS1 state back. Null objects are skipped, so their previously stored JSON stays
     * in the file. An exception while serializing is printed, and the puts queued before it are
     * still applied together with GS1Tag10Length.
     */
    public static void saveGS1Settings(){

        SharedPreferences.Editor editor =  gs1Settings.edit();

        try {
            editor.putBoolean(SP_KEY_GS1_DEFAULT_LOGIC, gs1QtyLogicDefault);
            if (gs1AiQty != null)
                editor.putString(SP_KEY_GS1_AI_QTY, new Gson().toJson(gs1AiQty));
            if (gs1AiSn != null)
                editor.putString(SP_KEY_GS1_AI_SN, new Gson().toJson(gs1AiSn));
            if (gs1AiSn2 != null)
                editor.putString(SP_KEY_GS1_AI_SN2, new Gson().toJson(gs1AiSn2));

        }catch (Exception ex){ex.printStackTrace();}
        // Put outside the try, so the length is stored even when serializing an AI object fails.
        editor.putInt(SP_KEY_GS1_TAG10_LENGTH, GS1Tag10Length);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads here see the new values straight away.
        editor.apply();
    };

    /**
     * Loads the sound list from the sound file, using SoundSettingItem.getDefaultConfig() both
     * when the key is absent and when the stored text fails to parse. If parsing the default
     * itself throws, that exception reaches the caller.
     */
    public static void readSoundSettings(){

        String json = soundSettings.getString(SP_KEY_SoundSettingsConfig, SoundSettingItem.getDefaultConfig());
        try {
            soundSettingItems = SoundSettingItem.readConfig(json);

        } catch (Exception ex) {
            soundSettingItems = SoundSettingItem.readConfig(SoundSettingItem.getDefaultConfig());
        }
    };


    /**
     * Stores the whole list as one string from SoundSettingItem.getConfig; readSoundSettings
     * expects that same format back.
     */
    public static void saveSoundSettings() {
        SharedPreferences.Editor editor = soundSettings.edit();

        editor.putString(SP_KEY_SoundSettingsConfig, SoundSettingItem.getConfig(soundSettingItems));

        editor.apply();
    };

    /**
     * Saves one layout. With a non-empty docId or templateId it goes to DocView records: if
     * getWithFilter finds nothing, the ids are set on docView and it is added; otherwise
     * docView.update() runs without the ids being set here. Without ids, the layout is stored as
     * JSON under the filter's key and replaces the global one.
     */
    public static void saveDocViewSettings(Enums.DMDocFilters filter, DocView docView, String docId, String templateId) {

        // A null filter throws here, before either storage path is taken.
        String key = filterToName(filter);
        if((docId != null && !docId.isEmpty()) || (templateId != null && !templateId.isEmpty()))
        {
            List<DocView> list = DocView.getWithFilter(docId, templateId);
            // The list is not narrowed by filter at this point, so any existing record for these
            // ids sends a layout for a different filter to update rather than add.
            if (list.isEmpty())
            {
                try{
                    // Exceptions while setting the ids or adding are printed and dropped, so the
                    // method returns normally either way.
                    docView.setDocId(docId);
                    docView.setTemplateId(templateId);
                    docView.add();
                }catch (Exception ex){ex.printStackTrace();}

            } else
            {
                docView.update();
            }

        }else {
            // Сохраняем настройки отображения в SharePrefs
            SharedPrefsInstruments.Companion.getInstance().updatePrefs(key, new Gson().toJson(docView));

        }
    };

    /**
     * Fills most public fields from the main and session files, each with a default for an absent
     * key, so after it runs the field initializers no longer decide those values. It needs
     * dmSettings, settingSession, gs1Settings and context all set, and getSettings arranges that
     * before calling it.
     */
    static void readSettings(){
        // On a fresh install the int defaults give, for example, PollingInterval 40,
        // PollingIntervalDocs 20, ScannerCursorSensitivity 30 and PackID 1.
        Scankey = dmSettings.getInt(SP_KEY_ScanKey, 0);
        CountForRateMe = dmSettings.getInt(SP_KEY_CountForRateMe, 0);
        PollingInterval = dmSettings.getInt(SP_KEY_PollingInterval, 40);
        PollingIntervalDocs = dmSettings.getInt(SP_KEY_PollingIntervalDocs, 20);
        ScannerCursorSensitivity = dmSettings.getInt(SP_KEY_ScanerCursorSens, 30);
        PackID = dmSettings.getInt(SP_KEY_PackID, 1);
        OpenTemplateOnLoginID = dmSettings.getInt(SP_KEY_OpenTemplateOnLoginID, 0);
        TypeCameraView = dmSettings.getInt(SP_KEY_TypeCameraView, 0);
        SoftScannerButtonPosXPortrait = dmSettings.getInt(SP_KEY_SoftScannerButtonPosXPortrait, 0);
        SoftScannerButtonPosYPortrait = dmSettings.getInt(SP_KEY_SoftScannerButtonPosYPortrait, 0);
        SoftScannerButtonPosXLandscape = dmSettings.getInt(SP_KEY_SoftScannerButtonPosXLandscape, 0);
        SoftScannerButtonPosYLandscape = dmSettings.getInt(SP_KEY_SoftScannerButtonPosYLandscape, 0);
        SoftScannerButtonMode = Enums.DMSoftScannerButtonMode.fromId(dmSettings.getInt(SP_KEY_SoftScannerButtonMode, 0));

        SoftScannerButtonMode = Enums.DMSoftScannerButtonMode.fromId(dmSettings.getInt(SP_KEY_SoftScannerButtonMode, 0));
        FrontolPrefixOPN = dmSettings.getInt(SP_KEY_FRONTOL_PREFIX_OPN, 1);

        NoSleep = dmSettings.getBoolean(SP_KEY_UseNoSleepMode, false);
        CellWithoutScan = dmSettings.getBoolean(SP_KEY_CellWithoutScan, false);
        ArtWithoutScan = dmSettings.getBoolean(SP_KEY_ArtWithoutScan, false);
        SNFromKb = dmSettings.getBoolean(SP_KEY_SNFromKb, false);
        WebUse = dmSettings.getBoolean(SP_KEY_UseWS, false);
        ShowWebUseOnLoginScreen = dmSettings.getBoolean(SP_KEY_ShowWebUseOnLoginScreen, true);
        IsFirstLaunch = dmSettings.getBoolean(SP_KEY_IsFirstStart, true);
        ShowRateMe = dmSettings.getBoolean(SP_KEY_ShowRateMe, true);
        UseSoftScannerButton = dmSettings.getBoolean(SP_KEY_UseSoftScannerButton, true);

        UseNotif = dmSettings.getBoolean(SP_KEY_UseNotificationService, true);
        EnableSound = dmSettings.getBoolean(SP_KEY_UseSoundNotification, true);
        UseScannerAsCursor = dmSettings.getBoolean(SP_KEY_UseCursorScanner, false);
        ShowIndicatorStateServer = dmSettings.getBoolean(SP_KEY_DMIndicatorServerState, false);
        SNInPath = dmSettings.getBoolean(SP_KEY_OfflineExchangeSNInPath, false);
        PhotofixationUse = dmSettings.getBoolean(SP_KEY_UsePhotofixation, false);
        PhotofixationUseWithQuestion = dmSettings.getBoolean(SP_KEY_UsePhotofixationWithQuestion, false);

        EncodingUnloadUseBOM = dmSettings.getBoolean(SP_KEY_Encoding_UseBOM, false);

        CanUnloadToFrontol = dmSettings.getBoolean(SP_KEY_CAN_UNLOAD_TO_FRONTOL, false);
        CanUnloadOfflineDocManyTimes = dmSettings.getBoolean(SP_KEY_CAN_UNLOAD_OFFLINE_DOC_MANY_TIMES, false);
        FocucOnLastScanArt = dmSettings.getBoolean(SP_KEY_FOCUS_ON_LAST_SCAN_ART, false);
        UseNotificationOnEgaisPartArt = dmSettings.getBoolean(SP_KEY_USE_NOTIFICATION_ON_EGAIS_PART_ART, false);

        // Several defaults here differ from the field initializers. UseNotificationOnExpiry and
        // ShowArtPhotoInList both start as true but read as false when their keys are absent.
        UseNotificationOnExpiry = dmSettings.getBoolean(SP_KEY_USE_NOTIFICATION_ON_EXPIRY, false);
        ShowOnlyNumbersKeyboartOnBarcodeSearch = dmSettings.getBoolean(SP_KEY_SHOW_ONLY_NUMBERS_KEYBOARD_ON_BARCODE_SEARCH, false);

        NotLoadDocsWSOnOpen = dmSettings.getBoolean(SP_KEY_NOT_LOAD_DOCS_WS_ON_OPEN, false);

        LoadRowsWithDoc = dmSettings.getBoolean(SP_KEY_LOAD_ROWS_WITH_DOC, false);
        stepsUseWithArt = dmSettings.getBoolean(SP_STEP_RUN, true);
        changeArtQtyInList = dmSettings.getBoolean(SP_KEY_CHANGE_ART_QTY_IN_LIST, false);

        WebPath = dmSettings.getString(SP_KEY_WSPath, "http://192.168.1.33/UT11/ws/DataMobileExch");
        WebLogin = dmSettings.getString(SP_KEY_WSLogin, "tsduser");
        WebPass = dmSettings.getString(SP_KEY_WSPassword, "123");
        AutoExportDbUse = dmSettings.getBoolean(SP_KEY_AutoExportDbUse, false);
        // The default path comes from Constants.dbLocalPath() at the moment of reading.
        AutoExportDbPath = dmSettings.getString(SP_KEY_AutoExportDbPath, Constants.dbLocalPath());
        WebCertProtocol = Enums.CertType.getByCode(dmSettings.getInt(SP_KEY_WebCertProtocol, Enums.CertType.SSL.code));
        WebCertUse = dmSettings.getBoolean(SP_KEY_UseCertWS, false);
        WebCertPass = dmSettings.getString(SP_KEY_WS_CertPassword, "");
        // With no stored value the timeout is 10.
        WebTimeout = dmSettings.getInt(SP_KEY_WSTimeout, 10);
        DocMaxArtExpiryDate = dmSettings.getInt(SP_KEY_DOC_MAX_ART_EXPIRY_DATE, 0);
        DocArtLenghtSN = dmSettings.getInt(SP_KEY_DOC_ART_LENGHT_SN, 0);
        DocArtSnDateFormatTemplate = dmSettings.getString(SP_KEY_DOC_ART_SN_DATE_FORMAT_TEMPLATE, "dd.mm.yy");

        PrintVariant = Enums.PrintingType.values()[dmSettings.getInt(SP_KEY_PrintVariant, 0)];

        TypeLoadPhoto_2 = Enums.TypeLoadPhoto.values()[dmSettings.getInt(SP_KEY_TYPE_LOAD_PHOTO, 0)];

        AppOrientation = Enums.OrientationsValues.getById(dmSettings.getInt(SP_KEY_APP_ORIENTATION_VALUE, 1));

        // The defaults come from string resources, so they follow the device configuration at
        // first read. Once saved, the stored text is kept even if that configuration changes.
        Attr1 = dmSettings.getString(SP_KEY_Attr1Name, context.getResources().getString(R.string.res_art_attr1));
        Attr2 = dmSettings.getString(SP_KEY_Attr2Name, context.getResources().getString(R.string.res_art_attr2));
        Attr3 = dmSettings.getString(SP_KEY_Attr3Name, context.getResources().getString(R.string.res_art_attr3));
        Attr4 = dmSettings.getString(SP_KEY_Attr4Name, context.getResources().getString(R.string.res_art_attr4));
        Attr5 = dmSettings.getString(SP_KEY_Attr5Name, context.getResources().getString(R.string.res_art_attr5));
        Attr6 = dmSettings.getString(SP_KEY_Attr6Name, context.getResources().getString(R.string.res_art_attr6));
        Attr7 = dmSettings.getString(SP_KEY_Attr7Name, context.getResources().getString(R.string.res_art_attr7));
        Attr8 = dmSettings.getString(SP_KEY_Attr8Name, context.getResources().getString(R.string.res_art_attr8));
        Attr9 = dmSettings.getString(SP_KEY_Attr9Name, context.getResources().getString(R.string.res_art_attr9));
        Attr10 = dmSettings.getString(SP_KEY_Attr10Name, context.getResources().getString(R.string.res_art_attr10));

        RateGoodsID = dmSettings.getString(SP_KEY_RATE_GOODS_ID, "");
        // The currency default comes through UtilsNew's resource helper rather than through the
        // stored context.
        CurrentCurrency = dmSettings.getString(SP_KEY_CURRENT_CURRENCY, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_rub));

        EgaisINN = dmSettings.getString(SP_KEY_EGAIS_INN, "");
        EgaisPassword = dmSettings.getString(SP_KEY_EGAIS_PASSWORD, "");
        AnticaptchaID = dmSettings.getString(SP_KEY_ANTICAPTCHA_ID, "");

        GenerateParam1 = dmSettings.getString(SP_KEY_GenerateParam1, context.getResources().getString(R.string.res_art_param1));
        GenerateParam2 = dmSettings.getString(SP_KEY_GenerateParam2, context.getResources().getString(R.string.res_art_param2));
        SAVED_ID = dmSettings.getString(SP_KEY_SavedID, "");

        // On a fresh install the offline and FTP settings default to 0 and empty strings.
        TypeOffline = dmSettings.getInt(SP_KEY_TypeOfflineExchange, 0);
        FTPPort = dmSettings.getInt(SP_KEY_FTPPort, 0);

        FTPPath = dmSettings.getString(SP_KEY_FTPPath, "");
        FTPLogin = dmSettings.getString(SP_KEY_FTPLogin, "");
        FTPPass = dmSettings.getString(SP_KEY_FTPPassword, "");

        // These three paths default under Constants.rootPath(). For a root path R, the images
        // folder defaults to R + "DMImages/" and the photos folder to R + "DMPhotos/".
        LocalPath = dmSettings.getString(SP_KEY_LocalExchangePath, Constants.rootPath());
        ImagesDir = dmSettings.getString(SP_KEY_ImagesDir, Constants.rootPath()+SP_KEY_DirImages);
        PhotosDir = dmSettings.getString(SP_KEY_PhotosDir, Constants.rootPath()+SP_KEY_DirPhotos);

        PrnMask = dmSettings.getString(SP_KEY_PrnArt, "TSC_Alpha.prn");
        PrnMaskKM = dmSettings.getString(SP_KEY_PrnKM, "TSC_Alpha.prn");
        PrnMaskInDoc = dmSettings.getString(SP_KEY_PrnArtInDoc, "TSC_Alpha.prn");
        PrnMaskDiscount = dmSettings.getString(SP_KEY_CurrentPrnDiscount, "TSC_Alpha.prn");
        PrnMaskDoc = dmSettings.getString(SP_KEY_CurrentPrnDoc, "DocLabel.prq");
        PrnMaskPack = dmSettings.getString(SP_KEY_CurrentPrnPack, "LabelPack.prn");
        Device = dmSettings.getString(SP_KEY_CurrentDevice, "Universal");
        BTName = dmSettings.getString(SP_KEY_BTPrinterName, "");
        BTId = dmSettings.getString(SP_KEY_BTPrinterID, "");

        EncodingUnload = dmSettings.getString(SP_KEY_EncodingUnload, "Windows-1251");
        EncodingLoad = dmSettings.getString(SP_KEY_EncodingLoad, "UTF-8");
        PackPrefix = dmSettings.getString(SP_KEY_PackPrefix, "");
        FilterLastNameDocChoiceSelectedArt = dmSettings.getString(SP_KEY_FilterLastNameDocChoiceSelectedArt, "");
        BarcodeUnload = dmSettings.getString(SP_KEY_BarcodeUnload, "");
        UseBarcodeUnload = dmSettings.getBoolean(SP_KEY_UseBarcodeUnload, false);
        AcceptAllInCell = dmSettings.getBoolean(SP_KEY_AcceptAllInCell, false);
        BarcodeCreateDoc = dmSettings.getString(SP_KEY_BarcodeCreateDoc, "");
        UseBarcodeCreateDoc = dmSettings.getBoolean(SP_KEY_UseBarcodeCreateDoc, false);

        UnloadAllArtWithDoc = dmSettings.getBoolean(SP_KEY_UnloadAllArtWithDoc, false);
        OpenTemplateOnLogin = dmSettings.getBoolean(SP_KEY_OpenTemplateOnLogin, false);
        SNInDocIsNotEmpty = dmSettings.getBoolean(SP_KEY_SNInDocIsNotEmpty, false);
        SNSkipScreen = dmSettings.getBoolean(SP_KEY_SNSkipScreen, false);
        ExitFromCellOnFinish = dmSettings.getBoolean(SP_KEY_ExitFromCellOnFinish, false);
        ShowFilterInDoc = dmSettings.getBoolean(SP_KEY_SHOW_FILTER_IN_DOC, true);
        ManualEnterQty = dmSettings.getBoolean(SP_KEY_MANUAL_ENTER_QTY, false);
        ShowArtInfoOnFormInputSN = dmSettings.getBoolean(SP_KEY_SHOW_ARTINFO_ON_SN_FORM, false);

        UsePartialUPL = false;
        UsePackConditionInDoc = dmSettings.getBoolean(SP_KEY_USE_PACK_CONDITION_IN_DOC, false);
        UseSecondarySN = false;
        BCTemplates_UnloadFullBC = dmSettings.getBoolean(SP_KEY_BCTemplates_UnloadFullBC, false);

        UseAnticaptcha = dmSettings.getBoolean(SP_KEY_USE_ANTICAPTCHA, false);
        ShowArtPhotoInList = dmSettings.getBoolean(SP_KEY_SHOW_ART_PHOTO_IN_LIST, false);

        autoCommitPallet = dmSettings.getBoolean(SP_KEY_AUTO_COMMIT_PALLET, false);
        autoCommitBox = dmSettings.getBoolean(SP_KEY_AUTO_COMMIT_BOX, false);

        // The user identity comes from the session file, and with no stored values the defaults
        // make the user an admin who can edit articles.
        UserIsAdmin = settingSession.getBoolean(SP_KEY_UserIsAdmin, true);
        UserCanEditArts = settingSession.getBoolean(SP_KEY_UserCanEditArts, true);
        Username = settingSession.getString(SP_KEY_CurrentUser, "Администратор");

        useSaas = dmSettings.getBoolean(SP_KEY_USE_SAAS, false);
        // Read from the GS1 file here, although saveGS1Settings is what writes it; getSettings
        // opens that file before calling this method.
        GS1Tag10Length = gs1Settings.getInt(SP_KEY_GS1_TAG10_LENGTH, 0);
        // The counter is restored from the session file, where saveSessionSettings writes it.
        scanCounter = settingSession.getLong(SP_KEY_SCAN_COUNTER, 0);

        PrnRowLength = dmSettings.getInt(SP_KEY_PrnRowLength, 30);
        AppUpdateHashCode = dmSettings.getLong(SP_KEY_APP_UPDATE_HASH_CODE, 0);
        // The index defaults to 1 when the key is absent; a stored value outside values() throws
        // ArrayIndexOutOfBoundsException.
        DocFilterDateValue = Enums.DocFilterDates.values()[dmSettings.getInt(SP_KEY_DOC_FILTER_DATE_VALUE, 1)];

        // The default is a new empty HashSet, so the field is non-null after reading when the key
        // is absent.
        favouriteMenu = dmSettings.getStringSet(SP_KEY_MENU_OPERATIONS_FAVOURITES, new HashSet<>());
    }

    /**
     * Fills empty attribute names with their resource defaults. saveDMSettings calls it just
     * before the names are put, so stored names are empty only if the resource string is. It calls
     * equalsIgnoreCase on each field, so none of them may be null.
     */
    private static void CheckAttributes(){
        if (Attr1.equalsIgnoreCase(""))
            Attr1 = context.getResources().getString(R.string.res_art_attr1);
        if (Attr2.equalsIgnoreCase(""))
            Attr2 = context.getResources().getString(R.string.res_art_attr2);
        if (Attr3.equalsIgnoreCase(""))
            Attr3 = context.getResources().getString(R.string.res_art_attr3);
        if (Attr4.equalsIgnoreCase(""))
            Attr4 = context.getResources().getString(R.string.res_art_attr4);
        if (Attr5.equalsIgnoreCase(""))
            Attr5 = context.getResources().getString(R.string.res_art_attr5);
        if (Attr6.equalsIgnoreCase(""))
           Attr6 = context.getResources().getString(R.string.res_art_attr6);
        if (Attr7.equalsIgnoreCase(""))
           Attr7 = context.getResources().getString(R.string.res_art_attr7);
        if (Attr8.equalsIgnoreCase(""))
            Attr8 = context.getResources().getString(R.string.res_art_attr8);
        if (Attr9.equalsIgnoreCase(""))
            Attr9 = context.getResources().getString(R.string.res_art_attr9);
        if (Attr10.equalsIgnoreCase(""))
            Attr10 = context.getResources().getString(R.string.res_art_attr10);

    }

    /**
     * Writes the main file and then the session file. GS1 and sound settings are not included and
     * need their own save calls.
     */
    public static void saveSettings() {
        saveDMSettings();
        saveSessionSettings();
    }
    /**
     * Writes only the four session values and leaves everything in the main file as it is.
     */
    public static void saveSessionSettings(){
        SharedPreferences.Editor editor = settingSession.edit();
        editor.putString(SP_KEY_CurrentUser, Username);
        editor.putBoolean(SP_KEY_UserIsAdmin, UserIsAdmin);
        editor.putBoolean(SP_KEY_UserCanEditArts, UserCanEditArts);
        // The scan counter lives here rather than in the main file, so saving the session alone
        // keeps it current.
        editor.putLong(SP_KEY_SCAN_COUNTER, scanCounter);
        editor.apply();
    }
    /**
     * Writes every persisted main-file field through one editor and applies once at the end. Enum
     * fields are stored by getValue() or code. Only PrintVariant is null-checked, so
     * SoftScannerButtonMode, TypeLoadPhoto_2, AppOrientation, WebCertProtocol and
     * DocFilterDateValue must be non-null, as must the boxed autoCommit flags.
     */
    public static void saveDMSettings() {
        SharedPreferences.Editor editor = dmSettings.edit();
        editor.putInt(SP_KEY_ScanKey, Scankey);
        editor.putInt(SP_KEY_CountForRateMe, CountForRateMe);
        editor.putInt(SP_KEY_WSTimeout, WebTimeout);

        editor.putInt(SP_KEY_TypeOfflineExchange, TypeOffline);
        editor.putInt(SP_KEY_FTPPort, FTPPort);

        editor.putInt(SP_KEY_PollingInterval, PollingInterval);
        editor.putInt(SP_KEY_PollingIntervalDocs, PollingIntervalDocs);
        editor.putInt(SP_KEY_ScanerCursorSens, ScannerCursorSensitivity);
        editor.putInt(SP_KEY_PackID, PackID);
        editor.putInt(SP_KEY_OpenTemplateOnLoginID, OpenTemplateOnLoginID);
        editor.putInt(SP_KEY_TypeCameraView, TypeCameraView);
        // A null PrintVariant is saved as 0, which readSettings later turns into values()[0].
        editor.putInt(SP_KEY_PrintVariant, PrintVariant != null ? PrintVariant.getValue() : 0);
        editor.putInt(SP_KEY_SoftScannerButtonPosXPortrait, SoftScannerButtonPosXPortrait);
        editor.putInt(SP_KEY_SoftScannerButtonPosYPortrait, SoftScannerButtonPosYPortrait);
        editor.putInt(SP_KEY_SoftScannerButtonPosXLandscape, SoftScannerButtonPosXLandscape);
        editor.putInt(SP_KEY_SoftScannerButtonPosYLandscape, SoftScannerButtonPosYLandscape);
        editor.putInt(SP_KEY_SoftScannerButtonMode, SoftScannerButtonMode.getValue());

        editor.putInt(SP_KEY_FRONTOL_PREFIX_OPN, FrontolPrefixOPN);

        editor.putInt(SP_KEY_DOC_MAX_ART_EXPIRY_DATE, DocMaxArtExpiryDate);
        editor.putInt(SP_KEY_DOC_ART_LENGHT_SN, DocArtLenghtSN);

        editor.putInt(SP_KEY_TYPE_LOAD_PHOTO, TypeLoadPhoto_2.getValue());
        editor.putInt(SP_KEY_APP_ORIENTATION_VALUE, AppOrientation.getValue());

        editor.putBoolean(SP_KEY_UseNoSleepMode, NoSleep);
        editor.putBoolean(SP_KEY_CellWithoutScan, CellWithoutScan);
        editor.putBoolean(SP_KEY_ArtWithoutScan, ArtWithoutScan);
        editor.putBoolean(SP_KEY_SNFromKb, SNFromKb);

        editor.putBoolean(SP_KEY_UseWS, WebUse);
        editor.putBoolean(SP_KEY_ShowWebUseOnLoginScreen, ShowWebUseOnLoginScreen);
        editor.putBoolean(SP_KEY_IsFirstStart, IsFirstLaunch);
        editor.putBoolean(SP_KEY_ShowRateMe, ShowRateMe);
        editor.putBoolean(SP_KEY_UseSoftScannerButton, UseSoftScannerButton);

        editor.putBoolean(SP_KEY_UseNotificationService, UseNotif);
        editor.putBoolean(SP_KEY_UseSoundNotification, EnableSound);
        editor.putBoolean(SP_KEY_OfflineExchangeSNInPath, SNInPath);
        editor.putBoolean(SP_KEY_UseBarcodeUnload, UseBarcodeUnload);
        editor.putBoolean(SP_KEY_AcceptAllInCell, AcceptAllInCell);
        editor.putBoolean(SP_KEY_UseBarcodeCreateDoc, UseBarcodeCreateDoc);
        editor.putBoolean(SP_KEY_UseCursorScanner, UseScannerAsCursor);
        editor.putBoolean(SP_KEY_DMIndicatorServerState, ShowIndicatorStateServer);
        editor.putBoolean(SP_KEY_UsePhotofixation, PhotofixationUse);
        editor.putBoolean(SP_KEY_UsePhotofixationWithQuestion, PhotofixationUseWithQuestion);
        editor.putBoolean(SP_KEY_UnloadAllArtWithDoc, UnloadAllArtWithDoc);
        editor.putBoolean(SP_KEY_OpenTemplateOnLogin, OpenTemplateOnLogin);
        editor.putBoolean(SP_KEY_SNInDocIsNotEmpty, SNInDocIsNotEmpty);
        editor.putBoolean(SP_KEY_SNSkipScreen, SNSkipScreen);

        editor.putBoolean(SP_KEY_ExitFromCellOnFinish, ExitFromCellOnFinish);
        editor.putBoolean(SP_KEY_SHOW_FILTER_IN_DOC, ShowFilterInDoc);
        editor.putBoolean(SP_KEY_MANUAL_ENTER_QTY, ManualEnterQty);
        editor.putBoolean(SP_KEY_SHOW_ARTINFO_ON_SN_FORM, ShowArtInfoOnFormInputSN);

        editor.putBoolean(SP_KEY_USE_PARTIAL_UPL, UsePartialUPL);
        editor.putBoolean(SP_KEY_USE_PACK_CONDITION_IN_DOC, UsePackConditionInDoc);
        editor.putBoolean(SP_KEY_USE_SECONDARY_SN, UseSecondarySN);

        editor.putBoolean(SP_KEY_Encoding_UseBOM, EncodingUnloadUseBOM);
        editor.putBoolean(SP_KEY_BCTemplates_UnloadFullBC, BCTemplates_UnloadFullBC);
        editor.putBoolean(SP_KEY_CAN_UNLOAD_TO_FRONTOL, CanUnloadToFrontol);
        editor.putBoolean(SP_KEY_CAN_UNLOAD_OFFLINE_DOC_MANY_TIMES, CanUnloadOfflineDocManyTimes);
        editor.putBoolean(SP_KEY_FOCUS_ON_LAST_SCAN_ART, FocucOnLastScanArt);
        editor.putBoolean(SP_KEY_USE_ANTICAPTCHA, UseAnticaptcha);

        editor.putBoolean(SP_KEY_USE_NOTIFICATION_ON_EGAIS_PART_ART, UseNotificationOnEgaisPartArt);
        editor.putBoolean(SP_KEY_USE_NOTIFICATION_ON_EXPIRY, UseNotificationOnExpiry);
        editor.putBoolean(SP_KEY_SHOW_ONLY_NUMBERS_KEYBOARD_ON_BARCODE_SEARCH, ShowOnlyNumbersKeyboartOnBarcodeSearch);

        editor.putBoolean(SP_KEY_NOT_LOAD_DOCS_WS_ON_OPEN, NotLoadDocsWSOnOpen);
        editor.putBoolean(SP_KEY_LOAD_ROWS_WITH_DOC, LoadRowsWithDoc);

        editor.putBoolean(SP_KEY_SHOW_ART_PHOTO_IN_LIST, ShowArtPhotoInList);

        editor.putBoolean(SP_STEP_RUN, stepsUseWithArt);
        editor.putBoolean(SP_KEY_CHANGE_ART_QTY_IN_LIST, changeArtQtyInList);

        editor.putString(SP_KEY_WSPath, WebPath);
        editor.putString(SP_KEY_WSLogin, WebLogin);
        editor.putString(SP_KEY_WSPassword, WebPass);
        editor.putInt(SP_KEY_WebCertProtocol, WebCertProtocol.code);
        editor.putBoolean(SP_KEY_UseCertWS, WebCertUse);
        editor.putString(SP_KEY_WS_CertPassword, WebCertPass);
        editor.putBoolean(SP_KEY_AutoExportDbUse, AutoExportDbUse);
        editor.putString(SP_KEY_AutoExportDbPath, AutoExportDbPath);

        // Runs before the attribute puts so the corrected names reach the editor; it also changes
        // the static fields themselves.
        CheckAttributes();
        editor.putString(SP_KEY_Attr1Name, Attr1);
        editor.putString(SP_KEY_Attr2Name, Attr2);
        editor.putString(SP_KEY_Attr3Name, Attr3);
        editor.putString(SP_KEY_Attr4Name, Attr4);
        editor.putString(SP_KEY_Attr5Name, Attr5);
        editor.putString(SP_KEY_Attr6Name, Attr6);
        editor.putString(SP_KEY_Attr7Name, Attr7);
        editor.putString(SP_KEY_Attr8Name, Attr8);
        editor.putString(SP_KEY_Attr9Name, Attr9);
        editor.putString(SP_KEY_Attr10Name, Attr10);

        editor.putString(SP_KEY_RATE_GOODS_ID, RateGoodsID);
        editor.putString(SP_KEY_CURRENT_CURRENCY, CurrentCurrency);

        editor.putString(SP_KEY_EGAIS_INN, EgaisINN);
        editor.putString(SP_KEY_EGAIS_PASSWORD, EgaisPassword);
        editor.putString(SP_KEY_ANTICAPTCHA_ID, AnticaptchaID);

        editor.putString(SP_KEY_GenerateParam1, GenerateParam1);
        editor.putString(SP_KEY_GenerateParam2, GenerateParam2);
        editor.putString(SP_KEY_FTPPath, FTPPath);
        editor.putString(SP_KEY_FTPLogin, FTPLogin);
        editor.putString(SP_KEY_FTPPassword, FTPPass);
        editor.putString(SP_KEY_LocalExchangePath, LocalPath);
        editor.putString(SP_KEY_PrnArt, PrnMask);
        editor.putString(SP_KEY_PrnKM, PrnMaskKM);
        editor.putString(SP_KEY_PrnArtInDoc, PrnMaskInDoc);
        editor.putString(SP_KEY_CurrentPrnDiscount, PrnMaskDiscount);
        editor.putString(SP_KEY_CurrentPrnDoc, PrnMaskDoc);
        editor.putString(SP_KEY_CurrentPrnPack, PrnMaskPack);
        editor.putString(SP_KEY_CurrentDevice, Device);
        editor.putString(SP_KEY_BTPrinterName,  BTName);
        editor.putString(SP_KEY_BTPrinterID,  BTId);
        editor.putString(SP_KEY_BarcodeUnload, BarcodeUnload);
        editor.putString(SP_KEY_BarcodeCreateDoc, BarcodeCreateDoc);
        editor.putString(SP_KEY_SavedID, SAVED_ID);

        editor.putString(SP_KEY_EncodingUnload, EncodingUnload);
        editor.putString(SP_KEY_EncodingLoad, EncodingLoad);
        editor.putString(SP_KEY_PackPrefix, PackPrefix);

        editor.putString(SP_KEY_FilterLastNameDocChoiceSelectedArt, FilterLastNameDocChoiceSelectedArt);
        editor.putString(SP_KEY_ImagesDir, ImagesDir);
        editor.putString(SP_KEY_PhotosDir, PhotosDir);

        editor.putString(SP_KEY_DOC_ART_SN_DATE_FORMAT_TEMPLATE, DocArtSnDateFormatTemplate);
        editor.putLong(SP_KEY_APP_UPDATE_HASH_CODE, AppUpdateHashCode);
        // Saved as getValue(), but readSettings uses the number as an index into values().
        editor.putInt(SP_KEY_DOC_FILTER_DATE_VALUE, DocFilterDateValue.getValue());
        editor.putBoolean(SP_KEY_AUTO_COMMIT_PALLET, autoCommitPallet);
        editor.putBoolean(SP_KEY_AUTO_COMMIT_BOX, autoCommitBox);
        editor.putBoolean(SP_KEY_USE_SAAS, useSaas);
        editor.putInt(SP_KEY_PrnRowLength, PrnRowLength);

        // Writes the same set instance that readSettings stored or other code modified.
        editor.putStringSet(SP_KEY_MENU_OPERATIONS_FAVOURITES, favouriteMenu);

        // The single apply means the editor's changes are applied together.
        editor.apply();
    }

    /**
     * Returns the app's internal files directory with a trailing slash, so a path P becomes P +
     * "/". If the lookup throws, including when context is null, it returns an empty string.
     */
    private static String getFilesDirApp(){
        try {
            return context.getFilesDir().getAbsolutePath()+"/";
        } catch (Exception ex){ex.printStackTrace(); return "";}
    };

    /**
     * Opens the four private preference files and loads them. With a null context it does nothing,
     * which leaves every field at its initializer and the handles null. The files are opened first
     * because readSettings also reads gs1Settings, and readGS1Settings and readSoundSettings need
     * handles that exist only after these lines.
     */
    private static void getSettings(){
        if (context != null) {
            settingSession = context.getSharedPreferences(DMSettingsSessionFileName, Context.MODE_PRIVATE);
            dmSettings = context.getSharedPreferences(DMSettingFileName, Context.MODE_PRIVATE);

            // The GS1 and sound files use the key constants as their file names.
            gs1Settings = context.getSharedPreferences(SP_KEY_GS1Settings, Context.MODE_PRIVATE);
            soundSettings = context.getSharedPreferences(SP_KEY_SoundSettings, Context.MODE_PRIVATE);
            // readSettings runs first and needs only the handles opened above.
            readSettings();
            readGS1Settings();
            readSoundSettings();
            // FilesDir is set only here, after the settings have been read.
            FilesDir = getFilesDirApp();
        }
    }
    /**
     * Loads all settings and must run before any read or save method that touches the preference
     * handles. Calling it again re-reads everything from storage, overwriting values that were
     * assigned in memory but not saved.
     */
    public static void initialization(Context _context) {
        // The context is kept in a static field for the resource and files-directory lookups made
        // later.
        context = _context;
        getSettings();
        // Set after loading, so a caller checking isInit() sees true only once getSettings has
        // returned, even when that call loaded nothing.
        setIsInit(true);

    }

}
