/*
 * Selects every user_books row tied to a step id, with no limit, so several rows can come back.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectUserBookByStepIdSqlSpec(val stepId: String): ISqlSpecification {
    override val query: String
        get() = "select *\n" +
            "from user_books\n" +
            "where step_id = ${stepId.toSql()}"
}
