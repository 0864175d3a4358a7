/*
 * Fetches at most one doc_steps_values row identified by document id, row number and step id
 * together; all three conditions are always applied.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectDocStepsValueByIdsSqlSpec(
    val docId: String,
    val rowId: Int,
    val stepId: String
) : ISqlSpecification {

    override val query: String
        get() = "select *\n" +
                "from doc_steps_values" +
                "\nwhere doc_id = ${docId.toSql()}" +
                "\nand row_id = ${rowId.toSql()}" +
                "\nand step_id = ${stepId.toSql()}" +
                "\nlimit 1"
}
