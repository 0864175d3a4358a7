/*
 * Mutable record pairing dmUserBookElementId and dmUserBookElementName with a dmStepId, all
 * nullable.
 */
package com.galnodex.datamobile.data.soap.dto

class DmUserBookDto {
    var dmStepId : String? = null
    var dmUserBookElementId : String? = null
    var dmUserBookElementName : String? =null
}
