/*
 * Contract for objects that expose one ready SQL text through query.
 */
package com.galnodex.datamobile.data.db.spec

interface ISqlSpecification {
    val query : String
}
