/*
 * Inserts DocEgaisOptLog rows. insert builds ContentValues from an OptLogDto through a local put
 * helper that converts each value by its runtime type. It then inserts the row and writes the
 * returned row id back into the same DTO.
 */
package com.galnodex.datamobile.data.db.impl

import android.content.ContentValues
import android.database.Cursor
import com.galnodex.datamobile.data.db.consts.OptLogConst
import com.galnodex.datamobile.data.db.dto.OptLogDto
import com.galnodex.datamobile.domain.entities.mappers.IMapper

/**
 * DAO for DocEgaisOptLog rows. Like the other log DAOs, update does nothing.
 */
class OptLogDao(fromCursorMapper: IMapper<Cursor, OptLogDto>) : BaseDao<OptLogDto>(fromCursorMapper) {

  override fun insert(dto: OptLogDto) {
    val values = ContentValues()
    // Booleans go in as 1 or 0, Int and Float keep their types, null becomes SQL NULL, and any
    // other value is stored as its toString().
    fun put(column: String, value: Any?) {
      when (value) {
        null -> values.putNull(column)
        is Boolean -> values.put(column, if (value) 1 else 0)
        is Int -> values.put(column, value)
        is Float -> values.put(column, value)
        else -> values.put(column, value.toString())
      }
    }
    // Inside with, the bare names are OptLogConst's column names. The DTO's id is not put, so the
    // table assigns the row id.
    with(OptLogConst) {
      put(DOC_ID, dto.docId); put(ART_ID, dto.artId); put(BARCODE, dto.barcode); put(CELL, dto.cell)
      put(SN, dto.sn); put(PACK, dto.pack); put(PALLET, dto.pallet); put(BOX, dto.box); put(QTY, dto.qty)
      put(USERNAME, dto.username); put(IS_SEND, dto.send); put(DATE, dto.date); put(PDF, dto.pdf)
      put(DATAMATRIX, dto.datamatrix); put(BOTTLING_DATE, dto.bottlingDate); put(IS_DELETED, dto.deleted)
      put(CHANGED_PRICE, dto.changedPrice); put(DECODED_PDF, dto.decodedPdf); put(BLANK_A, dto.blankA)
      put(BLANK_B, dto.blankB); put(IS_PALLET_ART, dto.palletArt); put(OUT_ID, dto.outId)
      put(CANCEL_DATE, dto.cancelDate); put(TRANSACION_ID, dto.transactionId)
      // The long row id returned by insert is narrowed to Int and stored on the DTO, so the caller
      // sees the new id once the call returns.
      dto.id = db.insert(TABLE, null, values).toInt()
    }
  }

  override fun update(dto: OptLogDto) {
    // Not update
  }
}
