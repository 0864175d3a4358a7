/*
 * Names the doc_steps table, which links a doc to its ordered steps through step, template and
 * sort-number columns.
 */
package com.galnodex.datamobile.data.db.consts

object DocStepsConst {
    const val TABLE = "doc_steps"
    const val ID = "id"
    const val SORT_NUMBER = "sort_number"
    const val STEP_ID = "step_id"
    const val TEMPLATE_ID = "template_id"
    const val DOC_ID = "doc_id"
}
