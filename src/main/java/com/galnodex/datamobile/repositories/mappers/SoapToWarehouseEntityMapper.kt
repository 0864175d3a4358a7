/*
 * Builds a WarehouseEntity from a possibly null DMWarehouseDto; although the return type is
 * nullable, it always returns an entity, with empty id and name when the DTO or its fields are
 * null.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.soap.dto.DMWarehouseDto
import com.galnodex.datamobile.domain.entities.WarehouseEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

object SoapToWarehouseEntityMapper : IMapper<DMWarehouseDto?, WarehouseEntity?> {

    override fun map(from: DMWarehouseDto?): WarehouseEntity? {
        return WarehouseEntity().apply {
            id = from?.dmWarehouseId ?: ""
            name = from?.dmWarehouseName ?: ""
        }
    }

}
