/*
 * Reads serial number (SN) data from SQLite for the SN step. It checks whether a serial is already
 * recorded in a document's log table. It lists a document task's serials with their task and
 * logged quantities, and it picks one serial out of such a list. Queries are built as SQL text,
 * with values passed through toSqlNotNull, and run with rawQuery; each cursor is read to the end
 * and then closed. The overloads that take plain strings wrap their arguments in a SnStepSettings
 * and delegate.
 */
package com.galnodex.datamobile.mvvm.data.repositories

import android.database.sqlite.SQLiteDatabase

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.extensions.toSqlNotNull
import com.galnodex.datamobile.common.obj.DMSn
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.mvvm.sn.step.SnStepSettings

class SnRepository (var db: SQLiteDatabase?)  {

    fun checkUnique(stepSettings: SnStepSettings, sn: String): Boolean{
        val query = "SELECT COUNT(SN) AS Qty \n" +
                "FROM ${stepSettings.tableLog} \n" +
                "WHERE docID = ${stepSettings.docID.toSqlNotNull()}" +
                "${sn.toSqlNotNull()}"

        // COUNT yields a single row, so qty ends as that count and stays 0 if no row is read.
        var qty = 0;
        // db must be non-null before any query method runs, or the assertion throws.
        val cursor = db!!.rawQuery(query, null)
        while (cursor.moveToNext()) {
            qty = cursor.getInt(cursor.getColumnIndex("Qty"))
        }
        cursor.close()

        return (qty == 0);
    }

    fun checkSnUnique(tableLog: String, docID: String, sn: String): Boolean{

        // Only docID and tableLog are set here, which is all checkUnique reads.
        val stepSettings = SnStepSettings(
            docID = docID,
            tableLog = tableLog
        )

        return checkUnique(stepSettings, sn);
    }

    fun getDataByTask(docID: String, artID: String, currentTypeTask: Enums.DMDocTypeTask): MutableList<DMSn>{
        // Only docID and the task type are set, which choose the task and log tables.
        val stepSettings: SnStepSettings = SnStepSettings(
            docID = docID,
            currentDocTask = currentTypeTask
        )

        return getDataByTask(stepSettings, artID)
    }

    fun getDataByTask(settings: SnStepSettings, artID: String): MutableList<DMSn>{
        val result : MutableList<DMSn> = ArrayList()

        val query = "" +
                "${if (settings.currentDocTask == Enums.DMDocTypeTask.Select) "docSelectTask" else "docInsertTask"} as dst\n" +
                "  LEFT JOIN (" +
                "  SELECT IFNULL(SUM(Qty), 0) AS LogQty,\n" +
                       "${""}" +
                       "${""}" +
                       "${""}" +
                       "${if (DMSettings.UseSecondarySN) ("") else ("\n")}" +
                "               FROM ${if (settings.currentDocTask == Enums.DMDocTypeTask.Select) "docSelectLog" else "docInsertLog"} \n" +
                "${""}" +
                "                   AND docID = ${settings.docID.toSqlNotNull()}\n" +
                "               GROUP BY SN${if (DMSettings.UseSecondarySN) ("") else ("")}" +
                ")         \n" +
                "${""}" +
                "${""}" +
                "    AND dst.SN = ${if (DMSettings.UseSecondarySN) "" else ""}\n" +
                "  WHERE dst.docID = ${settings.docID.toSqlNotNull()}\n" +
                "${""}" +
                "${artID.toSqlNotNull()}\n" +
                "  GROUP BY dst.SN\n" +
                "${""}" +
                "WHERE a.TaskQty != a.LogQty"

        val cursor = db!!.rawQuery(query, null)
        while (cursor.moveToNext()) {
            val sn = DMSn()
            val tmpStr: String = cursor.getString(cursor.getColumnIndex(""))

            if (DMSettings.UseSecondarySN) {
                //Иногда SN2 бывает пуст.
                if (tmpStr.contains('/')){
                    sn.sn = tmpStr.split('/')[0]
                    sn.sn2 = tmpStr.split('/')[1]
                }else
                {
                    sn.sn = tmpStr
                }
            } else {
                sn.sn = tmpStr
            }

            // Quantities are read as floats, so fractional task and log amounts are kept.
            sn.qtyTask = cursor.getFloat(cursor.getColumnIndex(("TaskQty")))
            sn.qtyLog = cursor.getFloat(cursor.getColumnIndex(("LogQty")))

            result.add(sn);
        }

        cursor.close()
        return result;
    }

    /**
     * Returns the first entry whose sn matches. If none matches, it returns a new DMSn with only
     * sn set, and for a null list it returns a DMSn with sn not set.
     */
    fun getSnData (sn: String, snData: MutableList<DMSn>?): DMSn{
        if (snData == null) return DMSn()

        return snData.filter {
            it.sn == sn
        }.firstOrNull() ?: DMSn().apply { this.sn = sn }
    }
}
