/*
 * Holds an id and a name linked to one step through stepId.
 */
package com.galnodex.datamobile.data.db.dto

class UserBooksDto {
  var id: String? = null
  var name: String? = null
  var stepId: String? = null
}
