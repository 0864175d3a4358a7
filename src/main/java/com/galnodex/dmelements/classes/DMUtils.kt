/*
 * Static Android helpers grouped in one companion object: system-service wrappers for network,
 * vibration, screen-on and the soft keyboard, lenient parsers that turn bad text into 0, false or
 * empty strings, file checks, locale-aware number and currency formatting, Snackbar and dialog
 * error display, and extraction of an error message from a SOAP fault body. The methods keep no
 * shared state. showError hands off to showDialog for the details view, getJoinedSumFromString
 * relies on nullOrEmpty and getFormattedCurrency, and getFormattedCurrency is built on
 * getFormattedCurrencyString.
 */
package com.galnodex.dmelements.classes

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Vibrator
import android.support.design.widget.Snackbar
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.galnodex.dmelements.R
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

class DMUtils {

    companion object {

        @SuppressLint("MissingPermission")
        fun isNetworkConnected(context: Context): Boolean {
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                return cm.activeNetworkInfo != null
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        @SuppressLint("MissingPermission")
        fun doVibro(context: Context, milliseconds: Int) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(milliseconds.toLong())
        }

        /**
         * Passing true keeps the screen on while this activity's window is shown; false lets the
         * device sleep again.
         */
        fun setSleepMode(activity: Activity, isOK: Boolean) {
            try {
                if (isOK) {
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * With no focused view, currentFocus is null, the !! throws, and the empty catch makes the
         * call do nothing.
         */
        fun hideKeyboard(mActivity: Activity){
            try {
                val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                //Find the currently focused view, so we can grab the correct window token from it.
                val view = mActivity.currentFocus
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            } catch (e: Exception) {

            }

        }

        fun showKeyboard(mActivity: Activity){
            try {
                val imm1 = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm1.showSoftInput(mActivity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
            } catch (e: Exception) {

            }

        }

        fun getOrientation(mActivity: Activity): Int {
            return mActivity.resources.configuration.orientation
        }

        /**
         * Any text that is not a plain integer, including one with surrounding spaces, gives 0 and
         * prints the exception; "abc" returns 0.
         */
        fun stringToInt(mStringValue: String) : Int {
            var result = 0
            try {
                result = mStringValue.toInt()
            }catch (ec: Exception){
                println("" + ec)
            }
            return result
        }

        fun stringToDouble(mStringValue: String) : Double {
            var result = 0.0
            try {
                result = mStringValue.toDouble()
            }catch (ec: Exception){
                println("" + ec)
            }
            return result
        }

        fun stringToFloat(mStringValue: String) : Float {
            var result = 0F
            try {
                result = mStringValue.toFloat()
            }catch (ec: Exception){
                println("" + ec)
            }
            return result
        }

        fun booleanToInt(bool: Boolean) : Int = if (bool) 1 else 0

        /**
         * Only exactly 1 maps to true, so 2 or -1 give false.
         */
        fun intToBoolean(interg: Int) : Boolean = if(interg == 1) true else false

        /**
         * Only the exact strings "true" and "1" give true; null, empty, "TRUE" or anything else
         * give false.
         */
        fun stringToBoolean(mStringValue: String?) : Boolean {
            var result = false
            if(mStringValue != null && mStringValue != ""){
                if(mStringValue == "false" || mStringValue == "0"){
                    result = false
                }
                else {
                    if(mStringValue == "true" || mStringValue == "1")
                        result = true
                }
            }
            return result
        }

        /**
         * Returns true only for an existing directory; a regular file at the path gives false.
         */
        fun isFolderExist(mFilePath: String) : Boolean{
            var result: Boolean = false

            try {
                var file: File = File(mFilePath)
                if (file.isDirectory()){
                    result = file.exists()
                }
                else{
                    result = false
                }
            }
            catch (ec: Exception){
                result = false
                ec.printStackTrace()
            }

            return result
        }


        @Throws(Exception::class)
        fun getFileExtension(mFilePath: String) : String{
            var separatedList = mFilePath.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return separatedList[separatedList.size-1]
        }

        /**
         * Returns true only for an existing regular file, never for a directory.
         */
        fun isFileExist(mFilePath: String) : Boolean{
            var result: Boolean = false

            try {
                var file: File = File(mFilePath)
                if (file.isFile){
                    result = file.exists()
                }
                else{
                    result = false
                }
            }
            catch (ec: Exception){
                result = false
                ec.printStackTrace()
            }

            return result
        }

        /**
         * Turns null into an empty string and passes every other value through unchanged.
         */
        fun getCorrectSQLInsertValue(mValue: String?) : String{
            var result = ""
            if(mValue != null)
                result = mValue

            return result
        }

        /**
         * Removes every single quote, so "it's" becomes "its"; null becomes "".
         */
        fun getCorrectString(mValue: String?) : String?{
            var result: String? = ""
            if(mValue != null){
                result = mValue

                result = result.replace("'", "")
            }
            return result
        }

        /**
         * Drops the fraction only for whole numbers: 2.5f has remainder 0.5 and gives "2.5", while
         * 3.0f has remainder 0 and gives "3".
         */
        fun formatFloat(value: Float): String {
            var checkPasteValue: Double = (value % 1).toDouble()
            val mResult : String
            try {
                if(checkPasteValue != 0.0){
                     mResult = String.format("%s", value)
                } else{
                     mResult = String.format("%.0f", value)
                }
            }catch (ec: Exception){
                ec.printStackTrace()
                return value.toString()
            }
            return mResult
        }

        /**
         * Uses the default locale's grouping and at most three fraction digits, so in a US locale
         * 1234.5678 gives "1,234.568".
         */
        fun formatDouble(value: Double): String {
            val mResult = try {
                val numberFormat = NumberFormat.getInstance()
                numberFormat.format(value)
            }catch (ec: Exception){
                ec.printStackTrace()
                return value.toString()
            }

            return mResult
        }

        @JvmOverloads
        fun getRoundedCurrency(mValue:Float, format: String = "0.00") : Float {
            val df = DecimalFormat(format)
            // Replacing every comma also affects grouping commas, which only appear if the
            // caller's pattern asks for grouping.
            return df.format(mValue.toDouble()).replace(",", ".").toFloat()
        }

        @Throws(Exception::class)
        fun getRoundNumbersString(value:Float, format: String) : String {
            val df = DecimalFormat(format)
            return df.format(value.toDouble()).replace(',','.')
        }

        /**
         * Splits the two-decimal form into whole and fraction parts: 12.5f becomes "12.50" and
         * then ["12", "50"].
         */
        fun getParsedCurrency(mValue:Float) : Array<String> {
            val df = DecimalFormat("0.00")
            val parts = df.format(mValue.toDouble()).replace(",", ".").split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return parts
        }

        @JvmOverloads
        fun getFormattedCurrency(mValue: Float, format: String = "0.00") : Float {
            return getFormattedCurrencyString(mValue, format).toFloat()
        }

        fun getFormattedCurrencyString(mValue: Float, format: String = "0.00") : String {
            val decimals = DecimalFormatSymbols(Locale.getDefault())

            val df = DecimalFormat(format, decimals)
            return df.format(mValue.toDouble()).replace(",", ".")
        }

        /**
         * Joins a whole part and a hundredths part into one amount; "12" and "5" become "12.05"
         * and return 12.05f. An empty or null-like part counts as 0 or 00, and if both are empty
         * the result is 0.
         */
        fun getJoinedSumFromString(rub: String, cop: String) : Float {
            if(nullOrEmpty(rub) && nullOrEmpty(cop)) {
                return 0.toFloat()
            } else {
                var rub1 = "0"
                var rub2 = "00"

                if(nullOrEmpty(rub))
                    rub1 = "0"
                else
                    rub1 = rub

                if (nullOrEmpty(cop))
                    rub2 = "00"
                else
                    rub2 = cop

                // A one-digit fraction counts as hundredths, so "5" means 05, not 50.
                if(rub2.length == 1)
                    rub2 = "0" + rub2

                var readySum: String = rub1 + "." + rub2

                return getFormattedCurrency(readySum.toFloat(), "0.00")
            }
        }

        /**
         * The context must be an Activity; otherwise the cast throws and the outer catch swallows
         * it. The title is wrapped in white font markup over a dark red background.
         */
        fun showError(context: Context, mView: View, mTitleText: String, mErrorText: String?){
            try {
                (context as Activity).runOnUiThread {
                    try {
                        val mSnackbar = Snackbar.make(
                                mView,
                                Html.fromHtml("<font color=\"" + "#ffffff" + "\">" + mTitleText + "</font>"),
                                Snackbar.LENGTH_LONG
                        )
                        val mLayout : Any? = mSnackbar.view
                        (mLayout as ViewGroup)
                                .setBackgroundColor(context.resources.getColor(R.color.colorRedDark))
                        mSnackbar.setActionTextColor(Color.WHITE)

                        // With details present, the Snackbar stays until dismissed, and its action
                        // closes it and opens showDialog with the full error text.
                        if(mErrorText != null){
                            mSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE)
                            mSnackbar.setAction(context.resources.getString(R.string.res_snackbar_error_details)) {
                                mSnackbar.dismiss()
                                DMUtils.showDialog(
                                        (context as Activity),
                                        mErrorText,
                                        (context as Activity).resources.getString(R.string.res_close))
                            }
                        }

                        mSnackbar.show()
                    }
                    catch (ec: Exception){
                        ec.printStackTrace()
                    }
                }
            } catch (ec: Exception){
                ec.printStackTrace()
            }
        }

        /**
         * The dialog cannot be dismissed by back or outside taps; only the positive button, which
         * cancels it, closes it. Building happens on the UI thread so this can be called from any
         * thread.
         */
        fun showDialog(context: Activity, mText : String, PositiveText : String){
            try {
                context.runOnUiThread {
                    try {
                        var builder = AlertDialog.Builder(context)
                        builder.setCancelable(false)
                        builder.setMessage(mText)
                        builder.setPositiveButton(
                                PositiveText,
                                DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })

                        val alert = builder.create()
                        alert.show()
                    }
                    catch (ec: Exception){
                        ec.printStackTrace()
                    }
                }
            } catch (ec: Exception){
                ec.printStackTrace()
            }
        }


        /**
         * Treats null, the empty string and the literal text "null" as empty, so a value that was
         * stringified from null also counts.
         */
        fun nullOrEmpty(mValue: String?): Boolean {
            var result = false
            if(mValue == null)
                result = true
            else{
                if (mValue.length == 0)
                    result = true
                else if (mValue == "null")
                    result = true
            }

            return result
        }


        @Throws(Exception::class)
        fun parseSOAPErrorString(myErrorString: String) : String {
            var result = myErrorString
            try{

                var tempString = ""
                if(myErrorString.toLowerCase().indexOf("<faultstring>") > -1)
                    // 13 is the length of "<faultstring>", so the substring starts just after the
                    // opening tag.
                    tempString = myErrorString.substring(myErrorString.indexOf("<faultstring>") + 13, myErrorString.indexOf("</faultstring>"))
                else
                    tempString = myErrorString


                if(tempString.indexOf("&lt;WSERRSTART&gt;") > -1){
                    // 18 is the length of "&lt;WSERRSTART&gt;", the HTML-escaped start marker.
                    // Only the text between it and the end marker is kept.
                    val startIndex = tempString.indexOf("&lt;WSERRSTART&gt;") + 18
                    val endIndex = tempString.indexOf("&lt;WSERREND&gt;")
                    tempString = tempString.substring(startIndex, endIndex)
                }

                // Prints the untouched input, not the extracted message.
                println(myErrorString)

                result = tempString
            }
            catch (ec: Exception){

            }

            return result
        }

    }
}
