/*
 * Builds a query for the first clients row whose barcode matches the given value; limit 1 keeps
 * the result to one row even when barcodes repeat.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectClientByBarcodeSqlSpec(val barcode: String): ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from clients\n" +
                "where barcode = ${barcode.toSql()}\n" +
                "limit 1"
}
