/*
 * Shows the document's rows for the current view, with a prompt telling whether a cell or an
 * article should be scanned next. A menu on each row deletes it, edits its quantity, sets a step
 * value, or opens the goods card or printing. getRows builds the rows with one SQL query over the
 * document's task and log tables. The Selected view lists each log row, and the other views sum
 * task and collected quantities per article and filter on those sums. Every change calls
 * updateContent, which reruns the query and redraws. hasDiscrepancy counts only articles that have
 * a task.
 */
package com.galnodex.datamobile.forms.fragments.doc.newlogic

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.extensions.formatUI
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.Doc
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.datamobile.forms.activities.NewDocActivity
import com.galnodex.datamobile.forms.fragments.FragmentArtCard
import com.galnodex.datamobile.forms.fragments.FragmentPrint
import com.galnodex.datamobile.forms.fragments.doc.DocStepFragment
import com.galnodex.dmelements.dialogs.DMInputTextDialog
import com.galnodex.dmelements.dialogs.DMListDialog
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener

/**
 * Базовый шаг документа: строки по текущему вью (все данные, задание, собранное, расхождения,
 * несобранное), подсказка шага (ячейка / товар). Собранные строки можно изменить, удалить, задать
 * им значение шага справочника, открыть карточку товара и печать.
 */
class DocFilterFragment : DocStepFragment() {

    /** Строка списка: товар, задание, собрано, штрихкод; rowID > 0 только у строк журнала */
    class DocRow(val artID: String, val name: String, val sn: String, val cell: String, val task: Float, val selected: Float, val rowID: Int, val barcode: String)

    /**
     * Replaced as a whole by each updateContent; the adapter reads it by position.
     */
    private var rows: List<DocRow> = listOf()
    private val adapter = RowsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        parentActivity.setCameraButtonVisibility(true)
        parentActivity.initToolbar(R.menu.menu_doc, docActivity.barText, null, R.drawable.ic_back)
        /**
         * The back icon closes the whole document activity instead of going to a previous step.
         */
        setToolbarNavigationOnClickListener(View.OnClickListener { docActivity.finish() })
        /**
         * The filter item opens the view dialog; every other item goes to
         * docActivity.onDocMenuItemClick, and its result is returned as the handled flag.
         */
        setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_toolbar_doc_filter) {
                showViewsDialog()
                true
            } else docActivity.onDocMenuItemClick(item)
        })
        return inflater.inflate(R.layout.fragment_doc_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.rvDocRows)!!
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        view.findViewById<SwipeRefreshLayout>(R.id.srlDocRows)!!.setOnRefreshListener { updateContent() }
        // Loads straight after the view is built, not in onResume.
        updateContent()
    }

    /**
     * Unlike DocStepFragment, this does not go to a previous step and reports the press as not
     * handled.
     */
    override fun onBackPressed(): Boolean = false

    override fun updateContent() {
        // Uses the activity's current task type and the view stored on the document itself.
        rows = getRows(doc, docActivity.currentTypeTask, doc.filter)
        setContent()
    }

    override fun setContent() {
        val v = view ?: return
        v.findViewById<SwipeRefreshLayout>(R.id.srlDocRows)!!.isRefreshing = false
        // A cell is asked for when the current step waits for one, before or after the article;
        // with no current step the article prompt is used.
        val waitCell = docActivity.currentStep?.state == Enums.DMDocState.WaitCell || docActivity.currentStep?.state == Enums.DMDocState.WaitCellAfterArt
        var prompt = getString(if (waitCell) R.string.res_doc_scan_cell else R.string.res_doc_scan_art)
        // The current cell line is added only once a cell barcode is set.
        if (docActivity.currentCell.Barcode.isNotEmpty())
            prompt += "\n" + getString(R.string.res_doc_current_cell, docActivity.currentCell.Name)
        v.findViewById<TextView>(R.id.tvDocStepPrompt)!!.text = docActivity.packs.prompt(prompt)
        // doc.filter.value indexes the same doc_filters array the view dialog lists.
        v.findViewById<TextView>(R.id.tvDocFilterName)!!.text = resources.getStringArray(R.array.doc_filters)[doc.filter.value]
        v.findViewById<TextView>(R.id.tvDocRowsEmpty)!!.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    /** Выбор вью документа */
    private fun showViewsDialog() {
        val names = resources.getStringArray(R.array.doc_filters)
        // The current view is pre-checked, and a picked position is turned back into DMDocFilters
        // by getByValue, so the array order must match the enum values.
        val dialog = DMListDialog.newInstanceChecked(getString(R.string.res_doc_filter_title), names, getString(R.string.res_doc_cancel), doc.filter.value)
        dialog.setOnDialogListItemSelectedListener(object : OnDialogListItemSelectedListener {
            override fun onItemSelected(item: String, position: Int) {
                docActivity.setDocView(Enums.DMDocFilters.getByValue(position))
                updateContent()
            }

            override fun onItemsSelected(items: Array<String>, positions: IntArray) {}
        })
        dialog.show(docActivity.supportFragmentManager, "DocFilterViews")
    }

    /** Меню строки журнала */
    private fun showRowMenu(anchor: View, row: DocRow) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.inflate(R.menu.popupmenu_doc_row)
        // Edit and delete work on one log row by rowID, so they show only when rowID > 0, which
        // getRows gives only in the Selected view.
        popup.menu.findItem(R.id.popupitem_doc_row_edit).isVisible = row.rowID > 0
        popup.menu.findItem(R.id.popupitem_doc_row_delete).isVisible = row.rowID > 0
        // The step item needs at least one step that waits for a value.
        popup.menu.findItem(R.id.popupitem_doc_row_step).isVisible = row.rowID > 0 && docActivity.steps.any { it.state == Enums.DMDocState.WaitStep }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.popupitem_doc_row_delete -> AlertInstruments.getInstance().showDialogTwoBtns(docActivity, null,
                    getString(R.string.res_doc_row_delete_question, row.name), null, null, { _, _ ->
                        SelectedArt.setDeletedRowLog(docActivity.tableLog, row.rowID)
                        updateContent()
                    }, null)
                R.id.popupitem_doc_row_edit -> editRowQty(row)
                R.id.popupitem_doc_row_step -> {
                    // Takes the first waiting step, the same one the visibility check found.
                    val step = docActivity.steps.first { it.state == Enums.DMDocState.WaitStep }
                    val args = Bundle()
                    args.putString(Constants.BUNDLE_DOC_STEP_ID, step.stepId)
                    args.putBoolean("writeNow", true)
                    args.putIntegerArrayList("logArtsId", arrayListOf(row.rowID))
                    args.putString("artId", row.artID)
                    // The step screen is not added to the back stack, while the card and print
                    // screens are.
                    docActivity.setFragment(DocStepEnterUserBookElementFragment(), args, NewDocActivity.TAG_OTHER_FRAGMENT, false)
                }
                R.id.popupitem_doc_row_card -> {
                    val args = Bundle()
                    args.putString("id", row.artID)
                    args.putBoolean(Constants.BUNDLE_FROM_DOC, true)
                    docActivity.setFragment(FragmentArtCard(), args, NewDocActivity.TAG_OTHER_FRAGMENT, true)
                }
                R.id.popupitem_doc_row_print -> {
                    // Этикетка со штрихкодом строки (его единица), товар без штрихкода — по ИД
                    val art = SelectedArt.getByBC(row.barcode)?.firstOrNull { it.art?.id == row.artID }
                        ?: SelectedArt.getByID(row.artID)?.firstOrNull()?.apply { barcode.Barcode = row.barcode } ?: return@setOnMenuItemClickListener true
                    // Reached only when an article was found; otherwise the click ended above with
                    // nothing opened.
                    val args = Bundle()
                    args.putBoolean(Constants.BUNDLE_FROM_DOC, true)
                    args.putParcelable(Constants.BUNDLE_SELECTED_ART, art)
                    docActivity.setFragment(FragmentPrint(), args, NewDocActivity.TAG_OTHER_FRAGMENT, true)
                }
            }
            // Every item counts as handled, including those that only open a dialog.
            true
        }
        popup.show()
    }

    /** Изменить количество строки журнала; пустое не принимается */
    private fun editRowQty(row: DocRow) {
        val dialog = DMInputTextDialog.newInstance(getString(R.string.res_doc_enter_qty), row.name, row.selected.formatUI(),
            getString(R.string.res_doc_ok), getString(R.string.res_doc_cancel), null,
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Empty input is refused and the minimum is 0.001, so this dialog cannot set a quantity of
        // zero.
        dialog.setCanBeEmpty(false)
        dialog.setMinValue(0.001f)
        // A decimal comma is accepted, so "1,5" is stored as 1.5; IsSend is reset to 0, and rowID
        // picks the single log row.
        dialog.setOnDialogInputTextListener { text, _ ->
            SQLiteDB.getInstance().execSQL("UPDATE " + docActivity.tableLog + " SET Qty = ?, IsSend = 0 WHERE rowID = ?",
                arrayOf<Any>(text.trim().replace(',', '.').toFloat(), row.rowID))
            updateContent()
        }
        dialog.show(docActivity.supportFragmentManager, "DocEditRowQty")
    }

    private inner class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_doc_row, parent, false)) {}

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val v = holder.itemView
            v.findViewById<TextView>(R.id.tvDocRowName)!!.text = row.name
            // The S/N and cell lines appear only when they are non-empty and the current document
            // view shows them; listOfNotNull leaves no blank line for a missing one.
            val info = listOfNotNull(
                if (row.sn.isNotEmpty() && docActivity.currentDocView.isShowSN()) "S/N: " + row.sn else null,
                if (row.cell.isNotEmpty() && docActivity.currentDocView.isShowCell()) getString(R.string.res_doc_current_cell, row.cell) else null)
            v.findViewById<TextView>(R.id.tvDocRowInfo)!!.text = info.joinToString("\n")
            v.findViewById<TextView>(R.id.tvDocRowQty)!!.text =
                if (row.task > 0) row.selected.formatUI() + " / " + row.task.formatUI() else row.selected.formatUI()
            v.setOnLongClickListener { showRowMenu(it, row); true }
            // A tap and a long press both open the row menu.
            v.setOnClickListener { showRowMenu(it, row) }
        }
    }

    companion object {
        /** Строки документа по вью */
        @JvmStatic
        fun getRows(doc: Doc, typeTask: Enums.DMDocTypeTask, filter: Enums.DMDocFilters): List<DocRow> {
            // The task and log table names depend on the task type and are put straight into the
            // SQL text.
            val task = doc.getTableTask(typeTask)
            val log = doc.getTableLog(typeTask)
            // Selected view: each log row not marked deleted, newest rowID first, with Task 0. The
            // name comes from arts, else from EgaisArts, else the artID itself.
            val sql = if (filter == Enums.DMDocFilters.Selected)
                "SELECT l.artID, COALESCE(a.name, (SELECT ArtName FROM EgaisArts WHERE ArtID = l.artID), l.artID) AS name, IFNULL(l.SN, '') AS SN, " +
                        "IFNULL(l.cell, '') AS cell, 0 AS Task, l.Qty AS Selected, l.rowID AS rowID, IFNULL(l.barcode, '') AS barcode " +
                        "FROM $log l LEFT JOIN arts a ON a.id = l.artID " +
                        "WHERE l.docID = ? AND IFNULL(l.IsDeleted, 0) = 0 ORDER BY l.rowID DESC"
            else {
                // Other views join task rows with non-deleted log rows and sum them per artID. For
                // example, a task row with Task 5 and selectedQty 1 plus log rows with Qty 2 and 1
                // give Task 5 and Selected 4, which Discrepancy keeps (5 != 4) and LostSelect
                // keeps (5 > 4). The filter is applied after grouping, and each summed row has
                // rowID 0 and one barcode chosen by MAX.
                val where = when (filter) {
                    Enums.DMDocFilters.Task -> "WHERE Task > 0"
                    Enums.DMDocFilters.Discrepancy -> "WHERE Task != Selected"
                    Enums.DMDocFilters.LostSelect -> "WHERE Task > Selected"
                    else -> ""
                }
                "SELECT * FROM (SELECT artID, COALESCE((SELECT name FROM arts WHERE id = t.artID), " +
                        "(SELECT ArtName FROM EgaisArts WHERE ArtID = t.artID), artID) AS name, " +
                        "'' AS SN, '' AS cell, SUM(Task) AS Task, SUM(Selected) AS Selected, 0 AS rowID, IFNULL(MAX(barcode), '') AS barcode FROM (" +
                        "SELECT artID, IFNULL(Task, 0) AS Task, IFNULL(selectedQty, 0) AS Selected, barcode FROM $task WHERE docID = ?1 " +
                        "UNION ALL SELECT artID, 0, Qty, barcode FROM $log WHERE docID = ?1 AND IFNULL(IsDeleted, 0) = 0" +
                        ") t GROUP BY artID) $where"
            }
            val list = ArrayList<DocRow>()
            // Both ?1 placeholders, or the single ?, bind the one argument, the document's outID.
            val c = SQLiteDB.getInstance().rawQuery(sql, arrayOf(doc.outID))
            while (c.moveToNext())
                // Columns 2, 3 and 7 cannot be null because the SQL wraps them in IFNULL; the
                // first two columns are also guarded in Kotlin.
                list.add(DocRow(c.getString(0) ?: "", c.getString(1) ?: "", c.getString(2), c.getString(3), c.getFloat(4), c.getFloat(5), c.getInt(6), c.getString(7)))
            c.close()
            return list
        }

        /** Есть ли расхождение собранного с заданием */
        @JvmStatic
        fun hasDiscrepancy(doc: Doc, typeTask: Enums.DMDocTypeTask): Boolean =
            getRows(doc, typeTask, Enums.DMDocFilters.Discrepancy).any { it.task > 0 }
    }
}
