package com.galnodex.datamobile.common.obj

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class SelectedArt() : Parcelable,
    Comparable<SelectedArt> {

    //region Поля
    var art: Art? = Art()
    var barcode: Barcode = Barcode()
    var egaisArt: EgaisArt = EgaisArt()
    var cell: Cell = Cell()
    var selectedQty = 1f
    var qty = 1f
    var taskSN = ""
    var sn = ""
    var sn2 = ""
    var taskComment = ""
    var pack = ""
    var boxPack = ""
    var pallet = ""
    var table = ""
    var username = ""
    var dataMatrixBarcode = ""
    var dateBottling = ""
    var date = ""
    var cancelDate = ""
    var blankA = ""
    var blankB = ""
    var outGroupRowId = ""
    var kiz = Kiz()
    var scanCounter: Long = -1L
    var rowID = 0
    var limitQty = 0f
    var price = 0f
    var qtyInBox: Int = 0
    var changedPrice = 0f
    var isSend: Boolean = false
    var qtyPDFScanned = 0
    var isPalletArt = false
    var taskWasChanged = false
    var limitWasChanged = false
    var logRowsCount = 0

    var isDeleted = false

    // Допуск: при изменении пересчитываются границы количества по заданию
    var artTolerance: Float = 0f
        set(artToleranceValue) {
            field = artToleranceValue
            // The bounds use the current taskQty, e.g. taskQty 10 and tolerance 0.1 give 9..11.
            val minimumValue = (1 - artToleranceValue) * taskQty
            val maximumValue = taskQty * (1 + artToleranceValue)
            this.minTaskQty = minimumValue
            this.maxTaskQty = maximumValue

        }

    var taskQty: Float = 0f
        set(taskQ) {
            field = taskQ
            // Mirrors the artTolerance setter, so the bounds stay consistent whichever of the two
            // is set last.
            val minimumValue = (1 - this.artTolerance) * taskQ
            val maximumValue = taskQ * (1 + this.artTolerance)
            this.minTaskQty = minimumValue
            this.maxTaskQty = maximumValue
        }

    /**
     * Derived only; set by the taskQty and artTolerance setters.
     */
    var minTaskQty: Float = 0f
    var maxTaskQty: Float = 0f

    //endregion Поля

    /**
     * Признак того, что сообщение об ошибке таска уже было показано
     */
    var taskErrorWasShowed = false

    /**
     * Simple constructor to recreate this object from a Parcel
     */
    constructor(`in`: Parcel) : this() {
        // Reads must keep exactly the order and types in which the fields were written.
        // scanCounter, cancelDate, isDeleted, taskErrorWasShowed are not read and keep their
        // defaults.
        rowID = `in`.readInt()
        art = `in`.readParcelable(Art::class.java.classLoader)
        barcode = `in`.readParcelable(Barcode::class.java.classLoader)
        egaisArt = `in`.readParcelable(EgaisArt::class.java.classLoader)
        cell = `in`.readParcelable(Cell::class.java.classLoader)
        taskQty = `in`.readFloat()
        limitQty = `in`.readFloat()
        price = `in`.readFloat()
        selectedQty = `in`.readFloat()
        qty = `in`.readFloat()
        qtyInBox = `in`.readInt()
        changedPrice = `in`.readFloat()
        taskSN = `in`.readString()
        sn = `in`.readString()
        sn2 = `in`.readString()
        taskComment = `in`.readString()
        pack = `in`.readString()
        boxPack = `in`.readString()
        pallet = `in`.readString()
        table = `in`.readString()
        username = `in`.readString()
        // Booleans travel as one byte, and any nonzero value reads as true.
        isSend = `in`.readByte() != 0.toByte()
        qtyPDFScanned = `in`.readInt()
        dataMatrixBarcode = `in`.readString()
        dateBottling = `in`.readString()
        date = `in`.readString()
        blankA = `in`.readString()
        blankB = `in`.readString()
        isPalletArt = `in`.readByte() != 0.toByte()
        taskWasChanged = `in`.readByte() != 0.toByte()
        limitWasChanged = `in`.readByte() != 0.toByte()
        outGroupRowId = `in`.readString()
        kiz = `in`.readParcelable(Kiz::class.java.classLoader)
        logRowsCount = `in`.readInt()
        // Set last so the bounds are recomputed with the restored tolerance; taskQty was read
        // earlier while the tolerance was still 0.
        artTolerance = `in`.readFloat()
    }

    fun clone(): SelectedArt {
        // A JSON round trip gives a deep copy, so nested objects are not shared with the source.
        // Gson writes fields directly, so the setters do not run.
        return Gson().fromJson(Gson().toJson(this), SelectedArt::class.java)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<SelectedArt> = object : Parcelable.Creator<SelectedArt> {
            override fun createFromParcel(parcel: Parcel): SelectedArt {
                return SelectedArt(parcel)
            }

            override fun newArray(size: Int): Array<SelectedArt?> {
                return arrayOfNulls(size)
            }
        }
    }
}
