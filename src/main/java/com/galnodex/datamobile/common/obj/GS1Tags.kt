package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.helpers.GS1FullParser

/**
 * Набор идентификаторов применения GS1 (AI). Новый набор содержит все известные AI без отметок;
 * в настройках отмечаются AI, берущиеся как серийный номер (useAsSN / useAsSN2). После разбора
 * штрихкода содержит найденные AI с их значениями (data).
 */
class GS1Tags {
    var data: ArrayList<GS1FullParser.AII> = GS1FullParser.allAII()

    /** AI количества с кодом code (например "310"); null, если такого нет. */
    fun findQtyByCode(code: String): GS1FullParser.AII? = data.firstOrNull { it.code == code }
}
