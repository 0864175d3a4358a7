/*
 * Builds, as text, an SQLite SELECT that finds the article for a scanned mark code together with
 * the task or log quantities stored for it within one outgoing document. The instance holds the
 * barcode arguments, the document id and the task table name. Invoking it with the market flag
 * first picks a FROM/JOIN/WHERE part, then wraps that part in a column list chosen by the table
 * name. No database call is made here; only the query string is returned.
 */
package com.galnodex.datamobile.common.obj

import com.galnodex.datamobile.common.extensions.toSql

/**
 * Implements the function type from Boolean to String, so an instance can be passed wherever such
 * a builder is expected and is called like a function.
 */
internal class ArtInBaseByKizFunction(private val barcodeArgs: BarcodeArgs?, private val docOutID: String, private val tableTask: String) : (Boolean) -> String
{
    // With isMarket true, the article is found through the marks table by the full mark barcode
    // and joined to the document's docSelectTask rows. Otherwise it is found through BarCodes by
    // the mark's ean and joined to the document's tableTask rows that match either the full mark
    // barcode or the plain barcode.
    override fun invoke(isMarket: Boolean): String
    {
        //from & join и where
        var sqlFrom = if (isMarket) {
            "FROM marks AS m \n" +
                    "INNER JOIN arts AS a ON m.egaisArtId = a.id \n" +
                    "LEFT JOIN docSelectTask as dst ON dst.artID = m.egaisArtId \n" +
                    "WHERE m.pdfbarcode = ${barcodeArgs?.kiz?.fullBarcode.toSql()} " +
                    "AND dst.docID = ${docOutID.toSql()} " + "\n"
        }
        else
        {
            // The task subquery is filtered to docOutID before joining, so dst holds only this
            // document's rows. When no row matches, the article still comes back with null dst
            // columns, which the IFNULL defaults below turn into values.
            val sqlJoin = "INNER JOIN (SELECT * FROM arts) AS a ON a.id = b.idArt " +
            "LEFT JOIN (SELECT * FROM ${tableTask} WHERE docID = ${docOutID.toSql()} " +
                    "AND (PDFBarcode = ${barcodeArgs?.kiz?.fullBarcode.toSql()} " +
                    "OR barcode = ${barcodeArgs?.barcode.toSql()})) as dst " + "\n"

            "FROM BarCodes AS b " + "\n$sqlJoin" + "WHERE b.barcode = ${barcodeArgs?.kiz?.ean.toSql()}" + "\n"
        }

        // The select log is recognised in any case; any other table takes the task-table branch.
        if(!tableTask.equals("docselectlog", true))
        {
            //поле со значением из dst
            val dstSetting = "IFNULL(SUM(dst.Task), 0) as dstTask"

            // For task tables the matching task rows are summed per article through GROUP BY a.id;
            // for example, two rows with Task 3 and 2 give dstTask 5. dstLimit falls back from
            // tasklimit to the article's Rest and then to 0. The FROM part ends in a newline, so
            // GROUP BY starts a fresh line.
            sqlFrom = "SELECT IFNULL(a.name, '') as nameArt, \n" +
                    "IFNULL(a.price, 0) as priceArt, \n" +
                    "IFNULL(a.priceDiscount, 0) as priceArtDiscount, \n" +
                    "IFNULL(a.Attr1, '') as attr1Art, \n" +
                    "IFNULL(a.Attr2, '') as attr2Art, \n" +
                    "IFNULL(a.Attr3, '') as attr3Art, \n" +
                    "IFNULL(a.Attr4, '') as attr4Art, \n" +
                    "IFNULL(a.Attr5, '') as attr5Art, \n" +
                    "IFNULL(a.Attr6, '') as attr6Art, \n" +
                    "IFNULL(a.Attr7, '') as attr7Art, \n" +
                    "IFNULL(a.Attr8, '') as attr8Art, \n" +
                    "IFNULL(a.Attr9, '') as attr9Art, \n" +
                    "IFNULL(a.Attr10, '') as attr10Art, \n" +
                    "IFNULL(a.MarkType, '') as MarkType, \n" +
                    "IFNULL(a.UseSN, 0) as UseSN, \n" +
                    "1 as barcQuant, \n" +
                    "'' as barcName,  \n" +
                    "IFNULL(a.id, '') as artIDN, \n" +
                    "$dstSetting, \n" +
                    "COALESCE(dst.tasklimit, a.Rest, 0) as dstLimit, \n" +
                    "IFNULL(dst.cell, '') as dstCell, \n" +
                    "IFNULL(dst.SN, '') as dstSN,  \n" +
                    "IFNULL(dst.Price, '') as TaskPrice  \n" +
                    sqlFrom + "GROUP BY a.id "
        }
        else
        {
            // For docselectlog the FROM part built above is replaced, so isMarket has no effect
            // here. The document's log rows with this full mark barcode are summed per artID,
            // barcode and sn into limitquant. That sum is both dstTask and, ahead of Rest,
            // dstLimit. Text columns default to 0 here instead of '', and TaskPrice is always 0.
            sqlFrom="SELECT IFNULL(a.name, '') as nameArt, IFNULL(a.price, 0) as priceArt, IFNULL(a.priceDiscount, 0) as priceArtDiscount, IFNULL(a.Attr1, 0) as attr1Art, IFNULL(a.Attr2, 0) as attr2Art, IFNULL(a.Attr3, 0) as attr3Art, IFNULL(a.Attr4, 0) as attr4Art, IFNULL(a.Attr5, 0) as attr5Art, IFNULL(a.Attr6, 0) as attr6Art, IFNULL(a.Attr7, 0) as attr7Art, IFNULL(a.Attr8, 0) as attr8Art, IFNULL(a.Attr9, 0) as attr9Art, IFNULL(a.Attr10, 0) as attr10Art, IFNULL(a.MarkType, 0) as MarkType, IFNULL(a.UseSN, 0) as UseSN, 1 as barcQuant, '' as barcName,  IFNULL(a.id, '') as artIDN, IFNULL(dst.limitquant, 0) as dstTask, COALESCE(dst.limitquant, a.Rest, 0) as dstLimit, IFNULL(dst.cell, 0) as dstCell, IFNULL(dst.SN, '') as dstSN,  0 as TaskPrice  from (SELECT artID as artID, \n" +
                         "             barcode as barcode, \n" +
                         "             sn, \n" +
                         "             docID, \n" +
                         "             cell, \n" +
                         "             SUM(Qty) AS limitquant \n" +
                         "                 FROM docSelectLog \n" +
                         "            WHERE  docID= ${docOutID.toSql()} AND BarcodePDF = ${barcodeArgs?.kiz?.fullBarcode.toSql()}\n" +
                         "            GROUP BY artID, barcode, sn) as dst " +
                         "INNER JOIN (SELECT *  FROM arts)  as a " +
                         "ON a.id = dst.artID "
        }

        // Both branches produce the same column aliases, so the result can be read by the same
        // names whichever table was used.
        return sqlFrom
    }
}
