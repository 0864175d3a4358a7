/*
 * Mutable step record of id, name and dmDataType strings, each null until set.
 */
package com.galnodex.datamobile.data.soap.dto

class DmStepDto {
    var dmStepId: String? =null
    var dmStepName : String? =null
    var dmDataType : String? =null
}
