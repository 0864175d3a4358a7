/*
 * Builds a UserBooksDto from the cursor's current row; id, name and stepId are read as strings and
 * stay null when a column is missing or NULL.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.dto.UserBooksDto

class UserBooksDtoMapper : BaseCursorMapper<UserBooksDto>() {
    override fun map(from: Cursor): UserBooksDto {
        val cursor = from
        return UserBooksDto().apply {
            id = getStringValue(cursor, "id")
            name = getStringValue(cursor, "name")
            stepId = getStringValue(cursor, "step_id")
        }
    }
}
