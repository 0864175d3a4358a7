/*
 * Reads and writes string and boolean values in one private preference file through a single
 * instance created on first use. Each write is applied asynchronously.
 */
package com.galnodex.datamobile.common.instruments

import android.content.Context
import com.galnodex.datamobile.common.Core

/**
 * Plain values kept in the app's own preference file (document view layouts, scanner properties).
 */
class SharedPrefsInstruments private constructor() {
    /**
     * Looked up on every access rather than stored, so it uses whatever context Core returns at
     * that moment.
     */
    private val prefs get() = Core.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getStringPrefs(key: String): String = getStringPrefs(key, "")

    /**
     * getString can return null for a stored null; the elvis falls back to defValue, so callers
     * get a String either way.
     */
    fun getStringPrefs(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getBoolPrefs(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun updatePrefs(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun updatePrefs(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        private const val PREFS_NAME = "dmPrefs"
        private var mInstance: SharedPrefsInstruments? = null

        fun getInstance(): SharedPrefsInstruments = mInstance ?: SharedPrefsInstruments().also { mInstance = it }
    }
}
