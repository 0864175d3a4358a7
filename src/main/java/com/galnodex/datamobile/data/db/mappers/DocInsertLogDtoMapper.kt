/*
 * Builds a DocInsertLogDto from the cursor's current row, reading each column by the name held in
 * DocInsertLogConst. Unlike DocDtoMapper it substitutes no defaults: a column that is missing or
 * NULL leaves its field null. Consumers must therefore handle null for every field, including id.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.consts.DocInsertLogConst
import com.galnodex.datamobile.data.db.dto.DocInsertLogDto

class DocInsertLogDtoMapper : BaseCursorMapper<DocInsertLogDto>() {

    override fun map(from: Cursor): DocInsertLogDto {
        val cursor = from
        return DocInsertLogDto().apply {
            id = getIntValue(cursor, DocInsertLogConst.ID)
            docId = getStringValue(cursor, DocInsertLogConst.DOC_ID)
            artId = getStringValue(cursor, DocInsertLogConst.ART_ID)
            barcode = getStringValue(cursor, DocInsertLogConst.BARCODE)
            cell = getStringValue(cursor, DocInsertLogConst.CELL)
            sn = getStringValue(cursor, DocInsertLogConst.SN)
            sn2 = getStringValue(cursor, DocInsertLogConst.SN2)
            pack = getStringValue(cursor, DocInsertLogConst.PACK)
            // Read as Float: an integer stored as 3 comes back as 3.0, and a fractional value such
            // as 1.5 keeps its fraction.
            qty = getFloatValue(cursor, DocInsertLogConst.QTY)
            username = getStringValue(cursor, DocInsertLogConst.USERNAME)
            // Stored as an integer flag; any nonzero value maps to true, 0 to false and NULL to
            // null.
            isSend = getBooleanValue(cursor, DocInsertLogConst.IS_SEND)
            date = getStringValue(cursor, DocInsertLogConst.DATE)
            pdf = getStringValue(cursor, DocInsertLogConst.PDF)
            datamatrix = getStringValue(cursor, DocInsertLogConst.DATAMATRIX)
            bottlingDate = getStringValue(cursor, DocInsertLogConst.BOTTLING_DATE)
            isDeleted = getBooleanValue(cursor, DocInsertLogConst.IS_DELETED)
            changedPrice = getFloatValue(cursor, DocInsertLogConst.CHANGED_PRICE)
            isPalletArt = getBooleanValue(cursor, DocInsertLogConst.IS_PALLET_ART)
            outId = getStringValue(cursor, DocInsertLogConst.OUT_ID)
            cancelDate = getStringValue(cursor, DocInsertLogConst.CANCEL_DATE)
            transactionId = getIntValue(cursor, DocInsertLogConst.TRANSACION_ID)
        }
    }
}
