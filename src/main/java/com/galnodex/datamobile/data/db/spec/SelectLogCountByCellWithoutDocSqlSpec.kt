/*
 * Counts log rows for a cell whose document in docs is not marked ok, joining the log table to
 * docs on its document id column.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.consts.IDocLogConst

internal class SelectLogCountByCellWithoutDocSqlSpec(
    val docLogConst: IDocLogConst,
    val docOutId: String,
    val cell: String?
) : ISqlSpecification {

    override val query: String
        get() = "select count(*) AS count\n" +
                "from ${docLogConst.TABLE} as l\n" +
                "  inner join docs as d\n" +
                "    on l.${docLogConst.DOC_ID} = d.outID\n" +
                "where cell=${cell.toSql()}\n" +
                "  and ifnull(d.ok, 0) = 0"
}
