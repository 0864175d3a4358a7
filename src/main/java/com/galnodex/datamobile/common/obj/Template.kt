/*
 * Stores a document template as a row of a table and builds it either from a database cursor or
 * from a server XML element. columns() pairs each column name with a bound property reference, and
 * parseFields derives the XML element names from that same list. A setting added to columns() is
 * therefore also parsed from the server reply. Marking settings join the list under their own
 * names, while select and insert task settings get select_ and insert_ prefixes. The table name is
 * an open property, so a subclass reuses the same insert, update and parsing code against its own
 * table.
 */
package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.obj.template_settings.MarkingSettings
import com.galnodex.datamobile.common.obj.template_settings.TaskSettings
import org.xmlpull.v1.XmlPullParser
import kotlin.reflect.KMutableProperty0

/**
 * Шаблон документа (таблица templates): флаги шаблона, настройки подбора/прихода и маркировки.
 */
open class Template : BaseTemplate() {
    var newPackOnWS = false
    var useBCTemplates = false
    var useSelectLogAsInsertTask = false
    var onUploadIncorrect = Enums.UnloadIncorrectDoc.Ingnore
    var onUploadIncorrectOption = Enums.UnloadIncorrectDocOption.ALWAYS
    var useArtInsert = false
    var useAllBarcode = false
    var disableManualChangeClient = false
    var disableReaderChangeClient = false
    var useReaderTrack1 = false
    var useReaderTrack2 = false
    var useReaderTrack3 = false
    var loadArtsWithRows = false
    var loadRowsOnOpen = false
    var onNewArt = Enums.OnNewArt.Allow
    var oneArtReplaceMode = false
    var uniqueBarcode = false
    var useEgais = false
    var useDataMatrixBarcode = Enums.EnterDataMatrix.Not
    var useDateBottling = false
    var enterPDF417 = Enums.EnterPDF417.One
    var egaisCompare = false
    var useBlankA = false
    var useBlankB = false
    var useEgaisCheckmark = false
    var egaisVersion = Enums.EgaisVersion.V_2_0
    var importantDoc = false
    var noScanArt = false
    var noScanCell = false
    var useOnlineArtsCatalog = false
    var isMultiDoc = false
    var multiDocTimeout = 0
    var multiDocPlaySound = false
    var getDateBottlingFromServer = false

    /**
     * The columns of these objects are added to columns() with select_ and insert_ prefixes, so
     * both can hold the same setting names without clashing.
     */
    var selectSettings = TaskSettings()
    var insertSettings = TaskSettings()
    var markingSettings = MarkingSettings()

    /** Doc views and header label that came with the template from the server. */
    @Transient
    var docViewList: ArrayList<DocView> = ArrayList()
    /**
     * Neither this nor docViewList appears in columns(), so they are not written to the table.
     */
    @Transient
    var label: DocLabel? = null

    /**
     * Every instance method here uses this value, which lets a subclass redirect all writes by
     * overriding it.
     */
    protected open val tableName = "templates"

    /**
     * Property references are bound to this instance and to the current settings objects, so the
     * list has to be rebuilt after any of those objects is replaced.
     */
    override fun columns(): List<Pair<String, KMutableProperty0<*>>> = super.columns() + listOf(
        "newPackOnWS" to ::newPackOnWS, "useBCTemplates" to ::useBCTemplates,
        "useSelectLogAsInsertTask" to ::useSelectLogAsInsertTask, "onUploadIncorrect" to ::onUploadIncorrect,
        "onUploadIncorrectOption" to ::onUploadIncorrectOption, "useArtInsert" to ::useArtInsert,
        "useAllBarcode" to ::useAllBarcode, "disableManualChangeClient" to ::disableManualChangeClient,
        "disableReaderChangeClient" to ::disableReaderChangeClient, "useReaderTrack1" to ::useReaderTrack1,
        "useReaderTrack2" to ::useReaderTrack2, "useReaderTrack3" to ::useReaderTrack3,
        "loadArtsWithRows" to ::loadArtsWithRows, "loadRowsOnOpen" to ::loadRowsOnOpen, "onNewArt" to ::onNewArt,
        "oneArtReplaceMode" to ::oneArtReplaceMode, "uniqueBarcode" to ::uniqueBarcode, "useEgais" to ::useEgais,
        "useDataMatrixBarcode" to ::useDataMatrixBarcode, "useDateBottling" to ::useDateBottling,
        "enterPDF417" to ::enterPDF417, "egaisCompare" to ::egaisCompare, "useBlankA" to ::useBlankA,
        "useBlankB" to ::useBlankB, "useEgaisCheckmark" to ::useEgaisCheckmark, "egaisVersion" to ::egaisVersion,
        "importantDoc" to ::importantDoc, "noScanArt" to ::noScanArt, "noScanCell" to ::noScanCell,
        "useOnlineArtsCatalog" to ::useOnlineArtsCatalog, "isMultiDoc" to ::isMultiDoc,
        "multiDocTimeout" to ::multiDocTimeout, "multiDocPlaySound" to ::multiDocPlaySound,
        "getDateBottlingFromServer" to ::getDateBottlingFromServer
    ) + markingSettings.columns() +
            selectSettings.columns().map { ("select_" + it.first) to it.second } +
            insertSettings.columns().map { ("insert_" + it.first) to it.second }

    fun insert() {
        SQLiteDB.getInstance().insert(tableName, null, toValues())
    }

    fun update() {
        SQLiteDB.getInstance().update(tableName, toValues(), "id = ?", arrayOf(id))
    }

    fun insertOrUpdate() {
        // Updates by id first and inserts only when no row matched.
        if (SQLiteDB.getInstance().update(tableName, toValues(), "id = ?", arrayOf(id)) == 0) insert()
    }

    /** Reads the fields of one DMTemplate element; the parser ends on its end tag. */
    protected fun parseFields(xpp: XmlPullParser, tag: String) {
        // Maps each XML element name to the property it fills, built from the column list.
        val byElement = HashMap<String, KMutableProperty0<*>>()
        for ((col, prop) in columns()) {
            // For example, "newPackOnWS" becomes "DMNewPackOnWS". Any select_<name> column becomes
            // DMSelect<Name>, with its first letter in upper case.
            val el = when {
                col == "id" -> "DMTemplateID"
                col == "name" -> "DMTemplateName"
                col.startsWith("select_") -> "DMSelect" + col.removePrefix("select_").replaceFirstChar { it.uppercase() }
                col.startsWith("insert_") -> "DMInsert" + col.removePrefix("insert_").replaceFirstChar { it.uppercase() }
                else -> "DM" + col.replaceFirstChar { it.uppercase() }
            }
            byElement[el] = prop
        }
        var event = xpp.next()
        // Stops at the closing tag of the element being parsed, or at the end of input if that tag
        // never comes.
        while (!(event == XmlPullParser.END_TAG && xpp.name == tag) && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                val el = xpp.name
                if (el == "DMDocView") {
                    // nextText consumes the child's text and its end tag. Each DMDocView replaces
                    // the whole list, and unknown elements are skipped.
                    docViewList = ArrayList(DocView.parseData(xpp.nextText()))
                } else byElement[el]?.let { setValue(it, xpp.nextText()) }
            }
            event = xpp.next()
        }
        // Done after the loop because DMTemplateID may come after DMDocView in the reply.
        for (view in docViewList) view.setTemplateId(id)
    }

    companion object {
        @JvmStatic
        fun getList(): ArrayList<Template> = readList("SELECT * FROM templates ORDER BY name", null)

        @JvmStatic
        fun getByID(id: String): Template? = readList("SELECT * FROM templates WHERE id = ?", arrayOf(id)).firstOrNull()

        @JvmStatic
        fun clearTable() {
            SQLiteDB.getInstance().execSQL("DELETE FROM templates")
        }

        /** Parses a DMTemplate element of a server reply. */
        @JvmStatic
        fun parseSOAPItem(xpp: XmlPullParser, tag: String): Template? {
            val template = Template()
            template.parseFields(xpp, tag)
            // An element that carried no DMTemplateID yields null rather than a template with an
            // empty key.
            return if (template.id.isEmpty()) null else template
        }

        /**
         * Builds one Template for each cursor row. The use block closes the cursor even if reading
         * a row throws.
         */
        private fun readList(sql: String, args: Array<String>?): ArrayList<Template> {
            val list = ArrayList<Template>()
            SQLiteDB.getInstance().rawQuery(sql, args).use { c ->
                while (c.moveToNext()) list.add(Template().also { it.readFrom(c) })
            }
            return list
        }
    }
}
