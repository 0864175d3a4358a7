/*
 * Builds a DocSelectTaskDto from the cursor's current row with column names from
 * DocSelectTaskConst. It reads the same fields as DocInsertTaskDtoMapper and adds pack, pdf and
 * box. A missing or NULL column leaves its field null.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.consts.DocSelectTaskConst
import com.galnodex.datamobile.data.db.dto.DocSelectTaskDto

class DocSelectTaskDtoMapper : BaseCursorMapper<DocSelectTaskDto>() {

    override fun map(from: Cursor): DocSelectTaskDto {
        val cursor = from
        return DocSelectTaskDto().apply {
            id = getIntValue(cursor, DocSelectTaskConst.ID)
            docId = getStringValue(cursor, DocSelectTaskConst.DOC_ID)
            artId = getStringValue(cursor, DocSelectTaskConst.ART_ID)
            barcode = getStringValue(cursor, DocSelectTaskConst.BARCODE)
            cell = getStringValue(cursor, DocSelectTaskConst.CELL)
            sn = getStringValue(cursor, DocSelectTaskConst.SN)
            sn2 = getStringValue(cursor, DocSelectTaskConst.SN2)
            // qty, limit, price and tolerance are Float reads, so a stored 2 becomes 2.0 and a
            // NULL stays null.
            qty = getFloatValue(cursor, DocSelectTaskConst.QTY)
            limit = getFloatValue(cursor, DocSelectTaskConst.LIMIT)
            // Flags are read through getBooleanValue, where any nonzero integer is true.
            isPrinted = getBooleanValue(cursor, DocSelectTaskConst.IS_PRINTED)
            isFinishedCell = getBooleanValue(cursor, DocSelectTaskConst.IS_FINISHED_CELL)
            price = getFloatValue(cursor, DocSelectTaskConst.PRICE)
            comment = getStringValue(cursor, DocSelectTaskConst.COMMENT)
            tolerance = getFloatValue(cursor, DocSelectTaskConst.TOLERANCE)
            pack = getStringValue(cursor, DocSelectTaskConst.PACK)
            pdf = getStringValue(cursor, DocSelectTaskConst.PDF)
            box = getStringValue(cursor, DocSelectTaskConst.BOX)
        }
    }
}
