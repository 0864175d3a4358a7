/*
 * Stores doc insert task rows, and this class never changes them afterwards. insert pairs each
 * column constant with its dto value passed through toSql and hands the list to the inherited
 * insert. It then sets dto.id from SQLQuery.getLastID for the same table, so callers read the id
 * off the dto they passed in.
 */
package com.galnodex.datamobile.data.db.impl

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLQuery
import com.galnodex.datamobile.data.db.consts.DocInsertTaskConst
import com.galnodex.datamobile.data.db.dto.DocInsertTaskDto
import com.galnodex.datamobile.data.db.mappers.BaseCursorMapper

class DocInsertTaskDao(fromCursorMapper: BaseCursorMapper<DocInsertTaskDto>) :
  BaseDao<DocInsertTaskDto>(fromCursorMapper) {

  override fun insert(dto: DocInsertTaskDto) {
    // No id column is listed here; the dto's id is filled in only after the write.
    val list = mutableListOf(
      DocInsertTaskConst.DOC_ID to toSql(dto.docId),
      DocInsertTaskConst.ART_ID to toSql(dto.artId),
      DocInsertTaskConst.BARCODE to toSql(dto.barcode),
      DocInsertTaskConst.CELL to toSql(dto.cell),
      DocInsertTaskConst.SN to toSql(dto.sn),
      DocInsertTaskConst.SN2 to toSql(dto.sn2),
      DocInsertTaskConst.QTY to toSql(dto.qty),
      DocInsertTaskConst.LIMIT to toSql(dto.limit),
      DocInsertTaskConst.IS_PRINTED to toSql(dto.isPrinted),
      DocInsertTaskConst.IS_FINISHED_CELL to toSql(dto.isFinishedCell),
      DocInsertTaskConst.COMMENT to toSql(dto.comment),
      DocInsertTaskConst.PRICE to toSql(dto.price),
      DocInsertTaskConst.TOLERANCE to toSql(dto.tolerance),
    )

    insert(DocInsertTaskConst.TABLE, list)
    dto.id = SQLQuery.getLastID(DocInsertTaskConst.TABLE, db)
  }

  /**
   * A call leaves both the table and the dto unchanged.
   */
  override fun update(dto: DocInsertTaskDto) {
    // Not update
  }
}
