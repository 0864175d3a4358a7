/*
 * Writes client rows into the clients table: each field is turned into an SQL literal with toSql
 * and paired with its column name, and the list goes to BaseDao's insert.
 */
package com.galnodex.datamobile.data.db.impl

import android.database.Cursor

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.dto.ClientDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class ClientDao(fromCursorMapper: IMapper<Cursor, ClientDto>) : BaseDao<ClientDto>(fromCursorMapper) {

  override fun insert(dto: ClientDto) {
    val map = mutableListOf<Pair<String, String>>()
    map.add("id" to dto.id.toSql())
    map.add("Name" to dto.name.toSql())
    map.add("barcode" to dto.barcode.toSql())
    // Upper-cases whatever toSql returns for the name, using the default locale.
    map.add("name_upper" to dto.name.toSql().toUpperCase())
    insert("clients", map)
  }

  override fun update(dto: ClientDto) {
  }
}
