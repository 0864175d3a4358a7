/*
 * Names the doc_steps_values table, whose rows hold a step value tied to step_id, row_id, doc_id
 * and art_id.
 */
package com.galnodex.datamobile.data.db.consts

object DocStepsValueConst {
    const val TABLE = "doc_steps_values"
    const val ID = "id"
    const val STEP_ID = "step_id"
    const val STEP_VALUE = "step_value"
    const val ROW_ID = "row_id"
    const val DOC_ID = "doc_id"
    const val ART_ID = "art_id"
}
