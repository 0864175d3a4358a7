package com.galnodex.datamobile.common.obj

import android.os.Parcel
import android.os.Parcelable

/**
 * A marking code (КИЗ): the full code and the EAN and serial number parsed from it.
 */
class Kiz() : Parcelable {
    var fullBarcode: String = ""
    var ean: String = ""
    var sn: String = ""

    /** From the map of Marking.parseBC(): keys FULL, EAN, SN. */
    constructor(info: HashMap<String, String>) : this() {
        fullBarcode = info["FULL"] ?: ""
        ean = info["EAN"] ?: ""
        sn = info["SN"] ?: ""
    }

    constructor(parcel: Parcel) : this() {
        fullBarcode = parcel.readString() ?: ""
        ean = parcel.readString() ?: ""
        sn = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fullBarcode)
        parcel.writeString(ean)
        parcel.writeString(sn)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Kiz> {
        override fun createFromParcel(parcel: Parcel): Kiz = Kiz(parcel)
        override fun newArray(size: Int): Array<Kiz?> = arrayOfNulls(size)
    }
}
