/*
 * Writes steps rows holding an id, a name and a data_type. getMap is the single column list for
 * both insert and update, so a column added there goes into both writes.
 */
package com.galnodex.datamobile.data.db.impl

import android.database.Cursor
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.dto.StepsDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class StepsDao(fromCursorMapper: IMapper<Cursor, StepsDto>) :
  BaseDao<StepsDto>(fromCursorMapper) {

  override fun insert(dto: StepsDto) {
    insert("steps", getMap(dto))
  }

  override fun update(dto: StepsDto) {
    update("steps", getMap(dto))
  }

  fun getMap(dto: StepsDto) = mutableListOf(
    "id" to toSql(dto.id),
    "name" to toSql(dto.name),
    "data_type" to toSql(dto.dataType),
  )
}
