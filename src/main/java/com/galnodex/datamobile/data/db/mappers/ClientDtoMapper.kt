/*
 * Builds a ClientDto from the cursor's current row; id, name and barcode stay null when their
 * column is missing or NULL.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.dto.ClientDto

class ClientDtoMapper : BaseCursorMapper<ClientDto>() {

    override fun map(from: Cursor): ClientDto {
        val cursor = from
        return ClientDto().apply {
            id = getStringValue(cursor, "id")
            name = getStringValue(cursor, "Name")
            barcode = getStringValue(cursor, "barcode")
        }
    }
}
