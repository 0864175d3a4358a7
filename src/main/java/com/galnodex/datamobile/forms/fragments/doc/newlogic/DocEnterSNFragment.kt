/*
 * Lets the user enter or scan a serial number for the article currently selected in docActivity,
 * optionally choosing it from a list of serials still outstanding on the document's task.
 * onViewCreated wires the confirm button, pull-to-refresh, date picker and list adapter, fills the
 * article info header and, when the task uses serials, starts updateContent; that runs a
 * background query and hands the list to setContent. Input from the keyboard, the button, a list
 * tap or a scan reaches one of two paths. In the ordinary path, commitStep validates the serial,
 * may run an asynchronous uniqueness check that calls commitStep again with the check turned off,
 * copies the serial and task quantity into docActivity.currentSelectedArt and then calls the
 * parent step's commitStep. When either template uses QtySN, checkOneSnByQtySn records one unit
 * per entry and returns to the base step once curQty units are in;
 * docActivity.notSkipFragmentFromSnQty carries that progress between the fragment and the
 * activity.
 */
package com.galnodex.datamobile.forms.fragments.doc.newlogic

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.adapters.recyclers.RVSNOnTaskAdapter
import com.galnodex.datamobile.common.elements.dialogs.DMDateTimePickerDialog
import com.galnodex.datamobile.common.extensions.formatUI
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.helpers.SoundManager
import com.galnodex.datamobile.common.helpers.Utils
import com.galnodex.datamobile.common.helpers.interfaces.OnDateTimeListener
import com.galnodex.dmelements.classes.interfaces.TaskCallback
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.DMSn
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.forms.fragments.doc.DocStepFragment
import com.galnodex.dmelements.classes.DMThreadTask
import com.galnodex.dmelements.interfaces.OnItemClickListener
import com.galnodex.dmelements.views.DMEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/*
   Фрагмент для сканирования и записи позиции в документ по сформированному ранее заданию (doc*Task)
 */

class DocEnterSNFragment : DocStepFragment() {

    /**
     * Created in onViewCreated over snList; updateSnItem, setContent and the row click all rely on
     * it, and setContent dereferences it with !!, so those paths assume onViewCreated has already
     * run.
     */
    var adapter: RVSNOnTaskAdapter? = null
    /**
     * Replaced as a whole by updateContent's onPostExecute; the adapter sees the new list only
     * through updateList, so any code that swaps this list must also call setContent or
     * updateList.
     */
    var snList: MutableList<DMSn> = mutableListOf<DMSn>()
    /**
     * Article quantity captured in onViewCreated before checkOneSnByQtySn overwrites the article's
     * qty with 1; in QtySN mode it is the number of single-unit entries expected before leaving
     * the fragment.
     */
    var curQty: Float = 0f
    /**
     * Units entered so far in this fragment instance; it starts at 0 and rises by one on each
     * checkOneSnByQtySn call.
     */
    var curentSnQty: Float = 0f
    /**
     * Serial chosen on the last QtySN entry; updateSnItem uses it to find which list row to bump.
     */
    var curSn: String = ""

    /**
     * Shows the camera button and sets the toolbar with a back icon when docActivity has a
     * previous step or a close icon otherwise, then hides the add-article action.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        getParentActivity().setCameraButtonVisibility(true)
        (
                getParentActivity().initToolbar(
                        R.menu.menu_doc_empty,
                        docActivity.getBarText(),
                        null,
                        if (docActivity.hasPreviousStep()) R.drawable.ic_back else R.drawable.ic_close_w
                )
                )
        getParentActivity().setToolbarButtonVisibility(R.id.action_toolbar_doc_add_art, View.GONE)
        return (inflater.inflate(R.layout.fragment_in_doc_get_sn, null))
    }

    /** Обновить содержимое элемента snList после успешной записи доп. позиции в журнал */
    fun updateSnItem() {
        Utils.showSnackbar("Запись завершена")
        // Does nothing when the adapter is missing or either list is empty. Each row whose serial
        // equals curSn gains one logged unit, matching the qty of 1 that QtySN entries write; for
        // example a row at task 3, logged 1 becomes task 3, logged 2. A row that reaches its task
        // quantity stays visible until updateContent reloads, because only the query filters out
        // completed rows.
        if (adapter != null && adapter!!.getItemCount() != 0 && snList.isNotEmpty()) {
            for (sn in snList) {
                if (sn.sn == curSn) {
                    sn.qtyLog++
                }
            }
            adapter!!.updateList(getView()!!.findViewById<RecyclerView>(R.id.rvDocSNs), snList)
        }
    }

    /** Получить индормацию о текущей позиции для отображения в клиенте */
    private fun getAdditionalArtInfo(): Spanned? {
        // Stays null only when selectedArt turns out null after the outer check; with no selected
        // article the method returns Html.fromHtml of an empty string.
        var result: Spanned? = null
        var docInfo = ""

        if (docActivity.currentSelectedArt != null) {
            val docView = docActivity.currentDocView
            val selectedArt = docActivity.currentSelectedArt
            // A non-zero price from the task tables is written into the shared selected article,
            // so the price shown here also changes what the rest of the document flow sees.
            var price = getPriceFromDoc()
            if (price != 0f && selectedArt != null) selectedArt.price = price
            if (selectedArt == null) return null

            val art = selectedArt.art!!
            // Each getDataText call adds a line only when its show flag is on and its value is
            // non-empty, so hidden or blank fields leave no empty rows.
            docInfo += getDataText(docView.isShowArtName(), null, art.name)
            docInfo += getDataText(docView.isShowBarcode(), Utils.getResourcesString(R.string.res_doc_artrow_bc), selectedArt.barcode.Barcode)
            docInfo += getDataText(docView.isShowPack(), Utils.getResourcesString(R.string.res_doc_artrow_pack), selectedArt.pack)
            docInfo += getDataText(docView.isShowTaskComment(), Utils.getResourcesString(R.string.res_doc_artrow_task_comment), selectedArt.taskComment)
            docInfo += getDataText(docView.isShowAttr1(), DMSettings.Attr1, art.attr1)
            docInfo += getDataText(docView.isShowAttr2(), DMSettings.Attr2, art.attr2)
            docInfo += getDataText(docView.isShowAttr3(), DMSettings.Attr3, art.attr3)
            docInfo += getDataText(docView.isShowAttr4(), DMSettings.Attr4, art.attr4)
            docInfo += getDataText(docView.isShowAttr5(), DMSettings.Attr5, art.attr5)
            docInfo += getDataText(docView.isShowAttr6(), DMSettings.Attr6, art.attr6)
            docInfo += getDataText(docView.isShowAttr7(), DMSettings.Attr7, art.attr7)
            docInfo += getDataText(docView.isShowAttr8(), DMSettings.Attr8, art.attr8)
            docInfo += getDataText(docView.isShowAttr9(), DMSettings.Attr9, art.attr9)
            docInfo += getDataText(docView.isShowAttr10(), DMSettings.Attr10, art.attr10)
            if (docView.isShowPrice()) {
                var title = ""
                var value = 0f
                // Price choice: a changed price wins; otherwise a positive article-line price,
                // else the catalog price. For example, with changedPrice 0, price 0 and art.price
                // 12.5, the line shows 12.5.
                if (selectedArt.changedPrice != 0f) {
                    title = Utils.getResourcesString(R.string.res_doc_artrow_price_changed) + ": "
                    value = selectedArt.changedPrice
                } else {
                    title = Utils.getResourcesString(R.string.res_doc_artrow_price) + ": "
                    value = if (selectedArt.price > 0) selectedArt.price else art.price
                }
                docInfo += title + (value.formatUI() + " " + DMSettings.CurrentCurrency + "\n")
            }
            var sumPrice = 0f

            // The line sum uses the same price order as the price row. For example, selectedQty 3
            // at 12.5 gives "37.50"; String.format follows the default locale, so the separator
            // may be a comma.
            if (selectedArt.changedPrice == 0f)
                sumPrice = if (selectedArt.price > 0) selectedArt.price else art.price
            else
                sumPrice = selectedArt.changedPrice
            val sum = String.format("%.2f", (selectedArt.selectedQty * sumPrice))
            docInfo += getDataText(docView.isShowSumOfAll(), Utils.getResourcesString(R.string.res_doc_artrow_sum), sum + " " + DMSettings.CurrentCurrency)

            // A task line sum is shown only when the task quantity is positive. It uses the
            // task-table price, falling back to the catalog price and then the line price; for
            // example, price 0, art.price 0, selectedArt.price 4 and taskQty 5 give "20.00".
            if (selectedArt.taskQty > 0) {
                if (price == 0f) price = if (art.price != 0f) art.price else selectedArt.price
                val sum = String.format("%.2f", (price * selectedArt.taskQty))
                docInfo += getDataText(true, "Сумма строки", sum + " " + DMSettings.CurrentCurrency)
            }

            // Kotlin's Boolean and evaluates both sides, so the cell name is read even when the
            // cell row is hidden; the text is added only when the flag is on and the name is
            // non-empty.
            docInfo += if (docView.isShowCell() and docActivity.currentSelectedArt!!.cell.Name.isNotEmpty()) String.format(Utils.getResourcesString(R.string.res_doc_current_cell_title), docActivity.currentSelectedArt!!.cell.Name)
            else ""

            // For Select tasks the select log is never used; otherwise the template flag decides.
            val useSelectLog =
                if ((docActivity.currentTypeTask == Enums.DMDocTypeTask.Select)) false
                else doc.template.useSelectLogAsInsertTask // на приходе

            // The limit label switches to the "selected on select task" text only for Insert tasks
            // with useSelectLog; the value is limitQty formatted through Utils.formatDouble.
            docInfo += getDataText(docView.isShowLimit(),
                (if ((docActivity.currentTypeTask == Enums.DMDocTypeTask.Insert) and useSelectLog) Utils.getResourcesString(R.string.res_doc_selected_on_task_select) else Utils.getResourcesString(R.string.res_limit)),
                Utils.formatDouble(selectedArt.limitQty.toDouble()))

            // Always appended, regardless of view settings, as "<selected> из <task>", for example
            // 2 selected of 5 on the task.
            docInfo += getDataText(true,
                "Количество", selectedArt.selectedQty.toString() + " из " + selectedArt.taskQty
            )
        }
        // Html.fromHtml turns the <b> and <br> tags produced by getDataText into styled text.
        result = Html.fromHtml(docInfo)

        return result
    }

    /** Цена позиции из заданий документа, 0 если не найдена */
    private fun getPriceFromDoc(): Float {
        // The select-task rows are joined to the insert-task rows on the article; each condition
        // accepts either a matching value or null, so select rows with no insert row still pass.
        // The query returns the first non-null select-task price.
        val selectArtTbl = "docSelectTask"
        val insertArtTbl = "docInsertTask"

        val sql =
            "select s1.price from $selectArtTbl AS s1\n" +
                    "left join $insertArtTbl AS i1 on i1.artID = s1.artID\n" +
                    "where (s1.artID = ${docActivity.currentSelectedArt!!.art?.id.toSqlNotNull()} or s1.artID is null) and\n" +
                    "(i1.artID = ${docActivity.currentSelectedArt!!.art?.id.toSqlNotNull()} or i1.artID is null) and\n" +
                    "(s1.docID = ${docActivity.docOutID.toSqlNotNull()} or s1.docID is null) and\n" +
                    "(i1.docID = ${docActivity.docOutID.toSqlNotNull()} or i1.docID is null) and\n" +
                    "s1.price not null\n" +
                    "limit 1"

        val cursor = SQLiteDB.getInstance().rawQuery(sql, null)

        // Returns 0 when no row matches, which callers treat as "no task price".
        var price: Float = if (cursor.count > 0 && cursor.moveToFirst()) {
            cursor.getFloat(0)
        } else 0f
        cursor.close()
        return price
    }

    /** Получить строку для отображения на клиенте */
    private fun getDataText(showData: Boolean, mPrefix: String?, mValue: String?): String {
        // Both prefix and value give "<b>prefix</b>: value <br>", for example "<b>Pack</b>: 10
        // <br>". A value without a prefix is printed bold on its own. A hidden flag, an empty
        // value or any exception yields "".
        return try {
            if (showData && !Utils.nullOrEmpty(mValue)) {
                val prefix = mPrefix ?: ""
                val value = mValue ?: ""
                if (prefix.isNotEmpty() && value.isNotEmpty()) "<b>$prefix</b>: $value <br>" else if (prefix.isEmpty() && value.isNotEmpty()) "<b>$value</b> <br>" else ""
            } else ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Read before any QtySN entry resets the article qty to 1, so this is the full number of
        // units to enter.
        curQty = docActivity.currentSelectedArt!!.qty
        if (arguments != null) {
            val args = arguments!!.getParcelable<BarcodeArgs>(Core.BUNDLE_BARCODE_ARGS)
        }

        // The floating button uses the same path as the hardware Enter key.
        getView()!!.findViewById<FloatingActionButton>(R.id.fbDocSNsOK)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onEnterPressed()
            }
        })

        // Pulling to refresh reloads the outstanding serial list from the database.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.srlDocSNs)!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                updateContent()
            }
        })

        /** Заносим дополнительную информацию о позиции вверху клиента */
        if (DMSettings.ShowArtInfoOnFormInputSN) {
            getView()!!.findViewById<TextView>(R.id.tvAdditionalArtInfo)!!.setVisibility(View.VISIBLE)
            val artInfo = getAdditionalArtInfo()
            getView()!!.findViewById<TextView>(R.id.tvAdditionalArtInfo)!!.setText(artInfo ?: "")
        } else {
            getView()!!.findViewById<TextView>(R.id.tvAdditionalArtInfo)!!.setVisibility(View.GONE)
        }
        // The secondary field is read in onEnterPressed only under the same setting, so turning it
        // on here and reading it there stay in step.
        if (DMSettings.UseSecondarySN) {
            getView()!!.findViewById<DMEditText>(R.id.dmetDocSN2sValue)!!.visibility = View.VISIBLE
        }

        /** вызов диалога получения даты */
        getView()!!.findViewById<ImageButton>(R.id.imgbtnDocSNsCalendar)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The picked date goes into the main serial field as dd.MM.yy. isDate accepts this
                // pattern, so a picked date is later checked for expiry in commitStep.
                val dialog: DMDateTimePickerDialog = DMDateTimePickerDialog.newInstance()
                dialog.setOnDateTimeListener(object : OnDateTimeListener {
                    override fun onChanged(calendar: Calendar?) {
                        val format = SimpleDateFormat("dd.MM.yy")
                        getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.setText(format.format(calendar!!.getTime()))
                    }
                })

                dialog.show(docActivity!!.supportFragmentManager, "DateTimePickerTag")
            }
        })

        // A vertical list, not reversed.
        val llm = DMLinearLayoutManager(
            parentActivity!!,
            DMLinearLayoutManager.VERTICAL, false
        )

        getView()!!.findViewById<RecyclerView>(R.id.rvDocSNs)!!.setLayoutManager(llm)
        adapter = RVSNOnTaskAdapter(this, snList)
        getView()!!.findViewById<RecyclerView>(R.id.rvDocSNs)!!.setAdapter(adapter)
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                // Without QtySN in either template, a tap commits the row's DMSn directly, with a
                // uniqueness check when the task asks for it. With QtySN, a tap counts one unit of
                // that serial.
                if (doc.template.selectSettings.useSN != Enums.UseSN.QtySN && doc.template.insertSettings.useSN != Enums.UseSN.QtySN)
                    commitStep(snList[position])
                else {
                    // Инициализация подсчета установленного серийника
                    curSn = snList[position].sn
                    checkOneSnByQtySn(false, snList[position].sn)
                }
            }
        })

        // Prefills the field with the serial already on the selected article, or leaves it empty
        // when there is none.
        getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.setText(docActivity.currentSelectedArt?.sn ?: "")
        // The list is loaded only when the task works with serials; otherwise the list block is
        // hidden and snList stays empty, so commitStep finds no rows to match.
        if (taskSettings.useSNOnTask) {
            updateContent()
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.llDocSNOnTask)!!.visibility = View.GONE
        }
    }

    /** Записать серийный номер, проверяя уникальность согласно настройкам задания */
    fun commitStep(dmSN: DMSn) {
        // Applies the task's uniqueness setting; checkUniqueSN later calls the two-argument form
        // with false so the check runs only once.
        commitStep(dmSN, taskSettings.useUniqueSN)
    }

    /**
     * Rejects an empty serial when settings require one, and a serial whose length differs from
     * DocArtLenghtSN when that setting is positive; 0 turns the length check off. For example,
     * with a length of 10, a 9-character serial plays the error sound, shows the message and
     * returns false.
     */
    private fun checkSnBySetting(sn: String): Boolean {
        if (DMSettings.SNInDocIsNotEmpty && sn.isEmpty()) {
            SoundManager.playError()
            Utils.showError(R.string.res_doc_sn_cannot_be_empty)
            return false
        }

        if (DMSettings.DocArtLenghtSN > 0 && sn.length != DMSettings.DocArtLenghtSN) {
            SoundManager.playError()
            Utils.showError(R.string.res_error_doc_sn_incorrect_lenght)
            return false
        }
        return true
    }

    fun commitStep(dmSN: DMSn, needCheckUnique: Boolean) {
        if (checkSnBySetting(dmSN.sn)) {
            // The uniqueness check runs asynchronously and returns at once. On success its
            // callback calls this method again with needCheckUnique false, so validation runs
            // twice but the database check only once.
            if (needCheckUnique) {
                checkUniqueSN(dmSN)
                return
            } else {
                docActivity.currentSelectedArt!!.sn = dmSN.sn
                if (DMSettings.UseSecondarySN)
                    docActivity.currentSelectedArt!!.sn2 = dmSN.sn2
                // The expiry check only plays a warning sound; the serial is still committed.
                if (isDate(docActivity.currentSelectedArt!!.sn) && DMSettings.UseNotificationOnExpiry) {
                    if (isNeedNotificationOnExpiry(docActivity.currentSelectedArt!!.sn))
                        SoundManager.playSoundScannerError()
                }

                if (taskSettings.useSNOnTask) {
                    // Назначаем количество для задания согласно выбранной единице измерения
                    for (sn in snList) {
                        if (sn.sn == dmSN.sn) {
                            val taskQty = sn.qtyTask
                            val quant = docActivity.currentSelectedArt?.barcode?.Quant ?: 1f
                            dmSN.qtyTask = if (quant > 0) taskQty / quant else taskQty
                        }
                    }

                    // The task quantity must be set before verifyQtyInDoc, which receives it
                    // through the article along with the template, task type, document, current
                    // cell and whether the cell is entered before the article.
                    docActivity.currentSelectedArt!!.taskQty = dmSN.qtyTask
                    docActivity.currentSelectedArt!!.verifyQtyInDoc(
                        doc.template,
                        docActivity.currentTypeTask,
                        doc.outID,
                        docActivity.currentCell.Barcode,
                        taskSettings.enterCellType == Enums.EnterCellType.BeforeArt,
                        true
                    )
                }

                // Hands over to the parent step's commitStep once the serial and quantities are in
                // place.
                commitStep()
            }
        }
    }

    /**
     * Clears notSkipFragmentFromSnQty so the activity does not treat a destroyed fragment as still
     * waiting for more units.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Передаем признак последнего интервала позиции
        docActivity!!.notSkipFragmentFromSnQty = false
    }

    private fun checkOneSnByQtySn(fromEnterPressed: Boolean, sn: String = "") {
        // The local curSn shadows the field. From Enter it comes from the input; from a list tap
        // it comes from the argument.
        var curSn = sn
        if (fromEnterPressed) curSn = getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.getText().toString()

        // Инициализация подсчета установленного серийника
        this.curSn = curSn
        // Clears the input so the next unit can be typed or scanned.
        getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.setText("")

        /** Как только был один серийник использован полностью (существует 1 целая штука товара)
        переходим в следующую позицию для акцепта */
        curentSnQty++
        docActivity.notSkipFragmentFromSnQty = curentSnQty < curQty
        // After the increment, the activity flag stays true while fewer than curQty units are
        // entered. For example, with curQty 3 the first two entries keep the fragment and the
        // third sets it false and returns to the base step.
        docActivity.currentSelectedArt!!.sn = curSn
        // Each QtySN entry records exactly one unit of the article.
        docActivity.currentSelectedArt!!.qty = 1F

        // Unlike commitStep, this takes the last matching row's task quantity unconverted, and 0
        // when the serial is not in the list.
        if (taskSettings.useSNOnTask) {
            var taskQty = 0F
            for (sn in snList) {
                if (sn.sn == curSn) taskQty = sn.qtyTask
            }
            docActivity.currentSelectedArt!!.taskQty = taskQty
            docActivity.currentSelectedArt!!.verifyQtyInDoc(
                doc.template,
                docActivity.currentTypeTask,
                doc.outID,
                docActivity.currentCell.Barcode,
                taskSettings.enterCellType == Enums.EnterCellType.BeforeArt,
                true
            )
        }

        // checkTask runs on every entry; the fragment leaves only when the last expected unit is
        // in.
        docActivity.checkTask()
        if (!docActivity.notSkipFragmentFromSnQty) {
            docActivity.showBaseStep()
        }
    }

    override fun onEnterPressed(): Boolean {
        // Same mode switch as the row click: a plain serial commit unless either template uses
        // QtySN. The method always reports Enter as handled.
        if (doc.template.selectSettings.useSN != Enums.UseSN.QtySN && doc.template.insertSettings.useSN != Enums.UseSN.QtySN) {
            val dmSN = DMSn()
            // A fresh DMSn is built from the field text; the secondary serial is filled only when
            // the secondary setting is on.
            dmSN.sn = getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.getText().toString()
            if (DMSettings.UseSecondarySN) {
                dmSN.sn2 = getView()!!.findViewById<DMEditText>(R.id.dmetDocSN2sValue)!!.getText().toString()
            }
            commitStep(dmSN)
        } else {
            checkOneSnByQtySn(true)
        }
        return true
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs, isPallerArt: Boolean) {
        // With GS1 data, only tags flagged useAsSN count. If none are flagged, nothing is entered.
        if (barcodeArgs.getGS1Tags() != null && barcodeArgs.getGS1Tags().data.size > 0) {
            val listSN = barcodeArgs.getGS1Tags().data.filter { it.useAsSN }
            // A single flagged tag puts its data into the field as it is.
            if (listSN.size == 1) {
                getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.setText(listSN.component1().data);
                onEnterPressed()
            } else if (listSN.size > 1) {
                // With several flagged tags, the first useAsSN2 tag fills the secondary field when
                // that setting is on. The main field gets every flagged tag as "[code]data" joined
                // together; tags X with A1 and Y with B2 give "[X]A1[Y]B2".
                if (DMSettings.UseSecondarySN && barcodeArgs.getGS1Tags().data.any { it.useAsSN2 })
                    getView()!!.findViewById<DMEditText>(R.id.dmetDocSN2sValue)!!.setText(barcodeArgs.getGS1Tags().data.first { it.useAsSN2 }.data.toString())
                getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.setText(listSN.map { String.format("[%s]%s", it.code, it.data) }.joinToString(""))
                onEnterPressed()
            }
        } else {
            // Without GS1 data, the raw barcode text becomes the serial.
            getView()!!.findViewById<DMEditText>(R.id.dmetDocSNsValue)!!.setText(barcodeArgs.barcode)
            onEnterPressed()
        }
    }

    /** Проверить уникальность серийного номера в журнале документа */
    fun checkUniqueSN(dmSN: DMSn) {
        // Runs with a wait dialog and a cancel option. The background query counts non-deleted
        // rows in the activity's log table for this document whose serial, with null read as
        // empty, equals the entered one. The count spans the whole document, not just the current
        // article, and the serial is unique only when the count is 0.
        val task = DMThreadTask.newInstance<Boolean>(
            this.parentActivity, null,
            Utils.getResourcesString(R.string.res_please_wait), Utils.getResourcesString(R.string.res_cancel),
            "CHECK_UNIQUE_SN_TASK",
            object : TaskCallback<Boolean>() {
                override fun doInBackground(): Boolean {
                    val sql: String = "SELECT COUNT(SN) AS Qty \n" +
                            "FROM " + docActivity.tableLog + " \n" +
                            "WHERE docID = ${doc.outID.toSqlNotNull()}" +
                            "    AND IFNULL(IsDeleted, 0) = 0 \n" +
                            "    AND IFNULL(SN, '') = ${dmSN.sn.toSqlNotNull()}"
                    var result = 0
                    val cursor = SQLiteDB.getInstance().rawQuery(sql, null)
                    while (cursor.moveToNext()) {
                        result = cursor.getInt(cursor.getColumnIndex("Qty"))
                    }
                    cursor.close()
                    return result == 0
                }

                @Throws(Exception::class)
                override fun onTaskError(ex: Exception) {
                    Utils.showError(Utils.getResourcesString(R.string.res_error_getting_data), ex.message)
                }

                override fun onPreExecute() {}
                override fun onPostExecute(mResponse: Boolean?) {
                    // A null result takes the same path as a duplicate: an error sound and the
                    // not-unique message.
                    if (mResponse != null && mResponse) commitStep(dmSN, false)
                    else {
                        SoundManager.playError()
                        Utils.showError(R.string.res_error_doc_sn_not_unique)
                    }
                }
            }
        )
        DMAsyncLoader.newInstance().startTask(task)
    }

    /** Загрузить список серийных номеров по заданию для текущей позиции */
    override fun updateContent() {
        DMAsyncLoader.newInstance().startTask(
            DMThreadTask.newInstance<MutableList<DMSn>>(
                "GET_SN_LIST_TASK",
                object : TaskCallback<MutableList<DMSn>>() {
                    // Shows the refresh spinner and hides the empty-list text while loading.
                    override fun onPreExecute() {
                        val pbProgress = getView()!!.findViewById<SwipeRefreshLayout>(R.id.srlDocSNs)
                        pbProgress?.isRefreshing = true
                        getView()!!.findViewById<TextView>(R.id.tvDocSNsState)?.visibility = View.GONE
                    }

                    override fun doInBackground(): MutableList<DMSn> {
                        val listSN = mutableListOf<DMSn>()
                        val artID = docActivity.currentSelectedArt?.art?.id;
                        // The task and log tables are chosen by task type. The inner query sums
                        // non-deleted logged Qty per article and serial, with null as empty, for
                        // this document, and joins it to the task rows of the current article.
                        // Task rows without a serial appear under the label 'Без S/N'. Rows whose
                        // task and logged totals are equal are dropped: task 5 with 3 logged
                        // stays, task 5 with 5 logged disappears.
                        val sql: String = StringBuilder()
                            .append("SELECT SN,\n")
                            .append("      TaskQty,\n")
                            .append("      LogQty\n")
                            .append("FROM (\n")
                            .append("  SELECT IFNULL(MAX(dst.SN), 'Без S/N') AS SN,\n")
                            .append("        IFNULL(SUM(dst.Task), 0) AS TaskQty,\n")
                            .append("        IFNULL(dsl.LogQty, 0) AS LogQty,\n")
                            .append("        IFNULL(SUM(dst.artID), 0) AS ArtID,\n")
                            .append("        IFNULL(dst.docID, '') DocID\n")
                            .append("  FROM ${if (docActivity.currentTypeTask == Enums.DMDocTypeTask.Select) "docSelectTask" else "docInsertTask"} as dst\n")
                            .append("  LEFT JOIN (  SELECT IFNULL(SUM(Qty), 0) AS LogQty,\n")
                            .append("                 IFNULL(docID, '') AS docID,\n")
                            .append("                 IFNULL(artID, '') AS artID,\n")
                            .append("                 IFNULL(SN, '') AS SN\n")
                            .append("               FROM ${if (docActivity.currentTypeTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog" } \n")
                            .append("               WHERE IFNULL(IsDeleted, 0) = 0\n")
                            .append("                   AND docID = ${doc.outID.toSqlNotNull()}\n")
                            .append("               GROUP BY artID, IFNULL(SN, ''))         \n")
                            .append("  AS dsl ON dsl.docID = dst.docID \n")
                            .append("    AND dsl.artID = dst.artID \n")
                            .append("    AND dsl.SN = IFNULL(dst.SN, '')\n")
                            .append("  WHERE dst.docID = ${doc.outID.toSqlNotNull()}\n")
                            .append("    AND dst.artID = ${artID.toSqlNotNull()}\n")
                            .append("  GROUP BY dst.SN\n")
                            .append(") as a \n")
                            .append("WHERE a.TaskQty != a.LogQty")
                            .toString()
                        // Each remaining row becomes a DMSn with its serial, task quantity and
                        // logged quantity.
                        var cursor = SQLiteDB.getInstance().rawQuery(sql, null)
                        while (cursor!!.moveToNext()) {
                            val sn = DMSn()
                            sn.sn = cursor.getString(cursor.getColumnIndex("SN"))
                            sn.qtyTask = cursor.getFloat(cursor.getColumnIndex("TaskQty"))
                            sn.qtyLog = cursor.getFloat(cursor.getColumnIndex("LogQty"))
                            listSN.add(sn)
                        }
                        cursor.close()
                        return listSN;
                    }

                    @Throws(java.lang.Exception::class)
                    override fun onTaskError(ex: Exception) {
                        Utils.showError(Utils.getResourcesString(R.string.res_error_getting_data), ex.message)
                    }

                    // Stops the spinner; a null result keeps the previous snList, and setContent
                    // redraws either way.
                    override fun onPostExecute(listSN: MutableList<DMSn>?) {
                        val pbProgress = getView()!!.findViewById<SwipeRefreshLayout>(R.id.srlDocSNs)
                        pbProgress?.isRefreshing = false
                        if (listSN != null) snList = listSN
                        setContent()
                    }
                }
            ))
    }

    /**
     * A non-empty list is shown through the adapter. An empty one hides the list and shows the
     * empty-state text. Any exception is reported through Utils.showError.
     */
    override fun setContent() {
        try {
            if (snList.size > 0) {
                getView()!!.findViewById<RecyclerView>(R.id.rvDocSNs)?.visibility = View.VISIBLE
                getView()!!.findViewById<TextView>(R.id.tvDocSNsState)?.visibility = View.GONE
                adapter!!.updateList(getView()!!.findViewById<RecyclerView>(R.id.rvDocSNs), snList)
            } else {
                getView()!!.findViewById<RecyclerView>(R.id.rvDocSNs)?.visibility = View.GONE
                getView()!!.findViewById<TextView>(R.id.tvDocSNsState)?.visibility = View.VISIBLE
                getView()!!.findViewById<TextView>(R.id.tvDocSNsState)?.text = Utils.getResourcesString(R.string.res_state_list_of_sns_is_empty)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), ex.message)
        }
    }

    /**
     * DateFormat.parse reads from the start of the string and does not need the whole string to
     * match, and the format is lenient by default, so any serial beginning with a day.month.year
     * shape counts as a date.
     */
    fun isDate(mSN: String): Boolean {
        try {
            val format = SimpleDateFormat("dd.MM.yy")
            val convertedDate = format.parse(mSN)
            return true
        } catch (ex: Exception) {
            return false
        }
    }

    /**
     * A two-character year after the last dot is widened with "20" so it parses as dd.MM.yyyy. The
     * threshold is today plus DocMaxArtExpiryDate days, formatted and parsed again to drop the
     * time of day. The result is true when the serial's date falls before that threshold; for
     * example, with 30 days, a date 10 days ahead returns true. Any parse failure returns false.
     */
    fun isNeedNotificationOnExpiry(mEnteredDate: String): Boolean {
        try {
            val dateConverted = if (mEnteredDate.substringAfterLast('.').length == 2) mEnteredDate.substring(0, mEnteredDate.length - 2) + "20" + mEnteredDate.substring(mEnteredDate.length - 2) else mEnteredDate
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.DATE, DMSettings.DocMaxArtExpiryDate)
            val currentDate = SimpleDateFormat("dd.MM.yyyy").format(calendar.time)
            val sNDate = Calendar.getInstance()
            sNDate.time = SimpleDateFormat("dd.MM.yyyy").parse(dateConverted)
            val curDate = Calendar.getInstance()
            curDate.time = SimpleDateFormat("dd.MM.yyyy").parse(currentDate)
            return sNDate.before(curDate)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
    }
}
