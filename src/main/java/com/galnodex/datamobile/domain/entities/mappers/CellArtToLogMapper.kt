/*
 * Builds a new log record from a cell item, copying quantity, serial and location fields as they
 * are.
 */
package com.galnodex.datamobile.domain.entities.mappers

import com.galnodex.datamobile.domain.entities.CellArtEntity
import com.galnodex.datamobile.domain.entities.LogEntity

object CellArtToLogMapper: IMapper<CellArtEntity, LogEntity> {
    override fun map(from: CellArtEntity): LogEntity {
        val to = LogEntity()
        // A missing article or barcode becomes an empty string.
        to.artId = from.art?.id ?: ""
        to.barcode = from.barcode?.barcode ?: ""
        to.qty = from.qty
        to.sn = from.sn
        to.cell = from.cell
        to.pack = from.pack
        to.box = from.box
        to.pallet = from.pallet
        return to
    }
}
