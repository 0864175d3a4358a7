/*
 * Builds the query for at most one warehouses row by id, with limit 1 capping the result even if
 * ids repeat.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectWarehouseByIdSqlSpec(val id: String): ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from warehouses\n" +
                "where id = ${id.toSql()}\n" +
                "limit 1"
}
