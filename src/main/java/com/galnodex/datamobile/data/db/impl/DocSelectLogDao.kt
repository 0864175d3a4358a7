/*
 * Appends entries to the doc select log table, and this class never changes a stored entry. insert
 * maps twenty-one dto fields through toSql onto DocSelectLogConst columns and writes them through
 * the inherited insert. It then copies the id returned by SQLQuery.getLastID into dto.id; update
 * does nothing.
 */
package com.galnodex.datamobile.data.db.impl

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLQuery
import com.galnodex.datamobile.data.db.consts.DocSelectLogConst
import com.galnodex.datamobile.data.db.dto.DocSelectLogDto
import com.galnodex.datamobile.data.db.mappers.BaseCursorMapper

class DocSelectLogDao(fromCursorMapper: BaseCursorMapper<DocSelectLogDto>) :
  BaseDao<DocSelectLogDto>(fromCursorMapper) {

  override fun insert(dto: DocSelectLogDto) {
    // Column names come from DocSelectLogConst and values from the dto. A new log field is stored
    // only once it has a constant, a dto property and a pair here. The id is not written and is
    // set only after the write.
    val list = mutableListOf(
      DocSelectLogConst.DOC_ID to toSql(dto.docId),
      DocSelectLogConst.ART_ID to toSql(dto.artId),
      DocSelectLogConst.BARCODE to toSql(dto.barcode),
      DocSelectLogConst.CELL to toSql(dto.cell),
      DocSelectLogConst.SN to toSql(dto.sn),
      DocSelectLogConst.SN2 to toSql(dto.sn2),
      DocSelectLogConst.PACK to toSql(dto.pack),
      DocSelectLogConst.QTY to toSql(dto.qty),
      DocSelectLogConst.USERNAME to toSql(dto.username),
      DocSelectLogConst.IS_SEND to toSql(dto.isSend),
      DocSelectLogConst.DATE to toSql(dto.date),
      DocSelectLogConst.PDF to toSql(dto.pdf),
      DocSelectLogConst.DATAMATRIX to toSql(dto.datamatrix),
      DocSelectLogConst.BOTTLING_DATE to toSql(dto.bottlingDate),
      DocSelectLogConst.CHANGED_PRICE to toSql(dto.changedPrice),
      DocSelectLogConst.BOX to toSql(dto.box),
      DocSelectLogConst.DECODED_PDF to toSql(dto.decodedPdf),
      DocSelectLogConst.BLANK_A to toSql(dto.blankA),
      DocSelectLogConst.BLANK_B to toSql(dto.blankB),
      DocSelectLogConst.IS_PALLET_ART to toSql(dto.isPalletArt),
      DocSelectLogConst.TRANSACION_ID to toSql(dto.transactionId)
    )

    insert(DocSelectLogConst.TABLE, list)
    dto.id = SQLQuery.getLastID(DocSelectLogConst.TABLE, db)
  }

  override fun update(dto: DocSelectLogDto) {
    // Not update
  }
}
