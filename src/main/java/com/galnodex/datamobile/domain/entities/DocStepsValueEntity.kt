/*
 * Links a step value to a document, row, article and step; id and rowId stay null until set.
 */
package com.galnodex.datamobile.domain.entities

class DocStepsValueEntity() {
    var id: Int? = null
    var rowId: Int? = null
    var docId: String = ""
    var artId: String = ""
    var stepId: String = ""
    var stepValue: String = ""
}
