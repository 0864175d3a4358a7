/*
 * Writes warehouses rows with just an id and a name. getMap is private here, so only this class's
 * insert and update use it, and both pass the same two columns, including the dto's id.
 */
package com.galnodex.datamobile.data.db.impl

import android.database.Cursor
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.dto.WarehouseDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class WarehouseDao(fromCursorMapper: IMapper<Cursor, WarehouseDto>) :
  BaseDao<WarehouseDto>(fromCursorMapper) {

  override fun insert(dto: WarehouseDto) {
    insert("warehouses", getMap(dto))
  }

  override fun update(dto: WarehouseDto) {
    update("warehouses", getMap(dto))
  }

  private fun getMap(dto: WarehouseDto) = mutableListOf(
    "id" to toSql(dto.id),
    "name" to toSql(dto.name),
  )
}
