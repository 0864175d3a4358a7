package com.galnodex.datamobile.forms.activities

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.SoundInstruments
import com.galnodex.datamobile.common.obj.DocEgaisOpt
import com.galnodex.datamobile.common.obj.DocStep
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.Enums.DMDocState
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt
import com.galnodex.datamobile.domain.interactors.CheckPackInteractor
import com.galnodex.datamobile.domain.interactors.CommitPalletOrBoxInteractor
import kotlinx.coroutines.MainScope

/**
 * Паллета или короб документа ЕГАИС опт (usePack шаблона EGAIS_PALLET / EGAIS_BOX): шаг паллеты/короба
 * перед товаром, проверка скана (CheckPackInteractor), текущая паллета/короб в записанных строках и
 * запись паллеты/короба на сервер (CommitPalletOrBoxInteractor): сразу при autoCommitPallet/autoCommitBox,
 * иначе при завершении документа. После записи шаг ждёт следующую паллету/короб.
 */
class NewDocPack(private val activity: NewDocActivity) : CheckPackInteractor.IObserver, CommitPalletOrBoxInteractor.IObserver {
    /** Текущая паллета/короб */
    var current = ""
    private var refused = false
    private var afterCommit: Runnable? = null

    private val usePack get() = activity.taskSettings.usePack
    private val isPallet get() = usePack == Enums.UsePack.EGAIS_PALLET
    private val typeCheckArt get() = (activity.doc.template as? TemplateEgaisOpt)?.typeCheckArt ?: Enums.TypeCheckArtEgaisOpt.IGNORE

    /** Шаг паллеты/короба по шаблону (после ячейки до товара) */
    fun addStep(steps: MutableList<DocStep>) {
        if (activity.doc !is DocEgaisOpt) return
        if (usePack == Enums.UsePack.EGAIS_PALLET) steps.add(DocStep(DMDocState.WaitPallet))
        else if (usePack == Enums.UsePack.EGAIS_BOX) steps.add(DocStep(DMDocState.WaitBox))
    }

    /** Базовый шаг: без текущей паллеты/короба — её шаг, с ней — товар (как ячейка до товара) */
    fun baseStep(first: DocStep?): DocStep? {
        val step = activity.steps.firstOrNull { it.state == DMDocState.WaitPallet || it.state == DMDocState.WaitBox } ?: return first
        return if (current.isEmpty() && first?.state == DMDocState.WaitArt) step
        else if (current.isNotEmpty() && first === step) activity.steps.first { it.state == DMDocState.WaitArt }
        else first
    }

    /** Скан на шаге паллеты/короба: проверка, затем она текущая (или сразу записывается) */
    fun onScan(barcode: String) {
        refused = false
        val job = CheckPackInteractor(activity.docOutID, barcode, activity.currentCell.barcode, activity.hasTask(),
            if (isPallet) null else barcode, if (isPallet) barcode else null, typeCheckArt, usePack, this).execute()
        // Отказы приходят через onError раньше окончания работы
        job.invokeOnCompletion {
            activity.runOnUiThread {
                AlertInstruments.getInstance().closeProgressDialog(activity)
                if (refused) return@runOnUiThread
                current = barcode
                SoundInstruments.getInstance().play(Enums.SoundType.SuccessScan)
                if (!((if (isPallet) DMSettings.autoCommitPallet else DMSettings.autoCommitBox) && commit(null)))
                    activity.commitStep()
            }
        }
    }

    /** Строка журнала несёт текущую паллету/короб */
    fun stamp(art: SelectedArt) {
        if (current.isEmpty()) return
        if (isPallet && art.pallet.isEmpty()) art.pallet = current
        else if (!isPallet && art.boxPack.isEmpty()) art.boxPack = current
    }

    /** Перед завершением документа открытая паллета/короб записывается; true — завершение продолжит then */
    fun commitBefore(then: Runnable): Boolean {
        if (current.isEmpty() || commit(then)) return current.isNotEmpty()
        current = ""
        return false
    }

    /** Записать текущую паллету/короб; false — записывать нечего (строки отправлены, задания нет) */
    private fun commit(then: Runnable?): Boolean {
        val interactor = CommitPalletOrBoxInteractor(emptyList(), false, current, activity.docOutID, typeCheckArt, activity.tableLog,
            activity.taskSettings.writeRecordToWS && DMSettings.WebUse, if (isPallet) Enums.TypePack.PALLET else Enums.TypePack.BOX,
            this, MainScope())
        if (interactor.getItemsForCommitPackOrBox(activity.docOutID, (if (isPallet) "Pallet = " else "BoxPack = ") + current.toSql()).isEmpty())
            return false
        afterCommit = then
        interactor.exec()
        return true
    }

    /** Подсказка шага документа */
    fun prompt(prompt: String): String = when {
        activity.currentStep?.state == DMDocState.WaitPallet -> activity.getString(R.string.res_pack_scan_pallet)
        activity.currentStep?.state == DMDocState.WaitBox -> activity.getString(R.string.res_pack_scan_box)
        current.isNotEmpty() -> prompt + "\n" + activity.getString(if (isPallet) R.string.res_pack_current_pallet else R.string.res_pack_current_box, current)
        else -> prompt
    }

    override fun onStartProcess(message: String) = AlertInstruments.getInstance().showProgressDialog(activity, null, message) {}

    override fun onPreExecute() = onStartProcess(activity.getString(R.string.res_pack_commit))

    override fun onPostExecute() = AlertInstruments.getInstance().closeProgressDialog(activity)

    override fun onResult() {
        current = ""
        activity.showBaseStep()
        afterCommit?.run()
    }

    override fun onError(message: String?) {
        refused = true
        SoundInstruments.getInstance().play(Enums.SoundType.Error)
        activity.showDocError(message)
    }
}
