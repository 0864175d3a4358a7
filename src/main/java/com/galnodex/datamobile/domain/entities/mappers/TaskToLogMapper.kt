package com.galnodex.datamobile.domain.entities.mappers

import com.galnodex.datamobile.domain.entities.LogEntity
import com.galnodex.datamobile.domain.entities.TaskEntity

/** A task line as a log row of the same good, place, marks and quantity. */
object TaskToLogMapper : IMapper<TaskEntity, LogEntity> {
    override fun map(from: TaskEntity): LogEntity {
        val to = LogEntity()
        to.docId = from.docId
        to.artId = from.artId
        to.barcode = from.barcode
        to.qty = from.qty
        to.sn = from.sn
        to.sn2 = from.sn2
        to.cell = from.cell
        to.pack = from.pack
        to.box = from.box
        to.pallet = from.pallet
        to.pdf = from.pdf
        to.decodedPdf = from.decodedPdf
        return to
    }
}
