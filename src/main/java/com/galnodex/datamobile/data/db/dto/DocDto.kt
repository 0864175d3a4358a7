/*
 * A mutable document head row. Every field has a non-null default (empty strings, zero ids, false
 * flags, Usuall, AllData), so a new instance is an empty document until it is filled.
 */
package com.galnodex.datamobile.data.db.dto

import com.galnodex.datamobile.common.obj.Enums

/**
 * A document head row (table docs, columns in DocConst).
 */
class DocDto {
    var rowId: Int = 0
    var outId: String = ""
    var number: String = ""
    var date: String = ""
    var barcode: String = ""
    var ok: Boolean = false
    var comment: String = ""
    var isNew: Enums.IsNewDoc = Enums.IsNewDoc.Usuall
    var isLocal: Boolean = false
    var filter: Enums.DMDocFilters = Enums.DMDocFilters.AllData
    var warehouseId: String = ""
    var warehouse2Id: String = ""
    var templateId: Int = 0
    var clientId: String = ""
}
