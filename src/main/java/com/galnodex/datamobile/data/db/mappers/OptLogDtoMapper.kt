/*
 * Builds an OptLogDto from the cursor's current row using column names from OptLogConst. It fills
 * the same set of fields as DocSelectLogDtoMapper except sn2, which it does not read. Missing or
 * NULL columns stay null.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.consts.OptLogConst
import com.galnodex.datamobile.data.db.dto.OptLogDto

class OptLogDtoMapper : BaseCursorMapper<OptLogDto> () {
    override fun map(from: Cursor): OptLogDto {
        val cursor = from
        return OptLogDto().apply {
            // id and transactionId are read as Int and may be null.
            id = getIntValue(cursor, OptLogConst.ID)
            docId = getStringValue(cursor, OptLogConst.DOC_ID)
            artId = getStringValue(cursor, OptLogConst.ART_ID)
            barcode = getStringValue(cursor, OptLogConst.BARCODE)
            cell = getStringValue(cursor, OptLogConst.CELL)
            sn = getStringValue(cursor, OptLogConst.SN)
            pack = getStringValue(cursor, OptLogConst.PACK)
            // qty and changedPrice are Float reads: a stored 7 gives 7.0.
            qty = getFloatValue(cursor, OptLogConst.QTY)
            username = getStringValue(cursor, OptLogConst.USERNAME)
            // The flag columns IS_SEND, IS_DELETED and IS_PALLET_ART fill the fields named send,
            // deleted and palletArt here; nonzero integers read as true.
            send = getBooleanValue(cursor, OptLogConst.IS_SEND)
            date = getStringValue(cursor, OptLogConst.DATE)
            pdf = getStringValue(cursor, OptLogConst.PDF)
            datamatrix = getStringValue(cursor, OptLogConst.DATAMATRIX)
            bottlingDate = getStringValue(cursor, OptLogConst.BOTTLING_DATE)
            deleted = getBooleanValue(cursor, OptLogConst.IS_DELETED)
            changedPrice = getFloatValue(cursor, OptLogConst.CHANGED_PRICE)
            box = getStringValue(cursor, OptLogConst.BOX)
            decodedPdf = getStringValue(cursor, OptLogConst.DECODED_PDF)
            blankA = getStringValue(cursor, OptLogConst.BLANK_A)
            blankB = getStringValue(cursor, OptLogConst.BLANK_B)
            palletArt = getBooleanValue(cursor, OptLogConst.IS_PALLET_ART)
            outId = getStringValue(cursor, OptLogConst.OUT_ID)
            cancelDate = getStringValue(cursor, OptLogConst.CANCEL_DATE)
            transactionId = getIntValue(cursor, OptLogConst.TRANSACION_ID)
        }
    }
}
