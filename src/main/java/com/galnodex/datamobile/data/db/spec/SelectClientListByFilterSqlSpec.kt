/*
 * Builds the client list query, optionally filtered by a text value and always sorted by name.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSqlLike

internal class SelectClientListByFilterSqlSpec(val value: String?) : ISqlSpecification {
    override val query: String
        get() {
            // A null value drops the where clause and lists every client; otherwise the
            // upper-cased value is matched against name_upper and the raw value against barcode,
            // both through toSqlLike.
            val filter = if (value != null) {
                "\nwhere name_upper like ${value.toUpperCase().toSqlLike()}" +
                        "\n  or barcode like ${value.toSqlLike()}"
            } else ""
            return "select *\n" +
                    "from clients" +
                    filter +
                    "\norder by Name"
        }
}
