/*
 * Converts a WarehouseDto into a new WarehouseEntity by copying its id and name.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.WarehouseDto
import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class WarehouseDtoToWarehouseEntityMapper: IMapper<WarehouseDto, WarehouseEntity> {
    override fun map(from: WarehouseDto): WarehouseEntity {
        val result = WarehouseEntity()

        result.apply {
            // A null id or name in the DTO becomes an empty string, so the entity never gets null
            // for these two fields.
            id = from.id ?: ""
            name = from.name ?: ""
        }

        return result
    }
}
