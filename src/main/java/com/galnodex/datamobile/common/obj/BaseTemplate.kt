package com.galnodex.datamobile.common.obj

import android.content.ContentValues
import android.database.Cursor
import java.io.Serializable
import kotlin.reflect.KMutableProperty0

/**
 * Общее у шаблонов документов (обычных и ЕГАИС опт): код, имя, можно ли создавать новые документы.
 * Fields are stored one column each; enums as their ordinal (= value), booleans as 0/1.
 */
abstract class BaseTemplate : Serializable {
    var id: String = ""
    var name: String = ""
    var canCreateNew: Boolean = false

    /** Stored columns of this template: column name to property. */
    protected open fun columns(): List<Pair<String, KMutableProperty0<*>>> =
        listOf("id" to ::id, "name" to ::name, "canCreateNew" to ::canCreateNew)

    protected fun toValues(): ContentValues {
        val cv = ContentValues()
        for ((col, prop) in columns()) putValue(cv, col, prop.get())
        return cv
    }

    protected fun readFrom(cursor: Cursor) {
        for ((col, prop) in columns()) {
            val i = cursor.getColumnIndex(col)
            if (i >= 0 && !cursor.isNull(i)) setValue(prop, cursor.getString(i))
        }
    }

    companion object {
        @JvmStatic
        fun putValue(cv: ContentValues, col: String, v: Any?) {
            when (v) {
                is Boolean -> cv.put(col, if (v) 1 else 0)
                is Int -> cv.put(col, v)
                is Enum<*> -> cv.put(col, v.ordinal)
                else -> cv.put(col, v?.toString())
            }
        }

        /** Sets a property from its text form (DB column or SOAP element). */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun setValue(prop: KMutableProperty0<*>, text: String) {
            val t = text.trim()
            when (val cur = prop.get()) {
                is Boolean -> (prop as KMutableProperty0<Boolean>).set(t == "1" || t.equals("true", true))
                is Int -> (prop as KMutableProperty0<Int>).set(t.toIntOrNull() ?: 0)
                is Enum<*> -> {
                    val all = cur.declaringClass.enumConstants
                    val n = t.toIntOrNull() ?: 0
                    if (n in all.indices) (prop as KMutableProperty0<Any>).set(all[n])
                }
                else -> (prop as KMutableProperty0<String>).set(text)
            }
        }
    }
}
