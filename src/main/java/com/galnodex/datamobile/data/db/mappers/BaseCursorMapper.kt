/*
 * Reads typed values by column name from the current row of an Android Cursor for the DTO mappers
 * that extend it. Each helper returns null when the query lacks the column (index -1) or the cell
 * is SQL NULL. None of them moves the cursor, so the caller positions it before calling map.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.domain.entities.mappers.IMapper

abstract class BaseCursorMapper<T> : IMapper<Cursor, T> {

    protected fun getIntValue(cursor: Cursor, columnName: String): Int? {
        val index = cursor.getColumnIndex(columnName)
        return if (index != -1 && !cursor.isNull(index)) {
            cursor.getInt(index)
        } else null
    }

    protected fun getFloatValue(cursor: Cursor, columnName: String): Float? {
        val index = cursor.getColumnIndex(columnName)
        return if (index != -1 && !cursor.isNull(index)) {
            cursor.getFloat(index)
        } else null
    }

    protected fun getStringValue(cursor: Cursor, columnName: String): String? {
        val index = cursor.getColumnIndex(columnName)
        return if (index != -1 && !cursor.isNull(index)) {
            cursor.getString(index)
        } else null
    }

    protected  fun getBooleanValue(cursor: Cursor, columnName: String): Boolean? {
        val index = cursor.getColumnIndex(columnName)
        return if (index != -1 && !cursor.isNull(index)) {
            // Any nonzero integer counts as true: a stored 2 gives true, 0 gives false.
            cursor.getInt(index) != 0
        } else null
    }
}
