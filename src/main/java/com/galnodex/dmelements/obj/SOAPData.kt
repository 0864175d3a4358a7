/*
 * Collects name/value pairs and renders them as XML-style elements, one per line, through
 * toString. It is Parcelable: the list is written and read back as a typed array of SOAPDataItem,
 * so both sides rely on SOAPDataItem's parcel layout.
 */
package com.galnodex.dmelements.obj

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.dmelements.extensions.toSOAP

class SOAPData() : Parcelable {

    var params: MutableList<SOAPDataItem> = ArrayList()

    constructor(parcel: Parcel) : this() {
        // Reads the typed array that writeToParcel writes, using SOAPDataItem's creator for each
        // element.
        params = parcel.createTypedArray(SOAPDataItem.CREATOR).toMutableList()
    }

    companion object {
        @JvmField var CREATOR: Parcelable.Creator<SOAPData> = object : Parcelable.Creator<SOAPData> {
            override fun createFromParcel(parcel: Parcel): SOAPData {
                return SOAPData(parcel)
            }
            override fun newArray(size: Int): Array<SOAPData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Defaults needClearRow to true, so the value is passed through toSOAP when rendered.
     */
    fun add(name: String, value: String) : SOAPData {
        return add(name, value, true)
    }

    /**
     * Returns this so that calls can be chained.
     */
    fun add(name: String, value: String, needClearRow: Boolean) : SOAPData {
        params.add(SOAPDataItem().also {
            it.name = name
            it.value = value
            it.needClearRow = needClearRow
        })
        return this
    }

    override fun toString(): String {
        var result = ""
        for (param: SOAPDataItem in params) {
            // Items with an empty name are skipped. An empty value gives a self-closing tag, so
            // name "a" with value "" renders as <a/>.
            if (param.name.isEmpty()) {
                continue
            } else if (param.value.isEmpty()) {
                result += "<${param.name}/> \n"
            } else {
                // Only values flagged needClearRow go through toSOAP; the rest are inserted raw.
                result += "<${param.name}>${if (param.needClearRow) { param.value.toSOAP() } else { param.value}}</${param.name}> \n"
            }
        }
        return result
    }

    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedArray(params.toTypedArray(), 0)
    }
}
