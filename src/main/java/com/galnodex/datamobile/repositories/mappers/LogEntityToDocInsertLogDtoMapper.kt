/*
 * Declares a class that implements IMapper with LogEntity as input and DocInsertLogDto as output,
 * so it fits wherever that conversion is expected.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.DocInsertLogDto
import com.galnodex.datamobile.domain.entities.LogEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class LogEntityToDocInsertLogDtoMapper : IMapper<LogEntity, DocInsertLogDto> {

    override fun map(from: LogEntity): DocInsertLogDto {
        TODO("not implemented")
    }

}
