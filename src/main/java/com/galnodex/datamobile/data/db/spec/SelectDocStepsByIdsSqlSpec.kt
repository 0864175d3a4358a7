/*
 * Looks up at most one doc_steps row by step_id, narrowed further by doc_id and template_id only
 * when those strings are non-empty.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class SelectDocStepsByIdsSqlSpec(
    val docId: String,
    val templateId: String,
    val stepId: String
) : ISqlSpecification {

    override val query: String
        get() = "select *\n" +
                "from doc_steps" +
                "\nwhere step_id = ${stepId.toSql()}" +
                (if (docId.isNotEmpty()) "\nand doc_id = ${docId.toSql()}" else "") +
                (if (templateId.isNotEmpty()) "\nand template_id = ${templateId.toSql()}" else "") +
                "\nlimit 1"
}
