/*
 * Imports a semicolon-separated warehouse file into Warehouse storage and reports progress through
 * a DMAsyncTask. load reads the format line, then records in doClean whether the second line is
 * "-" and clears the table if so. It then loads every data row through loadRow, which inserts the
 * row or deletes it by its operation column. doClean is shared state that load sets before any row
 * is handled and that insert passes to insertOrUpdate for each row. Errors before the row loop,
 * including those on the first data row, propagate to the caller.
 */
package com.galnodex.datamobile.common.helpers.loaders

import com.galnodex.datamobile.R
import com.galnodex.dmelements.classes.DMAsyncTask
import com.galnodex.datamobile.common.obj.Warehouse
import com.galnodex.datamobile.common.utils.UtilsNew
import java.io.BufferedReader

object WarehouseLoader {

    /**
     * Reset on every load call, so it always reflects the file currently being imported.
     */
    var doClean = false

    @JvmStatic
    private fun initReader(argumentsCount: Int): (Warehouse, List<String>) -> Unit {
        val reader: (Warehouse, List<String>) -> Unit =
            { warehouse: Warehouse, splitedLine: List<String> ->
                warehouse.id = splitedLine[2]
                warehouse.name = splitedLine[3]
            }
        return reader
    }

    @JvmStatic
    @Throws(Exception::class)
    fun load(file_data: BufferedReader, mTask: DMAsyncTask<*>) {
        file_data.readLine() // Первая строка = общая информация о файле
        doClean = file_data.readLine() == "-"
        if (doClean) {
            clearTable()
        }
        // A file with no data rows returns here without the final progress message.
        var cur_row: String = file_data.readLine() ?: return
        val reader = initReader(cur_row.split(";").size)

        var mCount = 1
        //Первая не считалась, если не пустая, то вставить
        loadRow(cur_row, reader)
        do {
            try {
                cur_row = file_data.readLine() ?: break
                loadRow(cur_row, reader)
                mCount++
                showProgressFromTask(mTask, mCount, 10)
                Thread.sleep(1)
            } catch (ex: Exception) {
                // A failing row is reported and skipped without raising the count.
                mTask.showProgress("Ошибка загрузки строки $cur_row")
                ex.printStackTrace()
            }
        } while (true)

        // The total includes the first row.
        mTask.showProgress(
            UtilsNew.getInstance().getResourcesString(R.string.res_was_loaded_warehouses_without_format) +
                    " " + mCount
        )
    }

    /**
     * Функция, считывающая одну строку файла
     */
    @JvmStatic
    private fun loadRow(cur_row: String, reader: (Warehouse, List<String>) -> Unit) {
        val splitedLine = cur_row.split(";")
        val isEnabled = splitedLine[0]
        // "+" inserts the warehouse and any other value deletes it.
        val operation = splitedLine[1] == "+"

        val warehouse = Warehouse()
        reader.invoke(warehouse, splitedLine)
        insertOrDelete(operation, warehouse)
    }

    @JvmStatic
    private fun showProgressFromTask(
        mTask: DMAsyncTask<*>,
        mCount: Int,
        messagePerRow: Int
    ) {
        if (mCount % messagePerRow == 0)
            mTask.showProgress(
                UtilsNew.getInstance().getResourcesString(R.string.res_was_loaded_warehouses_without_format) +
                        " " + mCount
            )
    }

    @JvmStatic
    private fun insertOrDelete(operation: Boolean, warehouse: Warehouse) {
        if (operation) {
            insert(warehouse)
        } else {
            warehouse.delete()
        }
    }

    private fun insert(warehouse: Warehouse) {
        // Forwards whether this load cleared the table first.
        warehouse.insertOrUpdate(doClean)
    }

    @JvmStatic
    @Throws(Exception::class)
    private fun clearTable() {
        Warehouse.clearTable()
    }

}
