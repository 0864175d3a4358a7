/*
 * Turns a stored UserBooksDto into a UserBookElementEntity, replacing a null id, name or stepId
 * with an empty string, so for example a row with only an id yields empty name and stepId.
 */
package com.galnodex.datamobile.repositories.mappers

import com.galnodex.datamobile.data.db.dto.UserBooksDto
import com.galnodex.datamobile.domain.entities.UserBookElementEntity
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class UserBooksDtoToUserBooksEntityMapper : IMapper<UserBooksDto, UserBookElementEntity> {

    override fun map(from: UserBooksDto): UserBookElementEntity {
        return UserBookElementEntity().apply {
            id = from.id ?: ""
            name = from.name ?: ""
            stepId = from.stepId ?: ""
        }
    }

}
