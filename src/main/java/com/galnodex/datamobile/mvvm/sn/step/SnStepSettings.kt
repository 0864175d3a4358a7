/*
 * Settings of one serial-number step, passed between screens as a Parcelable. writeToParcel and
 * the Parcel constructor must read and write the fields in the same order. Enums travel by ordinal
 * and booleans as 1 or 0.
 */
package com.galnodex.datamobile.mvvm.sn.step

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.common.obj.Enums

/** Настройки шага серийного номера: документ, журнал, вид задания и правила SN шаблона */
data class SnStepSettings(
    var docID: String = "",
    var tableLog: String = "",
    var currentDocTask: Enums.DMDocTypeTask = Enums.DMDocTypeTask.Select,
    var useSN: Enums.UseSN = Enums.UseSN.OneSN,
    var useSNOnTask: Boolean = false,
    var useUniqueSN: Boolean = false,
    var snType: Enums.SNType = Enums.SNType.DEFAULT,
    var snRule: String? = "",
    var artID: String = "",
    var qty: Float = 1f,
    var waitSnString: String = ""
) : Parcelable {
    /**
     * A null string read back becomes "", except snRule, which stays nullable. Reordering the
     * constants of these enums changes what parcelled ordinals mean.
     */
    constructor(p: Parcel) : this(p.readString() ?: "", p.readString() ?: "", Enums.DMDocTypeTask.values()[p.readInt()],
        Enums.UseSN.values()[p.readInt()], p.readInt() == 1, p.readInt() == 1, Enums.SNType.values()[p.readInt()],
        p.readString(), p.readString() ?: "", p.readFloat(), p.readString() ?: "")

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(docID); p.writeString(tableLog); p.writeInt(currentDocTask.ordinal); p.writeInt(useSN.ordinal)
        p.writeInt(if (useSNOnTask) 1 else 0); p.writeInt(if (useUniqueSN) 1 else 0); p.writeInt(snType.ordinal)
        p.writeString(snRule); p.writeString(artID); p.writeFloat(qty); p.writeString(waitSnString)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion object must be named CREATOR so the Parcelable machinery can find it.
     */
    companion object CREATOR : Parcelable.Creator<SnStepSettings> {
        override fun createFromParcel(p: Parcel): SnStepSettings = SnStepSettings(p)
        override fun newArray(size: Int): Array<SnStepSettings?> = arrayOfNulls(size)
    }
}
