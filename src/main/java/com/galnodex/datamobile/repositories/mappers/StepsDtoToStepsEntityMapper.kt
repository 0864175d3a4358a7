/*
 * Turns a StepsDto row into a StepsEntity, defaulting a null id or name to an empty string and
 * decoding the stored dataType string with StepsConst.getDataType.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.consts.StepsConst
import com.galnodex.datamobile.data.db.dto.StepsDto
import com.galnodex.datamobile.domain.entities.StepsEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class StepsDtoToStepsEntityMapper : IMapper<StepsDto, StepsEntity> {

    override fun map(from: StepsDto): StepsEntity {
        return StepsEntity().apply {
            id = from.id ?: ""
            name = from.name ?: ""
            // A null dataType column reaches getDataType as "", the same fallback
            // SoapToDbStepDtoMapper uses.
            dataType = StepsConst.getDataType(from.dataType ?: "")
        }
    }

}
