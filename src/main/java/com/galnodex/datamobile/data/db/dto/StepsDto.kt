/*
 * Describes a step by its id, name and the type of its data.
 */
package com.galnodex.datamobile.data.db.dto

class StepsDto {
  var id: String? = null
  var name: String? = null
  var dataType: String? = null
}
