/*
 * Builds a WarehouseDto from the current cursor row, filling its id and name from the columns of
 * those names.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor
import com.galnodex.datamobile.data.db.dto.WarehouseDto

class WarehouseDtoMapper: BaseCursorMapper<WarehouseDto>() {
    override fun map(from: Cursor): WarehouseDto =
        WarehouseDto().apply {
            id = getStringValue(from, "id")
            name = getStringValue(from, "name")
        }
}
