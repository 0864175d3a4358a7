/*
 * Describes a step by id and name, with a data type defaulting to DATA_TYPE_BOOK.
 */
package com.galnodex.datamobile.domain.entities

import com.galnodex.datamobile.data.db.consts.StepsConst

class StepsEntity {
    var id: String = ""
    var name: String = ""
    var dataType: StepsConst.DataType = StepsConst.DataType.DATA_TYPE_BOOK
}
