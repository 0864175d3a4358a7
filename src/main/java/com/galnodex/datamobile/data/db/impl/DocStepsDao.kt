/*
 * Reads and writes doc_steps rows, each holding doc, template and step ids with a sort_number.
 * insert and update both send the list from getMap, so they always carry the same five columns, id
 * included.
 */
package com.galnodex.datamobile.data.db.impl

import android.database.Cursor
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.dto.DocStepsDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

class DocStepsDao(fromCursorMapper: IMapper<Cursor, DocStepsDto>) :
  BaseDao<DocStepsDto>(fromCursorMapper) {

  override fun insert(dto: DocStepsDto) {
    insert("doc_steps", getMap(dto))
  }

  override fun update(dto: DocStepsDto) {
    update("doc_steps", getMap(dto))
  }

  fun getMap(dto: DocStepsDto) = mutableListOf(
    "id" to toSql(dto.id),
    "doc_id" to toSql(dto.docId),
    "template_id" to toSql(dto.templateId),
    "step_id" to toSql(dto.stepId),
    "sort_number" to toSql(dto.sortNumber)
  )
}
