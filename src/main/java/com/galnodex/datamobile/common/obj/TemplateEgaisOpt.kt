/*
 * Adds an EGAIS wholesale template that reuses all Template storage and parsing, but against the
 * TemplatesEgaisOpt table. It has two more columns: the article check mode and the default
 * document filter.
 */
package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.helpers.SQLiteDB
import org.xmlpull.v1.XmlPullParser
import kotlin.reflect.KMutableProperty0

/**
 * Шаблон документа ЕГАИС опт (таблица TemplatesEgaisOpt): флаги шаблона плюс способ проверки
 * товара и фильтр документа по умолчанию.
 */
class TemplateEgaisOpt : Template() {
    var typeCheckArt = Enums.TypeCheckArtEgaisOpt.IGNORE
    var filter = Enums.DMDocFilters.AllData

    /**
     * Because this overrides tableName, the inherited insert, update and insertOrUpdate write to
     * TemplatesEgaisOpt.
     */
    override val tableName = "TemplatesEgaisOpt"

    /**
     * parseFields reads these two from DMTypeCheckArt and DMFilter.
     */
    override fun columns(): List<Pair<String, KMutableProperty0<*>>> =
        super.columns() + listOf("typeCheckArt" to ::typeCheckArt, "filter" to ::filter)

    companion object {
        @JvmStatic
        fun getList(): ArrayList<TemplateEgaisOpt> = readList("SELECT * FROM TemplatesEgaisOpt ORDER BY name", null)

        @JvmStatic
        fun getByID(id: String): TemplateEgaisOpt? =
            readList("SELECT * FROM TemplatesEgaisOpt WHERE id = ?", arrayOf(id)).firstOrNull()

        /** Фильтр документа по умолчанию для шаблона; AllData, если шаблона нет. */
        @JvmStatic
        fun getFilterByID(id: String): Enums.DMDocFilters = getByID(id)?.filter ?: Enums.DMDocFilters.AllData

        @JvmStatic
        fun clearTable() {
            SQLiteDB.getInstance().execSQL("DELETE FROM TemplatesEgaisOpt")
        }

        /** Parses a DMTemplate_EGAIS element of a server reply. */
        @JvmStatic
        fun parseSOAPItem(xpp: XmlPullParser, tag: String): TemplateEgaisOpt? {
            val template = TemplateEgaisOpt()
            template.parseFields(xpp, tag)
            return if (template.id.isEmpty()) null else template
        }

        // Same as the Template reader, but each row becomes a TemplateEgaisOpt, so the two extra
        // columns are read too.
        private fun readList(sql: String, args: Array<String>?): ArrayList<TemplateEgaisOpt> {
            val list = ArrayList<TemplateEgaisOpt>()
            SQLiteDB.getInstance().rawQuery(sql, args).use { c ->
                while (c.moveToNext()) list.add(TemplateEgaisOpt().also { it.readFrom(c) })
            }
            return list
        }
    }
}
