/*
 * Nullable string links of dmDocId, dmTemplateId, dmStepId and dmSortNumber; the sort number is
 * kept as text.
 */
package com.galnodex.datamobile.data.soap.dto

class DmDocStepsDto {
    var dmDocId : String? =null
    var dmTemplateId : String? =null
    var dmStepId : String? =null
    var dmSortNumber : String? =null
}
