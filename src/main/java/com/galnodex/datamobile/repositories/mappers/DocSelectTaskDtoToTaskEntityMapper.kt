/*
 * Converts a DocSelectTaskDto into a TaskEntity with the same seven fields and fallbacks as
 * DocInsertTaskDtoToTaskEntityMapper.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.DocSelectTaskDto
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DocSelectTaskDtoToTaskEntityMapper : IMapper<DocSelectTaskDto, TaskEntity> {

    override fun map(from: DocSelectTaskDto): TaskEntity {
        return TaskEntity().apply {
            // For example, a row with docId null and qty null maps to docId "" and qty 0f, while
            // the fields not listed are left untouched.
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
