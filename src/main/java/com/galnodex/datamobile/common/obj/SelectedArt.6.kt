package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.extensions.toSqlLike
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.datamobile.common.helpers.SQLiteDB
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** Выбранный товар */
@Parcelize
data class SelectedArt(
    var rowID: Int = 0,             // ИД строки в БД
    var docID: String = "",         // ИД документа
    var packHID: String = "",       // Логическая группа
    var artID: String = "",         // ИД номенклатуры
    var artName: String = "",       // наименование номенклатуры
    var packMult: Int = 1,          // Множитель группы (для расчета коробок)
    var packName: String = "",      // наименование упаковки. Пример: "Коробка"
    var packCode: String = "",      // код упаковки
    var scanCounter: Int = -1, // Количество сканирований товара
    /**
     * Таблица, с которой работали:
        1) docSelectLog
        2) docInsertLog
     */
    var table: String = ""  // Таблица
): Parcelable, Comparable<SelectedArt> {
    /**
     * Starts as Art(), and readArtAndBCFromCursor relies on it staying non-null for its `!!`
     * calls.
     */
    private var art: Art? = Art()          // товар

    // количество
    var quantity: Double = 0.0

    /**
     * Reads the first basket lot when any exist. Otherwise it builds a new Barcode from artID and
     * quantity on each call, so changes made to that returned object are not kept.
     */
    var barcode: Barcode            // данные с Barcode
        get() {
            val mBC = Barcode()
            mBC.IDArt = artID
            mBC.Quant = quantity

            return if (basketLots.isNotEmpty())
                basketLots[0]
            else
                mBC
        }
        set(value) {
            // Every lot with the same non-empty Barcode is replaced by value. A value with an
            // empty Barcode never matches and is always appended.
            var blFlag = false
            for (i in basketLots.indices) {
                val item = basketLots[i]
                if (item.Barcode.isNotEmpty() && item.Barcode == value.Barcode) {
                    blFlag = true
                    basketLots[i] = value
                }
            }
            if (!blFlag)
                basketLots.add(value)
        }

    /**
     * The barcode getter treats the lot at index 0 as the current barcode.
     */
    var basketLots: ArrayList<Barcode> = ArrayList()            // лоты для корзины
    var basketLotsRemovedIDs: ArrayList<String> = ArrayList()   // лоты для корзины, которые удалены

    // Последовательный номер короба (код)
    var boxOrdNumber: String = ""

    // История сканирования
    var scanHistory: ArrayList<String> = ArrayList()

    /**
     * Null until set. writeToBC then uses barcode matching, and both task checks return false.
     */
    var docTypeTask: Enums.DMDocTypeTask? = null

    // признак паллеты
    var isPalletArt: Boolean = false

    // Полный номер паллеты: код паллеты/магазин
    var fullPalletNumber : String
        get() {
            val sStore = ""
            // Applies only to packs with packMult above 1 whose code is not "РМ КМ". sStore is
            // empty, so the result is just packCode.
            if (isArtPallet && packCode != "РМ КМ")
                return "${packCode}${sStore}"
            return ""
        }
        set(value) {
            // Keeps the part before the first "/". For example, "P12/5" sets packCode to "P12",
            // and a value without "/" is used whole.
            val arrStr: Array<String> = value.split("/").toTypedArray()
            if (arrStr.size > 1) {
                packCode = arrStr[0]
            } else {
                packCode = value
            }
        }
    // Код магазина
    val store : String
        get() {
            // Always empty.
            return ""
        }

    /** записываем в лоты для корзины */
    fun writeToBC(bc: Barcode?) {
        if (bc == null)
            return

        // Insert tasks match lots by ID. All other task types, including a null docTypeTask, go
        // through the barcode setter. There a bc with an empty Barcode is dropped.
        if (docTypeTask == Enums.DMDocTypeTask.Insert) {
            var blFlag = false
            for (i in basketLots.indices) {
                if  (basketLots.size > i) {
                    val item = basketLots[i]
                    if (item.ID.isNotEmpty() && (item.ID.orEmpty() == bc.ID.orEmpty())) {
                        blFlag = true
                        basketLots[i] = bc
                    }
                }
            }
            if (!blFlag)
                basketLots.add(bc)
        } else if (bc.Barcode.isNotEmpty()) {
            barcode = bc
        }
    }

    /** Наименование короба или паллеты */
    fun getBoxName(): String {
        // Uses the isPalletArt flag from the log row, not packMult, so a pallet with packMult 1 is
        // still named "Паллета <code>".
        if (isPalletArt) {
            return if (packCode == "РМ КМ") {
                "РМ КМ"
            } else {
                "Паллета $packCode"
            }
        } else {
            return "Короб $boxOrdNumber"
        }
    }

    /**
     * Always returns Const.dateInitial, whatever the row.
     */
    fun getCreatedTime(): Date {
        return Const.dateInitial
    }

    /** является ли это короб или паллета */
    val isArtPallet: Boolean
        get() {
            // A multiplier above 1 means the row counts as a box or pallet.
            return (packMult > 1)
        }

    /**
     * Orders by packCode only. Two arts with the same packCode compare as 0 even when their other
     * fields differ.
     */
    override fun compareTo(other: SelectedArt): Int {
        return packCode.compareTo(other.packCode)
    }
    /** Это отбор */
    val isSelectTask: Boolean get() = docTypeTask == Enums.DMDocTypeTask.Select
    /** Это перемещение */
    val isInsertTask: Boolean get() = docTypeTask == Enums.DMDocTypeTask.Insert

    companion object {

        /** Товары по штрихкоду */
        @Throws(Exception::class)
        fun getByBC(mBarcode: String): ArrayList<SelectedArt>? {
            val list = ArrayList<SelectedArt>()
            val s = "SELECT IFNULL(b.idArt, '') as ArtID,       IFNULL(b.quant, '') as BarcodeQuant,       IFNULL(b.name, '') as BarcodeName,       IFNULL(a.name, 'Товар без названия') as ArtName,       IFNULL(a.price, 0) as Price,       IFNULL(a.priceDiscount, 0) as PriceDiscount,       IFNULL(a.Attr1, '') as Attr1,       IFNULL(a.Attr2, '') as Attr2,       IFNULL(a.Attr3, '') as Attr3,       IFNULL(a.Attr4, '') as Attr4,       IFNULL(a.Attr5, '') as Attr5,       IFNULL(a.Attr6, '') as Attr6,       IFNULL(a.Attr7, '') as Attr7,       IFNULL(a.Attr8, '') as Attr8,       IFNULL(a.Attr9, '') as Attr9,       IFNULL(a.Attr10, '') as Attr10,       IFNULL(a.MarkType, '') as MarkType,       IFNULL(a.UseSN, '') as ArtUseSN FROM barcodes as b INNER JOIN Arts as a ON b.idArt = a.id WHERE barcode = " +
                    mBarcode.toSql()
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readArtAndBCFromCursor(cursor)
                art.barcode.Barcode = mBarcode
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Товары по значению Attr1 */
        @Throws(Exception::class)
        fun getByAttr1(mBarcode: String): ArrayList<SelectedArt>? {
            val list = ArrayList<SelectedArt>()
            // LEFT JOIN keeps arts that have no barcode, which then get Barcode ''. GROUP BY a.id
            // gives one row per art, and its barcode columns come from one of the matching barcode
            // rows.
            val s = "SELECT IFNULL(a.id, '') as ArtID,       IFNULL(b.quant, '') as BarcodeQuant,       IFNULL(b.barcode, '') as Barcode,       IFNULL(b.name, '') as BarcodeName,       IFNULL(a.name, 'Товар без названия') as ArtName,       IFNULL(a.price, 0) as Price,       IFNULL(a.priceDiscount, 0) as PriceDiscount,       IFNULL(a.Attr1, '') as Attr1,       IFNULL(a.Attr2, '') as Attr2,       IFNULL(a.Attr3, '') as Attr3,       IFNULL(a.Attr4, '') as Attr4,       IFNULL(a.Attr5, '') as Attr5,       IFNULL(a.Attr6, '') as Attr6,       IFNULL(a.Attr7, '') as Attr7,       IFNULL(a.Attr8, '') as Attr8,       IFNULL(a.Attr9, '') as Attr9,       IFNULL(a.Attr10, '') as Attr10,       IFNULL(a.MarkType, '') as MarkType,       IFNULL(a.UseSN, '') as ArtUseSN FROM arts as a LEFT JOIN barcodes as b ON b.idArt = a.id WHERE a.Attr1 = " +
                    mBarcode.toSql() + " GROUP BY a.id"
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readArtAndBCFromCursor(cursor)
                art.barcode.Barcode = cursor.getString(cursor.getColumnIndex("Barcode"))
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Строка лога DocEgaisOptLog по ИД строки */
        @Throws(Exception::class)
        fun getByRowID_Opt(rowID: Int): SelectedArt? {
            // TableName is fixed to 'DocEgaisOptLog', but the table field is not set here.
            val s = "SELECT IFNULL(dsl.rowID , 0) as RowID,          IFNULL(dsl.docID , '') as DocID,          IFNULL(dsl.artID , '') as ArtID,          IFNULL(dsl.barcode , '') as Barcode,          IFNULL(dsl.cell , '') as Cell,          IFNULL(dsl.SN , '') as SN,          IFNULL(dsl.Pack , '') as Pack,          IFNULL(dsl.Pallet , '') as Pallet,          IFNULL(dsl.Qty , 0) as Qty,          IFNULL(dsl.userName , '') as UserName,          COALESCE(a.name, dae.ArtName, '') as ArtName,          IFNULL(dsl.BarcodePDF , '') as BarcodePDF,          IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF,          IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix,          IFNULL(dsl.DateBottling , '') as DateBottling,          IFNULL(dsl.DateRow , '') as DateRow,          IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          IFNULL(dsl.BoxPack , '') as BoxPack,          'DocEgaisOptLog' as TableName,          IFNULL(dsl.BlankA , '') as BlankA,          IFNULL(dsl.BlankB , '') as BlankB,          IFNULL(dsl.IsPalletArt , 0) as IsPalletArt,          IFNULL(dsl.scanCounter , -1) as scanCounter FROM DocEgaisOptLog AS dsl LEFT JOIN arts as a ON dsl.artID = a.id LEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID WHERE rowID = " +
                    rowID.toSql() + " LIMIT 1"
            return getByRowID(s, rowID)
        }

        /** Запрос к логу отбора или перемещения */
        fun getQueryLog(typeTask: Enums.DMDocTypeTask): String {
            // Both queries return the same column aliases, so readDocLogFromCursor reads either
            // one. The insert log fills its missing columns with ''. Neither query has a WHERE
            // clause, so callers append one after a newline.
            if (typeTask == Enums.DMDocTypeTask.Select) {
                return "SELECT IFNULL(dsl.rowID , 0) as RowID, \n         IFNULL(dsl.docID , '') as DocID, \n         IFNULL(dsl.artID , '') as ArtID, \n         IFNULL(dsl.barcode , '') as Barcode, \n         IFNULL(dsl.cell , '') as Cell, \n         IFNULL(dsl.SN , '') as SN, \n         IFNULL(dsl.SN2 , '') as SN2, \n         IFNULL(dsl.Pack , '') as Pack, \n         IFNULL(dsl.Qty , 0) as Qty, \n         IFNULL(dsl.userName , 0) as UserName, \n         COALESCE(a.name, dae.ArtName, '') as ArtName, \n         IFNULL(dsl.BarcodePDF , '') as BarcodePDF, \n         IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF, \n         IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix, \n         IFNULL(dsl.DateBottling , '') as DateBottling, \n         IFNULL(dsl.DateRow , '') as DateRow, \n         IFNULL(dsl.ChangedPrice , 0) as ChangedPrice, \n         IFNULL(dsl.BoxPack , '') as BoxPack, \n         'docSelectLog' as TableName, \n         IFNULL(dsl.BlankA , '') as BlankA, \n         IFNULL(dsl.BlankB , '') as BlankB, \n         IFNULL(dsl.SN2 , '') as SN2, \n         IFNULL(dsl.IsPalletArt , 0) as IsPalletArt FROM docSelectLog AS dsl \nLEFT JOIN arts as a ON dsl.artID = a.id \nLEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID \n"
            }
            return "SELECT   IFNULL(dsl.rowID , 0) as RowID, \n         IFNULL(dsl.docID , '') as DocID, \n         IFNULL(dsl.artID , '') as ArtID, \n         IFNULL(dsl.barcode , '') as Barcode, \n         IFNULL(dsl.cell , '') as Cell, \n         IFNULL(dsl.SN , '') as SN, \n         IFNULL(dsl.SN2 , '') as SN2, \n         IFNULL(dsl.Pack , '') as Pack, \n         IFNULL(dsl.Qty , 0) as Qty, \n         IFNULL(dsl.userName , 0) as UserName, \n         IFNULL(a.name, '') as ArtName, \n         '' as BarcodePDF, \n         '' as DecodedBarcodePDF, \n         '' as BarcodeDataMatrix, \n         '' as DateBottling, \n         IFNULL(dsl.DateRow , '') as DateRow, \n         IFNULL(dsl.ChangedPrice , 0) as ChangedPrice, \n         '' as BoxPack, \n         'docInsertLog' as TableName, \n         '' as BlankA, \n         '' as BlankB, \n         IFNULL(dsl.SN2, '') as SN2, \n         IFNULL(dsl.IsPalletArt , 0) as IsPalletArt FROM docInsertLog AS dsl \nLEFT JOIN arts as a ON dsl.artID = a.id \n"
        }

        /** Строка лога по ИД строки */
        @Throws(Exception::class)
        fun getByRowID(typeTask: Enums.DMDocTypeTask, rowID: Int): SelectedArt? {
            val byRowID = getByRowID(getQueryLog(typeTask) + "\n WHERE rowID = " +
                    rowID.toSql() + " LIMIT 1", rowID)
            if (byRowID != null) {
                // The log readers never set table, so it is filled here. As a `when` expression
                // this must be exhaustive, so Select and Insert are the only task types.
                byRowID.table = when (typeTask) {
                    Enums.DMDocTypeTask.Select -> "docSelectLog"
                    Enums.DMDocTypeTask.Insert -> "docInsertLog"
                }
            }
            return byRowID
        }

        /** Строки документа с упаковкой без "/" */
        @Throws(Exception::class)
        fun getByEmptyPack(typeTask: Enums.DMDocTypeTask, docID: String): List<SelectedArt> {
            val list: MutableList<SelectedArt> = ArrayList()
            // A null Pack is compared as '', so rows without a pack are included.
            val s = getQueryLog(typeTask) + "\n WHERE docID = " + docID.toSql() +
                    "\n AND IFNULL(Pack, '') NOT LIKE " + "/".toSqlLike() + " "
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readDocLogFromCursor(cursor)
                // The table name follows typeTask, because the reader leaves it empty.
                art.table = if (typeTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog"
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Неотправленные строки документа */
        @Throws(Exception::class)
        fun getNotSendedRows(docOutID: String, typeTask: Enums.DMDocTypeTask): List<SelectedArt> {
            val list: MutableList<SelectedArt> = ArrayList()
            // An empty document ID returns an empty list and does not query the database.
            if (docOutID.isEmpty()) {
                return list
            }
            // Returns only rows that are unsent and not deleted, excluding those written by
            // 'OutUser'. Because docID goes through IFNULL, a null docID never matches a non-empty
            // ID.
            val s = getQueryLog(typeTask) +
                    "\n WHERE isSend = 0 AND isDeleted = 0 AND IFNULL(docID, '') = " + docOutID.toSqlNotNull() +
                    " AND NOT IFNULL(userName, '') = 'OutUser'"
            val cursor = SQLiteDB.getInstance().rawQuery(s, null)
            while (cursor.moveToNext()) {
                val art = readDocLogFromCursor(cursor)
                art.table = if (typeTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog"
                list.add(art)
            }
            cursor.close()
            return list
        }

        /** Получить данные из курсора */
        @Throws(Exception::class)
        fun readArtAndBCFromCursor(cursor: Cursor): SelectedArt {
            val selectedArt = SelectedArt()
            selectedArt.artID = cursor.getString(cursor.getColumnIndex("ArtID"))
            var name = cursor.getString(cursor.getColumnIndex("ArtName"))
            // ArtName is already defaulted in SQL, so the barcode name is used only when the
            // stored art name is ''.
            if (name.isEmpty())
                name = cursor.getString(cursor.getColumnIndex("BarcodeName"))
            selectedArt.artName = name

            var quant = cursor.getDouble(cursor.getColumnIndex("BarcodeQuant"))
            // A missing or zero barcode quantity counts as one unit.
            if (quant == 0.0)
                quant = 1.0
            val bc = Barcode()
            bc.IDArt = selectedArt.artID
            bc.Quant = quant
            selectedArt.barcode = bc

            // Дополнительные поля
            selectedArt.art!!.setAttr1(cursor.getString(cursor.getColumnIndex("Attr1")))
            selectedArt.art!!.setAttr2(cursor.getString(cursor.getColumnIndex("Attr2")))
            selectedArt.art!!.setAttr3(cursor.getString(cursor.getColumnIndex("Attr3")))
            selectedArt.art!!.setAttr4(cursor.getString(cursor.getColumnIndex("Attr4")))
            selectedArt.art!!.setAttr5(cursor.getString(cursor.getColumnIndex("Attr5")))
            selectedArt.art!!.setAttr6(cursor.getString(cursor.getColumnIndex("Attr6")))
            selectedArt.art!!.setAttr7(cursor.getString(cursor.getColumnIndex("Attr7")))
            selectedArt.art!!.setAttr8(cursor.getString(cursor.getColumnIndex("Attr8")))
            selectedArt.art!!.setAttr9(cursor.getString(cursor.getColumnIndex("Attr9")))
            selectedArt.art!!.setAttr10(cursor.getString(cursor.getColumnIndex("Attr10")))
            // признак маркировки
            val blSelectPriceArt = cursor.getString(cursor.getColumnIndex("MarkType")) == "1"
            selectedArt.art!!.setBlMarkType(blSelectPriceArt)

            // Цены
            selectedArt.art!!.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")))
            selectedArt.art!!.setPriceDiscount(cursor.getDouble(cursor.getColumnIndex("PriceDiscount")))

            // учет по серийным номерам
            val artUseSN = cursor.getInt(cursor.getColumnIndex("ArtUseSN"))
            // Any positive UseSN enables serial-number tracking.
            selectedArt.art!!.useSN = artUseSN > 0

            return selectedArt
        }

        /** Получить данные из курсора */
        @Throws(Exception::class)
        fun readDocLogFromCursor(cursor: Cursor): SelectedArt {
            val arts = SelectedArt()
            arts.rowID = cursor.getInt(cursor.getColumnIndex("RowID"))
            arts.docID = cursor.getString(cursor.getColumnIndex("DocID"))
            arts.artID = cursor.getString(cursor.getColumnIndex("ArtID"))
            arts.artName = cursor.getString(cursor.getColumnIndex("ArtName"))
            arts.packCode = cursor.getString(cursor.getColumnIndex("Pack"))
            arts.isPalletArt = cursor.getInt(cursor.getColumnIndex("IsPalletArt")) != 0
            // Если паллета, извлекаем множитель и код упаковки
            if (arts.isPalletArt && arts.packCode.isNotEmpty()) {
                // Pallet Pack is stored as multiplier, separator "С", then code. For example,
                // "12С777" gives packMult 12 and packCode "777". A non-numeric prefix leaves
                // packMult at 1, and text after a second separator is discarded.
                val arr = arts.packCode.split("С")
                if (arr.size > 1) {
                    arts.packMult = arr[0].toIntOrNull() ?: 1
                    arts.packCode = arr[1]
                }
            }

            // An empty BoxPack keeps boxOrdNumber at "".
            val boxPack = cursor.getString(cursor.getColumnIndex("BoxPack"))
            if (boxPack.isNotEmpty())
                arts.boxOrdNumber = boxPack

            val barcode = cursor.getString(cursor.getColumnIndex("barcode"))
            // A lot is added only for rows that have a barcode. Its Quant comes from the logged
            // Qty, not from the barcodes table.
            if (barcode.isNotEmpty()) {
                val bc = Barcode()
                bc.IDArt = arts.artID
                bc.Barcode = barcode
                bc.Quant = cursor.getDouble(cursor.getColumnIndex("Qty"))
                arts.barcode = bc
            }

            return arts
        }
    }
}
