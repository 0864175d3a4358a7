/*
 * Selects the step values of one document, either for a single row or for every row when
 * allStepsByDoc is true, in which case rowId is ignored.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectDocRowStepsValuesByIdsSqlSpec(
    val docId: String,
    val rowId: Int,
    val allStepsByDoc: Boolean
) : ISqlSpecification {

    override val query: String
        get() = "select *\n" +
                "from doc_steps_values" +
                "\nwhere doc_id = ${docId.toSql()}" +
                (if (!allStepsByDoc) "\nand row_id = ${rowId.toSql()}" else "")
}
