/*
 * Builds an update of doc_steps in which each map entry becomes a column assignment named by its
 * key.
 */
package com.galnodex.datamobile.data.db.spec

import com.galnodex.datamobile.common.extensions.toSql

internal class UpdateDocStepsByIdsSqlSpec(val map: Map<String, String?>) : ISqlSpecification {

    /**
     * The where clause reads the docId and stepId entries, so those keys are also written as
     * assignments. A missing key passes null to toSql.
     */
    override val query: String
        get() = "update doc_steps set " +
                "${map.entries.joinToString(separator = ", ") { "${it.key} = ${it.value.toSql()}" }}\n" +
                "where doc_id = ${(map["docId"]).toSql()}\n" +
                "and step_id = ${(map["stepId"]).toSql()}"
}
