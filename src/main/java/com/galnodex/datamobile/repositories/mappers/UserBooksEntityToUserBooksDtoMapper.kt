/*
 * Copies the id, name and stepId of a user book element into a new UserBooksDto. Any other DTO
 * fields keep their constructor defaults.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.UserBooksDto
import com.galnodex.datamobile.domain.entities.UserBookElementEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class UserBooksEntityToUserBooksDtoMapper: IMapper<UserBookElementEntity, UserBooksDto> {
    override fun map(from: UserBookElementEntity): UserBooksDto {
        return UserBooksDto().apply {
            id = from.id
            name = from.name
            stepId = from.stepId
        }
    }
}
