/*
 * Writes user_books rows made of an id, a name and a step_id. insert and update both build their
 * columns with getMap, so the dto's id is sent on every insert as well as on update.
 */
package com.galnodex.datamobile.data.db.impl

import android.database.Cursor
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.dto.UserBooksDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class UserBooksDao(fromCursorMapper: IMapper<Cursor, UserBooksDto>) :
  BaseDao<UserBooksDto>(fromCursorMapper) {

  override fun insert(dto: UserBooksDto) {
    insert("user_books", getMap(dto))
  }

  override fun update(dto: UserBooksDto) {
    update("user_books", getMap(dto))
  }

  fun getMap(dto: UserBooksDto) = mutableListOf(
    "id" to toSql(dto.id),
    "name" to toSql(dto.name),
    "step_id" to toSql(dto.stepId),
  )
}
