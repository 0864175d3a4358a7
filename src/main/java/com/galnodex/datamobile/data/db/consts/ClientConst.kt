/*
 * Holds the table and column names used to query the clients table.
 */
package com.galnodex.datamobile.data.db.consts

object ClientConst {
    const val TABLE = "clients"
    const val ID = "id"
    const val NAME = "Name"
    const val NAME_UPPER = "name_upper"
    const val BARCODE = "barcode"
}
