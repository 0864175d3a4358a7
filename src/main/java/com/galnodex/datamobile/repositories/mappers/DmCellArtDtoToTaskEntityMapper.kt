/*
 * Builds a TaskEntity from a DmCellArtDto, setting only artId, barcode, qty, sn and cell; every
 * other TaskEntity field keeps whatever value its constructor gives it.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.soap.dto.DmCellArtDto
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DmCellArtDtoToTaskEntityMapper : IMapper<DmCellArtDto, TaskEntity> {

    override fun map(from: DmCellArtDto): TaskEntity {
        return TaskEntity().apply {
            // artId and barcode come from nested DTOs, so a null dmArtDto or dmBarcodeDto, or a
            // null value inside one, gives an empty string; a null qty gives 0f.
            artId = (from.dmArtDto?.id ?: "")
            barcode = (from.dmBarcodeDto?.barcode ?: "")
            qty = (from.qty ?: 0f)
            sn = (from.sn ?: "")
            cell = (from.cell ?: "")
        }
    }

}
