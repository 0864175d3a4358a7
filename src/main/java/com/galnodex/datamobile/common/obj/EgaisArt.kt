/*
 * Stores one EGAIS good as a row of the EgaisArts table and passes it between Android components
 * as a Parcelable, together with the excise-stamp scan state. Database writes go through
 * toContentValues, which fills only the catalogue columns. The deletion mark and the scan fields
 * live only in memory and in the parcel. Reading a parcel works only while writeToParcel and the
 * Parcel constructor keep the same field order. The companion holds the table name, the parcel
 * creator, and table-wide clear and count operations.
 */
package com.galnodex.datamobile.common.obj

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.common.helpers.SQLiteDB

/**
 * An EGAIS good (table EgaisArts) and, while scanning, the excise stamp read for it.
 */
class EgaisArt() : Parcelable {
    var id: String = ""
    var name: String = ""
    var alcocode: String = ""
    var manufacturer: String = ""
    var importer: String = ""
    var capacity: Float = 0f
    var percentAlco: Float = 0f
    var typeAlco: String = ""
    var isCompared: Boolean = false
    /**
     * Box coefficient. It defaults to 1, not 0, when the exchange sets nothing.
     */
    var boxKF: Int = 1
    var isNeedBlankA: Boolean = false
    var isNeedBlankB: Boolean = false
    var isNeedDateBottling: Boolean = false
    /** Deletion mark from the exchange: the good is removed instead of stored. */
    var isMark: Boolean = false

    // Scan state: the stamp (PDF417) and its serial part, where the good was found
    var pdfBarcode: String = ""
    var sn: String = ""
    var isFindInBase: Boolean = false
    var isFindInTask: Boolean = false
    var isNameIsCorrect: Boolean = true
    var isAlcocodeIsCorrect: Boolean = true
    var isManufacturerIsCorrect: Boolean = true
    var isCapacityIsCorrect: Boolean = true
    var isPercentAlcoIsCorrect: Boolean = true
    var isTypeAlcoIsCorrect: Boolean = true

    /**
     * Booleans are stored as 1 or 0. isMark and all scan-state fields are left out, so they never
     * reach the table.
     */
    private fun toContentValues() = ContentValues().apply {
        put("ArtID", id); put("ArtName", name); put("Alcocode", alcocode)
        put("Manufacturer", manufacturer); put("Importer", importer)
        put("Capacity", capacity); put("PercentAlco", percentAlco); put("TypeAlco", typeAlco)
        put("IsCompared", if (isCompared) 1 else 0); put("BoxKF", boxKF)
        put("IsNeedBlankA", if (isNeedBlankA) 1 else 0); put("IsNeedBlankB", if (isNeedBlankB) 1 else 0)
        put("IsNeedDateBottling", if (isNeedDateBottling) 1 else 0)
    }

    fun insert() {
        SQLiteDB.getInstance().insert(TABLE, null, toContentValues())
    }

    /** Updates the good with this id, or inserts it when there is none. */
    fun insertOrUpdate() {
        val db = SQLiteDB.getInstance()
        // update returns the number of rows it changed. Only 0, meaning no row with this ArtID,
        // leads to an insert, so calling this twice keeps one row.
        if (db.update(TABLE, toContentValues(), "ArtID = ?", arrayOf(id)) == 0) insert()
    }

    fun delete() {
        SQLiteDB.getInstance().delete(TABLE, "ArtID = ?", arrayOf(id))
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, two floats, typeAlco,
     * isCompared, boxKF, four flags, two strings, then eight flags. Any reordering shifts every
     * later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""; name = parcel.readString() ?: ""; alcocode = parcel.readString() ?: ""
        manufacturer = parcel.readString() ?: ""; importer = parcel.readString() ?: ""
        capacity = parcel.readFloat(); percentAlco = parcel.readFloat(); typeAlco = parcel.readString() ?: ""
        isCompared = parcel.readInt() != 0; boxKF = parcel.readInt()
        isNeedBlankA = parcel.readInt() != 0; isNeedBlankB = parcel.readInt() != 0
        isNeedDateBottling = parcel.readInt() != 0; isMark = parcel.readInt() != 0
        pdfBarcode = parcel.readString() ?: ""; sn = parcel.readString() ?: ""
        isFindInBase = parcel.readInt() != 0; isFindInTask = parcel.readInt() != 0
        isNameIsCorrect = parcel.readInt() != 0; isAlcocodeIsCorrect = parcel.readInt() != 0
        isManufacturerIsCorrect = parcel.readInt() != 0; isCapacityIsCorrect = parcel.readInt() != 0
        isPercentAlcoIsCorrect = parcel.readInt() != 0; isTypeAlcoIsCorrect = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id); parcel.writeString(name); parcel.writeString(alcocode)
        parcel.writeString(manufacturer); parcel.writeString(importer)
        parcel.writeFloat(capacity); parcel.writeFloat(percentAlco); parcel.writeString(typeAlco)
        // A one-element loop that writes isCompared as 1 or 0 before boxKF, matching the read
        // order.
        for (b in listOf(isCompared)) parcel.writeInt(if (b) 1 else 0)
        parcel.writeInt(boxKF)
        for (b in listOf(isNeedBlankA, isNeedBlankB, isNeedDateBottling, isMark)) parcel.writeInt(if (b) 1 else 0)
        parcel.writeString(pdfBarcode); parcel.writeString(sn)
        for (b in listOf(isFindInBase, isFindInTask, isNameIsCorrect, isAlcocodeIsCorrect, isManufacturerIsCorrect,
            isCapacityIsCorrect, isPercentAlcoIsCorrect, isTypeAlcoIsCorrect)) parcel.writeInt(if (b) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val TABLE = "EgaisArts"

        @JvmField
        val CREATOR = object : Parcelable.Creator<EgaisArt> {
            override fun createFromParcel(parcel: Parcel): EgaisArt = EgaisArt(parcel)
            override fun newArray(size: Int): Array<EgaisArt?> = arrayOfNulls(size)
        }

        /**
         * A null where clause deletes every row in the table.
         */
        fun clearTable() {
            SQLiteDB.getInstance().delete(TABLE, null, null)
        }

        /** Number of EGAIS goods stored (the demo licence caps it). */
        fun getQtyInDB(): Int {
            // The count query always returns one row, so the 0 fallback only covers a cursor that
            // cannot move to it.
            SQLiteDB.getInstance().rawQuery("SELECT count(*) FROM $TABLE", null).use { c ->
                return if (c.moveToFirst()) c.getInt(0) else 0
            }
        }
    }
}
