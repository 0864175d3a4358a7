/*
 * Builds a query returning at most one clients row with the given id, the id rendered through
 * toSql.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectClientByIdSqlSpec(val id: String): ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from clients\n" +
                "where id = ${id.toSql()}\n" +
                "limit 1"
}
