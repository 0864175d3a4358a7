/*
 * Converts a DmUserBookDto from the SOAP layer into a UserBooksDto for storage, copying the
 * element id, the element name and stepId unchanged, without null fallbacks.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.UserBooksDto
import com.galnodex.datamobile.data.soap.dto.DmUserBookDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

object SoapToDbUserBookDtoMapper : IMapper<DmUserBookDto, UserBooksDto> {

    override fun map(from: DmUserBookDto): UserBooksDto {
        return UserBooksDto().apply {
            id = from.dmUserBookElementId
            name = from.dmUserBookElementName
            stepId = from.dmStepId
        }
    }

}
