/*
 * Builds a DocStepsValueDto from the cursor's current row by literal column names. id and rowId
 * are Int reads and the other fields are strings; any missing or NULL column leaves a null field.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.dto.DocStepsValueDto

class DocStepsValueDtoMapper : BaseCursorMapper<DocStepsValueDto>() {
    override fun map(from: Cursor): DocStepsValueDto {
        val cursor = from
        return DocStepsValueDto().apply {
            id = getIntValue(cursor, "id")
            docId = getStringValue(cursor, "doc_id")
            artId = getStringValue(cursor, "art_id")
            rowId = getIntValue(cursor, "row_id")
            stepId = getStringValue(cursor, "step_id")
            stepValue = getStringValue(cursor, "step_value")
        }
    }
}
