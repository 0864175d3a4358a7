package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.helpers.GS1FullParser

/** Теги GS1 с отметками, какие из них составляют серийный номер и второй серийный номер */
class GS1Tags {

    /** Тег GS1: код AI, отметки использования и прочитанное значение */
    class Tag(var code: String = "", var name: String = "", var useAsSN: Boolean = false,
              var useAsSN2: Boolean = false, var data: String? = null)

    /** По умолчанию все известные AI, в серийный номер идёт AI 21 */
    var data: ArrayList<Tag> = GS1FullParser.aiList.filter { !it.isQty }
            .mapTo(ArrayList()) { Tag(it.code, it.name, it.code == "21") }

    /** AI количества по коду */
    fun findQtyByCode(code: String): GS1FullParser.AII? = GS1FullParser.aiList.firstOrNull { it.isQty && it.code == code }
}
