/*
 * Builds a DocSelectLogDto from the cursor's current row, naming each column through
 * DocSelectLogConst. It reads the same fields as DocInsertLogDtoMapper plus box, decodedPdf,
 * blankA and blankB. Like that mapper, it keeps a missing or NULL column as a null field rather
 * than a default.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.consts.DocSelectLogConst
import com.galnodex.datamobile.data.db.dto.DocSelectLogDto

class DocSelectLogDtoMapper : BaseCursorMapper<DocSelectLogDto>() {

    override fun map(from: Cursor): DocSelectLogDto {
        val cursor = from
        return DocSelectLogDto().apply {
            id = getIntValue(cursor, DocSelectLogConst.ID)
            docId = getStringValue(cursor, DocSelectLogConst.DOC_ID)
            artId = getStringValue(cursor, DocSelectLogConst.ART_ID)
            barcode = getStringValue(cursor, DocSelectLogConst.BARCODE)
            cell = getStringValue(cursor, DocSelectLogConst.CELL)
            sn = getStringValue(cursor, DocSelectLogConst.SN)
            sn2 = getStringValue(cursor, DocSelectLogConst.SN2)
            pack = getStringValue(cursor, DocSelectLogConst.PACK)
            // qty and changedPrice are read as Float, so a stored integer 4 yields 4.0.
            qty = getFloatValue(cursor, DocSelectLogConst.QTY)
            username = getStringValue(cursor, DocSelectLogConst.USERNAME)
            // isSend, isDeleted and isPalletArt come from integer flags: nonzero means true, so a
            // stored 1 or -1 both give true.
            isSend = getBooleanValue(cursor, DocSelectLogConst.IS_SEND)
            date = getStringValue(cursor, DocSelectLogConst.DATE)
            pdf = getStringValue(cursor, DocSelectLogConst.PDF)
            datamatrix = getStringValue(cursor, DocSelectLogConst.DATAMATRIX)
            bottlingDate = getStringValue(cursor, DocSelectLogConst.BOTTLING_DATE)
            isDeleted = getBooleanValue(cursor, DocSelectLogConst.IS_DELETED)
            changedPrice = getFloatValue(cursor, DocSelectLogConst.CHANGED_PRICE)
            box = getStringValue(cursor, DocSelectLogConst.BOX)
            // decodedPdf is read from its own column as text; nothing here derives it from pdf.
            decodedPdf = getStringValue(cursor, DocSelectLogConst.DECODED_PDF)
            blankA = getStringValue(cursor, DocSelectLogConst.BLANK_A)
            blankB = getStringValue(cursor, DocSelectLogConst.BLANK_B)
            isPalletArt = getBooleanValue(cursor, DocSelectLogConst.IS_PALLET_ART)
            outId = getStringValue(cursor, DocSelectLogConst.OUT_ID)
            cancelDate = getStringValue(cursor, DocSelectLogConst.CANCEL_DATE)
            transactionId = getIntValue(cursor, DocSelectLogConst.TRANSACION_ID)
        }
    }
}
