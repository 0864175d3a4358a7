package com.galnodex.datamobile.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.dmelements.classes.DMUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.*

/**
 * Common helpers over the application context (Core.getContext()); Kotlin reaches the one instance
 * as UtilsNew.instance or UtilsNew.getInstance(), Java as UtilsNew.Companion.getInstance().
 */
class UtilsNew private constructor() {

    fun getResourcesString(resId: Int): String = Core.getContext().resources.getString(resId)

    fun getResourcesColor(resId: Int): Int = Core.getContext().resources.getColor(resId)

    fun isTabletLandscape(): Boolean = Core.getContext().resources.getBoolean(R.bool.isTablet)

    fun isNetworkConnected(): Boolean = DMUtils.isNetworkConnected(Core.getContext())

    fun getOrientation(activity: Activity): Int = DMUtils.getOrientation(activity)

    fun setSleepMode(activity: Activity, sleepMode: Boolean) = DMUtils.setSleepMode(activity, sleepMode)

    fun hideKeyboard(activity: Activity) = DMUtils.hideKeyboard(activity)

    fun showKeyboard(activity: Activity) = DMUtils.showKeyboard(activity)

    /** Клавиатура для поля ввода (шаг серийного номера, количество печати) */
    fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        (Core.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .showSoftInput(editText, 0)
    }

    fun doVibro(milliseconds: Int) = DMUtils.doVibro(Core.getContext(), milliseconds)

    fun getCurrentTimeAndDate(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): String =
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    /** Makes a folder known to the media store: a hidden marker file is created, scanned and deleted. */
    fun startScanDir(directory: File) {
        try {
            val marker = File(directory, ".dmdir")
            if (marker.exists()) return
            marker.createNewFile()
            Core.getContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(marker)))
            marker.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The alcocode of an EGAIS excise stamp (PDF417, 68 chars): chars 8..18 (or 7..18 when 3..7 are not
     * "00000") read as a base-36 number, zero-padded to 19 digits. Other lengths give "".
     */
    fun getDecodedPDF417Barcode(pdf417Barcode: String): String {
        if (pdf417Barcode.length != 68) return ""
        val field = if (pdf417Barcode.substring(3, 8) == "00000") pdf417Barcode.substring(8, 19) else pdf417Barcode.substring(7, 19)
        val alf = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        var sum = 0L
        for (ch in field) {
            val place = alf.indexOf(ch)
            if (place < 0) return ""
            sum = sum * 36 + place
        }
        return sum.toString().padStart(19, '0')
    }

    /** A bottling date re-formatted from [fromPattern] to [toPattern] ("" if it doesn't parse). */
    fun getDateBottling(date: String, fromPattern: String = "ddMMyy", toPattern: String = "dd-MM-yyyy H:mm:ss"): String =
            try {
                SimpleDateFormat(toPattern, Locale.getDefault()).format(SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date)!!)
            } catch (e: Exception) {
                ""
            }

    companion object {
        private var mInstance: UtilsNew? = null

        val instance: UtilsNew
            @JvmName("instanceValue") get() = getInstance()

        fun getInstance(): UtilsNew = mInstance ?: UtilsNew().also { mInstance = it }
    }
}
