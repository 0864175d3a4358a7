/*
 * Copies a DocStepsValueEntity into a new DocStepsValueDto field by field, with no null fallbacks
 * or conversions, so the DTO receives exactly the entity's values.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.DocStepsValueDto
import com.galnodex.datamobile.domain.entities.DocStepsValueEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DocStepsValueEntityToDocStepValueDtoMapper :
    IMapper<DocStepsValueEntity, DocStepsValueDto> {

    override fun map(from: DocStepsValueEntity): DocStepsValueDto {
        return DocStepsValueDto().apply {
            // The entity's id is carried over together with stepValue, stepId, rowId, artId and
            // docId.
            id = from.id
            stepValue = from.stepValue
            stepId = from.stepId
            rowId = from.rowId
            artId = from.artId
            docId = from.docId
        }
    }

}
