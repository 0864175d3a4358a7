/*
 * Validates adding a whole pack to a document on a background coroutine, reporting start and
 * errors through the observer passed to BaseInteractor. It rejects a pack already in the log, then
 * loads the pack's task lines and turns each into a log entry for the current cell. Without a
 * task, it only stamps the current pallet. With a task, it sums quantities per key and reports an
 * error when a sum exceeds the remaining task quantity.
 */
package com.galnodex.datamobile.domain.interactors

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.obj.Enums.TypeCheckArtEgaisOpt
import com.galnodex.datamobile.common.obj.Enums.UsePack
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.domain.entities.LogEntity
import com.galnodex.datamobile.domain.entities.TaskEntity
import com.galnodex.datamobile.domain.entities.mappers.TaskToLogMapper
import com.galnodex.datamobile.repositories.Repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CheckPackInteractor(
    private val docOutId: String,
    private val pack: String,
    private val cell: String?,
    private val hasTask: Boolean,
    private val currentPack: String?,
    private val currentPallet: String?,
    private val typeCheckArt: TypeCheckArtEgaisOpt,
    private val usePack: UsePack,
    observer: IObserver
) : BaseInteractor<CheckPackInteractor.IObserver>(observer) {

    interface IObserver: BaseInteractor.IObserver

    /**
     * Runs on GlobalScope, so the returned Job is the caller's only way to cancel it.
     */
    fun execute(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            onStartProcess(UtilsNew.instance.getResourcesString(R.string.res_check_pack))
            val countInOptLog: Int
            try {
                countInOptLog = Repository.packs.getCountInOptLog(pack, docOutId)
            } catch (e: Exception){
                onError(e.message)
                return@launch
            }
            // A nonzero count means this pack is already recorded for the document.
            if (countInOptLog != 0){
                onError(UtilsNew.instance.getResourcesString(R.string.res_barcode_already_exist))
                return@launch
            }
            val artsList: List<TaskEntity>
            try {
                artsList = Repository.packs.getPackContent(pack, docOutId)
            } catch (e: Exception) {
                onError(e.message)
                return@launch
            }
            if (artsList.isEmpty()){
                onError(UtilsNew.instance.getResourcesString(R.string.res_barcode_unknown))
            }

            val scannedArtsList: MutableList<LogEntity> = mutableListOf()
            for (art in artsList) {
                val logArt = TaskToLogMapper.map(art)
                // A null cell is stored as an empty string.
                logArt.cell = if (cell != null) cell
                else ""
                scannedArtsList.add(logArt)
            }

            if (!hasTask){
                if (!currentPallet.isNullOrEmpty()) {
                    for (log in scannedArtsList) {
                        log.pallet = currentPallet
                    }
                }
                return@launch
            }

            val mapArts = HashMap<String, LogEntity?>()
            var key: String
            for (log in scannedArtsList) {
                key =
                    if (typeCheckArt == TypeCheckArtEgaisOpt.EGAIS_ART_PART) log.artId + "#" + log.sn else log.artId

                // The first line per key stores a clone, and later lines add their qty onto that
                // entry.
                if (mapArts.containsKey(key)) {
                    mapArts[key]!!.qty += log.qty
                } else {
                    mapArts[key] = log.clone()
                }

                // Only blank pallets are filled, and not when packs are unused or EGAIS_BOX mode
                // is on.
                if (!currentPallet.isNullOrEmpty()
                    && log.pallet.isBlank()
                    && usePack != UsePack.NOT_USE
                    && usePack != UsePack.EGAIS_BOX){
                    log.pallet = currentPallet
                }
            }

            for (log in mapArts.values) {
                val lostTask = Repository.tasks.getLostTask(docOutId)
                // For example, an aggregated qty of 5 against a remaining task qty of 3 reports
                // the error and stops.
                if (log!!.qty > lostTask.qty){
                    onError("Задание будет нарушено")
                    return@launch
                }
            }
        }
    }
}
