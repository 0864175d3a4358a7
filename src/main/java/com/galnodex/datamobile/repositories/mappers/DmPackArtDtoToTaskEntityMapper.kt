/*
 * Builds a TaskEntity from a DmPackArtDto with the same five fields as the cell mapper, plus pack,
 * box, pallet, pdf, decodedPdf and isCompared; each null becomes "", 0f or false.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.soap.dto.DmPackArtDto
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DmPackArtDtoToTaskEntityMapper : IMapper<DmPackArtDto, TaskEntity> {

    override fun map(from: DmPackArtDto): TaskEntity {
        return TaskEntity().apply {
            // A null nested dmArtDto or dmBarcodeDto yields an empty artId or barcode, exactly as
            // a null id or barcode inside it would.
            artId = (from.dmArtDto?.id ?: "")
            barcode = (from.dmBarcodeDto?.barcode ?: "")
            qty = (from.qty ?: 0f)
            sn = (from.sn ?: "")
            cell = (from.cell ?: "")
            pack = (from.pack ?: "")
            box = (from.box ?: "")
            pallet = (from.pallet ?: "")
            pdf = (from.pdf ?: "")
            decodedPdf = (from.decodedPdf ?: "")
            // A missing isCompared value is read as false, so the entity never carries null here.
            isCompared = (from.isCompared ?: false)
        }
    }

}
