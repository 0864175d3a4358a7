package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcelable
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.extensions.round3
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB

/**
 * A scanned article together with its barcode, EGAIS data, serial numbers and marking code. Its
 * selected, task and limit quantities are filled from the document tables.
 */
class SelectedArt : Parcelable, Comparable<SelectedArt> {

    private var taskQty: Float = 0F // Кол-во к сбору
    var art: Art? = Art()
    var barcode: Barcode = Barcode()
    var egaisArt: EgaisArt = EgaisArt()
    /**
     * Defaults to 1. verifyQtyInDoc overwrites it with the quantity already recorded in the
     * document.
     */
    var selectedQty: Float = 1F
    var sn: String = "" // Серийный номер
    var sn2: String = "" // Вторичный серийный номер
    var kiz: Kiz = Kiz()
    private var limitQty: Float = 0F // Лимит количества

    /**
     * Проверка выбранного количества в таблице "принятых/отобранных" товаров
     * @return текущее состояние артикула в накладной с учетом выбранного количества
     */
    fun verifyQtyInDoc(
        template: Template, docTypeTask: Enums.DMDocTypeTask, docOutID: String, cell: String,
        needCheckCell: Boolean, needCheckSN: Boolean
    ): SelectedArt {
        var cursor: Cursor? = null
        // Unless the template counts all barcodes of an article together, quantities are split per
        // barcode. The EGAIS alcocode is used instead when EGAIS is on without comparison.
        var isDivideArts = !template.useAllBarcode
        var sqlSelectedQty = ""

        // Under the STANDART licence only the logged sum counts. Task and limit are not read, and
        // the method returns early.
        if (DMLicType.DM_STANDART) { // лицензия "СТАНДАРТ"
            var typeOfLogInsert =
                if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectLog"
                else "docInsertLog"
            sqlSelectedQty = "SELECT SUM(IFNULL(qty, 0)) AS fact  \n" +
                    "         FROM $typeOfLogInsert" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "             AND IsDeleted=0  \n" +
                    "             AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()} " +
                    if (isDivideArts) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()}" // Штрихкод
                    else ""

            cursor = SQLiteDB.getInstance().rawQuery(sqlSelectedQty, null)

            // An aggregate with no GROUP BY returns exactly one row, so this loop runs once.
            while (cursor.moveToNext()) {
                selectedQty = cursor.getFloat(cursor.getColumnIndex("fact"))
            }

            cursor.close()
            return this
        } else {
            val typeOfLogInsert =
                if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectLog"
                else "docInsertLog"
            val typeOfTaskInsert =
                if (docTypeTask == Enums.DMDocTypeTask.Select) "docSelectTask"
                else "docInsertTask"

            var isNeedCheckCellOnTask = false
            var isNeedCheckSNOnTask = false

            // A cell filter applies only when the cell is entered before the article, so it is
            // already known at scan time. For receiving, it also requires selection to be off.
            if (docTypeTask == Enums.DMDocTypeTask.Select) { // отбор
                if (needCheckCell && template.selectSettings.useCell != Enums.UseCell.None && template.selectSettings.useCellOnTask
                    && template.selectSettings.enterCellType == Enums.EnterCellType.BeforeArt
                ) {
                    isNeedCheckCellOnTask = true
                }

                // A serial filter applies only when the caller asks for it and the template checks
                // serials against the task.
                if (needCheckSN && template.selectSettings.useSN != Enums.UseSN.NotUse && template.selectSettings.useSNOnTask) { // Серийные номера стоят
                    isNeedCheckSNOnTask = true
                }
            } else if (docTypeTask == Enums.DMDocTypeTask.Insert) { // приемка
                if (needCheckCell && template.insertSettings.useCell != Enums.UseCell.None && template.insertSettings.useCellOnTask
                    && template.insertSettings.enterCellType == Enums.EnterCellType.BeforeArt
                    && !template.selectSettings.use
                ) {
                    isNeedCheckCellOnTask = true
                }
                if (needCheckSN && template.insertSettings.useSN != Enums.UseSN.NotUse && template.insertSettings.useSNOnTask) {
                    isNeedCheckSNOnTask = true
                }
                // Если нужно учитывать все штрихкоды по артикулу, то 'isDivideArts = false'
                isDivideArts = !template.useAllBarcode
            }

            val sqlBarcode =
                if (isDivideArts && !template.markingSettings.isMarkingsDoc) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()}"
                else ""

            // Log rows add only to fact. Task rows add the recorded selectedQty to fact along with
            // task, limit and tolerance. Summing their UNION ALL gives one row of totals.
            // cardlimit is the article's Rest from Arts, or 0 when there is no card.
            sqlSelectedQty = "SELECT  IFNULL(SUM(fact), 0) AS fact, \n" + // собрал
                    "         IFNULL(SUM(tasklimit), 0) AS tasklimit, \n" + // лимит
                    "         IFNULL(artTolerance, 0) AS artTolerance, \n" + // ПДО
                    "         IFNULL((SELECT Rest \n" +
                    "                 FROM Arts \n" +
                    "                 WHERE id = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}), 0) AS cardlimit, \n" + // лимит из карточки
                    "         IFNULL(SUM(task), 0) AS task \n" + // задание
                    " FROM   (SELECT qty AS fact,  \n" + // факт
                    "         0 AS task,  \n" + // задание
                    "         0 AS tasklimit,  \n" + // лимит
                    "         0 AS artTolerance,  \n" + // ПДО
                    "         artID \n" +
                    "         FROM $typeOfLogInsert" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "             AND IsDeleted=0  \n" +
                    "             AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()} " +
                    (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()}" else "") // Ячейка (Если нужно)
            val _BarcodePDF = "PDFBarcode"
            sqlSelectedQty += (if (isNeedCheckSNOnTask) " AND SN = ${sn.toSql()} " else " ") +
                    (if (sn2 != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                        " AND SN2 = ${sn2.toSql()} "
                    } else {
                        " "
                    }) +
                    (if (isDivideArts && !template.markingSettings.isMarkingsDoc) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()}" else "") + // Штрихкод (Если нужно)
                    ("").replace(_BarcodePDF, "BarcodePDF") +
                    "         UNION ALL  \n" +
                    "         SELECT selectedQty AS fact,  \n" +
                    "         task,  \n" +
                    "         tasklimit,  \n" +
                    "         artTolerance,  \n" +
                    "         artID " +
                    "         FROM $typeOfTaskInsert" +
                    "         WHERE docID = ${docOutID.toSql()}  \n" +
                    "         AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}" +
                    (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()}" else "") +
                    (if (DMSettings.UseSecondarySN || !isNeedCheckSNOnTask) " " else " AND IFNULL(SN, '') = ${sn.toSql()} ") +
                    (if (sn != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                        " AND SN = ${"$sn${if (sn2.isBlank()) "" else "/$sn2"}".toSql()} "
                    } else {
                        " "
                    }) +
                    // Если нужно учитывать все штрихкоды по артикулу, то 'isDivideArts = false'
                    (if (isDivideArts && !template.markingSettings.isMarkingsDoc) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()} " else "")
            sqlSelectedQty += " ) AS t "
            // When receiving uses the selection log as its task, this query replaces the one built
            // above. Task and limit both come from the selected qty, cardlimit equals tasklimit,
            // tolerance is 0, and the barcode filter ignores isMarkingsDoc.
            if (template.useSelectLogAsInsertTask && docTypeTask == Enums.DMDocTypeTask.Insert) {
                sqlSelectedQty = "   SELECT  IFNULL(SUM(fact), 0) AS fact,  \n" +
                        "         IFNULL(SUM(tasklimit),  0) AS tasklimit, \n" +
                        "         IFNULL(SUM(tasklimit),  0) AS cardlimit, \n" +
                        "         IFNULL(SUM(task), 0) AS task, \n" +
                        "         IFNULL(artTolerance, 0) as artTolerance \n" +
                        " FROM   (SELECT qty AS fact,  \n" +
                        "                 0 AS task,  \n" +
                        "                 0 AS tasklimit,  \n" +
                        "                 0 AS artTolerance,  \n" +
                        "                 artID \n" +
                        "          FROM docInsertLog \n" +
                        "         WHERE docID = ${docOutID.toSql()}  \n" +
                        "         AND IsDeleted = 0  \n" +
                        "         AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}" +
                        (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()} " else ("")) +
                        (if (isNeedCheckSNOnTask) " AND SN = ${sn.toSql()} " else ("")) +
                        (if (sn2 != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                            " AND SN2 = ${sn2.toSql()} "
                        } else {
                            " "
                        }) +
                        (if (isDivideArts) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()} " else " ") +
                        "         UNION ALL \n" +
                        "         SELECT selectedQty AS fact, \n" +
                        "         qty as task, \n" +
                        "         qty as tasklimit, \n" +
                        "         0 as artTolerance, \n" +
                        "         artID " +
                        "         FROM docSelectLog \n" +
                        "         WHERE docID = ${docOutID.toSql()} " +
                        "         AND IsDeleted = 0 " +
                        "         AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()} " +
                        (if (isNeedCheckCellOnTask) " AND cell = ${cell.toSql()} " else ("")) +
                        (if (isNeedCheckSNOnTask) " AND SN = ${sn.toSql()} " else ("")) +
                        (if (sn2 != "" && isNeedCheckSNOnTask && DMSettings.UseSecondarySN) {
                            " AND SN2 = ${sn2.toSql()} "
                        } else {
                            " "
                        }) +
                        (if (isDivideArts) " AND Barcode = ${if (template.useEgais and !template.egaisCompare) egaisArt.alcocode.toSql() else barcode.Barcode.toSql()} " else " ") +
                        " ) AS t" + "  "
            }
            // Выбранное кол-во существует?
            cursor = SQLiteDB.getInstance().rawQuery(sqlSelectedQty, null)

            // This gives one row of totals as well. Every quantity below is derived from it.
            while (cursor.moveToNext()) {
                val fullFactQty: Float =
                    cursor.getFloat(cursor.getColumnIndex("fact")) // кол-во (собрал всего)
                val fullTaskQty: Float =
                    cursor.getFloat(cursor.getColumnIndex("task")) // задание
                var fullLimitQty: Float =
                    cursor.getFloat(cursor.getColumnIndex("tasklimit")) // лимит
                setArtTolerance(cursor.getFloat(cursor.getColumnIndex("artTolerance")))

                // The card limit replaces a zero task limit only when no cell filter applies and
                // this is not receiving by the selection log. In that mode cardlimit already
                // equals tasklimit.
                if (((fullLimitQty == 0F) // если LimitTask = 0 (отсутствует лимит)
                            and !isNeedCheckCellOnTask // и нет учета ячейки
                            and !((docTypeTask == Enums.DMDocTypeTask.Insert) // и это не приёмка по логу отбора
                            and template.useSelectLogAsInsertTask))
                ) { // то
                    fullLimitQty = // присвоить значение из карточки
                        cursor.getFloat(cursor.getColumnIndex("cardlimit"))
                }

                val quant = barcode.Quant // получить кэф. упаковки из таблички

                // Делим на упаковку
                selectedQty = if (fullFactQty != 0F) round3(fullFactQty // факт
                        / quant)
                else fullFactQty

                // Брать ли задание и лимит из базы
                var lockOnFields =
                    (// Select
                            docTypeTask == Enums.DMDocTypeTask.Select
                                    && template.selectSettings.onArtScan != Enums.OnArtScan.OnServer
                                    || // Insert
                                    (docTypeTask == Enums.DMDocTypeTask.Insert
                                            && template.insertSettings.onArtScan != Enums.OnArtScan.OnServer)
                                    || // Control on task
                                    (docTypeTask == Enums.DMDocTypeTask.Select
                                            && template.selectSettings.useCellOnTask
                                            && template.selectSettings.enterCellType == Enums.EnterCellType.AfterArt)
                                    || // Control on task
                                    (docTypeTask == Enums.DMDocTypeTask.Insert
                                            && template.insertSettings.useCellOnTask
                                            && template.insertSettings.enterCellType == Enums.EnterCellType.AfterArt))

                if (needCheckSN && isNeedCheckSNOnTask) {
                    lockOnFields = true
                }
                if (template.useEgais || template.markingSettings.isMarkingsDoc) {
                    lockOnFields = true
                }
                // This reads as lockOnFields || (manuallyChanged && IsUpdated). A barcode edited
                // by hand brings in task and limit only when it was also updated.
                if (lockOnFields || (barcode.manuallyChanged) && (barcode.IsUpdated)) {
                    limitQty = if (fullLimitQty != 0F && barcode.Quant > 0) round3(
                        fullLimitQty / quant
                    )
                    else fullLimitQty
                    setTaskQty(
                        if (fullTaskQty != 0F && barcode.Quant > 0)  // если есть задание
                            round3(fullTaskQty / quant) // задание
                        else fullTaskQty // иначе, оставить кол-во из базы
                    )
                }

                // The task is always taken here. The limit is left unchanged when cells are found
                // on the server.
                if (template.useArtInsert and (docTypeTask == Enums.DMDocTypeTask.Insert)
                    and template.useSelectLogAsInsertTask
                ) {
                    setTaskQty(
                        if (fullTaskQty != 0F && barcode.Quant > 0)  // если есть задание
                            round3(fullTaskQty / quant) // задание
                        else fullTaskQty // иначе, оставить кол-во из базы
                    )
                    if (template.insertSettings.useCell != Enums.UseCell.FindOnServer) {
                        limitQty =
                            if (fullLimitQty != 0F && barcode.Quant > 0) round3(fullLimitQty / quant)
                            else fullLimitQty
                    }
                }
            }
            // For marking documents with a positive task, fact and task are read again for the
            // exact code. These sums are not divided by Quant, so they stay in base units. If
            // neither check finds coded task lines, the values from the loop above are kept.
            if (template.markingSettings.isMarkingsDoc && taskQty > 0) {
                var isFullDocContainsCode = false
                // The presence checks key on art id only, while the sums below switch to the EGAIS
                // id for non-beer EGAIS goods.
                val queryTask1 =
                    "SELECT COUNT(*) as count FROM docSelectTask WHERE\n" +
                            "docId = ${docOutID.toSql()} \n" +
                            "AND artID = ${art?.id.toSql()}\n" +
                            "AND IFNULL(PDFBarcode, '') != ''"
                SQLiteDB.getInstance().rawQuery(queryTask1, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        isFullDocContainsCode = cursor.getInt(cursor.getColumnIndex("count")) > 0
                    }
                }
                // Task lines carry the full code in PDFBarcode, while log lines carry it in
                // BarcodePDF. The two column names differ between the tables.
                if (isFullDocContainsCode) {
                    val querySelected =
                        "SELECT (SELECT SUM(Qty) FROM docSelectLog WHERE\n" +
                                "docId = ${docOutID.toSql()} \n" +
                                "AND IsDeleted = 0 \n" +
                                "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                "AND BarcodePDF = ${kiz.fullBarcode.toSql()}" +
                                ") AS fact,\n" +
                                "(SELECT SUM(Task) FROM docSelectTask WHERE\n" +
                                "docId = ${docOutID.toSql()} \n" +
                                "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                "AND PDFBarcode = ${kiz.fullBarcode.toSql()}" +
                                ") AS Task"
                    SQLiteDB.getInstance().rawQuery(querySelected, null).use { cursor ->
                        while (cursor.moveToNext()) {
                            selectedQty = cursor.getFloat(cursor.getColumnIndex("fact"))
                            setTaskQty(cursor.getFloat(cursor.getColumnIndex("Task")))
                        }
                    }
                } else {
                    val queryTask2 =
                        "SELECT COUNT(*) as count FROM docSelectTask WHERE\n" +
                                "docId = ${docOutID.toSql()} \n" +
                                "AND artID = ${art?.id.toSql()}\n" +
                                "AND IFNULL(Barcode, '') != ''"
                    SQLiteDB.getInstance().rawQuery(queryTask2, null).use { cursor ->
                        while (cursor.moveToNext()) {
                            isFullDocContainsCode = cursor.getInt(cursor.getColumnIndex("count")) > 0
                        }
                    }
                    // This fallback matches by kiz.ean, or by the scanned barcode when ean is
                    // empty.
                    if (isFullDocContainsCode) {
                        val querySelected =
                            "SELECT (SELECT SUM(Qty) FROM docSelectLog WHERE\n" +
                                    "docId = ${docOutID.toSql()} \n" +
                                    "AND IsDeleted = 0 \n" +
                                    "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                    "AND Barcode = ${if (kiz.ean.isEmpty()) barcode.Barcode.toSql() else kiz.ean.toSql()}" +
                                    ") AS fact,\n" +
                                    "(SELECT SUM(Task) FROM docSelectTask WHERE\n" +
                                    "docId = ${docOutID.toSql()} \n" +
                                    "AND artID = ${if (template.useEgais && !isBeer()) egaisArt.id.toSql() else art?.id.toSql()}\n" +
                                    "AND Barcode = ${if (kiz.ean.isEmpty()) barcode.Barcode.toSql() else kiz.ean.toSql()}" +
                                    ") AS Task"
                        SQLiteDB.getInstance().rawQuery(querySelected, null).use { cursor ->
                            while (cursor.moveToNext()) {
                                selectedQty = cursor.getFloat(cursor.getColumnIndex("fact"))
                                setTaskQty(cursor.getFloat(cursor.getColumnIndex("Task")))
                            }
                        }
                    }
                }

            }
            // The marking queries close their own cursors through use. Only the main cursor is
            // closed here, and errors while closing are ignored.
            try {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
        }

        // The same instance is returned after it has been updated in place.
        return this
    }
}
