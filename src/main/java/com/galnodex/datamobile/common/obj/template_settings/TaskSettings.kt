/*
 * Holds one document side's template options as mutable, serializable fields with defaults.
 * columns() pairs a column name with a property reference bound to this instance, so a caller can
 * read or write every option of this side by name. Its order is not the declaration order; for
 * example, "use" is seventh.
 */
package com.galnodex.datamobile.common.obj.template_settings

import com.galnodex.datamobile.common.obj.Enums
import java.io.Serializable
import kotlin.reflect.KMutableProperty0

/**
 * Настройки шаблона для одной стороны документа (подбор или приход).
 */
class TaskSettings : Serializable {
    /**
     * Off by default, like the other boolean options. Each field here must also be listed in
     * columns() to be reached by name.
     */
    var use = false
    var onArtScan = Enums.OnArtScan.NotFind
    var onTaskQty = Enums.OnTaskQty.Ingnore
    var onLimitQty = Enums.OnLimitQty.Ingnore
    var useCell = Enums.UseCell.None
    var useSN = Enums.UseSN.NotUse
    var usePack = Enums.UsePack.NOT_USE
    var useCellOnTask = false
    var useSNOnTask = false
    var quantEnable = false
    var enterToCommit = false
    var writeRecordToWS = false
    var printLabel = Enums.PrintArt.NoPrint
    var enterCellType = Enums.EnterCellType.BeforeArt
    var useUniqueSN = false
    var doFullyCell = false
    var requireEnterSn = false
    var snType = Enums.SNType.DEFAULT
    /**
     * The only free-text option; it is empty by default, while most other choices are enum values.
     */
    var snRule = ""
    var getCellsListFromServer = false
    var usePhotofixation = false

    /** Columns as in the templates table, without the select_/insert_ prefix. */
    fun columns(): List<Pair<String, KMutableProperty0<*>>> = listOf(
        "onArtScan" to ::onArtScan, "onTaskQty" to ::onTaskQty, "onLimitQty" to ::onLimitQty,
        "useCell" to ::useCell, "useSN" to ::useSN, "usePack" to ::usePack, "use" to ::use,
        "useCellOnTask" to ::useCellOnTask, "useSNOnTask" to ::useSNOnTask, "quantEnable" to ::quantEnable,
        "enterToCommit" to ::enterToCommit, "writeRecordToWS" to ::writeRecordToWS, "printLabel" to ::printLabel,
        "enterCellType" to ::enterCellType, "useUniqueSN" to ::useUniqueSN, "doFullyCell" to ::doFullyCell,
        "requireEnterSn" to ::requireEnterSn, "snType" to ::snType, "snRule" to ::snRule,
        "getCellsListFromServer" to ::getCellsListFromServer, "usePhotofixation" to ::usePhotofixation
    )
}
