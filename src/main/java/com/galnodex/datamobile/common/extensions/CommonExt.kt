package com.galnodex.datamobile.common.extensions

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

// Spaces, including the no-break space DecimalFormat puts between thousands.
private val spaces = Regex("[\\s\\u00A0]")

/** TextUtils-like check for Java callers. */
fun javaNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

/** "1" and "true" (any case) give true; anything else, null included, gives false. */
fun String?.toBooleanSafety(): Boolean = when (this?.trim()?.lowercase()) {
    "1", "true" -> true
    else -> false
}

/** Text to Int without throwing; empty or bad text gives 0. [clean] drops every space first (" 1 2 " → 12). */
@JvmOverloads
fun String?.toIntSafety(clean: Boolean = false): Int =
    (if (clean) this?.replace(spaces, "") else this?.trim())?.toIntOrNull() ?: 0

/** Text to Float without throwing; a comma counts as the decimal point, empty or bad text gives 0. [clean] also drops inner spaces ("1 234,5"). */
fun String?.toFloatSafety(clean: Boolean): Float =
    (if (clean) this?.replace(spaces, "") else this?.trim())?.replace(',', '.')?.toFloatOrNull() ?: 0f

/** null gives "". */
fun String?.toStringSafety(): String = this ?: ""

/** Up to three decimals, no trailing zeros, a point as separator: 1.5f → "1.5", 2f → "2". */
fun Float.round3String(): String = DecimalFormat("0.###", DecimalFormatSymbols(Locale.US)).format(this.toDouble())

/** A number as the UI shows it (see round3String). */
fun Float.formatUI(): String = round3String()

/** Rounded to three decimals. */
fun Float.round3(): Float = round3String().toFloat()

@JvmName("round3Value")
fun round3(value: Float): Float = value.round3()

/** Rounded to a whole number, halves to the even one (as Utils.roundDoubleWhole). */
fun roundDoubleWhole(value: Double): Double = Math.rint(value)

/** The text as SOAPData takes it (SOAPData escapes each value once); null gives "". */
fun String?.toSOAP(): String = this ?: ""

/** A number as SOAP text with a point decimal; null gives "". */
fun Number?.toSOAP(): String = this?.toString() ?: ""

/** Row date "dd.MM.yyyy H:mm:ss" to SOAP "yyyy-MM-dd'T'HH:mm:ss"; other text is returned as it is. */
fun String.toSOAPDateTime(): String = try {
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(SimpleDateFormat("dd.MM.yyyy H:mm:ss").parse(this)!!)
} catch (e: Exception) {
    this
}

/** SOAP date "yyyy-MM-dd[THH:mm:ss]" to the app's bottling date "ddMMyy"; other text is returned as it is. */
fun String.fromSOAPDate(): String = try {
    SimpleDateFormat("ddMMyy").format(SimpleDateFormat("yyyy-MM-dd").parse(this)!!)
} catch (e: Exception) {
    this
}

/** Single quotes (and doubled ones) become a double quote, as LoadHelper.removeIncorrectSymbols. */
fun String.removeIncorrectSymbols(): String = replace("''", "\"").replace("'", "\"")
