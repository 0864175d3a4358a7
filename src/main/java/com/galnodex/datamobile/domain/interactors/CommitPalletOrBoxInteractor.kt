/*
 * Pushes the contents of one pallet or box of an outgoing document to the server and keeps the
 * local log in step with what was sent. exec runs on the IO dispatcher. It builds the item list
 * either by merging the caller's selected arts (check mode) or by querying unsent log rows plus
 * task rows. It writes the first new item to the log as a header row, then calls the SOAP pack or
 * box method. Afterwards it either removes that header again or writes the remaining rows and
 * marks everything as sent. Progress goes to IObserver, each notification launched as its own
 * coroutine in the given scope.
 */
package com.galnodex.datamobile.domain.interactors

import android.database.Cursor

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.SOAP
import com.galnodex.datamobile.common.OnWriteBoxSelect_EGAIS
import com.galnodex.datamobile.common.OnWritePackSelect_EGAIS
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLQuery
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.EgaisArt
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.SOAPException
import com.galnodex.datamobile.common.obj.SelectedArt
import com.galnodex.datamobile.common.utils.UtilsNew

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
*  Интерактор для отправки на сервер паллеты или бокса
* */
class CommitPalletOrBoxInteractor(
    private val palletSelectedArts: List<SelectedArt>,
    private val isCheckMode: Boolean,
    private val currentPack: String,
    private val docOutId: String,
    private val typeCheckArt: Enums.TypeCheckArtEgaisOpt,
    private val tableLog: String,
    private val writeRecordToWS: Boolean,
    private val typePack: Enums.TypePack,
    private val observer: IObserver,
    private val scope: CoroutineScope
) {
    /**
     * Callbacks for the caller. The wrappers below deliver onPostExecute just before onResult and
     * just before onError, so the caller can tear down progress UI in one place.
     */
    interface IObserver {
        fun onPreExecute()
        fun onPostExecute()
        fun onResult()
        fun onError(message: String?)
    }

    /**
     * Fires observer.onPreExecute in a new coroutine on the scope's own dispatcher. exec carries
     * on without waiting for the returned Job.
     */
    fun onPreExecute() : Job {
        return scope.launch {
            observer.onPreExecute()
        }
    }
    /**
     * Success notification: onPostExecute then onResult, in one coroutine so their order is fixed.
     */
    fun onResult() : Job {
        return scope.launch {
            this@CommitPalletOrBoxInteractor.observer.onPostExecute()
            observer.onResult()
        }
    }
    /**
     * Failure notification: onPostExecute then onError. The message may be null when it comes from
     * an exception that has none.
     */
    fun onError(message: String?) : Job {
        return scope.launch {
            observer.onPostExecute()
            observer.onError(message)
        }
    }


    /**
     * The whole commit runs in one IO coroutine. Each early exit calls onError or onResult and
     * then return@launch, and any exception not handled inside ends in the outer catch, so each
     * path ends with one of the two notifications.
     */
    fun exec() = scope.launch(Dispatchers.IO) {
        onPreExecute()
        try {
            var _artlogForInsert = SelectedArt()
            val commitItems: MutableList<SelectedArt>
            val onlyWriteToLocalLogItems: MutableList<SelectedArt>
            val alreadyInLocalLogItems: MutableList<SelectedArt>

            if (isCheckMode) {
                /*
                *  Для режима контроля мы пишем в список commitItems данные с палеты или бокса
                * */
                commitItems = mutableListOf()
                // Check mode collapses the caller's list into one commit item per art ID, or per
                // art ID plus SN for EGAIS_ART_PART, with the pallet or box stamped from
                // currentPack.
                for (selectedArt in palletSelectedArts) {
                    selectedArt.apply {
                        /*
                        *  Отправляем на сервер количество, но в зависимости от типа сверки
                        *  Для режима сверки артикул-в целом мы проверяем только по ID артикула
                        *  Для режима сверки артикул-партия мы проверяем по ID и SN-код марки
                        * */
                        qty = taskQty
                        // Moves taskQty into qty and zeroes taskQty on the caller's own
                        // SelectedArt objects, so the input list is changed by this call and a
                        // second run would get qty 0 for every item.
                        taskQty = 0f
                    }

                    var findItem : SelectedArt?
                    if (typeCheckArt == Enums.TypeCheckArtEgaisOpt.EGAIS_ART_PART) {
                        // The match key must mirror the item built below. With EGAIS_ART_PART the
                        // SN is copied into the new item, so matching on ID alone would merge
                        // different parties.
                        findItem = commitItems.firstOrNull { (it.egaisArt.id == selectedArt.egaisArt.id) && (it.egaisArt.sn == selectedArt.egaisArt.sn) }
                    } else {
                        findItem = commitItems.firstOrNull { it.egaisArt.id == selectedArt.egaisArt.id }
                    }

                    if (findItem == null) {
                        // Builds a fresh item from the source item's art ID (plus SN in art-part
                        // mode) and quantity, with the pack set from currentPack.
                        findItem = SelectedArt().apply {
                            if (typePack == Enums.TypePack.PALLET) {
                                pallet = currentPack
                            } else {
                                boxPack = currentPack
                            }
                            qty = selectedArt.qty
                            egaisArt = EgaisArt().apply {
                                id = selectedArt.egaisArt.id
                            }
                            if (typeCheckArt == Enums.TypeCheckArtEgaisOpt.EGAIS_ART_PART) {
                                /*
                                *  Для режима "Контроль артикул-партия" используем сверку по ID комбинации артикул-SN
                                * */
                                egaisArt.sn = selectedArt.egaisArt.sn
                            }
                        }
                        commitItems.add(findItem)
                    } else {
                        // Суммируем количество в найденной записи
                        with(findItem) {
                            // Example: three entries for the same art with taskQty 3, 2 and 1 give
                            // one commit item with qty 6.
                            qty += selectedArt.qty
                        }
                    }
                }
                alreadyInLocalLogItems = mutableListOf()
                // This is the same list object as commitItems, so every merged item is both sent
                // and written to the local log. The rowID changes made below also show up in
                // commitItems.
                onlyWriteToLocalLogItems = commitItems
            } else {
                /*
                *  Таким же образом, аналогично находим все данные из локального лога
                *  Далее пытаемся все записать на сервер, если успешно - то отправляем соответствующий
                *  признак в локальных таблицах
                * */
                val filter = if (typePack == Enums.TypePack.PALLET) "Pallet = ${toSql(currentPack)}" else "BoxPack = ${toSql(currentPack)}"
                // Non-check mode reads from the database. Task rows come back with rowID 0 and log
                // rows with their real rowID, and the split into new and already-logged items
                // below relies on that.
                commitItems = getItemsForCommitPackOrBox(docOutId, filter)
                // Отдельно вытаскиваем записи которых не было в локальном логе
                onlyWriteToLocalLogItems = commitItems.filter { it.rowID == 0 }.toMutableList()
                // И записи, которые уже есть в локальном логе
                alreadyInLocalLogItems = commitItems.filter { it.rowID != 0 }.toMutableList()
            }

            // An empty list means there is nothing to commit for this pack, and it is reported as
            // an error rather than a result.
            if (commitItems.size == 0) {
                onError("Нет данных!")
                return@launch
            }

            // Stays 0 unless a header row is inserted. Later steps use it to decide whether there
            // is a header to roll back or follow-up rows to write.
            var logID = 0

            if (onlyWriteToLocalLogItems.isNotEmpty()) {
                // Данные для записи в локальную таблицу, если есть
                _artlogForInsert = onlyWriteToLocalLogItems[0] // ??? bug - по идее так не должно быть для режима контроля
                _artlogForInsert.username = DMSettings.Username
                _artlogForInsert.table = tableLog
                _artlogForInsert.applyDateLog()
                // The first new item is written to the log right away with its current isSend
                // value. The database ID it gets becomes the base for the others, and a send
                // failure deletes just this row.
                _artlogForInsert.rowID = insertLog(_artlogForInsert, docOutId)
                logID = _artlogForInsert.rowID
                var headerLogID = _artlogForInsert.rowID

                // Example: if the header gets ID 57 and two more items still have rowID 0, they
                // are given 58 and 59 in memory only. Nothing is inserted for them until the
                // server accepts the send.
                if (writeRecordToWS) {
                    /*
                    *  Задаем увеличивающиеся ID для записей, которых нет в локальном логе
                    *  Это делается только для записи на сервер, т.к. без ID запись не получится
                    * */
                    onlyWriteToLocalLogItems.filter { it.rowID == 0 }.forEach { item ->
                        headerLogID += 1
                        item.rowID = headerLogID
                    }
                } else {
                    // Или пишем записи в локальный лог
                    onlyWriteToLocalLogItems.filter { it.rowID == 0 }.forEach { item ->
                        val _newLogID = insertLog(item, docOutId)
                        // In local-only mode every remaining new item gets its own log row
                        // immediately, since no later step will write them.
                        item.rowID = _newLogID
                    }
                }
            }

            // In local-only mode no server call is made and nothing is flagged as sent.
            if (!writeRecordToWS) {
                // Если не нужно отправлять данные на сервер,
                // То только возвращаем результат
                onResult()
                return@launch
            }

            // Пытаемся отправить на сервер данные
            var _res = false
            // This default message is kept when the SOAP call simply returns false.
            var errorDesc = "Ошибка записи на сервер"
            try {
                // Pallets and boxes go to different SOAP methods. Both receive the full
                // commitItems list, which in non-check mode also holds the negated copies of
                // deleted rows.
                if (typePack == Enums.TypePack.PALLET) {
                    _res = SOAP.OnWritePackSelect_EGAIS(
                        docOutId,
                        commitItems
                    )
                } else {
                    // This clears the IDs for the send and restores them afterwards, so records
                    // inserted below carry the original ID. A non-beer item with a null art
                    // throws here and ends up in the error path.
                    val savedIds = commitItems.map { it.egaisArt.id to it.art?.id }
                    try {
                        commitItems.forEach {
                            if (it.isBeer()) {
                                it.egaisArt.id = ""
                            } else {
                                it.art!!.id = ""
                            }
                        }
                        _res = SOAP.OnWriteBoxSelect_EGAIS(docOutId, commitItems)
                    } finally {
                        commitItems.forEachIndexed { i, it ->
                            it.egaisArt.id = savedIds[i].first
                            savedIds[i].second?.let { id -> it.art?.id = id }
                        }
                    }
                }

            } catch (e: SOAPException) {
                // A message containing the WSERRSTART marker is parsed into a readable error, and
                // the send counts as failed. Any other SOAP error text is shown to the user, but
                // the send is treated as done.
                if (e.message.contains("WSERRSTART")) {
                    errorDesc = SOAP.parseErrorString(e.message)
                } else {
                    errorDesc = e.message
                    _res = true // Записано + пришла ошибка (для 1с некоректное отображение данных и вот результат)
                }
            } catch (e: java.lang.Exception) {
                // Other failures, including the null art case in the box path, leave _res false.
                errorDesc = e.message ?: e.toString()
            }

            if (!_res) {
                // When sending was requested, only the header was inserted, because the other new
                // items received in-memory IDs only. Deleting it therefore leaves no row from this
                // attempt in the log.
                if (logID != 0) {
                    // Если не удалось записать на сервер,
                    // Удаляем добавленную в локальный лог запись
                    deleteLog(_artlogForInsert)
                }

                onError(errorDesc)
                return@launch
            }

            // После того, как удалось записать данные на сервер
            if (logID != 0) {
                // Первая запись списка onlyWriteToLocalLogItems уже есть в логе,
                // поэтому остальные записи пишем в лог, начиная со второй
                onlyWriteToLocalLogItems.subList(1, onlyWriteToLocalLogItems.size).forEach {
                    it.username = DMSettings.Username
                    it.table = tableLog
                    it.applyDateLog()
                    // Пишем сразу что эти данные успешно отправлены
                    it.isSend = true
                    // Each remaining new item is stored already flagged as sent. Its rowID is
                    // replaced by the ID the insert returns.
                    val newId = insertLog(it, docOutId)
                    it.rowID = newId
                }
            }

            // Отправляем признак успешно записаннного лога для всех записей из локального лога
            alreadyInLocalLogItems.forEach {
                // These rows were logged earlier as unsent, and updateIsSend flags them as sent in
                // tableLog.
                it.updateIsSend(tableLog, true)
            }
            // The header was inserted with the item's own isSend value, so it is flagged here once
            // the server has accepted it.
            if (_artlogForInsert.rowID != 0) {
                // Устанавливаем признак отправки для записи в локальном режиме сделанной выше
                _artlogForInsert.updateIsSend(tableLog, true)
            }
            onResult()
        } catch (e: Exception) {
            // Any failure outside the SOAP call, such as a database error, is reported with the
            // exception message, which may be null.
            onError(e.message)
        }
    }


    /**
     * Builds the list of what still has to be sent for one pack of a document. The filter is
     * pasted into the SQL text three times, so it must be a complete condition on a column that
     * DocEgaisOptLog and DocEgaisOptTask both have, such as Pallet or BoxPack.
     */
    fun getItemsForCommitPackOrBox(docOutID: String, filter: String?): MutableList<SelectedArt> {
        val result = mutableListOf<SelectedArt>()
        // The union takes unsent log rows, deleted ones included, plus task rows with the task
        // quantity and RowID 0. A task row is left out when non-deleted log rows with its PDF
        // barcode have a non-zero total quantity; null barcodes count as empty ones there. Rows
        // whose quantity ends up 0 are dropped. Example: a task row with barcode X and Task 1
        // disappears once a live log row for X with Qty 1 exists, and comes back if that log row
        // is marked deleted.
        var query = """
            SELECT 
                 IFNULL(l.ArtID, '') as ArtID,
                 IFNULL(l.Barcode, '') as Barcode,
                 IFNULL(l.SN, '') as SN,
                 IFNULL(l.Cell, '') as Cell,
                 IFNULL(l.Pack, '') as Pack,
                 IFNULL(l.Pallet, '') as Pallet,
                 IFNULL(l.Username, '') as UserName,
                 IFNULL(l.Qty, 0) as Qty, 
                 IFNULL(a.name, '') as ArtName, 
                 IFNULL(l.RowID, 0) as RowID, 
                 IFNULL(l.BarcodePDF, '') as BarcodePDF, 
                 IFNULL(l.BarcodeDataMatrix, '') as BarcodeDataMatrix, 
                 IFNULL(l.DateBottling, '') as DateBottling, 
                 IFNULL(l.ChangedPrice, 0) as ChangedPrice, 
                 IFNULL(l.IsDeleted, 0) as IsDeleted, 
                 IFNULL(l.BoxPack, '') as BoxPack, 
                 IFNULL(l.DecodedBarcodePDF, '') as DecodedBarcodePDF, 
                 IFNULL(l.BlankA, '') as BlankA, 
                 IFNULL(l.BlankB, '') as BlankB 
            FROM (
                SELECT ArtID,
                      Barcode,
                      SN,
                      Cell,
                      Pack,
                      Pallet,
                      Username, 
                      Qty,
                      RowID,
                      BarcodePDF,
                      BarcodeDataMatrix,
                      DateBottling,
                      ChangedPrice,
                      IsDeleted,
                      BoxPack,
                      DecodedBarcodePDF,
                      BlankA,
                      BlankB
                FROM DocEgaisOptLog
                WHERE docID = ${toSql(docOutID)}
                  AND IFNULL(IsSend, 0) = 0
                  AND ${filter}
                UNION ALL
                SELECT artID AS ArtID,
                      Barcode,
                      SN,
                      Cell,
                      Pack,
                      Pallet,
                      '' AS Username, 
                      IFNULL(Task, 0) AS Qty, 
                      0 AS RowID,
                      PDFBarcode AS BarcodePDF,
                      '' AS BarcodeDataMatrix,
                      '' AS DateBottling,
                      0 AS ChangedPrice,
                      0 AS IsDeleted,
                      BoxPack,
                      '' AS DecodedBarcodePDF,
                      '' AS BlankA,
                      '' AS BlankB
                FROM DocEgaisOptTask as t
                WHERE docID = ${toSql(docOutID)}
                  AND $filter
                  AND NOT IFNULL(PDFBarcode, '') IN (
                                                   SELECT IFNULL(BarcodePDF, '') FROM DocEgaisOptLog 
                                                   WHERE docID = ${toSql(docOutID)} 
                                                        AND IFNULL(IsDeleted, 0) = 0 
                                                        AND $filter 
                                                    GROUP BY IFNULL(BarcodePDF, '') HAVING SUM(Qty) <> 0 
                                                   )
            ) as l
             LEFT JOIN    (SELECT ArtName as name, ArtID as artID FROM EgaisArts)    as a On l.ArtID = a.artID 
            WHERE l.Qty != 0
        """.trimIndent()
        // A demo license caps the result at three rows.
        if (DMLicType.DM_DEMO) query += "\n LIMIT 3"
        val cur: Cursor = SQLiteDB.getInstance().rawQuery(query, null)
        while (cur.moveToNext()) {
            val item = SelectedArt.readDocLogFromCursor(cur)
            // The decoded PDF417 code lives in egaisArt.alcocode. When it is empty but a raw PDF
            // barcode exists, it is decoded here, so later inserts store a filled
            // DecodedBarcodePDF.
            val decodedBarcodePDF = item.egaisArt.alcocode
            if (decodedBarcodePDF.isEmpty() && item.egaisArt.pdfBarcode.length > 0) {
                // Расшифровываем код PDF417 при необходимости
                val decoded =
                    UtilsNew.getInstance().getDecodedPDF417Barcode(item.egaisArt.pdfBarcode)
                item.egaisArt.alcocode = decoded
            }
            result.add(item)
            // A deleted log row is emitted twice: once as read, and once as a clone with negated
            // quantity marked deleted. Example: a deleted row with Qty 2 yields entries with qty 2
            // and -2.
            val isDeleted = cur.getInt(cur.getColumnIndex("IsDeleted")) > 0
            if (isDeleted) {
                // Если это удаленная строка, то добавляем ещё раз запись,
                // но с отрицательным кол-вом на сервер
                val deletedItem = item.clone()
                deletedItem.qty = -deletedItem.qty
                deletedItem.isDeleted = isDeleted
                result.add(deletedItem)
            }
        }
        cur.close()
        return result
    }

    /**
     * Inserts one log row for the item into DocEgaisOptLog and returns its new ID. IsDeleted is
     * always written as 0, and DateRow as the current time in dd.MM.yyyy H:mm:ss form.
     */
    fun insertLog(selectedArt: SelectedArt, docOutID: String) : Int {
        val db = SQLiteDB.getInstance()
        var res = 0
        // The insert and the last-ID lookup run under a lock on the database instance. Another
        // thread locking the same object therefore cannot slip an insert in between and change the
        // returned ID.
        synchronized(db) {
            with(selectedArt) {
                // The stored barcode is the full barcode when BCTemplates_UnloadFullBC is set,
                // otherwise the short one. A non-empty bottling date is converted by
                // getDateBottling before storing.
                db.execSQL("INSERT INTO DocEgaisOptLog(docID, artID, artID2, barcode, cell, SN, Pack, Pallet, BoxPack, Qty, userName, IsSend, DateRow, BarcodePDF, BarcodeDataMatrix, DateBottling, ChangedPrice, IsDeleted, BoxPack, DecodedBarcodePDF, BlankA, BlankB, IsPalletArt, scanCounter ) VALUES (" +
                        toSql(docOutID) + ", \n" +
                        toSql(egaisArt.id) + ", \n" +
                        toSql(art?.id) + ", \n" +
                        toSql(if (DMSettings.BCTemplates_UnloadFullBC) barcode.FullBarcode else barcode.Barcode) + ", \n" +
                        toSql(cell.barcode) + ", \n" +
                        toSql(egaisArt.sn) + ", \n" +
                        toSql(pack) + ", \n" +
                        toSql(pallet) + ", \n" +
                        toSql(boxPack) + ", \n" +
                        toSql(qty) + ", \n" +
                        toSql(username) + ", \n" +
                        toSql(isSend) + ", \n" +
                        toSql(SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(Date())) +
                        ", \n" + toSql(egaisArt.pdfBarcode) +
                        ", \n" + toSql(dataMatrixBarcode) +
                        ", \n" + toSql(if (dateBottling.isNotEmpty()) UtilsNew.getInstance().getDateBottling(dateBottling) else "") +
                        ", \n" + toSql(changedPrice) +
                        ", \n" + " 0" +
                        ", \n" + toSql(if (boxPack.isNotEmpty()) boxPack else "") +
                        ", \n" + toSql(if (egaisArt.alcocode.isNotEmpty()) egaisArt.alcocode else "") +
                        ",\n" + toSql(if (blankA.isNotEmpty()) blankA else "") +
                        ",\n" + toSql(if (blankB.isNotEmpty()) blankB else "") +
                        ", \n" + toSql(isPalletArt) +
                        ",\n" + toSql(DMSettings.scanCounter) +
                        "\n" +
                        " )")
                res = SQLQuery.getLastID("DocEgaisOptLog", db)
            }
        }
        return res
    }

    fun deleteLog(selectedArt: SelectedArt) {
        // Deletes by the table name kept on the item and by its rowID, so both must be set, as
        // exec does for the header before it is inserted.
        SQLiteDB.getInstance().execSQL("DELETE FROM " + selectedArt.table + " WHERE rowID = " + toSql(selectedArt.rowID))
    }
}
