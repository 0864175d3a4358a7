/*
 * Appends entries to the document insert log table. insert turns each DTO field into an SQL
 * literal with toSql and pairs it with its column name from DocInsertLogConst. It then hands the
 * list to BaseDao's insert, which builds a single INSERT statement. The id column is left out of
 * that list. After the insert, the table's last id is read back into the DTO, so callers can use
 * dto.id once insert returns.
 */
package com.galnodex.datamobile.data.db.impl

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLQuery
import com.galnodex.datamobile.data.db.consts.DocInsertLogConst
import com.galnodex.datamobile.data.db.dto.DocInsertLogDto
import com.galnodex.datamobile.data.db.mappers.BaseCursorMapper

class DocInsertLogDao(fromCursorMapper: BaseCursorMapper<DocInsertLogDto>) :
  BaseDao<DocInsertLogDto>(fromCursorMapper) {

  override fun insert(dto: DocInsertLogDto) {
    // Column order and value order always match, since BaseDao builds both parts of the statement
    // from these same pairs.
    val map = mutableListOf<Pair<String, String>>()
    map.add(DocInsertLogConst.DOC_ID to dto.docId.toSql())
    map.add(DocInsertLogConst.ART_ID to dto.artId.toSql())
    map.add(DocInsertLogConst.BARCODE to dto.barcode.toSql())
    map.add(DocInsertLogConst.CELL to dto.cell.toSql())
    map.add(DocInsertLogConst.SN to dto.sn.toSql())
    map.add(DocInsertLogConst.SN2 to dto.sn2.toSql())
    map.add(DocInsertLogConst.PACK to dto.pack.toSql())
    map.add(DocInsertLogConst.QTY to dto.qty.toSql())
    map.add(DocInsertLogConst.USERNAME to dto.username.toSql())
    map.add(DocInsertLogConst.IS_SEND to dto.isSend.toSql())
    map.add(DocInsertLogConst.DATE to dto.date.toSql())
    map.add(DocInsertLogConst.PDF to dto.pdf.toSql())
    map.add(DocInsertLogConst.DATAMATRIX to dto.datamatrix.toSql())
    map.add(DocInsertLogConst.BOTTLING_DATE to dto.bottlingDate.toSql())
    map.add(DocInsertLogConst.CHANGED_PRICE to dto.changedPrice.toSql())
    map.add(DocInsertLogConst.IS_PALLET_ART to dto.isPalletArt.toSql())
    map.add(DocInsertLogConst.TRANSACION_ID to dto.transactionId.toSql())
    insert(DocInsertLogConst.TABLE, map)
    // Runs after the row is written, so the id read through SQLQuery.getLastID can refer to this
    // new entry.
    dto.id = SQLQuery.getLastID(DocInsertLogConst.TABLE, db)
  }

  override fun update(dto: DocInsertLogDto) {
    TODO("not implemented")
  }
}
