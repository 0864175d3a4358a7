package com.galnodex.datamobile.common.helpers

/** Идентификаторы применения (AI) штрихкодов GS1 */
class GS1FullParser {

    /** Идентификатор применения: код и наименование; isQty - AI количества */
    class AII(var code: String = "", var name: String = "", var isQty: Boolean = false)

    companion object {
        /** Известные AI, в порядке показа в настройках */
        @JvmField
        val aiList: List<AII> = listOf(
                AII("00", "SSCC"),
                AII("01", "GTIN"),
                AII("02", "GTIN вложенных единиц"),
                AII("10", "Номер партии"),
                AII("11", "Дата производства"),
                AII("13", "Дата упаковки"),
                AII("15", "Годен до (мин.)"),
                AII("17", "Годен до"),
                AII("21", "Серийный номер"),
                AII("22", "Вариант продукции"),
                AII("240", "Доп. идентификатор"),
                AII("241", "Номер заказчика"),
                AII("30", "Количество", true),
                AII("37", "Количество единиц", true),
                AII("310", "Вес нетто, кг", true),
                AII("91", "Код проверки (91)"),
                AII("92", "Код проверки (92)"),
                AII("93", "Код проверки (93)"))
    }
}
