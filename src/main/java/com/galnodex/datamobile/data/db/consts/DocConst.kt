/*
 * Names the docs table and its columns as compile-time constants, so SQL built elsewhere can refer
 * to them by name instead of by literal strings.
 */
package com.galnodex.datamobile.data.db.consts

object DocConst {
    const val TABLE = "docs"
    const val ROW_ID = "id"
    const val NUMBER = "number"
    const val DATE = "date"
    const val COMMENT = "Comment"
    const val CLIENT_ID = "ClientID"
    const val WAREHOUSE_ID = "warehouseID"
    const val WAREHOUSE_2_ID = "warehouse2ID"
    const val BARCODE = "barcode"
    const val OUT_ID = "outID"
    const val IS_LOCAL = "isLocal"
    const val TEMPLATE_ID = "templateID"
    const val IS_NEW = "isNew"
    /**
     * The finished flag is stored in a column named ok, not in one matching the constant's name.
     */
    const val IS_FINISHED = "ok"
    const val FILTER = "filter"
}
