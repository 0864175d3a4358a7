/*
 * Holds the value given to a step for one article row of a document; only id lacks @Expose, so
 * Gson built to exclude unexposed fields skips it.
 */
package com.galnodex.datamobile.data.db.dto

import com.google.gson.annotations.Expose

class DocStepsValueDto {
  var id: Int? = null
  @Expose
  var docId: String? = null
  @Expose
  var rowId: Int? = null
  @Expose
  var artId: String? = null
  @Expose
  var stepId: String? = null
  @Expose
  var stepValue: String? = null
}
