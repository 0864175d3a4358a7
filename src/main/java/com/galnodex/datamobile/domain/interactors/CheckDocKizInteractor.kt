/*
 * Checks a scanned code for the open document on the IO dispatcher, under the interactor's job.
 * Pallet codes go straight to the activity and end the check. Marking codes are parsed into a Kiz
 * and the barcode is replaced by its EAN. Other codes pass through unchanged.
 */
package com.galnodex.datamobile.domain.interactors

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.marking.MarkingLocator
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.dmelements.classes.interfaces.DMException
import com.galnodex.datamobile.common.obj.Kiz
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.datamobile.forms.activities.NewDocActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckDocKizInteractor(val barcodeArgs: BarcodeArgs?, val docActivity: NewDocActivity) : NewBaseInteractor() {

    /**
     * Throws a DMException when nothing was scanned or the code is not a marking code.
     */
    fun checkBarcodeForPuma(barcodeArgs: BarcodeArgs?) {
        if (barcodeArgs == null)
            throw DMException("Ошибка сканирования ШК!")
        if (!barcodeArgs.isMarkingCode)
            throw DMException("Сканируйте КМ!")
    }

    suspend fun exec() = withContext(Dispatchers.IO + job) {

        // Removes every "amp;" occurrence, so "&amp;" becomes "&" before the code is classified.
        barcodeArgs?.barcode = barcodeArgs?.barcode?.replace("amp;", "")

        //Если код УПЛ
        if (barcodeArgs != null && barcodeArgs.isUPL) {
            // The setting chooses between partial processing and a whole-pallet scan on the
            // activity.
            if (DMSettings.UsePartialUPL){
                docActivity.processPartialUPL(barcodeArgs)
            } else {
                docActivity.onPalletScan(barcodeArgs)
            }
            return@withContext
        }

        if (barcodeArgs != null && barcodeArgs.isMarkingCode) {
            // When no parser matches, this yields null and leads to the format error.
            val clsMark = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            clsMark?.run {
                //Добавляем данные в штрихкод
                barcodeArgs.kiz = Kiz(this.parseBC())
                barcodeArgs.barcode = barcodeArgs.kiz.ean
                //Если такие данные уже отсканированы
                if (SelectedArt.checkKizInLog(docActivity.doc.outID, barcodeArgs.kiz.fullBarcode))
                    throw DMException("Такая марка была отсканирована!")
            } ?: throw DMException("Неверный формат штрихкода")
        }
    }

}
