/*
 * Builds a SOAP warehouse DTO from a WarehouseEntity that may be null, copying its id and name.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.soap.dto.DMWarehouseDto
import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

object WarehouseEntityToSoapMapper : IMapper<WarehouseEntity?, DMWarehouseDto> {
    override fun map(from: WarehouseEntity?): DMWarehouseDto {
        return DMWarehouseDto().apply {
            // A null entity gives a DTO whose id and name are both null, with no failure.
            dmWarehouseId = from?.id
            dmWarehouseName = from?.name
        }
    }
}
