/*
 * Copies a LogEntity into a new DocSelectLogDto, carrying each value over as it is; most fields
 * keep their names, a few are renamed on the way.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.DocSelectLogDto
import com.galnodex.datamobile.domain.entities.LogEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class LogEntityToDocSelectLogDtoMapper : IMapper<LogEntity, DocSelectLogDto> {

    override fun map(from: LogEntity): DocSelectLogDto {
        return DocSelectLogDto().apply {
            // Values are assigned directly, with none of the empty-string or zero fallbacks used
            // by the TaskEntity mappers.
            id = from.id
            docId = from.docId
            artId = from.artId
            barcode = from.barcode
            cell = from.cell
            sn = from.sn
            sn2 = from.sn2
            pack = from.pack
            qty = from.qty
            username = from.username
            isSend = from.isSend
            // Renamed fields: daterow goes to date, and further down outGroupRowId goes to outId
            // and cancelDateRow to cancelDate.
            date = from.daterow
            pdf = from.pdf
            datamatrix = from.datamatrix
            bottlingDate = from.bottlingDate
            isDeleted = from.isDeleted
            changedPrice = from.changedPrice
            box = from.box
            decodedPdf = from.decodedPdf
            blankA = from.blankA
            blankB = from.blankB
            isPalletArt = from.isPalletArt
            outId = from.outGroupRowId
            cancelDate = from.cancelDateRow
            transactionId = from.transactionId
        }
    }

}
