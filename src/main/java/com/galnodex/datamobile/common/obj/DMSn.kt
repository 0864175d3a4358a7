package com.galnodex.datamobile.common.obj

/** Серийный номер позиции с количеством по заданию и по журналу */
class DMSn {
    var sn: String = ""
    var sn2: String = ""
    var qtyTask: Float = 0f
    var qtyLog: Float = 0f
}
