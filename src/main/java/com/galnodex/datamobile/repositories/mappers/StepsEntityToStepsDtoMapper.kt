/*
 * Writes a StepsEntity back to a StepsDto, copying id and name and encoding dataType with
 * StepsConst.setDataTypeDB, the same encoder SoapToDbStepDtoMapper applies after getDataType.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.consts.StepsConst
import com.galnodex.datamobile.data.db.dto.StepsDto
import com.galnodex.datamobile.domain.entities.StepsEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class StepsEntityToStepsDtoMapper : IMapper<StepsEntity, StepsDto> {

    override fun map(from: StepsEntity): StepsDto {
        return StepsDto().apply {
            id = from.id
            name = from.name
            dataType = StepsConst.setDataTypeDB(from.dataType)
        }
    }

}
