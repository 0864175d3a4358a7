/*
 * Holds one name/value pair plus a flag telling SOAPData whether to run the value through toSOAP
 * when rendering. It writes these three fields to a Parcel and reads them back in the same order.
 */
package com.galnodex.dmelements.obj

import android.os.Parcel
import android.os.Parcelable

class SOAPDataItem() : Parcelable  {

    var name: String = ""
    var value: String = ""


    var needClearRow: Boolean = true
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        // The flag is stored as a byte, 1 or 0, and is read back with readByte.
        parcel.writeByte(if(needClearRow) 1 else 0)
    }

    /**
     * Must read in the order writeToParcel writes: name, value, flag.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readString()
        needClearRow = parcel.readByte() != 0.toByte()
    }

    companion object {
        @JvmField var CREATOR: Parcelable.Creator<SOAPDataItem> = object : Parcelable.Creator<SOAPDataItem> {
            override fun createFromParcel(parcel: Parcel): SOAPDataItem {
                return SOAPDataItem(parcel)
            }

            override fun newArray(size: Int): Array<SOAPDataItem?> {
                return arrayOfNulls(size)
            }
        }
    }

}
