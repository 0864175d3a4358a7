/*
 * Holds one goods record and moves it between three forms: a Parcel, a row of the arts table and a
 * text unload file. toValues feeds insert and updateOrInsert. readListItemFromCursor turns a
 * cursor row back into an object, and readList drains and closes a whole cursor. The companion
 * builds its list queries from LIST_COLUMNS, with an optional task condition and a text filter
 * that share one argument builder. Changed goods carry IsUpdated = 1 until unloadAllOffline writes
 * them to a file and resets the flag.
 */
package com.galnodex.datamobile.common.obj

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.utils.IOUtils
import com.galnodex.datamobile.common.utils.UtilsNew

/**
 * Товар (таблица arts): имя, цены, атрибуты 1..10, остаток, учёт серийных номеров и маркировки.
 */
class Art() : Parcelable {
    /**
     * Primary key of arts. Updates, deletes and barcode links all match on it, and goods made on
     * the device get ids of the form "dm" plus the number from generateLocalArtID.
     */
    var id: String = ""
    var name: String = ""
    var price: Float = 0f
    var priceDiscount: Float = 0f
    var attr1: String? = ""
    var attr2: String? = ""
    var attr3: String? = ""
    var attr4: String? = ""
    var attr5: String? = ""
    var attr6: String? = ""
    var attr7: String? = ""
    var attr8: String? = ""
    var attr9: String? = ""
    var attr10: String? = ""
    var useSN: Boolean = false
    /**
     * Kept by ordinal both in parcels and in the SNType column, so reordering SNType constants
     * changes how saved rows and parcels read back.
     */
    var snType: Enums.SNType = Enums.SNType.DEFAULT
    var snRule: String = ""
    var markType: Enums.MarkType = Enums.MarkType.USUAL
    /**
     * Parceled by ordinal but stored in the table by its code; the two forms must not be mixed up
     * when reading.
     */
    var measureType: Enums.MeasureType = Enums.MeasureType.PIECE
    var tolerance: Float = 0f
    /**
     * isMark, isFinished and manuallyChanged travel only in parcels. toValues does not write them,
     * so an Art read from the table has them false.
     */
    var isMark: Boolean = false
    var isFinished: Boolean = false
    /** Изменён на терминале (выгружается в файл изменённых товаров) */
    var isUpdated: Boolean = false
    var manuallyChanged: Boolean = false
    /**
     * Neither parceled nor written by toValues, so a parceled copy or a freshly read Art has it
     * null.
     */
    var barcodes: ArrayList<Barcode>? = null

    // Остаток; Kotlin callers use getRest(), so it is not a property
    private var restValue: Float = 0f
    fun setRest(rest: Float) { restValue = rest }
    fun getRest(): Float = restValue

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change on one side must be
     * mirrored on the other, or every later field is read from the wrong position. An enum ordinal
     * outside its values() array throws here.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        price = parcel.readFloat()
        priceDiscount = parcel.readFloat()
        attr1 = parcel.readString(); attr2 = parcel.readString(); attr3 = parcel.readString()
        attr4 = parcel.readString(); attr5 = parcel.readString(); attr6 = parcel.readString()
        attr7 = parcel.readString(); attr8 = parcel.readString(); attr9 = parcel.readString()
        attr10 = parcel.readString()
        restValue = parcel.readFloat()
        useSN = parcel.readByte() != 0.toByte()
        snType = Enums.SNType.values()[parcel.readInt()]
        snRule = parcel.readString() ?: ""
        markType = Enums.MarkType.values()[parcel.readInt()]
        measureType = Enums.MeasureType.values()[parcel.readInt()]
        tolerance = parcel.readFloat()
        isMark = parcel.readByte() != 0.toByte()
        isFinished = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
        manuallyChanged = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeFloat(price)
        parcel.writeFloat(priceDiscount)
        // The ten attributes are written in order, matching the ten reads in the parcel
        // constructor; a null attribute is written and read back as null.
        for (a in listOf(attr1, attr2, attr3, attr4, attr5, attr6, attr7, attr8, attr9, attr10)) parcel.writeString(a)
        parcel.writeFloat(restValue)
        parcel.writeByte(if (useSN) 1 else 0)
        parcel.writeInt(snType.ordinal)
        parcel.writeString(snRule)
        parcel.writeInt(markType.ordinal)
        parcel.writeInt(measureType.ordinal)
        parcel.writeFloat(tolerance)
        parcel.writeByte(if (isMark) 1 else 0)
        parcel.writeByte(if (isFinished) 1 else 0)
        parcel.writeByte(if (isUpdated) 1 else 0)
        parcel.writeByte(if (manuallyChanged) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Builds one full arts row. The id column is included, so updateOrInsert rewrites it with the
     * same value.
     */
    private fun toValues(): ContentValues {
        val cv = ContentValues()
        cv.put("id", id)
        cv.put("name", name)
        // An upper-cased copy of the name, so the filter can compare it with an upper-cased
        // pattern.
        cv.put("name_upper", name.uppercase())
        cv.put("price", price)
        cv.put("priceDiscount", priceDiscount)
        val attrs = listOf(attr1, attr2, attr3, attr4, attr5, attr6, attr7, attr8, attr9, attr10)
        // Index 0..9 becomes column Attr1..Attr10.
        for (i in attrs.indices) cv.put("Attr" + (i + 1), attrs[i])
        cv.put("Rest", restValue)
        cv.put("UseSN", if (useSN) 1 else 0)
        cv.put("SNType", snType.ordinal)
        cv.put("SNRule", snRule)
        cv.put("MarkType", markType.ordinal)
        cv.put("MeasureType", measureType.code)
        cv.put("Tolerance", tolerance)
        cv.put("IsUpdated", if (isUpdated) 1 else 0)
        return cv
    }

    fun insert() {
        SQLiteDB.getInstance().insert("arts", null, toValues())
    }

    fun updateOrInsert() {
        // Tries an update by id first. Zero affected rows means no row has that id yet, so it
        // inserts. For example, a new art "dm7" updates nothing and is inserted; a second call
        // updates that same row.
        if (SQLiteDB.getInstance().update("arts", toValues(), "id = ?", arrayOf(id)) == 0) insert()
    }

    fun insertOrUpdate() = updateOrInsert()

    /** Удаляет товар вместе с его штрихкодами */
    fun delete() {
        // Barcodes are removed first so no BarCodes rows are left pointing at an id that is gone
        // from arts.
        SQLiteDB.getInstance().delete("BarCodes", "idArt = ?", arrayOf(id))
        SQLiteDB.getInstance().delete("arts", "id = ?", arrayOf(id))
    }

    /** Сохраняет остаток, полученный с сервера */
    fun updateLimit(rest: Float) {
        // Keeps the in-memory rest in step with the single Rest column written below; no other
        // column is touched.
        restValue = rest
        val cv = ContentValues()
        cv.put("Rest", rest)
        SQLiteDB.getInstance().update("arts", cv, "id = ?", arrayOf(id))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Art> = object : Parcelable.Creator<Art> {
            override fun createFromParcel(parcel: Parcel): Art = Art(parcel)
            override fun newArray(size: Int): Array<Art?> = arrayOfNulls(size)
        }

        private const val LIST_COLUMNS = "SELECT a.* FROM arts as a "

        // Search by name, attributes and barcode, as on the goods screen
        private const val FILTER_WHERE = "(a.name_upper LIKE ? OR a.Attr1 LIKE ? OR a.Attr2 LIKE ? OR a.Attr3 LIKE ? " +
                "OR a.Attr4 LIKE ? OR a.Attr5 LIKE ? OR a.Attr6 LIKE ? OR a.Attr7 LIKE ? OR a.Attr8 LIKE ? " +
                "OR a.Attr9 LIKE ? OR a.Attr10 LIKE ? OR a.id IN (SELECT idArt FROM BarCodes WHERE barcode LIKE ?))"

        /**
         * Builds twelve arguments for the twelve placeholders of FILTER_WHERE: an upper-cased
         * pattern for name_upper, then eleven as typed for Attr1..Attr10 and the barcode subquery.
         * For example, "ab" gives "%AB%" followed by eleven "%ab%".
         */
        private fun filterArgs(filter: String): Array<String> =
            arrayOf("%" + filter.uppercase() + "%") + Array(11) { "%$filter%" }

        @JvmStatic
        fun clearTable() {
            SQLiteDB.getInstance().execSQL("DELETE FROM arts")
        }

        @JvmStatic
        fun getQtyInDB(): Int {
            // use closes the cursor on return; an empty result falls back to 0.
            SQLiteDB.getInstance().rawQuery("SELECT count(*) FROM arts", null).use { c ->
                return if (c.moveToFirst()) c.getInt(0) else 0
            }
        }

        @JvmStatic
        fun readListItemFromCursor(c: Cursor): Art {
            val art = Art()
            // A column the cursor does not contain yields null or 0f instead of an error, so
            // cursors selecting only some columns can still be read. Flag columns are read as
            // numbers and compared with zero.
            fun str(col: String): String? = c.getColumnIndex(col).let { if (it >= 0) c.getString(it) else null }
            fun num(col: String): Float = c.getColumnIndex(col).let { if (it >= 0) c.getFloat(it) else 0f }
            art.id = str("id") ?: ""
            art.name = str("name") ?: ""
            art.price = num("price")
            art.priceDiscount = num("priceDiscount")
            art.attr1 = str("Attr1"); art.attr2 = str("Attr2"); art.attr3 = str("Attr3"); art.attr4 = str("Attr4")
            art.attr5 = str("Attr5"); art.attr6 = str("Attr6"); art.attr7 = str("Attr7"); art.attr8 = str("Attr8")
            art.attr9 = str("Attr9"); art.attr10 = str("Attr10")
            art.restValue = num("Rest")
            art.useSN = num("UseSN") != 0f
            // A stored ordinal outside SNType's range falls back to DEFAULT instead of throwing.
            art.snType = Enums.SNType.values().getOrElse(num("SNType").toInt()) { Enums.SNType.DEFAULT }
            art.snRule = str("SNRule") ?: ""
            art.markType = Enums.MarkType.getByValue(num("MarkType").toInt())
            art.measureType = Enums.MeasureType.getByCode(num("MeasureType").toInt())
            art.tolerance = num("Tolerance")
            art.isUpdated = num("IsUpdated") != 0f
            return art
        }

        /**
         * Closes the cursor after reading every row, so a cursor passed here cannot be used again.
         */
        private fun readList(c: Cursor): ArrayList<Art> {
            val list = ArrayList<Art>()
            c.use { while (it.moveToNext()) list.add(readListItemFromCursor(it)) }
            return list
        }

        @JvmStatic
        fun getByID(id: String): Art? =
            readList(SQLiteDB.getInstance().rawQuery("SELECT a.* FROM arts as a WHERE a.id = ?", arrayOf(id))).firstOrNull()

        /** Курсор по всем товарам (или по фильтру), по имени */
        @JvmStatic
        fun getCursorList(filter: String?): Cursor =
            if (filter.isNullOrEmpty()) SQLiteDB.getInstance().rawQuery("$LIST_COLUMNS ORDER BY a.name", null)
            else SQLiteDB.getInstance().rawQuery("$LIST_COLUMNS WHERE $FILTER_WHERE ORDER BY a.name", filterArgs(filter))

        @JvmStatic
        fun getList(filter: String?): ArrayList<Art> = readList(getCursorList(filter))

        /** Курсор по товарам из задания документа docID (таблица заданий tableTask) */
        @JvmStatic
        fun getCursorArtsFromTask(docID: String, filter: String?, tableTask: String): Cursor {
            // The docID placeholder comes first in the SQL, so docID is bound ahead of the twelve
            // filter arguments. tableTask is spliced into the SQL text as given.
            val inTask = "a.id IN (SELECT artID FROM $tableTask WHERE docID = ?)"
            return if (filter.isNullOrEmpty())
                SQLiteDB.getInstance().rawQuery("$LIST_COLUMNS WHERE $inTask ORDER BY a.name", arrayOf(docID))
            else SQLiteDB.getInstance().rawQuery(
                "$LIST_COLUMNS WHERE $inTask AND $FILTER_WHERE ORDER BY a.name", arrayOf(docID) + filterArgs(filter)
            )
        }

        /** Курсор по товарам, которые есть в заданиях документов (печать из документа) */
        @JvmStatic
        fun getCursorListFromDocTask(filter: String?, typeSelectArt: Enums.TypeSelectArt): Cursor {
            // Matches goods found in the select or insert task of any document. typeSelectArt does
            // not change the query, and UNION drops duplicate ids.
            val inTask = "a.id IN (SELECT artID FROM docSelectTask UNION SELECT artID FROM docInsertTask)"
            return if (filter.isNullOrEmpty())
                SQLiteDB.getInstance().rawQuery("$LIST_COLUMNS WHERE $inTask ORDER BY a.name", null)
            else SQLiteDB.getInstance().rawQuery("$LIST_COLUMNS WHERE $inTask AND $FILTER_WHERE ORDER BY a.name", filterArgs(filter))
        }

        @JvmStatic
        fun getListFromDocTask(filter: String?, typeSelectArt: Enums.TypeSelectArt): ArrayList<Art> =
            readList(getCursorListFromDocTask(filter, typeSelectArt))

        /** Следующий номер для локального кода нового товара ("dm" + номер) */
        @JvmStatic
        fun generateLocalArtID(): Int {
            var max = 0
            // Takes the numeric tail after "dm" of each local id; a non-numeric tail counts as 0.
            // For example, ids dm3, dm12 and dmX give a max of 12, so the result is 13; with no
            // local ids the result is 1.
            SQLiteDB.getInstance().rawQuery("SELECT id FROM arts WHERE id LIKE 'dm%'", null).use { c ->
                while (c.moveToNext()) max = maxOf(max, c.getString(0).substring(2).toIntOrNull() ?: 0)
            }
            return max + 1
        }

        /**
         * Выгрузка изменённых товаров в файл (arts_<дата>.dmU, строки "код;имя;").
         * false, если выгружать нечего или файл не записан.
         */
        @JvmStatic
        fun unloadAllOffline(): Boolean {
            val arts = readList(SQLiteDB.getInstance().rawQuery("SELECT a.* FROM arts as a WHERE a.IsUpdated = 1", null))
            if (arts.isEmpty()) return false
            // A byte order mark is put at the start only when EncodingUnloadUseBOM is set.
            val content = StringBuilder(if (DMSettings.EncodingUnloadUseBOM) "\ufeff" else "")
            // One line per good, such as "dm5;Tea;" ending in CRLF.
            for (art in arts) content.append(art.id).append(";").append(art.name).append(";").append("\r\n")
            // The name carries the unload moment as day, month, year, hour, minute and second, so
            // files from different unloads get distinct names.
            val fileName = "arts_" + UtilsNew.getInstance().getCurrentTimeAndDate("ddMMyyyy_HHmmss") + ".dmU"
            if (DMSettings.TypeOffline == 1) {
                // When TypeOffline is 1, a failed FTP write returns false before the flags are
                // reset, so the same goods are picked up again next time.
                if (!IOUtils.createOutputFTPFileByName(fileName, content.toString())) return false
            } else IOUtils.createOutputLocalFileByName(fileName, content.toString())
            // Выгруженные больше не считаются изменёнными
            SQLiteDB.getInstance().execSQL("UPDATE arts SET IsUpdated = 0 WHERE IsUpdated = 1")
            return true
        }
    }
}
