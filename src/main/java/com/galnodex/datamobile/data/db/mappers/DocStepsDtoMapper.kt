/*
 * Builds a DocStepsDto from the cursor's current row by literal snake_case column names;
 * sortNumber is read as text, not as a number.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.dto.DocStepsDto

class DocStepsDtoMapper : BaseCursorMapper<DocStepsDto>() {
    override fun map(from: Cursor): DocStepsDto {
        val cursor = from
        return DocStepsDto().apply {
            id = getIntValue(cursor, "id")
            docId = getStringValue(cursor, "doc_id")
            stepId = getStringValue(cursor, "step_id")
            sortNumber = getStringValue(cursor, "sort_number")
        }
    }
}
