/*
 * Selects one user_books row by its own id, limited to a single result, unlike the step-based
 * user_books query.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectUserBookElementByIdSqlSpec(val id: String): ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from user_books\n" +
                "where id = ${id.toSql()}\n" +
                "limit 1"
}
