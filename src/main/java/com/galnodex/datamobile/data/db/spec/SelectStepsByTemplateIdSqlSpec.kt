/*
 * Lists the doc_steps rows attached to one template, ordered by sort_number, reading the same
 * table as the document-based steps query.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

class SelectStepsByTemplateIdSqlSpec(val templateId: String) : ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from doc_steps" +
                "\nwhere template_id = ${templateId.toSql()}" +
                "\norder by sort_number"
}
