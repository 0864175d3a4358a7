/*
 * Converts a DmDocStepsDto from the SOAP layer into a DocStepsDto for the database, copying the
 * document, template and step ids and the sort number unchanged.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.DocStepsDto
import com.galnodex.datamobile.data.soap.dto.DmDocStepsDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

object SoapToDbDocStepsDtoMapper : IMapper<DmDocStepsDto, DocStepsDto> {

    override fun map(from: DmDocStepsDto): DocStepsDto {
        return DocStepsDto().apply {
            docId = from.dmDocId
            templateId = from.dmTemplateId
            stepId = from.dmStepId
            sortNumber = from.dmSortNumber
        }
    }

}
