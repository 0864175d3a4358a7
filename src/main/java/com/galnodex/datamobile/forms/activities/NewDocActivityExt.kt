package com.galnodex.datamobile.forms.activities

import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.DocEgaisOpt
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt
import com.galnodex.datamobile.domain.interactors.CheckDocKizInteractor
import com.galnodex.datamobile.domain.interactors.FindArtInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Поиск товара по скану в фоне: для документов с маркировкой сначала марка, затем товар; ошибки — на экран */
fun NewDocActivity.launchFindArt(barcodeArgs: BarcodeArgs?, artID: String?, isPalletArt: Boolean, checkKiz: Boolean) {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            if (checkKiz) {
                CheckDocKizInteractor(barcodeArgs, this@launchFindArt).exec()
                if (barcodeArgs?.isUPL == true) return@launch
            }
            FindArtInteractor(this@launchFindArt, barcodeArgs, artID, isPalletArt).exec()
        } catch (e: Exception) {
            showDocError(e.message)
        }
    }
}

/** Задание и собранное позиции: документ ЕГАИС опт — по его заданию и журналу (verifyQtyInDocOpt), иначе — verifyQtyInDoc */
fun NewDocActivity.verifyQty(art: SelectedArt, needCheckSN: Boolean) {
    if (doc is DocEgaisOpt) art.verifyQtyInDocOpt(doc.template as TemplateEgaisOpt, doc.outID, needCheckSN)
    else art.verifyQtyInDoc(doc.template, currentTypeTask, doc.outID, currentCell.barcode,
        taskSettings.enterCellType == Enums.EnterCellType.BeforeArt, needCheckSN)
}
