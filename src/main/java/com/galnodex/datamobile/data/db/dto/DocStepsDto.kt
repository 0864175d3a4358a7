/*
 * Links a step to a document and template; Gson reads its sort position from the JSON key ordinal.
 */
package com.galnodex.datamobile.data.db.dto

import com.google.gson.annotations.SerializedName

class DocStepsDto {
  var id: Int? = null
  var docId: String? = null
  var templateId: String? = null
  var stepId: String? = null
  @SerializedName("ordinal")
  var sortNumber: String? = null
}
