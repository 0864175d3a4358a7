package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcelable
import com.galnodex.datamobile.common.extensions.toSql
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.obj.template_settings.MarkingSettings

// Part of the class SelectedArt: the companion object with the log checks and the search
// of articles by barcode or by article id.
// Members of the class used here, declared in the other parts of the class:
//   constructor SelectedArt(parcel: Parcel)
//   var sn: String
//   var taskQty: Float
//   var limitQty: Float
//   var price: Float
//   var taskSN: String
//   var artTolerance: Float
//   companion: fun findArtInBaseByKiz(barcodeArgs: BarcodeArgs?, docOutID: String, tableTask: String): ArrayList<SelectedArt>?
class SelectedArt() : Parcelable, Comparable<SelectedArt> {
    var art: Art? = Art()
    var barcode: Barcode = Barcode()
    var cell: Cell = Cell()
    var kiz: Kiz = Kiz()

    companion object {
        // True when at least one non-deleted log row of the document has this KIZ in BarcodePDF.
        fun checkKizInLog(docID:String, kiz:String):Boolean{
            var result = false
            var query  = "Select count(*) as count from docSelectLog Where docID = " +
                docID.toSql() + " AND BarcodePDF = " + kiz.toSql()  + " AND IsDeleted = 0"
            var cursor:Cursor   = SQLiteDB.getInstance().rawQuery(query, null)
            if (cursor.moveToNext()){
                result = cursor.getFloat(cursor.getColumnIndex("count")) != 0F
            }
            cursor.close()
            return result
        }
        // Same check as checkKizInLog, but on the plain barcode column. use closes the cursor even
        // if reading fails.
        fun checkEanInLog(docId: String, ean: String): Boolean {
            val query = """SELECT COUNT(*) AS count
                       FROM docSelectLog
                       WHERE docID = ${docId.toSql()} AND barcode = ${ean.toSql()} AND IsDeleted = 0"""

            return SQLiteDB.getInstance().rawQuery(query, null).use { cursor ->
                cursor.moveToNext() && cursor.getFloat(cursor.getColumnIndex("count")) != 0F
            }
        }


    // Declared for Java callers, because the cursor reads and the enum lookups can throw.
    @Throws(Exception::class)
    fun findArtInBase(
        mBarcodeArgs: BarcodeArgs?,
        docOutID: String,
        tableTask: String,
        mArtID: String?,
        mEgaisArtId: String = "",
        markingSettings: MarkingSettings
    ): ArrayList<SelectedArt>? {
        // A non-null mArtID means an article card lookup by id, and the barcode is then ignored
        // for the search.
        val isArtCardProcess = mArtID != null

        val requestResult = ArrayList<SelectedArt>()


        // Marking documents checked by barcode, outside the article card, with a marking code in
        // the scan skip the barcode lookup and search by KIZ. A null result becomes an empty list,
        // so this method never returns null. Here mBarcodeArgs must not be null.
        if (markingSettings.isMarkingsDoc && DMLicType.DM_MARKING && !isArtCardProcess
            && markingSettings.checkTask == Enums.MarkingCheckTask.BARCODE) {
            if (mBarcodeArgs!!.isMarkingCode) {
                // Найти продукт, используя метод findArtInBaseByKiz
                return findArtInBaseByKiz(mBarcodeArgs, docOutID, tableTask) ?: ArrayList<SelectedArt>()
            }
        }

        // In marking documents the EAN inside the KIZ takes priority, then the raw barcode, then
        // an empty string.
        var barcodeOrKiz  = if (markingSettings.isMarkingsDoc && DMLicType.DM_MARKING) {
            mBarcodeArgs?.kiz?.ean ?: mBarcodeArgs?.barcode ?: ""
        } else mBarcodeArgs?.barcode

        var query: String
        if(!isArtCardProcess) {
            // GROUP BY a.id folds several task rows for one article into one result, with Task
            // summed. When mEgaisArtId is set, task rows are matched on that id instead of the
            // article's own id.
            query = """SELECT IFNULL(a.name, '') as nameArt, 
                IFNULL(a.price, 0) as priceArt, 
                IFNULL(a.priceDiscount, 0) as priceArtDiscount, 
                IFNULL(a.Attr1, '') as attr1Art, 
                IFNULL(a.Attr2, '') as attr2Art, 
                IFNULL(a.Attr3, '') as attr3Art, 
                IFNULL(a.Attr4, '') as attr4Art, 
                IFNULL(a.Attr5, '') as attr5Art, 
                IFNULL(a.Attr6, '') as attr6Art, 
                IFNULL(a.Attr7, '') as attr7Art, 
                IFNULL(a.Attr8, '') as attr8Art, 
                IFNULL(a.Attr9, '') as attr9Art, 
                IFNULL(a.Attr10, '') as attr10Art, 
                IFNULL(a.MarkType, 0) as MarkType, 
                IFNULL(a.UseSN, 0) as UseSN, 
                IFNULL(a.SNType, 0) as SNType, 
                IFNULL(a.SNRule, 0) as SNRule, 
                IFNULL(b.quant, 1) as barcQuant, 
                IFNULL(b.name, '') as barcName,  
                IFNULL(a.id, '') as artIDN, 
                IFNULL(SUM(dst.Task), 0) as dstTask, 
                COALESCE(dst.tasklimit, a.Rest, 0) as dstLimit, 
                IFNULL(dst.cell, '') as dstCell, 
                IFNULL(dst.SN, '') as dstSN,  
                IFNULL(dst.Price, '') as TaskPrice,  
                IFNULL(dst.artTolerance, 0) as artTolerance  
                FROM barcodes as b 
                INNER JOIN ( SELECT *  FROM arts)  as a 
                ON b.idArt =  a.id 
                LEFT JOIN  (SELECT * FROM ${tableTask} 
                WHERE docID = ${docOutID.toSql()}) as dst ${if(mEgaisArtId.isEmpty()) " ON a.id = dst.artID " else " ON ${mEgaisArtId.toSql()} = dst.artID "} 
                WHERE b.barcode = ${barcodeOrKiz.toSql()} 
                GROUP BY a.id """

            // The log table has no Task or tasklimit columns. It sums the Qty already scanned into
            // one row per artID, barcode and sn, and uses that sum as both dstTask and dstLimit.
            // There is no GROUP BY a.id, so one article can give several rows. Note the defaults 0
            // for attrs and cell and 0 for barcQuant.
            if(tableTask.equals("docselectlog", true)){
                query = """SELECT IFNULL(a.name, '') as nameArt, 
                IFNULL(a.price, 0) as priceArt, 
                IFNULL(a.priceDiscount, 0) as priceArtDiscount, 
                IFNULL(a.Attr1, 0) as attr1Art, 
                IFNULL(a.Attr2, 0) as attr2Art, 
                IFNULL(a.Attr3, 0) as attr3Art, 
                IFNULL(a.Attr4, 0) as attr4Art, 
                IFNULL(a.Attr5, 0) as attr5Art, 
                IFNULL(a.Attr6, 0) as attr6Art, 
                IFNULL(a.Attr7, 0) as attr7Art, 
                IFNULL(a.Attr8, 0) as attr8Art, 
                IFNULL(a.Attr9, 0) as attr9Art, 
                IFNULL(a.Attr10, 0) as attr10Art, 
                IFNULL(a.MarkType, 0) as MarkType, 
                IFNULL(a.UseSN, 0) as UseSN, 
                IFNULL(a.SNType, 0) as SNType, 
                IFNULL(a.SNRule, 0) as SNRule, 
                IFNULL(b.quant, 0) as barcQuant, 
                IFNULL(b.name, '') as barcName,  
                IFNULL(a.id, '') as artIDN, 
                IFNULL(dst.limitquant, 0) as dstTask, 
                COALESCE(dst.limitquant, a.Rest, 0) as dstLimit, 
                IFNULL(dst.cell, 0) as dstCell, 
                IFNULL(dst.SN, '') as dstSN, 
                0 as TaskPrice, 
                0 as artTolerance 
                FROM barcodes as b 
                INNER JOIN (SELECT *  FROM arts)  as a 
                ON  b.idArt =  a.id 
                LEFT JOIN  (SELECT artID as artID, 
                 barcode as barcode, 
                 sn, 
                 docID, 
                 cell, 
                 SUM(Qty) AS limitquant 
                 FROM     docselectlog 
                 WHERE    docid = ${docOutID.toSql()} 
                 GROUP BY artID, 
                  barcode, 
                  sn) as dst 
                ON a.id = dst.artID 
                WHERE b.barcode = ${barcodeOrKiz.toSql()}"""
            }
        }else{
            // Article card lookup goes by id alone with no barcode join, so barcQuant is fixed at
            // 1. The task is always read from docSelectTask, whatever tableTask holds.
            query = """SELECT IFNULL(a.name, '') as nameArt, 
                   IFNULL(a.price, 0) as priceArt, 
                   IFNULL(a.priceDiscount, 0) as priceArtDiscount, 
                   IFNULL(a.Attr1, '') as attr1Art, 
                   IFNULL(a.Attr2, '') as attr2Art, 
                   IFNULL(a.Attr3, '') as attr3Art, 
                   IFNULL(a.Attr4, '') as attr4Art, 
                   IFNULL(a.Attr5, '') as attr5Art, 
                   IFNULL(a.Attr6, '') as attr6Art, 
                   IFNULL(a.Attr7, '') as attr7Art, 
                   IFNULL(a.Attr8, '') as attr8Art, 
                   IFNULL(a.Attr9, '') as attr9Art, 
                   IFNULL(a.Attr10, '') as attr10Art, 
                   IFNULL(a.UseSN, 0) as UseSN, 
                   IFNULL(a.MarkType, 0) as MarkType, 
                   IFNULL(a.SNType, 0) as SNType, 
                   IFNULL(a.SNRule, 0) as SNRule, 
                   1 as barcQuant, 
                   'шт' as barcName,  
                   IFNULL(a.id, '') as artIDN, 
                   IFNULL(SUM(dst.Task), 0) as dstTask, 
                   COALESCE(dst.tasklimit, a.Rest, 0) as dstLimit, 
                   IFNULL(dst.cell, '') as dstCell, 
                   IFNULL(dst.SN, '') as dstSN,  
                   IFNULL(dst.Price, 0) as TaskPrice,  
                   IFNULL(dst.artTolerance, 0) as artTolerance  
            FROM arts as a
            LEFT JOIN  (SELECT *             FROM docSelectTask             WHERE docID = ${docOutID.toSql()}) as dst            ON a.id = dst.artID 
            WHERE  a.id = ${mArtID.toSql()} 
            GROUP BY a.id """

        }

        // One SelectedArt is built per result row. No match gives an empty list.
        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(query, null)

        while (cursor.moveToNext()){
            var record = SelectedArt()
            record.art?.id = cursor.getString(cursor.getColumnIndex("artIDN"))
            record.art?.price = cursor.getFloat(cursor.getColumnIndex("priceArt"))
            record.art?.priceDiscount = cursor.getFloat(cursor.getColumnIndex("priceArtDiscount"))
            record.taskQty    = cursor.getFloat(cursor.getColumnIndex("dstTask"))
            record.taskSN     = cursor.getString(cursor.getColumnIndex("dstSN"))
            record.art?.name = cursor.getString(cursor.getColumnIndex("nameArt"))
            record.cell.barcode = cursor.getString(cursor.getColumnIndex("dstCell"))
            record.limitQty    = cursor.getFloat(cursor.getColumnIndex("dstLimit"))
            record.art?.attr1 = cursor.getString(cursor.getColumnIndex("attr1Art"))
            record.art?.attr2 = cursor.getString(cursor.getColumnIndex("attr2Art"))
            record.art?.attr3 = cursor.getString(cursor.getColumnIndex("attr3Art"))
            record.art?.attr4 = cursor.getString(cursor.getColumnIndex("attr4Art"))
            record.art?.attr5 = cursor.getString(cursor.getColumnIndex("attr5Art"))
            record.art?.attr6 = cursor.getString(cursor.getColumnIndex("attr6Art"))
            record.art?.attr7 = cursor.getString(cursor.getColumnIndex("attr7Art"))
            record.art?.attr8 = cursor.getString(cursor.getColumnIndex("attr8Art"))
            record.art?.attr9 = cursor.getString(cursor.getColumnIndex("attr9Art"))
            record.art?.attr10 = cursor.getString(cursor.getColumnIndex("attr10Art"))
            // Only the stored value 1 counts as true. Any other number means no serial numbers.
            record.art?.useSN = cursor.getInt(cursor.getColumnIndex("UseSN"))==1
            // The stored SNType is used as an ordinal, so a value outside the enum range throws.
            record.art?.snType = Enums.SNType.values()[cursor.getInt(cursor.getColumnIndex("SNType"))]
            record.art?.snRule = cursor.getString(cursor.getColumnIndex("SNRule"))
            record.art?.markType = Enums.MarkType.getByValue(cursor.getInt(cursor.getColumnIndex("MarkType")))
            record.price = cursor.getFloat(cursor.getColumnIndex("TaskPrice"))
            record.barcode.Name = cursor.getString(cursor.getColumnIndex("barcName"))
            record.barcode.Quant = cursor.getFloat(cursor.getColumnIndex("barcQuant"))
            record.artTolerance  = cursor.getFloat(cursor.getColumnIndex("artTolerance"))

            // Barcode, full barcode and KIZ come from the scan itself, not from the database row,
            // so every row gets the same values.
            mBarcodeArgs?.let { barcodeArgsNonNull ->

                barcodeArgsNonNull.barcode.let { barcode ->
                    record.barcode.Barcode = barcode
                }

                barcodeArgsNonNull.fullBarcode.let { fullbarcode ->
                    record.barcode.FullBarcode = fullbarcode
                }

                // KIZ data is attached only in marking documents. The record's sn is replaced only
                // by a non-empty KIZ sn.
                if (markingSettings.isMarkingsDoc && barcodeArgsNonNull.kiz != null) {
                    barcodeArgsNonNull.kiz?.let { mKiz ->

                        record.kiz = mKiz

                        record.kiz.let { kiz ->
                            if (kiz.sn.length > 0)
                                record.sn = kiz.sn
                        }
                    }
                }
            }
            requestResult.add(record)
        }
        cursor.close()
        return requestResult
    }
    }
}
