/*
 * Builds a StepsDto from the cursor's current row; id, name and dataType are all read as strings
 * and are null when missing or NULL.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.dto.StepsDto

class StepsDtoMapper : BaseCursorMapper<StepsDto>() {
    override fun map(from: Cursor): StepsDto {
        val cursor = from
        return StepsDto().apply {
            id = getStringValue(cursor, "id")
            name = getStringValue(cursor, "name")
            dataType = getStringValue(cursor, "data_type")
        }
    }
}
