/*
 * Returns at most one steps row for the given id, the id rendered into the where clause through
 * toSql.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

class SelectStepByIdSqlSpec(val id: String) : ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from steps" +
                "\nwhere id = ${id.toSql()}" +
                "\nlimit 1"
}
