/*
 * Converts a DmStepDto into a StepsDto, copying id and name and normalizing dmDataType by parsing
 * it with StepsConst.getDataType, then writing it in database form with setDataTypeDB.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.consts.StepsConst
import com.galnodex.datamobile.data.db.dto.StepsDto
import com.galnodex.datamobile.data.soap.dto.DmStepDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

object SoapToDbStepDtoMapper : IMapper<DmStepDto, StepsDto> {

    override fun map(from: DmStepDto): StepsDto {
        return StepsDto().apply {
            id = from.dmStepId
            name = from.dmStepName
            // A null dmDataType is passed as "", so getDataType always receives a string.
            dataType = StepsConst.setDataTypeDB(StepsConst.getDataType(from.dmDataType ?: ""))
        }
    }

}
