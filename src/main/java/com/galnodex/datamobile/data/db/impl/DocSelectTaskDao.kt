/*
 * Stores doc select task rows, and this class never changes them afterwards. insert lists sixteen
 * column-value pairs: the same thirteen as the insert task table plus box, pack and pdf. It writes
 * them through the inherited insert and then sets dto.id from SQLQuery.getLastID for
 * DocSelectTaskConst.TABLE.
 */
package com.galnodex.datamobile.data.db.impl

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLQuery
import com.galnodex.datamobile.data.db.consts.DocSelectTaskConst
import com.galnodex.datamobile.data.db.dto.DocSelectTaskDto
import com.galnodex.datamobile.data.db.mappers.BaseCursorMapper

class DocSelectTaskDao(fromCursorMapper: BaseCursorMapper<DocSelectTaskDto>) :
  BaseDao<DocSelectTaskDto>(fromCursorMapper) {

  override fun insert(dto: DocSelectTaskDto) {
    val list = mutableListOf(
      DocSelectTaskConst.DOC_ID to toSql(dto.docId),
      DocSelectTaskConst.ART_ID to toSql(dto.artId),
      DocSelectTaskConst.BARCODE to toSql(dto.barcode),
      DocSelectTaskConst.CELL to toSql(dto.cell),
      DocSelectTaskConst.SN to toSql(dto.sn),
      DocSelectTaskConst.SN2 to toSql(dto.sn2),
      DocSelectTaskConst.QTY to toSql(dto.qty),
      DocSelectTaskConst.LIMIT to toSql(dto.limit),
      DocSelectTaskConst.IS_PRINTED to toSql(dto.isPrinted),
      DocSelectTaskConst.IS_FINISHED_CELL to toSql(dto.isFinishedCell),
      DocSelectTaskConst.COMMENT to toSql(dto.comment),
      DocSelectTaskConst.PRICE to toSql(dto.price),
      DocSelectTaskConst.TOLERANCE to toSql(dto.tolerance),
      DocSelectTaskConst.BOX to toSql(dto.box),
      DocSelectTaskConst.PACK to toSql(dto.pack),
      DocSelectTaskConst.PDF to toSql(dto.pdf),
    )

    insert(DocSelectTaskConst.TABLE, list)
    // The id is read only after the insert above, using the db handle that BaseDao supplies. The
    // dto passed in is changed in place.
    dto.id = SQLQuery.getLastID(DocSelectTaskConst.TABLE, db)
  }

  override fun update(dto: DocSelectTaskDto) {
    // Not update
  }
}
