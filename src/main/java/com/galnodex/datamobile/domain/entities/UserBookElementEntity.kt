/*
 * Holds a user book element tied to a step, and toString returns only its name.
 */
package com.galnodex.datamobile.domain.entities

class UserBookElementEntity {
    var id: String = ""
    var name: String = ""
    var stepId: String = ""

    override fun toString(): String {
        return name;
    }
}
