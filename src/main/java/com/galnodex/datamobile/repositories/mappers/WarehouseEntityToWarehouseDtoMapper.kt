/*
 * Builds a new WarehouseDto from a WarehouseEntity by copying only its id and name, the inverse
 * direction of WarehouseDtoToWarehouseEntityMapper.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.WarehouseDto
import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class WarehouseEntityToWarehouseDtoMapper : IMapper<WarehouseEntity, WarehouseDto> {
    override fun map(from: WarehouseEntity): WarehouseDto {
        return WarehouseDto().apply {
            id = from.id
            name = from.name
        }
    }
}
