/*
 * Converts a DocInsertTaskDto into a TaskEntity, copying docId, artId, barcode, sn, sn2, cell and
 * qty; null strings become "" and a null qty becomes 0f.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.DocInsertTaskDto
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DocInsertTaskDtoToTaskEntityMapper : IMapper<DocInsertTaskDto, TaskEntity> {

    override fun map(from: DocInsertTaskDto): TaskEntity {
        return TaskEntity().apply {
            // Fields not set here, such as pack or box, stay at the TaskEntity constructor's
            // values.
            docId = from.docId ?: ""
            artId = from.artId ?: ""
            barcode = from.barcode ?: ""
            sn = from.sn ?: ""
            sn2 = from.sn2 ?: ""
            cell = from.cell ?: ""
            qty = from.qty ?: 0f
        }
    }

}
