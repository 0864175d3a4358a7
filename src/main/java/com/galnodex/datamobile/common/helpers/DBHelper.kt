/*
 * Deletes rows from fixed sets of local SQLite tables through SQLiteDB.getInstance().execSQL.
 * clearAllTables and clearBase empty the same eighteen tables and then call User.addDefaultUser,
 * the first inside a DMAsyncLoader task and the second on the calling thread. clearBaseForSaas
 * empties only document, log and task tables, then setTableToDemoState trims several reference
 * tables using the row counts from getQtyInTable.
 */
package com.galnodex.datamobile.common.helpers

import android.app.Activity
import android.content.Intent
import android.database.Cursor

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.dmelements.classes.interfaces.TaskCallback
import com.galnodex.datamobile.common.obj.User
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.dmelements.classes.DMThreadTask as ThreadTask

object DBHelper {

    fun clearAllTables(activity: DMBaseFragmentActivity, goTologin: Boolean = false) {
        // This list matches the one in clearBase, so a table added to or removed from either wipe
        // needs changing in both.
        val tables = arrayOf("Arts","EgaisArts","BarCodes","Cells","Clients","templates","docs","docselectlog","docselecttask",
                             "docinsertlog","docinserttask","units", "DocsEgaisOpt", "DocEgaisOptLog", "DocEgaisOptTask", "TemplatesEgaisOpt",
                             "users", "warehouses")
        DMAsyncLoader.newInstance().startTask(ThreadTask.newInstance(activity,
                                null,
                                UtilsNew.getInstance().getResourcesString(R.string.res_state_settings_clear),
                                null,
                                "CLEAR_TABLE_TASK",
                                object: TaskCallback<Boolean>() {
                                    override fun onPreExecute() {

                                    }

                                    // Tables are emptied in array order; an exception from execSQL
                                    // stops the remaining deletes and the default user is not
                                    // added.
                                    override fun doInBackground(): Boolean {
                                        tables.forEach {
                                            SQLiteDB.getInstance().execSQL("DELETE FROM $it")
                                        }
                                        User.addDefaultUser()

                                        return true
                                    }

                                    // Runs only when the task produced a result; the activity is
                                    // finished only if the result is true and goTologin was
                                    // requested.
                                    override fun onPostExecute(result: Boolean?) {
                                        if (result != null && result && goTologin) {
                                            val intent = Intent()

                                            // The activity that started this one can read the
                                            // "userIsCleared" extra from the RESULT_OK intent.
                                            intent.putExtra("userIsCleared", true)
                                            activity.setResult(Activity.RESULT_OK, intent)
                                            activity.finish()
                                        }
                                    }

                                    override fun onTaskError(ex: Exception) {

                                    }
                                }))
    }

    @Throws(Exception::class)
    fun clearBase() {
        val tables = arrayOf("Arts","EgaisArts","BarCodes","Cells","Clients","templates","docs","docselectlog","docselecttask",
                "docinsertlog","docinserttask","units", "DocsEgaisOpt", "DocEgaisOptLog", "DocEgaisOptTask", "TemplatesEgaisOpt",
                "users", "warehouses")

        tables.forEach {
            SQLiteDB.getInstance().execSQL("DELETE FROM $it")
        }
        User.addDefaultUser()
    }

    /**
     * Keeps articles, barcodes, clients, users, warehouses, templates and units, clearing only the
     * document tables and their log and task tables before trimming.
     */
    fun clearBaseForSaas() {
        val tables = arrayOf("docs","docselectlog","docselecttask", "docinsertlog","docinserttask",
                "DocsEgaisOpt", "DocEgaisOptLog", "DocEgaisOptTask")
        tables.forEach {
            SQLiteDB.getInstance().execSQL("DELETE FROM $it")
        }
        setTableToDemoState()
    }

    /**
     * count(*) yields exactly one row, so the loop assigns once; the table name is interpolated
     * into SQL, and only the fixed keys from setTableToDemoState are passed in.
     */
    private fun getQtyInTable(table: String): Int {
        val query = "select count(*) as qty from $table"
        var qty = 0
        val cursor: Cursor = SQLiteDB.getInstance().rawQuery(query, null)
        while (cursor.moveToNext()) {
            qty = cursor.getInt(cursor.getColumnIndex("qty"))
        }
        cursor.close()

        return qty
    }

    /**
     * SQLite matches table names case-insensitively, so "Units" here names the same table as
     * "units" in the wipe lists.
     */
    private fun setTableToDemoState() {
        //TODO: вынести таблицы в константы
        val tables = hashMapOf(
            "Arts" to "id",
            "BarCodes" to "barcode",
            "Cells" to "barcode",
            "Units" to "RowID",
            "EgaisArts" to "ArtID",
            "Clients" to "id"
        )
        tables.forEach{
            // Tables with three rows or fewer are left untouched. Otherwise only rows whose key
            // matches one of the first three keys returned are kept.
            if (getQtyInTable(it.key) > 3) {
                // Example: Arts with 10 rows and unique ids loses 7; without ORDER BY, the query
                // does not fix which three ids are kept, and duplicate keys can leave more than
                // three rows.
                SQLiteDB.getInstance().execSQL("delete from ${it.key} where ${it.value} not in (select ${it.value} from ${it.key} limit 3)")
            }
        }
    }

}
