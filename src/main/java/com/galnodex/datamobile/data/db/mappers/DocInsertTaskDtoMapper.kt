/*
 * Builds a DocInsertTaskDto from the cursor's current row using column names from
 * DocInsertTaskConst. Missing or NULL columns leave their fields null rather than defaulted.
 */
package com.galnodex.datamobile.data.db.mappers

import android.database.Cursor

import com.galnodex.datamobile.data.db.consts.DocInsertTaskConst
import com.galnodex.datamobile.data.db.dto.DocInsertTaskDto

class DocInsertTaskDtoMapper : BaseCursorMapper<DocInsertTaskDto>() {

    override fun map(from: Cursor): DocInsertTaskDto {
        val cursor = from
        return DocInsertTaskDto().apply {
            id = getIntValue(cursor, DocInsertTaskConst.ID)
            docId = getStringValue(cursor, DocInsertTaskConst.DOC_ID)
            artId = getStringValue(cursor, DocInsertTaskConst.ART_ID)
            barcode = getStringValue(cursor, DocInsertTaskConst.BARCODE)
            cell = getStringValue(cursor, DocInsertTaskConst.CELL)
            sn = getStringValue(cursor, DocInsertTaskConst.SN)
            sn2 = getStringValue(cursor, DocInsertTaskConst.SN2)
            // qty, limit, price and tolerance are all read as Float, so values stored as integers
            // come back as whole floats, for example 5 as 5.0.
            qty = getFloatValue(cursor, DocInsertTaskConst.QTY)
            limit = getFloatValue(cursor, DocInsertTaskConst.LIMIT)
            // isPrinted and isFinishedCell treat any nonzero stored integer as true.
            isPrinted = getBooleanValue(cursor, DocInsertTaskConst.IS_PRINTED)
            isFinishedCell = getBooleanValue(cursor, DocInsertTaskConst.IS_FINISHED_CELL)
            price = getFloatValue(cursor, DocInsertTaskConst.PRICE)
            comment = getStringValue(cursor, DocInsertTaskConst.COMMENT)
            tolerance = getFloatValue(cursor, DocInsertTaskConst.TOLERANCE)
        }
    }
}
