/*
 * Writes doc_steps_values rows, each pairing a step_value with its doc, art, row and step ids.
 * insert and update share getMap, so both send all six columns, including the id taken from the
 * dto.
 */
package com.galnodex.datamobile.data.db.impl

import android.database.Cursor
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.dto.DocStepsValueDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DocStepsValueDao(fromCursorMapper: IMapper<Cursor, DocStepsValueDto>) :
  BaseDao<DocStepsValueDto>(fromCursorMapper) {

  override fun insert(dto: DocStepsValueDto) {
    insert("doc_steps_values", getMap(dto))
  }

  override fun update(dto: DocStepsValueDto) {
    update("doc_steps_values", getMap(dto))
  }

  fun getMap(dto: DocStepsValueDto) = mutableListOf(
    "id" to toSql(dto.id),
    "doc_id" to toSql(dto.docId),
    "art_id" to toSql(dto.artId),
    "row_id" to toSql(dto.rowId),
    "step_value" to toSql(dto.stepValue),
    "step_id" to toSql(dto.stepId),
  )
}
