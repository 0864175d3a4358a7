/*
 * Supplies a delete that removes every doc_steps row that has a non-null template_id.
 */
package com.galnodex.datamobile.data.db.spec

internal class DeleteTemplatesDocStepsSqlSpec() : ISqlSpecification {
    override val query: String
        get() = "delete \nfrom doc_steps\n" + "where template_id is not null"
}
