/*
 * Finds the articles packed on a pallet or box barcode within a document, using only the local
 * SQLite database. The lookup tries the document's task rows first and falls back to scanned marks
 * only when the task has none. Both SQL builders return the same column aliases, so one cursor
 * reader turns either result into SelectedArt objects. The catalog fields are filled only when the
 * row's computed FindInBase flag is set. The log counter is a separate query that binds its values
 * as arguments.
 */
package com.galnodex.datamobile.common.model.doc

import android.database.Cursor

import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.obj.SelectedArt

object DocUtils {
    /**
     * Returns task rows whose Pack or BoxPack equals the barcode and that carry a non-empty
     * PDFBarcode. If there are none, it returns one row per mark on that pallet or box, matched to
     * the document's task by article. An empty list means neither source knows the barcode.
     */
    @JvmStatic
    fun getPalletOrBoxArtsOffline(barcode: String, docID: String): List<SelectedArt> {
        var dt: Cursor?
        val arts = mutableListOf<SelectedArt>()
        dt = SQLiteDB.getInstance()
            .rawQuery(getQueryFindFromTask(docID = docID, barcode = barcode), null)
        arts.addAll(getSelectedArtsFromCursor(dt))
        dt.close()

        // Returning here keeps the marks lookup from adding to task rows. The two sources are
        // never mixed in one result.
        if (arts.isNotEmpty())
            return arts

        // Nothing in the task for this pallet or box, look it up in the marks
        dt = SQLiteDB.getInstance()
            .rawQuery(getQueryFindFromMarks(docID = docID, barcode = barcode), null)

        // arts is still empty at this point, so after addAll it holds only the marks rows.
        arts.addAll(getSelectedArtsFromCursor(dt))
        dt.close()

        return arts
    }

    /** Rows of the document's log (not deleted) already written for this pallet. */
    @JvmStatic
    fun getPalletCountInLog(tableLog: String, barcode: String, docID: String): Int =
        SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM $tableLog WHERE docID = ? AND Pallet = ? AND IFNULL(IsDeleted, 0) = 0",
            arrayOf(docID, barcode)).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * A cursor returned by rawQuery starts before the first row, so the loop visits every row in
     * order. An empty result yields an empty list.
     */
    private fun getSelectedArtsFromCursor(dt: Cursor): List<SelectedArt> {
        val arts = mutableListOf<SelectedArt>()
        while (dt.moveToNext()) {
            arts.add(getSelectedArtFromCursor(dt))
        }
        return arts
    }

    /**
     * Builds the task part of a SelectedArt and then copies catalog data into egaisArt only when
     * FindInBase is non-zero. For example, an artID with no EgaisArts row gets the fallback
     * ArtName from COALESCE. FindInBase is then 0, and egaisArt keeps whatever SelectedArt() gave
     * it.
     */
    private fun getSelectedArtFromCursor(dt: Cursor): SelectedArt {
        val selectedArt = readTaskRowFromCursor(dt)
        if (dt.getInt(dt.getColumnIndex("FindInBase")) != 0) {
            selectedArt.egaisArt.let {
                it.name = dt.getString(dt.getColumnIndex("ArtName"))
                it.id = dt.getString(dt.getColumnIndex("artID"))
                it.manufacturer = dt.getString(dt.getColumnIndex("Manufacturer"))
                it.importer = dt.getString(dt.getColumnIndex("Importer"))
                it.alcocode = dt.getString(dt.getColumnIndex("Alcocode"))
                it.capacity = dt.getFloat(dt.getColumnIndex("Capacity"))
                it.percentAlco = dt.getFloat(dt.getColumnIndex("PercentAlco"))
                it.typeAlco = dt.getString(dt.getColumnIndex("TypeAlco"))
                it.isCompared = dt.getInt(dt.getColumnIndex("IsCompared")) > 0
                it.boxKF = dt.getInt(dt.getColumnIndex("BoxKF"))
                it.isNeedBlankA = dt.getInt(dt.getColumnIndex("IsNeedBlankA")) > 0
                it.isNeedBlankB = dt.getInt(dt.getColumnIndex("IsNeedBlankB")) > 0
                it.isNeedDateBottling = dt.getInt(dt.getColumnIndex("IsNeedDateBottling")) > 0
                // Both flags are set only on this branch, so a row that was not matched in the
                // catalog leaves them at their defaults.
                it.isFindInBase = true
                it.isFindInTask = true
                it.pdfBarcode = dt.getString(dt.getColumnIndex("PDFBarcode"))
            }
        }
        return selectedArt
    }

    /**
     * Reads only the columns that both queries alias identically: artID, barcode, SN, cell, Price,
     * Comment and taskQty. This lets one reader serve either query. It requires SelectedArt() to
     * create a non-null art, because the !! throws otherwise.
     */
    private fun readTaskRowFromCursor(dt: Cursor): SelectedArt {
        return SelectedArt().apply {
            this.art!!.id = dt.getString(dt.getColumnIndex("artID"))
            this.barcode.Barcode = dt.getString(dt.getColumnIndex("barcode"))
            this.sn = dt.getString(dt.getColumnIndex("SN"))

            this.cell.barcode = dt.getString(dt.getColumnIndex("cell"))
            this.price = dt.getFloat(dt.getColumnIndex("Price"))
            this.taskComment = dt.getString(dt.getColumnIndex("Comment"))
            this.taskQty = dt.getFloat(dt.getColumnIndex("taskQty"))
        }
    }

    /**
     * The inner select turns NULL task columns into empty strings before the join, so the outer
     * columns never read as NULL. The LEFT JOIN keeps task rows that have no EgaisArts entry. Such
     * rows then take the fallback ArtName and get FindInBase 0.
     */
    private fun getQueryFindFromTask(docID: String, barcode: String): String {
        return "SELECT \n" +
                "dst.artID as artID, \n" +
                "dst.barcode as barcode, \n" +
                "dst.Pack as Pack, \n" +
                "dst.BoxPack as BoxPack, \n" +
                "dst.Task as taskQty, \n" +
                "dst.Comment as Comment, \n" +
                "dst.Price as Price, \n" +
                "dst.SN as SN, \n" +
                "dst.cell as cell, \n" +
                "dst.PDFBarcode as PDFBarcode, \n" +
                "COALESCE(ea.ArtName, '\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u043e\u0432\u0430\u0440') as ArtName, \n" +
                "IFNULL(ea.Manufacturer, '') as Manufacturer, \n" +
                "IFNULL(ea.Importer, '') as Importer, \n" +
                "IFNULL(ea.Capacity, '') as Capacity, \n" +
                "IFNULL(ea.PercentAlco, '') as PercentAlco, \n" +
                "IFNULL(ea.TypeAlco, '') as TypeAlco, \n" +
                "IFNULL(ea.IsCompared, 0) as IsCompared, \n" +
                "IFNULL(ea.IsNeedBlankA, 0) as IsNeedBlankA, \n" +
                "IFNULL(ea.IsNeedBlankB, 0) as IsNeedBlankB, \n" +
                "IFNULL(ea.BoxKF, 0) as BoxKF, \n" +
                "IFNULL(ea.Alcocode, 0) as Alcocode, \n" +
                "IFNULL(ea.IsNeedDateBottling, '') as IsNeedDateBottling ,\n" +
                "(CASE WHEN ArtName != '\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u043e\u0432\u0430\u0440' THEN 1 ELSE 0 END) as FindInBase \n" +
                "FROM (select \n" +
                "IFNULL(artID, '') as artID, \n" +
                "IFNULL(Comment, '') as Comment, \n" +
                "IFNULL(Task, '') as Task, \n" +
                "IFNULL(docID, '') as docID, \n" +
                "IFNULL(Pack, '') as Pack, \n" +
                "IFNULL(Price, '') as Price, \n" +
                "IFNULL(barcode, '') as barcode, \n" +
                "IFNULL(BoxPack, '') as BoxPack,  \n" +
                "IFNULL(SN, '') as SN,  \n" +
                "IFNULL(cell, '') as cell,  \n" +
                "IFNULL(PDFBarcode, '') as PDFBarcode \n" +
                "FROM docSelectTask \n" +
                "WHERE docID = ${docID.toSql()} AND IFNULL(PDFBarcode, '') != '' AND (BoxPack = ${barcode.toSql()} OR Pack = ${barcode.toSql()})) as dst\n" +
                "LEFT JOIN EgaisArts as ea ON dst.artID = ea.ArtID \n"
    }

    /**
     * Each mark row counts as one unit, since Task is fixed at 1, and takes its PDFBarcode, Pack
     * and BoxPack from the mark itself. Task lines of the document are grouped by artID, so a mark
     * joins at most one task row even if the article appears on several lines. For the other task
     * columns, SQLite picks the values from one row of each group. The INNER JOIN drops marks
     * whose egaisArtId is not in this document's task. The marks filter itself does not check
     * docID.
     */
    private fun getQueryFindFromMarks(docID: String, barcode: String): String {
        return "SELECT dst.artID as artID, \n" +
                "dst.cell as cell, \n" +
                "dst.barcode as barcode, \n" +
                "dst.Price as Price, \n" +
                "m.Task as taskQty, \n" +
                "dst.Comment as Comment, \n" +
                "m.Pack as Pack, \n" +
                "m.BoxPack as BoxPack, \n" +
                "dst.SN as SN, \n" +
                "m.PDFBarcode as PDFBarcode, \n" +
                "COALESCE(ea.ArtName, '\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u043e\u0432\u0430\u0440') as ArtName, \n" +
                "IFNULL(ea.Manufacturer, '') as Manufacturer, \n" +
                "IFNULL(ea.Importer, '') as Importer, \n" +
                "IFNULL(ea.Capacity, '') as Capacity, \n" +
                "IFNULL(ea.PercentAlco, '') as PercentAlco, \n" +
                "IFNULL(ea.TypeAlco, '') as TypeAlco, \n" +
                "IFNULL(ea.IsCompared, 0) as IsCompared, \n" +
                "IFNULL(ea.IsNeedBlankA, 0) as IsNeedBlankA, \n" +
                "IFNULL(ea.IsNeedBlankB, 0) as IsNeedBlankB, \n" +
                "IFNULL(ea.BoxKF, 0) as BoxKF, \n" +
                "IFNULL(ea.Alcocode, 0) as Alcocode, \n" +
                "IFNULL(ea.IsNeedDateBottling, '') as IsNeedDateBottling ,\n" +
                "(CASE WHEN ArtName != '\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u043e\u0432\u0430\u0440' THEN 1 ELSE 0 END) as FindInBase \n" +
                "FROM (select IFNULL(egaisArtId, '') as artID, \n" +
                "IFNULL(pdfbarcode, '') as PDFBarcode, \n" +
                "IFNULL(Pack, '') as Pack, \n" +
                "1 as Task, \n" +
                "IFNULL(BoxPack, '') as BoxPack \n" +
                "FROM marks \n" +
                " WHERE BoxPack = ${barcode.toSql()} OR Pack = ${barcode.toSql()} \n" +
                "\n" +
                ") as m \n" +
                "INNER JOIN (select IFNULL(artID, '') as artID, \n" +
                "IFNULL(SN, '') as SN,  \n" +
                "IFNULL(cell, '') as cell,  \n" +
                "IFNULL(Price, '') as Price,  \n" +
                "IFNULL(Comment, '') as Comment, \n" +
                "IFNULL(barcode, '') as barcode \n" +
                "FROM docSelectTask \n" +
                "WHERE docID = ${docID.toSql()} \n" +
                "GROUP BY IFNULL(artID, '') \n" +
                ") as dst \n" +
                "ON m.artID = dst.artID \n" +
                "LEFT JOIN EgaisArts as ea ON dst.artID = ea.ArtID \n"
    }
}
