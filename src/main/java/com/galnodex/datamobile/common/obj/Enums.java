/*
 * Groups the app's option and state enumerations as nested types of one holder class. Most
 * constants carry a fixed int code read through getValue, and some also carry a display string or
 * a linked constant. A few enums add a static lookup that turns a stored code back into a
 * constant. Those lookups differ on unknown codes: some fall back to a default constant while
 * others return null, so each caller must know which kind it uses. All fields are final, so the
 * constants hold no mutable state; BarcodeTemplateBarcodeType links to BarcodeTypes and SoundType
 * links to SoundCategory.
 */
package com.galnodex.datamobile.common.obj;

import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

public class Enums {

    /**
     * Codes 0 to 2 follow declaration order and are turned back into constants by getByValue
     * below.
     */
    public enum UnloadIncorrectDocOption {
        ALWAYS(0),
        LESS(1),
        MORE(2);

        private final int id;

        UnloadIncorrectDocOption(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        /**
         * Scans the constants in declaration order and returns the one whose code matches. Any
         * other code, such as 5 or -1, falls back to ALWAYS rather than null, so callers always
         * get a constant back.
         */
        public static UnloadIncorrectDocOption getByValue(int val) {
            for (UnloadIncorrectDocOption opt : UnloadIncorrectDocOption.values()) {
                if (opt.getValue() == val)
                    return opt;
            }
            return UnloadIncorrectDocOption.ALWAYS;
        }
    }

    /**
     * Codes match declaration order, so ordinal() and getValue() agree here, but there is no
     * lookup from a code back to a constant.
     */
    public enum DocCorrectState {
        CORRECT(0),
        INCORRECT_WITH_QUESTION(1),
        INCORRECT_ERROR(2);
        private final int id;

        DocCorrectState(int id) { this.id = id; }

        public int getValue() { return id; }
    }
    /**
     * Codes 0 to 3 have no reverse lookup, so turning a stored number back into a TypePrint needs
     * matching against getValue outside this enum.
     */
    public enum TypePrint {
        DOC(0),
        ART(1),
        PACK(2),
        KM(3);

        private final int id;

        public int getValue() { return id; }

        TypePrint(int id) {
            this.id = id;
        }
    }

    public enum TypeSelectArt {
        ShowBarcodes(0),
        SelectArtID(1),
        JoinArt(2),
        ToPrintFromDoc(3);

        private final int id;

        public int getValue() {
            return id;
        }

        TypeSelectArt(int id) {
            this.id = id;
        }
    }

    /**
     * Desc is 0 and Asce is 1, while SortTypeFields uses ASC 1 and DESC 2, so a code from one of
     * these enums does not mean the same order in the other.
     */
    public enum SortingValues {
        Desc(0),
        Asce(1);
        private final int id;

        public int getValue() {
            return id;
        }

        SortingValues(int id) {
            this.id = id;
        }
    }
    public enum DocFilterDates {
        YESTERDAY (0),
        TODAY(1),
        TOMORROW(2),
        NO(3);

        private final int id;

        public int getValue() {
            return id;
        }

        DocFilterDates(int id) { this.id = id; }
    }

    /**
     * EnterDataMatrix starts at Not(0) while EnterPDF417 starts at One(0), so the same number
     * means different options in the two enums: code 1 is One here but Many in EnterPDF417.
     */
    public enum  EnterDataMatrix {
        Not(0),
        One(1),
        Many(2);

        private final  int id;


        public int getValue() {
            return id;
        }

        EnterDataMatrix(int id) {
            this.id = id;
        }
    }

    public enum EnterPDF417 {
        One(0),
        Many(1);

        private final  int id;


        public int getValue() {
            return id;
        }

        EnterPDF417(int id) {
            this.id = id;
        }
    }


    public enum TypeOpenBarcodeForm {
        AddNewBC(0),
        UpdateBC(1);

        private final int id;

        public int getValue() {
            return id;
        }

        TypeOpenBarcodeForm(int id) {
            this.id = id;
        }
    }

    public enum TypeFilterCutViewInCells {
        Cells(0),
        Arts(1);

        private final int id;

        public int getValue() {
            return id;
        }

        TypeFilterCutViewInCells(int id) {
            this.id = id;
        }
    }

    public enum DocKind {
        USUAL(0),
        EGAIS_OPT(1);

        private final int id;

        public int getValue() {
            return id;
        }

        DocKind(int id) { this.id = id; }

    }

    /**
     * TypeOperationWithEgaisBox, TypeCheckTask and TypePack carry no numeric code. Only the
     * constant itself or its ordinal identifies them, so reordering these constants changes their
     * ordinals.
     */
    public enum TypeOperationWithEgaisBox {
        GENERATE_NEW,
        EXIT,
        CANCEL_BOX
    }

    public enum TypeCheckTask {
        TASK,
        LIMIT
    }

    public enum  TypePack {
        BOX,
        PALLET
    }

    /**
     * Each constant carries two numbers: id (0, 1, 8, 9), returned by getValue and matched by
     * getById, and position (0 to 3), which runs in declaration order.
     */
    public enum OrientationsValues {
        LANDSCAPE(0, 0),
        PORTRAIT(1, 1),
        LANDSCAPE270(8, 2),
        PORTRAIT180(9, 3);

        private final int id;
        private final int position;

        public int getValue() {
            return id;
        }

        public int getPosition() {
            return position;
        }

        private OrientationsValues(int id, int position) {
            this.id = id;
            this.position = position;
        }

        /**
         * Maps only the four ids 0, 1, 8 and 9. Any other id falls back to PORTRAIT, so getById(5)
         * returns PORTRAIT and isLandscape() on the result reports false.
         */
        public static OrientationsValues getById(int val) {
            switch (val) {
                case 0:
                    return OrientationsValues.LANDSCAPE;
                case 1:
                    return OrientationsValues.PORTRAIT;
                case 8:
                    return OrientationsValues.LANDSCAPE270;
                case 9:
                    return OrientationsValues.PORTRAIT180;
            }
            return OrientationsValues.PORTRAIT;
        }

        /**
         * Tests the id rather than the constant. Ids 0 and 8 belong only to LANDSCAPE and
         * LANDSCAPE270, so this agrees with the static form for every constant.
         */
        public boolean isLandscape() {
            // 0 и 8 - это landscape
            return id == 0 || id == 8;
        }

        /**
         * A null argument matches neither constant and yields false instead of throwing, which the
         * instance form cannot offer.
         */
        public static boolean isLandscape(OrientationsValues val) {
            // 0 и 8 - это landscape
            return val == OrientationsValues.LANDSCAPE || val == OrientationsValues.LANDSCAPE270;
        }
    }

    public enum TypeLoadPhoto {
        NOT_LOAD(0),
        WITH_ARTS(1),
        ON_OPEN(2);

        private final int id;

        public int getValue() { return id; }

        TypeLoadPhoto(int id) {
            this.id = id;
        }
    }

    public enum PrintingType {
        Bluetooth(0),
        WebService(1),
        ToFile(2);

        private final int id;

        public int getValue() { return id; }

        PrintingType(int id) {
            this.id = id;
        }
    }

    public enum IsNewDoc {
        Usuall(0),
        New(1),
        Updated(2);

        private final int id;

        public int getValue() { return id; }

        IsNewDoc(int id) {
            this.id = id;
        }

        /**
         * Unlike UnloadIncorrectDocOption.getByValue, an unmatched code returns null;
         * getByValue(3) gives null, so the result needs a null check.
         */
        public static IsNewDoc getByValue(int id) {
            for (IsNewDoc d : values()) {
                if (d.getValue() == id) return d;
            }
            return null;
        }
    }

    public enum TypeCheckArtEgaisOpt {
        IGNORE(0),
        EGAIS_ART(1),
        EGAIS_ART_PART(2),
        ART(3),
        PDF417(4);

        private final int id;

        public int getValue() { return id; }

        TypeCheckArtEgaisOpt(int id) {
            this.id = id;
        }
    }

    public enum UsePack {
        NOT_USE(0),
        BEFORE_ART(1),
        AFTER_ART(2),
        EGAIS_BOX(3),
        EGAIS_PALLET(4);

        private final int id;

        public int getValue() { return id; }

        UsePack(int id) {
            this.id = id;
        }
    }

    public enum UseSN {
        NotUse(0),
        OneSN(1),
        ManySN(2),
        QtySN(3);

        private final int id;

        public int getValue() { return id; }

        UseSN(int id) {
            this.id = id;
        }
    }

    public enum PrintArt  {
        NoPrint(0),
        Always(1),
        OnlyDocRows(2),
        OnOpenDoc(3);

        private final int id;

        public int getValue() {
            return id;
        }

        PrintArt(int id) {
            this.id = id;
        }
    }

    public enum UnloadIncorrectDoc  {
        Ingnore(0),
        WithQuestion(1),
        NotAllow(2);

        private final int id;

        public int getValue() {
            return id;
        }

        UnloadIncorrectDoc(int id) {
            this.id = id;
        }
    }

    public enum OnNewArt  {
        Allow(0),
        Question(1),
        NotAllow(2);

        private final int id;

        public int getValue() {
            return id;
        }

        OnNewArt(int id) {
            this.id = id;
        }
    }

    public enum EnterCellType {
        BeforeArt(0),
        AfterArt(1);

        private final int id;

        public int getValue() {
            return id;
        }

        EnterCellType(int id) {
            this.id = id;
        }
    }

    public enum UseCell  {
        None(0),
        NotFind(1),
        FindOnTSD(2),
        FindOnServer(3);

        private final int id;

        public int getValue() {
            return id;
        }

        UseCell(int id) {
            this.id = id;
        }
    }

    /**
     * UnloadIncorrectDoc, OnLimitQty and OnTaskQty share the same codes: 0 is Ingnore, 1 is
     * WithQuestion and 2 is NotAllow. They remain distinct types, so moving a setting from one to
     * another goes through getValue and a matching code.
     */
    public enum OnLimitQty  {
        Ingnore(0),
        WithQuestion(1),
        NotAllow(2);

        private final int id;

        public int getValue() {
            return id;
        }

        OnLimitQty(int id) {
            this.id = id;
        }
    }

    public enum MeasureType {
        PIECE(0), // Единица - штуки
        WEIGHT(1); // Единица - кг
        private final int code;

        MeasureType(int code) {
            this.code = code;
        }

        /**
         * Returns the first constant whose code matches; an unknown code such as 7 falls back to
         * PIECE rather than null.
         */
        public static MeasureType getByCode(int code) {
            for (MeasureType v : MeasureType.values()) {
                if(v.getCode() == code) {
                    return v;
                }
            }
            return MeasureType.PIECE;
        }

        public int getCode() {
            return this.code;
        }
    }

    public enum OnTaskQty  {
        Ingnore(0),
        WithQuestion(1),
        NotAllow(2);

        private final int id;

        public int getValue() {
            return id;
        }

        OnTaskQty(int id) {
            this.id = id;
        }
    }

    public enum OnArtScan {
        NotFind(0),
        InBase(1),
        OnServer(2);

        private final int id;

        public int getValue() {
            return id;
        }

        OnArtScan(int id) {
            this.id = id;
        }
    }

    /**
     * ConnectionState and AsyncResult have no numeric code; None is their first constant, with
     * ordinal 0.
     */
    public enum ConnectionState {
        None,
        OK,
        Error,
    }

    public enum AsyncResult {
        None,
        Break,
        Cancel,
        Error,
        OK,
    }

    public enum  EgaisVersion {
        V_2_0(0),
        V_3_0(1);

        private final  int id;


        public int getValue() {
            return id;
        }

        EgaisVersion(int id) {
            this.id = id;
        }
    }

    public enum TabSettings {
        COMMON,
        DEVICE,
        EXCHANGE,
        DB,
        TEMPLATE
    }

    /**
     * Codes 0 to 6 start with UNKNOWN and have no reverse lookup here. BarcodeTemplateBarcodeType
     * links one of its constants to DATA_MATRIX.
     */
    public enum BarcodeTypes {
        UNKNOWN(0),
        CODE128(1),
        EAN13(2),
        DATA_MATRIX(3),
        PDF417(4),
        GS1(5),
        GS1_DATA_MATRIX(6);

        private final  int id;

        public int getValue() {
            return id;
        }
        BarcodeTypes(int id) {
            this.id = id;
        }
    }

    public enum TypeFastAccess {
        ArtInDoc(0),
        Doc(1),
        Usuall(2);

        private final int id;

        public int getValue() {
            return id;
        }
        TypeFastAccess(int id) {
            this.id = id;
        }
    }

    public enum TypeCommonFragment {
        OpenCardArt,
        FastAccess,
        SettingDoc,
        ItemsSettingDoc
    }

    /**
     * All carries a null BarcodeTypes, so getType() returns null for it, while DataMatrix links to
     * BarcodeTypes.DATA_MATRIX. getName returns the display string given as the third argument.
     */
    public enum BarcodeTemplateBarcodeType {
        All(0, null, "Все"),
        DataMatrix(1, BarcodeTypes.DATA_MATRIX, "DataMatrix");

        private final int id;
        private final BarcodeTypes type;
        private final String printName;

        public int getValue() {
            return id;
        }

        public String getName() {
            return printName;
        }

        BarcodeTemplateBarcodeType(int id, BarcodeTypes type, String printName) {
            this.id = id;
            this.type = type;
            this.printName = printName;
        }

        public BarcodeTypes getType() {
            return this.type;
        }

        /**
         * A hard-wired switch on 0 and 1. Any other id returns null, and a new constant needs its
         * own case here before it can be looked up.
         */
        public static BarcodeTemplateBarcodeType getByID(int id) {
            switch (id) {
                case 0:
                    return All;
                case 1:
                    return DataMatrix;
            }
            return null;
        }
    }

    /**
     * Codes 0 to 7 each carry a display string returned by getName. None carries an empty string.
     */
    public enum TypeBarcodeTemplate {
        None(0, ""),
        Art(1, "Товар"),
        Cell(2, "Ячейка"),
        SN(3, "Серийный номер"),
        Pack(4, "Упаковочный лист"),
        Doc(5, "Документ"),
        Client(6, "Контрагент"),
        Pallet(7, "Групповая упаковка");

        private final int id;
        private final String printName;

        public int getValue() {
            return id;
        }

        public String getName() {
            return printName;
        }

        TypeBarcodeTemplate(int id, String printName) {
            this.id = id;
            this.printName = printName;
        }

        /**
         * Loops over values(), so a newly added constant is found without editing this method. An
         * unknown id returns null.
         */
        public static TypeBarcodeTemplate getByID(int id) {
            for (TypeBarcodeTemplate e : TypeBarcodeTemplate.values()) {
                if (e.id == id) return e;
            }
            return null;
        }
    }

    public enum DMSoftScannerButtonMode {
        CAMERA(0),
        INTERNAL_SCANNER(1);

        private final int id;

        public int getValue() {
            return id;
        }

        DMSoftScannerButtonMode(int id) { this.id = id;}

        /**
         * An unknown id falls back to CAMERA, so a stored value that matches no constant selects
         * camera mode.
         */
        public static DMSoftScannerButtonMode fromId(int id) {
            for (DMSoftScannerButtonMode e : DMSoftScannerButtonMode.values()) {
                if (e.id == id) {
                    return e;
                }
            }
            return CAMERA;
        }
    }

    public enum SortTypeFields {
        NO_SORT(0),
        ASC(1),
        DESC(2);
        private final int id;

        public int getValue() {
            return id;
        }
        SortTypeFields(int id) { this.id = id;}

        /**
         * Maps 0, 1 and 2 explicitly. The default branch sends every other id to NO_SORT, so
         * getEnumByID(7) gives NO_SORT rather than null.
         */
        public static SortTypeFields getEnumByID(int id) {
            switch (id) {
                case 0:
                    return NO_SORT;
                case 1:
                    return ASC;
                case 2:
                    return DESC;
                default:
                    return NO_SORT;
            }
        }
    }

    public enum DMDocFilters {
        AllData(0),
        Selected(1),
        LostSelect(2),
        Task(3),
        Discrepancy(4);

        private final int id;

        public int getValue() {
            return id;
        }

        DMDocFilters(int id) {
            this.id = id;
        }

        /**
         * Linear scan by code. An unmatched value such as 9 returns null, unlike the lookups that
         * fall back to a default.
         */
        public static DMDocFilters getByValue(int val) {
            for (DMDocFilters filter : DMDocFilters.values()) {
                if (filter.getValue() == val)
                    return filter;
            }
            return null;
        }
    }

    /**
     * Ids start at 1, not 0. The id and categoryName fields are public and final and have no
     * getters.
     */
    public enum SoundCategory {
        SUCCESS(1, "Успешные операции"),
        NOTIFY(2, "Уведомления"),
        ERROR(3, "Ошибки");

        public final int id;
        public final String categoryName;

        SoundCategory(int id, String categoryName) {
            this.id = id;
            this.categoryName = categoryName;
        }
    }

    /**
     * Ids are grouped by tens to match each constant's category: 10s are SUCCESS, 20s NOTIFY and
     * 30s ERROR. Error, ScannerError and Exception_1C share the same default file, so a file name
     * does not identify one type; findByCode goes by id.
     */
    public enum SoundType {
        ScannerOk(10, "Успешный разбор штрихкода", "barcodeok.mp3", SoundCategory.SUCCESS),
        SuccessScan(11, "Успешное сканирование товара", "successscan.mp3", SoundCategory.SUCCESS),
        SuccessCell(12, "Успешное сканирование ячейки", "successcell.mp3", SoundCategory.SUCCESS),
        NewDocs(20, "Получение новых документы", "newdocs.mp3", SoundCategory.NOTIFY),
        DeleteDocs(21, "Удаление документов", "deletedocs.mp3", SoundCategory.NOTIFY),
        MultiDocNewRows(22, "Новые строки документов в групповой работе", "MultiDocNewRows.mp3", SoundCategory.NOTIFY),
        EgaisPart(23, "Партионный товар ЕГАИС", "EgaisPart.mp3", SoundCategory.NOTIFY),
        Error(30, "Ошибка", "barcoderror.mp3", SoundCategory.ERROR),
        UnknownBC(31, "Неизвестный штрихкод", "UnknownBarcode.mp3", SoundCategory.ERROR),
        ScannerError(32, "Ошибка сканера", "barcoderror.mp3", SoundCategory.ERROR),
        /**
         * Exception_1C has its own id in the error group.
         */
        Exception_1C(33, "Исключение из 1С", "barcoderror.mp3", SoundCategory.ERROR);

        public final int id;
        public final String typeName;
        public final String defaultFileName;
        public final SoundCategory category;

        SoundType(int id, String type, String fileName, SoundCategory category) {
            this.id = id;
            this.typeName = type;
            this.defaultFileName = fileName;
            this.category = category;
        }

        /**
         * Получение типа сигнала по его Id
         *
         * @param id - id типа сигнала
         * @return - тип сигнала
         */
        public static @Nullable SoundType findByCode(int id) {
            // Takes the first match in declaration order. An unknown id gives null.
            for (int i = 0; i < SoundType.values().length; i++)
                if (SoundType.values()[i].id == id) return SoundType.values()[i];
            return null;
        }
    }

    /**
     * The id is exposed both as a public final field and through getValue. typeName holds a
     * display string.
     */
    public static enum SNType {
        DEFAULT(0, "По умолчанию"),
        DATE(1, "Дата"),
        STRING(2, "Строка");

        public final int id;
        public final  String typeName;

        public int getValue() {
            return this.id;
        }

        private SNType(int val, String typeName) {
            this.id = val;
            this.typeName = typeName;
        }

    }

    public enum MarkEanScanType {
        DISABLE(0),
        ART_MARK(1),
        MARK_ART(2),
        AUTO(3);

        private final int id;

        public int getValue() {
            return this.id;
        }

        private MarkEanScanType(int id) {
            this.id = id;
        }
    }


    public static enum MarkingCheckTask {
        BARCODE(0),
        EAN(1);

        private final int id;

        public int getValue() {
            return this.id;
        }

        MarkingCheckTask(int id) {
            this.id = id;
        }
    }


    public enum MarkType {
        USUAL(0), // Обычная маркировка
        CIGARETTE(1), // Маркировка сигарет
        SHOES(2), // Маркировка обуви
        DRAG (3); // Лекарственный препарат

        public final int id;

        public int getValue() {
            return this.id;
        }

        MarkType(int id) {
            this.id = id;
        }

        // Чтобы НЕ было NullPointerException
        public static MarkType getByValue(int val) {
            // getByValue(7) finds no match and returns USUAL.
            for (MarkType markType : MarkType.values()) {
                if (markType.getValue() == val) {
                    return markType;
                }
            }
            return MarkType.USUAL;
        }
    }

    /**
     * The typeName strings follow the standard protocol names used by Java's SSL API. getByCode
     * turns a stored code back into a constant.
     */
    public enum CertType {
        SSL(0, "SSL"),
        TLS_V1(1, "TLSv1"),
        TLS_V1_1(2, "TLSv1.1"),
        TLS_V1_2(3, "TLSv1.2"),
        TLS_V1_3(4, "TLSv1.3");

        public final int code;
        public final String typeName;

        public int getValue() {
            return code;
        }

        public String getTypeName() {
            return typeName;
        }

        CertType(int code, String certTypeName) {
            this.code = code;
            this.typeName = certTypeName;
        }

        /**
         * getByCode(3) returns TLS_V1_2. An unmatched code such as 9 falls back to SSL rather than
         * null.
         */
        public static CertType getByCode(int code) {
            for(CertType certType : CertType.values()){
                if(code == certType.getValue()){
                    return certType;
                }
            }
            return CertType.SSL;
        }
    }

    public enum LoadingStates {
        ERROR(0),
        PROCESS(1),
        SUCCESS(2);

        private final int id;

        public int getValue() {
            return this.id;
        }

        LoadingStates(int id) {
            this.id = id;
        }
    }

    /**
     * BAD_REQUEST is declared before UNKNOWN_ERROR but carries code 5 against 4, so ordinal() and
     * getValue() disagree for these two: ordinal 4 is BAD_REQUEST, whose code is 5. Only getValue
     * gives the code.
     */
    public enum SaasStates {
        // Общие состояния
        NO_NETWORK(0), // Нет сети
        ERROR_RESPONSE(1), // Ошибка ответа
        SUCCESS(2), // Успешный ответ
        EMPTY_SETTINGS(3), // Пустые настройки подключения
        BAD_REQUEST(5),
        UNKNOWN_ERROR(4); // Неизвестная ошибка


        private final int id;

        public int getValue() {
            return this.id;
        }

        SaasStates(int id) {
            this.id = id;
        }
    }

    // Состояния работы с документом
    public enum DMDocState {
        None(0),
        WaitArt(1),
        WaitCell(2),
        WaitCellAfterArt(3),
        WaitPack(4),
        WaitBox(5),
        WaitPallet(6),
        WaitBoxEan13(7),
        WaitSN(8),
        WaitQty(9),
        WaitScanPDF417(10),
        WaitScanEAN13(11),
        WaitScanPDF417InFilter(12),
        WaitScanDataMatrix(13),
        WaitCommitEgaisAfterDM(14),
        WaitCommitEgaisAfterPDF(15),
        WaitDateBottling(16),
        WaitBlankA(17),
        WaitBlankB(18),
        ShowingArtInfo(19),
        ShowingCheckMarkInfoAfterDM(20),
        ShowingCheckMarkInfoAfterPDF(21),
        ShowingOtherFragment(22),
        WaitPhoto(23),
        WaitCommitEgaisData(24),
        WaitCheckMark(25),
        WaitScanEAN13ToCompare(26),
        WaitScanMarkAfterArt(27),
        WaitScanArtAfterMark(28),
        WaitStep(29),
        //---------- CARNAVAL --------
        CARNAVAL_CommitArt(998),
        CARNAVAL_WaitCommitArtAfterCell(999);
        //---------- //CARNAVAL --------

        DMDocState(int id) {
            this.id = id;
        }

        private final int id;

        public int getValue() {
            return this.id;
        }

        /**
         * Builds a new HashSet presized to the constant count and fills it with every constant.
         * Each call returns a fresh mutable set, so a caller can remove states from it without
         * affecting other callers.
         */
        public static HashSet<Enums.DMDocState> getSet() {
            HashSet<Enums.DMDocState> result = new HashSet<>(Enums.DMDocState.values().length);
            result.addAll(Arrays.asList(Enums.DMDocState.values()));
            return result;
        }
    }

    public enum DMDocTypeTask {
        Select(0),
        Insert(1);

        private final int id;

        public int getValue() {
            return this.id;
        }

        DMDocTypeTask(int id) {
            this.id = id;
        }
    }

    public enum TypeDocEnterBlank {
        A(0),
        B(1);

        private final int id;

        public int getValue() {
            return this.id;
        }

        TypeDocEnterBlank(int id) {
            this.id = id;
        }
    }

}
