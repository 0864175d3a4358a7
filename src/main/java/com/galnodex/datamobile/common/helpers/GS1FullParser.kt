package com.galnodex.datamobile.common.helpers

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.obj.GS1Tags

/**
 * Разбор штрихкода GS1 (GS1-128 / DataMatrix) на идентификаторы применения (AI).
 * Fields of variable length end at the group separator (char 29) or at the end of the code.
 */
class GS1FullParser {

    /**
     * Идентификатор применения: код, название, длина данных (максимальная, если переменная),
     * 4-значный AI с десятичным знаком (310n, 37 и т.п.), значение после разбора и отметки SN.
     */
    class AII(
        var code: String = "",
        var name: String = "",
        var length: Int = 0,
        var variable: Boolean = false,
        var withDecimals: Boolean = false,
        var data: String? = null,
        var useAsSN: Boolean = false,
        var useAsSN2: Boolean = false
    ) {
        /** Значение как число с учётом десятичного знака AI (310n: n знаков после запятой). */
        var decimals: Int = 0

        fun copy(): AII = AII(code, name, length, variable, withDecimals, data, useAsSN, useAsSN2).also { it.decimals = decimals }
    }

    companion object {
        const val GS = '\u001D'

        @JvmStatic
        fun allAII(): ArrayList<AII> = arrayListOf(
            AII("00", "SSCC", 18), AII("01", "GTIN", 14), AII("02", "GTIN содержимого", 14),
            AII("10", "Номер партии", 20, true), AII("11", "Дата производства", 6), AII("13", "Дата упаковки", 6),
            AII("15", "Годен до (мин.)", 6), AII("17", "Годен до", 6), AII("21", "Серийный номер", 20, true),
            AII("30", "Количество", 8, true), AII("37", "Количество единиц", 8, true),
            AII("240", "Доп. идентификатор", 30, true), AII("250", "Вторичный серийный номер", 30, true),
            AII("310", "Масса нетто, кг", 6, false, true), AII("330", "Масса брутто, кг", 6, false, true),
            AII("91", "Код проверки 91", 90, true), AII("92", "Код проверки 92", 90, true),
            AII("93", "Код проверки 93", 90, true)
        )

        /**
         * Разбирает штрихкод; null, если он не начинается с известного AI или обрывается.
         * Отметки useAsSN / useAsSN2 берутся из настроек (DMSettings.gs1AiSn / gs1AiSn2).
         */
        @JvmStatic
        fun parse(barcode: String?): GS1Tags? {
            if (barcode.isNullOrEmpty()) return null
            val known = allAII()
            val code = barcode.removePrefix("]C1").removePrefix("]d2").removePrefix("]Q3").trimStart(GS)
            val result = GS1Tags()
            result.data = ArrayList()
            var pos = 0
            while (pos < code.length) {
                val ai = known.firstOrNull { code.startsWith(it.code, pos) } ?: return null
                var start = pos + ai.code.length
                val found = ai.copy()
                if (ai.withDecimals) {
                    if (start >= code.length) return null
                    found.decimals = code[start].digitToIntOrNull() ?: return null
                    start++
                }
                val end = if (ai.variable) {
                    val gs = code.indexOf(GS, start)
                    minOf(if (gs < 0) code.length else gs, start + ai.length)
                } else start + ai.length
                if (end > code.length) return null
                found.data = code.substring(start, end)
                found.useAsSN = DMSettings.gs1AiSn?.data?.any { it.code == ai.code && it.useAsSN } ?: false
                found.useAsSN2 = DMSettings.gs1AiSn2?.data?.any { it.code == ai.code && it.useAsSN2 } ?: false
                result.data.add(found)
                pos = if (end < code.length && code[end] == GS) end + 1 else end
            }
            return result
        }
    }
}
