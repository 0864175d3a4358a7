/*
 * Supplies a delete statement that removes every user_books row whose step_id equals the given id,
 * with no limit.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class DeleteSingleUserBookByStepIdSqlSpec(val id: String) : ISqlSpecification {
    override val query: String
        get() = "delete \nfrom user_books\n" + "where step_id = ${id.toSql()}"
}
