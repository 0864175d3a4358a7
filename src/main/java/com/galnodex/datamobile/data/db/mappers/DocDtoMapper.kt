/*
 * Builds a DocDto from the cursor's current row and replaces each missing or NULL column with a
 * fixed default, so no field receives null. The defaults are an empty string, 0, false, or the
 * enum value named in the call.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.data.db.dto.DocDto

class DocDtoMapper : BaseCursorMapper<DocDto>() {

    override fun map(from: Cursor): DocDto {
        val cursor = from
        return DocDto().apply {
            rowId = getIntValue(cursor, "id") ?: 0
            outId = getStringValue(cursor, "outID") ?: ""
            number = getStringValue(cursor, "number") ?: ""
            date = getStringValue(cursor, "date") ?: ""
            barcode = getStringValue(cursor, "barcode") ?: ""
            ok = getBooleanValue(cursor, "ok") ?: false
            comment = getStringValue(cursor, "Comment") ?: ""
            // A NULL isNew cell falls back to the Usuall value, so getByValue receives an int in
            // every case.
            this.isNew = Enums.IsNewDoc.getByValue(
                getIntValue(cursor, "isNew") ?: Enums.IsNewDoc.Usuall.value
            )
            isLocal = getBooleanValue(cursor, "isLocal") ?: false
            filter =
                Enums.DMDocFilters.getByValue(getIntValue(cursor, "filter") ?: Enums.DMDocFilters.AllData.value)
            warehouseId = getStringValue(cursor, "warehouseID") ?: ""
            warehouse2Id = getStringValue(cursor, "warehouse2ID") ?: ""
            templateId = getIntValue(cursor, "templateID") ?: 0
            clientId = getStringValue(cursor, "ClientID") ?: ""
        }
    }
}
