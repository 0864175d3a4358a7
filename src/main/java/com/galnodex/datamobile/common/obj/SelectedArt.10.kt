package com.galnodex.datamobile.common.obj

import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB
import java.util.ArrayList
import java.util.HashSet

class SelectedArt() : Parcelable, Comparable<SelectedArt> {

    var art: Art? = Art()

    companion object {

        fun getLogRowsByScanCounter(selectedArt: SelectedArt, currentTypeTask: Enums.DMDocTypeTask, isEgais: Boolean): ArrayList<SelectedArt> {
            val result = arrayListOf<SelectedArt>()
            result.add(selectedArt)
            var query = ""
            if (selectedArt.scanCounter == -1L) return result
            if (isEgais) {
                query = "SELECT   IFNULL(dsl.rowID , 0) as RowID,          " +
                        "IFNULL(dsl.docID , '') as DocID,          " +
                        "IFNULL(bc.idArt , '') as ArtID,          " +
                        "IFNULL(dsl.artID , '') as EgaisArtId,          " +
                        "IFNULL(dsl.barcode , '') as Barcode,          " +
                        "IFNULL(dsl.cell , '') as Cell,          " +
                        "IFNULL(dsl.SN , '') as SN,          " +
                        "IFNULL(dsl.Pack , '') as Pack,          " +
                        "IFNULL(dsl.Pallet , '') as Pallet,          " +
                        "IFNULL(dsl.Qty , 0) as Qty,          " +
                        "IFNULL(dsl.userName , '') as UserName,          " +
                        "COALESCE(a.name, dae.ArtName, '') as ArtName,          " +
                        "IFNULL(dsl.BarcodePDF , '') as BarcodePDF,          " +
                        "IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF,          " +
                        "IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix,          " +
                        "IFNULL(dsl.DateBottling , '') as DateBottling,          " +
                        "IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          " +
                        "IFNULL(dsl.BoxPack , '') as BoxPack,          " +
                        "IFNULL(dsl.BlankA , '') as BlankA,          " +
                        "IFNULL(dsl.BlankB , '') as BlankB,          " +
                        "IFNULL(dsl.IsPalletArt , 0) as IsPalletArt,          " +
                        "IFNULL(dsl.scanCounter , -1) as scanCounter " +
                        "FROM docEgaisOptLog AS dsl " +
                        "LEFT JOIN arts as a ON dsl.artID = a.id " +
                        "LEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID " +
                        "LEFT JOIN (select idArt, barcode from BarCodes) AS bc ON IFNULL(dsl.Barcode, '') = IFNULL(bc.barcode, '') \n" +
                        "WHERE scanCounter = " + toSql(selectedArt.scanCounter) +
                        "     AND scanCounter <> -1 " +
                        "     AND IFNULL(IsDeleted, 0) = 0 " +
                        "     AND RowID <> " + toSql(selectedArt.rowID) +
                        "      AND (( BoxPack = " + toSql(selectedArt.boxPack) + "\n" +
                        "         AND BoxPack <> '' AND BoxPack IS NOT null )\n" +
                        "     OR ( Pack = " + toSql(selectedArt.pack) + " \n" +
                        "         AND Pack <> '' AND Pack IS NOT null )) \n" +
                        "ORDER BY rowID desc \n"
            } else {
                if (currentTypeTask == Enums.DMDocTypeTask.Select) {
                    query = "SELECT   IFNULL(dsl.rowID , 0) as RowID,          " +
                            "IFNULL(dsl.docID , '') as DocID,          " +
                            "IFNULL(dsl.artID , '') as ArtID,          " +
                            "IFNULL(dsl.barcode , '') as Barcode,          " +
                            "IFNULL(dsl.cell , '') as Cell,          " +
                            "IFNULL(dsl.SN , '') as SN,          " +
                            "IFNULL(dsl.Pack , '') as Pack,          " +
                            "IFNULL(dsl.Qty , 0) as Qty,          " +
                            "IFNULL(dsl.userName , 0) as UserName,          " +
                            "COALESCE(a.name, dae.ArtName, '') as ArtName,          " +
                            "IFNULL(dsl.BarcodePDF , '') as BarcodePDF,          " +
                            "IFNULL(dsl.DecodedBarcodePDF , '') as DecodedBarcodePDF,          " +
                            "IFNULL(dsl.BarcodeDataMatrix , '') as BarcodeDataMatrix,          " +
                            "IFNULL(dsl.DateBottling , '') as DateBottling,          " +
                            "IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          " +
                            "IFNULL(dsl.BoxPack , '') as BoxPack,          " +
                            "IFNULL(dsl.BlankA , '') as BlankA,          " +
                            "IFNULL(dsl.BlankB , '') as BlankB,          " +
                            "IFNULL(dsl.SN2 , '') as SN2,          " +
                            "IFNULL(dsl.scanCounter, -1) as scanCounter " +
                            "FROM docSelectLog AS dsl " +
                            "LEFT JOIN arts as a ON dsl.artID = a.id " +
                            "LEFT JOIN EgaisArts AS dae ON dsl.artID=dae.ArtID " +
                            "WHERE scanCounter = " + toSql(selectedArt.scanCounter) +
                            "     AND scanCounter <> -1 " +
                            "     AND IFNULL(IsDeleted, 0) = 0 " +
                            "     AND RowID <> " + toSql(selectedArt.rowID) + " \n" +
                            "     AND (( BoxPack = " + toSql(selectedArt.boxPack) + "\n" +
                            "         AND BoxPack <> '' AND BoxPack IS NOT null )\n" +
                            "     OR ( Pack = " + toSql(selectedArt.pack) + " \n" +
                            "         AND Pack <> '' AND Pack IS NOT null )) \n" +
                            "ORDER BY rowID desc   "
                } else {
                    query = "SELECT   IFNULL(dsl.rowID , 0) as RowID,          " +
                            "IFNULL(dsl.docID , '') as DocID,          " +
                            "IFNULL(dsl.artID , '') as ArtID,          " +
                            "IFNULL(dsl.barcode , '') as Barcode,          " +
                            "IFNULL(dsl.cell , '') as Cell,          " +
                            "IFNULL(dsl.SN , '') as SN,          " +
                            "IFNULL(dsl.Pack , '') as Pack,          " +
                            "IFNULL(dsl.Qty , 0) as Qty,          " +
                            "IFNULL(dsl.userName , 0) as UserName,          " +
                            "IFNULL(a.name, '') as ArtName,          " +
                            "'' as BarcodePDF,          " +
                            "'' as DecodedBarcodePDF,          " +
                            "'' as BarcodeDataMatrix,          " +
                            "'' as DateBottling,          " +
                            "IFNULL(dsl.ChangedPrice , 0) as ChangedPrice,          " +
                            "'' as BoxPack,          " +
                            "'' as BlankA,          " +
                            "'' as BlankB,          " +
                            "IFNULL(dsl.SN2, '') as SN2,          " +
                            "IFNULL(dsl.scanCounter, -1) as scanCounter " +
                            "FROM docInsertLog AS dsl " +
                            "LEFT JOIN arts as a ON dsl.artID = a.id " +
                            "WHERE scanCounter = " + toSql(selectedArt.scanCounter) +
                            "     AND scanCounter <> -1 " +
                            "     AND IFNULL(IsDeleted, 0) = 0 " +
                            "     AND RowID <> " + toSql(selectedArt.rowID) +
                            "      AND (( BoxPack = " + toSql(selectedArt.boxPack) + "\n" +
                            "         AND BoxPack <> '' AND BoxPack IS NOT null )\n" +
                            "     OR ( Pack = " + toSql(selectedArt.pack) + " \n" +
                            "         AND Pack <> '' AND Pack IS NOT null )) \n" +
                            "ORDER BY rowID desc   "
                }
            }
            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            result.add(readDocLogFromCursor(cursor))
                        } while (cursor.moveToNext())
                    }
                }
            }
            return result
        }

        fun getLogRowsBySelectedArt(selectedArt: SelectedArt, isEgais: Boolean): ArrayList<Int> {
            val result = arrayListOf<Int>()
            // Without a serial number only the latest matching row is taken
            var query = "SELECT rowID " +
                    "FROM ${if (isEgais) "docEgaisOptLog " else toSql(selectedArt.table) + " "}" +
                    "WHERE artId = ${toSql(selectedArt.art?.id)} " +
                    "AND barcode = ${toSql(selectedArt.barcode.Barcode)} " +
                    "${if (selectedArt.sn.isNotEmpty()) "AND SN = ${toSql(selectedArt.sn)} " else "ORDER BY rowID desc limit 1"}"

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                if (cursor.count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            result.add(cursor.getInt(cursor.getColumnIndex("rowID")))
                        } while (cursor.moveToNext())
                    }
                }
            }
            return result
        }

        fun getAllRowsFromDoc(docOutID: String): HashSet<SelectedArt> {
            val result = hashSetOf<SelectedArt>() //тут не нужно дублей
            val query = "SELECT docID, artID, barcode, SN, SN2, cell, Price, Comment, taskQty, IsFinishedArt, BarcodePDF FROM (\n" +
                    "   SELECT \n" +
                    "        IFNULL(docID, '') as docID,\n" +
                    "        IFNULL(artID, '') as artID,\n" +
                    "        IFNULL(barcode, '') as barcode,\n" +
                    "        IFNULL(SN, '') as SN,\n" +
                    "        IFNULL(SN2, '') as SN2,\n" +
                    "        IFNULL(cell, '') as cell,\n" +
                    "        IFNULL(Price, 0) as Price,\n" +
                    "        IFNULL(Comment, '') as Comment,\n" +
                    "        IFNULL(task, 0) as taskQty,\n" +
                    "        IFNULL(IsFinishedArt, 0) AS IsFinishedArt, \n" +
                    "        IFNULL(PDFBarcode, '') as BarcodePDF \n" +
                    "        FROM   docSelectTask as dst \n" +
                    "        WHERE  dst.docID = ${toSql(docOutID)} \n" +
                    "   UNION ALL\n" +
                    "   SELECT \n" +
                    "        IFNULL(docID, '') as docID,\n" +
                    "        IFNULL(artID, '') as artID,\n" +
                    "        IFNULL(barcode, '') as barcode,\n" +
                    "        IFNULL(SN, '') as SN,\n" +
                    "        IFNULL(SN2, '') as SN2,\n" +
                    "        IFNULL(cell, '') as cell,\n" +
                    "        IFNULL(Price, 0) as Price,\n" +
                    "        IFNULL(Comment, '') as Comment,\n" +
                    "        IFNULL(task, 0) as taskQty,\n" +
                    "        IFNULL(IsFinishedArt, 0) AS IsFinishedArt, \n" +
                    "        '' as BarcodePDF \n" +
                    "        FROM  docInsertTask as dit \n" +
                    "        WHERE  dit.docID = ${toSql(docOutID)} \n" +
                    "   UNION ALL\n" +
                    "   SELECT \n" +
                    "        IFNULL(docID, '') as docID,\n" +
                    "        IFNULL(artID, '') as artID,\n" +
                    "        IFNULL(barcode, '') as barcode,\n" +
                    "        IFNULL(SN, '') as SN,\n" +
                    "        '' as SN2,\n" +
                    "        IFNULL(cell, '') as cell,\n" +
                    "        IFNULL(Price, 0) as Price,\n" +
                    "        IFNULL(Comment, '') as Comment,\n" +
                    "        IFNULL(task, 0) as taskQty,\n" +
                    "        '' AS IsFinishedArt, \n" +
                    "        IFNULL(PDFBarcode, '') as BarcodePDF \n" +
                    "        FROM DocEgaisOptTask as deot \n" +
                    "        WHERE deot.docID = ${toSql(docOutID)} \n" +
                    ")\n" +
                    "GROUP BY artID, barcode, SN, SN2, cell, BarcodePDF "

            SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    result.add(readTaskFromCursor(cursor, isSelect = true))
                    cursor.moveToNext()
                }
            }
            return result
        }

    }
}
