/*
 * Holds one good packed in a box, pallet or lot basket of a document, with its lots, scan history
 * and the task type that decides how lots are merged. writeToBC and the barcode setter both feed
 * basketLots: insert tasks match lots by ID, other tasks by barcode text, and the barcode getter
 * reads the first lot back. Constructor properties and the body's state travel together through
 * the custom Parceler, whose write and create must keep the same field order.
 */
package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.extensions.toSqlLike
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.datamobile.common.helpers.SQLiteDB
import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** Товар в упаковке (корзина лотов, короб, паллета); был одним из кусков SelectedArt */
@Parcelize
data class PackArt(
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
): Parcelable, Comparable<PackArt> {
    /**
     * Not written by the Parceler, so an object rebuilt from a parcel starts with a new Art().
     */
    private var art: Art? = Art()          // товар

    // количество
    var quantity: Double = 0.0

    var barcode: Barcode            // данные с Barcode
        get() {
            // Fallback built on every read from artID and quantity; it is not added to basketLots.
            val mBC = Barcode()
            mBC.IDArt = artID
            mBC.Quant = quantity.toFloat()

            return if (basketLots.isNotEmpty())
                basketLots[0]
            else
                mBC
        }
        set(value) {
            // Replaces every lot whose non-empty barcode text equals the new one; with no match,
            // or when the new value's barcode is empty, the value is appended.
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

    var basketLots: ArrayList<Barcode> = ArrayList()            // лоты для корзины
    var basketLotsRemovedIDs: ArrayList<String> = ArrayList()   // лоты для корзины, которые удалены

    // Последовательный номер короба (код)
    var boxOrdNumber: String = ""

    // История сканирования
    var scanHistory: ArrayList<String> = ArrayList()

    /**
     * Picks the merge rule in writeToBC: only Insert merges by ID, while any other value, null
     * included, takes the barcode path.
     */
    var docTypeTask: Enums.DMDocTypeTask? = null

    // признак паллеты
    var isPalletArt: Boolean = false

    // Полный номер паллеты: код паллеты/магазин
    var fullPalletNumber : String
        get() {
            val sStore = ""
            // Example: packMult 2 and packCode "P01" give "P01"; packMult 1, or the code "РМ КМ",
            // give "".
            if (isArtPallet && packCode != "РМ КМ")
                return "${packCode}${sStore}"
            return ""
        }
        set(value) {
            // Example: "P01/S5" keeps only "P01"; a value without a slash becomes packCode as it
            // is.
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
            return ""
        }

    /** записываем в лоты для корзины */
    fun writeToBC(bc: Barcode?) {
        if (bc == null)
            return

        // Insert tasks merge by lot ID, replacing each lot with the same non-empty ID, or
        // appending when none matches.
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
        // Uses the isPalletArt flag, not packMult as isArtPallet does. Example: packCode "A1"
        // gives "Паллета A1"; a box with boxOrdNumber "7" gives "Короб 7".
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

    fun getCreatedTime(): Date {
        return Const.dateInitial
    }

    /** является ли это короб или паллета */
    val isArtPallet: Boolean
        get() {
            return (packMult > 1)
        }

    override fun compareTo(other: PackArt): Int {
        // Plain string order of pack codes, so "P10" sorts before "P2".
        return packCode.compareTo(other.packCode)
    }
    /** Это отбор */
    val isSelectTask: Boolean get() = docTypeTask == Enums.DMDocTypeTask.Select
    /** Это перемещение */
    val isInsertTask: Boolean get() = docTypeTask == Enums.DMDocTypeTask.Insert

    /** Parcelize пишет только свойства конструктора: состояние из тела класса пишем вместе с ними */
    companion object : Parceler<PackArt> {
        /**
         * create reads these values back in this same order; a new field must go at the same place
         * in both.
         */
        override fun PackArt.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(rowID)
            parcel.writeString(docID)
            parcel.writeString(packHID)
            parcel.writeString(artID)
            parcel.writeString(artName)
            parcel.writeInt(packMult)
            parcel.writeString(packName)
            parcel.writeString(packCode)
            parcel.writeInt(scanCounter)
            parcel.writeString(table)
            parcel.writeDouble(quantity)
            parcel.writeTypedList(basketLots)
            parcel.writeStringList(basketLotsRemovedIDs)
            parcel.writeString(boxOrdNumber)
            parcel.writeStringList(scanHistory)
            // The enum is stored by name; null is written as null and create turns a name back
            // with valueOf.
            parcel.writeString(docTypeTask?.name)
            parcel.writeInt(if (isPalletArt) 1 else 0)
        }

        /**
         * The ten constructor values are read first, then the body state in the order write put
         * it.
         */
        override fun create(parcel: Parcel): PackArt =
            PackArt(parcel.readInt(), parcel.readString().orEmpty(), parcel.readString().orEmpty(),
                parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readInt(),
                parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readInt(),
                parcel.readString().orEmpty()).apply {
                quantity = parcel.readDouble()
                // Reads into the lists the new object already holds, which start empty.
                parcel.readTypedList(basketLots, Barcode.CREATOR)
                parcel.readStringList(basketLotsRemovedIDs)
                boxOrdNumber = parcel.readString().orEmpty()
                parcel.readStringList(scanHistory)
                docTypeTask = parcel.readString()?.let { Enums.DMDocTypeTask.valueOf(it) }
                isPalletArt = parcel.readInt() == 1
            }
    }

}
