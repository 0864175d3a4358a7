/*
 * Lists all doc_steps rows belonging to one document, ordered by sort_number so callers receive
 * the steps in sequence.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

class SelectStepsByDocIdSqlSpec(val docId: String) : ISqlSpecification {
    override val query: String
        get() = "select *\n" +
                "from doc_steps" +
                "\nwhere doc_id = ${docId.toSql()}" +
                "\norder by sort_number"
}
