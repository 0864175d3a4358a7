/*
 * Looks up articles for a scanned barcode or article ID through NewDocActivity and passes the
 * result to its checkFindingArts. exec runs on the IO dispatcher under a job that stop cancels. It
 * first calls getArtsAsync, which saves the document as usual and then does the lookup. If nothing
 * is found, the document uses markings and the scan type is ART_MARK, the currently selected
 * article gets the barcode's kiz and is passed on instead.
 */
package com.galnodex.datamobile.domain.interactors

import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.forms.activities.NewDocActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class FindArtInteractor (val docActivity: NewDocActivity, val barcodeArgs: BarcodeArgs?, val artID:String?, val isPalletArt: Boolean) {

    /**
     * exec runs under this job, so cancelling it in stop also cancels any exec still running.
     */
    private val job = SupervisorJob()

    suspend fun exec() = withContext(Dispatchers.IO + job) {
        val arts = withContext(Dispatchers.IO) {
            getArtsAsync()
        }

        var artsArray = arts

        //Для случая, когда арт не нашли, но по типу задания используется маркировка продукций
        //и тип сканирования ШК - ART_MARK: отдай текущий выбранный арт
        if ((arts == null || arts.size == 0) && docActivity.doc.template.markingSettings.isMarkingsDoc && docActivity.doc.template.markingSettings.eanScanType == Enums.MarkEanScanType.ART_MARK && docActivity.currentSelectedArt != null) {
            //присваиваем текущему выбранному арту КИЗ из штрихкода
             if (artsArray == null) artsArray = arrayListOf()
             // This fallback expects barcodeArgs to be non-null, since its kiz is read without a
             // check.
             docActivity.currentSelectedArt!!.kiz = barcodeArgs!!.kiz
             artsArray.add(docActivity.currentSelectedArt!!)
        }

        if (artsArray != null) {
            // A null result skips the check, but an empty list that misses the fallback is still
            // passed on.
            docActivity.checkFindingArts(artsArray, barcodeArgs)
        }
    }

    suspend fun getArtsAsync() = coroutineScope {
        //mark the doc as usual before searching
        if (docActivity.doc.isNew != Enums.IsNewDoc.Usuall) {
            docActivity.doc.isNew = Enums.IsNewDoc.Usuall
            docActivity.doc.update()
        }

        return@coroutineScope docActivity.getArtsOnBarcode(
            barcodeArgs,
            artID,
            docActivity.taskSettings.onArtScan,
            isPalletArt
        )
    }

    fun stop()
    {
        if (job.isActive) job.cancel()
    }
}
