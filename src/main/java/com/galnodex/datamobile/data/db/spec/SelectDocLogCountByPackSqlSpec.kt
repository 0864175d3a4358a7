/*
 * Counts the log rows of one document whose pack or box equals the given value, and whose pallet
 * does too when the log constants define one. Table and column names come from the supplied
 * IDocLogConst.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.consts.IDocLogConst

internal class SelectDocLogCountByPackSqlSpec(
    private val docLogConst: IDocLogConst,
    private val docOutId: String,
    private val pack: String,
): ISqlSpecification {
    override val query: String
        get() = "select count(*) AS count\n" +
                "from ${docLogConst.TABLE} as l\n" +
                "where ${docLogConst.DOC_ID} = ${docOutId.toSql()}\n" +
                "  and (${docLogConst.PACK} = ${pack.toSql()}\n" +
                "  or ${docLogConst.BOX} = ${pack.toSql()}" + kotlin.run {
                    // Both branches add the closing parenthesis of the or-group, so a null PALLET
                    // still gives balanced SQL that compares only pack and box.
                    docLogConst.PALLET?.let { "\n  or $it = ${pack.toSql()})" } ?: ")"
                }
}
