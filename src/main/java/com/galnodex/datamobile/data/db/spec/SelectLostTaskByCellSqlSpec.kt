/*
 * Builds a query of the task items in one cell of one document that are still outstanding once
 * logged quantities are subtracted. Task rows contribute their quantity and log rows their negated
 * quantity. They are combined with union all, so equal rows from the two sources are not merged.
 * The result is then summed per article, barcode, both serial numbers, cell and the optional PDF
 * column. The outer select and group by use the task column names because a compound select takes
 * its column names from its first branch.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.data.db.consts.IDocLogConst
import com.galnodex.datamobile.data.db.consts.IDocTaskConst

/**
 * Worked case: a task row with qty 5 and a logged qty of 2 sums to 3 and is returned. With logs of
 * 2 and 3 the sum is 0 and the having clause drops it. A log row with a null qty counts as 0, and
 * deleted log rows are never subtracted.
 */
class SelectLostTaskByCellSqlSpec(
    private val docTaskConst: IDocTaskConst,
    private val docLogConst: IDocLogConst,
    val docId: String,
    val cell: String,
) : ISqlSpecification {
    // Task rows of the cell minus the non-deleted log rows, grouped per item; only positive remainders are kept
    override val query: String
        get() = "select ${docTaskConst.DOC_ID},\n" +
                "  ${docTaskConst.ART_ID},\n" +
                "  ${docTaskConst.BARCODE},\n" +
                "  ${docTaskConst.SN},\n" +
                "  ${docTaskConst.SN2},\n" +
                "  ${docTaskConst.CELL},\n" +
                "  sum(${docTaskConst.QTY}) as ${docTaskConst.QTY}" +
                (docTaskConst.PDF?.let { ",\n  $it" } ?: "") +
                "\nfrom (" +
                "\n  select ${docTaskConst.DOC_ID},\n" +
                "    ${docTaskConst.ART_ID},\n" +
                "    ${docTaskConst.BARCODE},\n" +
                "    ${docTaskConst.SN},\n" +
                "    ${docTaskConst.SN2},\n" +
                "    ${docTaskConst.CELL},\n" +
                    "    ${docTaskConst.QTY}" + (docTaskConst.PDF?.let { ",\n  $it" } ?: "") +
                "\n  from ${docTaskConst.TABLE}\n" +
                "  where  ${docTaskConst.DOC_ID} = ${docId.toSql()}\n" +
                "    and ${docTaskConst.CELL} = ${cell.toSql()}\n" +
                "  union all" +
                "\n  select ${docLogConst.DOC_ID},\n" +
                "    ${docLogConst.ART_ID},\n" +
                "    ${docLogConst.BARCODE},\n" +
                "    ${docLogConst.SN},\n" +
                "    ${docLogConst.SN2},\n" +
                "    ${docLogConst.CELL},\n" +
                "    ifnull(${docLogConst.QTY}, 0)*-1" + kotlin.run {
                    // The log branch adds its PDF column only when the task constants define PDF.
                    // This keeps both union branches at the same column count, and it means the
                    // log side's PDF name is used whenever the task side has one.
                    if (docTaskConst.PDF != null) ",\n    ${docLogConst.PDF}" else ""
                } +
                "\n  from ${docLogConst.TABLE}\n" +
                "  where  ${docLogConst.DOC_ID} = ${docId.toSql()}\n" +
                "    and ${docLogConst.CELL} = ${cell.toSql()}\n" +
                "    and ifnull(${docLogConst.IS_DELETED}, 0) = 0)" +
                "\ngroup by ${docTaskConst.ART_ID},\n" +
                "  ${docTaskConst.BARCODE},\n" +
                "  ${docTaskConst.SN},\n" +
                "  ${docTaskConst.SN2},\n" +
                "  ${docTaskConst.CELL}" +
                (docTaskConst.PDF?.let { ",\n  $it" } ?: "") +
                "\nhaving sum(${docTaskConst.QTY}) > 0"
}
