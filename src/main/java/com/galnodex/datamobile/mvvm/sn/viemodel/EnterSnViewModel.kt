/*
 * Holds the state of the serial-number step as LiveData for data binding. The secondary
 * constructor wires in SnUtils, the repository and the step settings, sets the visibility flags
 * and, when useSNOnTask is set, loads the task serials into snData. commitStep checks currentSn
 * with SnUtils and then for uniqueness in the repository. It then resolves a DMSn, publishes it
 * through snWriter and clears the input. updateSnItem raises qtyLog on the matching task row. A
 * tap on a row in the adapter fills currentSn and commits through the same path.
 */
package com.galnodex.datamobile.mvvm.sn.viemodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.obj.DMSn
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.mvvm.data.ErrorState
import com.galnodex.datamobile.mvvm.data.repositories.SnRepository
import com.galnodex.datamobile.mvvm.data.settings.SnSettings
import com.galnodex.datamobile.mvvm.sn.SnStepAdapter
import com.galnodex.datamobile.mvvm.sn.SnUtils
import com.galnodex.datamobile.mvvm.sn.step.SnStepKind
import com.galnodex.datamobile.mvvm.sn.step.SnStepSettings

/**
 * Шаг серийного номера (MVVM): поля номера, список номеров по заданию, проверки номера
 * (пустота, длина, уникальность в журнале) и выдача введённого номера шагу через snWriter.
 */
class EnterSnViewModel() : ViewModel() {
    /**
     * With the no-arg constructor, repository stays null, so commitStep skips the uniqueness check
     * and builds a DMSn that carries only the number.
     */
    var utils: SnUtils = SnUtils(SnSettings(), SnStepSettings())
    private var repository: SnRepository? = null
    private var additionalInfo: String = ""

    val currentSn = MutableLiveData<String>()
    val secondSn = MutableLiveData<String>()
    val currentSnQty = MutableLiveData<Float>()
    val snData = MutableLiveData<List<DMSn>>()
    val emptyVisibility = MutableLiveData<Boolean>()
    val secondSnVisibility = MutableLiveData<Boolean>()
    /**
     * Holds a View visibility constant, unlike the Boolean flags that setVisibility converts.
     */
    val currentVisibility = MutableLiveData<Int>()
    val snStepSettings = MutableLiveData<SnStepSettings>()
    val snWriter = MutableLiveData<SnStepKind>()
    private val errorListener = MutableLiveData<ErrorState>()
    /** Не применять маску к следующему изменению текста (значение подставлено программой) */
    var ignoreMask = false
    /**
     * Counts commits made in QtySN mode; getNotSkipFragment compares it with currentSnQty.
     */
    private var counted = 0f
    /**
     * A tapped row goes through the same checks as a typed number, because it only fills currentSn
     * and then calls commitStep.
     */
    private val adapter = SnStepAdapter { sn ->
        currentSn.value = sn.sn
        commitStep()
    }

    constructor(snUtils: SnUtils, snRepository: SnRepository, stepSettings: SnStepSettings, additionalInfo: String) : this() {
        utils = snUtils
        repository = snRepository
        this.additionalInfo = additionalInfo
        snStepSettings.value = stepSettings
        secondSnVisibility.value = snUtils.snSettings.useSecondarySn
        currentVisibility.value = View.VISIBLE
        emptyVisibility.value = stepSettings.useSNOnTask
        if (stepSettings.useSNOnTask) loadTaskSn()
    }

    private fun loadTaskSn() {
        try {
            // Uses utils.stepSettings rather than the constructor parameter, so the SnUtils passed
            // in must carry the same step settings.
            snData.value = repository!!.getDataByTask(utils.stepSettings, utils.stepSettings.artID)
        } catch (e: Exception) {
            // On failure snData stays unset and the message is published as an error state; a null
            // message becomes "".
            errorListener.value = ErrorState(true, e.message ?: "")
        }
    }

    fun getErrorListener(): LiveData<ErrorState> = errorListener

    fun getAdapter(): SnStepAdapter = adapter

    /**
     * additionalInfo is rendered as HTML, so any tags in it take effect.
     */
    fun bindAdditionalInfo(): Spanned = Html.fromHtml(additionalInfo)

    fun getSnTextWatcher(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The flag covers exactly one text change: the first change after it is set clears it.
            if (ignoreMask) ignoreMask = false
        }
    }

    /** В режиме QtySN остаёмся на шаге, пока не набрано количество позиции */
    fun getNotSkipFragment(): Boolean = counted < (currentSnQty.value ?: 0f)

    /** Проверить введённый номер и передать его шагу */
    fun commitStep() {
        val sn = (currentSn.value ?: "").trim()
        val res = UtilsNew.getInstance()
        val error = utils.checkSn(sn, res.getResourcesString(R.string.res_doc_sn_cannot_be_empty),
            res.getResourcesString(R.string.res_error_doc_sn_incorrect_lenght))
        if (error != null) {
            errorListener.value = ErrorState(true, error)
            return
        }
        val settings = utils.stepSettings
        // When repository is null, the comparison with false is false, so the uniqueness check is
        // skipped.
        if (settings.useUniqueSN && repository?.checkSnUnique(settings.tableLog, settings.docID, sn) == false) {
            errorListener.value = ErrorState(true, res.getResourcesString(R.string.res_error_doc_sn_not_unique))
            return
        }
        // getSnData gets a copy of the task list. If it yields null, or there is no repository, a
        // new DMSn holding only the number is used.
        val dmSn = repository?.getSnData(sn, snData.value?.toMutableList()) ?: DMSn().apply { this.sn = sn }
        dmSn.sn2 = secondSn.value ?: ""
        // The counter goes up before snWriter fires, so an observer that calls getNotSkipFragment
        // already sees the new count.
        if (settings.useSN == Enums.UseSN.QtySN) counted++
        snWriter.value = SnStepKind(settings.useSN, dmSn)
        // Set before the input is cleared, so the clearing below is the change that ignoreMask
        // skips.
        ignoreMask = true
        currentSn.value = ""
    }

    /** После записи строки: собрано по номеру +1 */
    fun updateSnItem() {
        val list = snData.value ?: return
        // Every row whose number equals the last written one is incremented. Setting the same list
        // again makes observers rebind it.
        list.filter { it.sn == snWriter.value?.dmSn?.sn }.forEach { it.qtyLog++ }
        snData.value = list
    }

    companion object {
        @JvmStatic
        fun setVisibility(view: View, visible: Boolean) {
            // GONE also frees the view's space, unlike INVISIBLE.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun setAdapterToRecycler(recyclerView: RecyclerView, data: List<DMSn>?, adapter: SnStepAdapter?) {
            if (adapter == null) return
            // The identity check attaches the layout manager and adapter only once per
            // RecyclerView. Later calls only swap the data, and null data gives an empty list.
            if (recyclerView.adapter !== adapter) {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = adapter
            }
            adapter.items = data ?: listOf()
            adapter.notifyDataSetChanged()
        }
    }
}
