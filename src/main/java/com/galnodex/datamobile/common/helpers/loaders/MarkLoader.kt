/*
 * Imports a semicolon-separated text file of marks into LocalMark storage and reports progress
 * through a DMAsyncTask. load skips the label row and clears the table when the next line is
 * exactly "-". It then picks a column reader from the field count of the first data row and passes
 * each row through loadRow, which fills a LocalMark and inserts or deletes it according to the
 * row's operation column. A failing row is reported and skipped, while an error outside the row
 * loop ends the import with one message.
 */
package com.galnodex.datamobile.common.helpers.loaders

import com.galnodex.datamobile.R
import com.galnodex.dmelements.classes.DMAsyncTask
import com.galnodex.datamobile.common.obj.LocalMark
import com.galnodex.datamobile.common.utils.UtilsNew
import java.io.BufferedReader

class MarkLoader {
    companion object {
        @JvmStatic
        fun load(file_data: BufferedReader, mTask: DMAsyncTask<*>) {
            try {
                file_data.readLine()//skip row with labels
                // This line is consumed either way, and any text other than "-" keeps the existing
                // rows.
                if (file_data.readLine() == "-") LocalMark.clearTable()
                var cur_row = file_data.readLine()

                if (cur_row != null) {
                    // The reader is chosen once from the first data row. Later rows with a
                    // different field count still use it.
                    val reader: (LocalMark, List<String>) -> Unit =
                        initReaderByVersion(cur_row.split(";").size)

                    var mCount = 1
                    //Первая не считалась, если не пустая, то вставить
                    loadRow(cur_row, reader)
                    do {
                        try {
                            cur_row = file_data.readLine()
                            // A null line means end of file and the only normal exit from the
                            // loop.
                            if (cur_row == null) break
                            loadRow(cur_row, reader)
                            // The count rises only after loadRow succeeds, so rows that fail are
                            // left out of the totals.
                            mCount++
                            showProgressFromTask(mTask, mCount)
                            Thread.sleep(1)
                        } catch (ex: Exception) {
                            // The row's text is shown and the loop goes on with the next line.
                            mTask.showProgress("Ошибка загрузки строки $cur_row")
                            ex.printStackTrace()
                        }
                    } while (true)

                    // The final message shows every row loaded without error, the first one
                    // included.
                    mTask.showProgress(
                        String.format(
                            UtilsNew.getInstance()
                                .getResourcesString(R.string.res_was_loaded_marks),
                            "$mCount"
                        )
                    )
                }
            } catch (ex: Exception) {
                mTask.showProgress("Ошибка при считывании файла " + ex.message)
                ex.printStackTrace()
            }
        }

        /**
         * Функция, считывающая одну строку файла
         */
        private fun loadRow(
            cur_row: String,
            reader: (LocalMark, List<String>) -> Unit
        ) {
            val splitedLine = cur_row.split(";")
            val isEnabled = splitedLine[0]
            // "+" inserts the mark and any other value deletes it. Column 0 is read but does not
            // affect the outcome.
            val operation = splitedLine[1] == "+"

            val mark = LocalMark()
            reader.invoke(mark, splitedLine)
            insertOrDelete(operation, mark)
        }

        private fun initReaderByVersion(argQty: Int): (LocalMark, List<String>) -> Unit {
            val reader: (LocalMark, List<String>) -> Unit = when (argQty) {
                // With exactly six fields, for example "x;+;code;id;p;bp", columns 2 to 5 fill the
                // barcode, the EGAIS art id, pack and box pack. Any other count fills only the
                // first two of these.
                6 -> {mark: LocalMark, splitedLine: List<String> ->
                    mark.pdfbarcode = splitedLine[2]
                    mark.egaisArtId = splitedLine[3]
                    mark.pack = splitedLine[4]
                    mark.boxPack = splitedLine[5]
                }
                else -> {mark: LocalMark, splitedLine: List<String> ->
                    mark.pdfbarcode = splitedLine[2]
                    mark.egaisArtId = splitedLine[3]
                }
            }
            return reader
        }

        private fun insertOrDelete(operation: Boolean, mark: LocalMark) {
            if (operation) {
                mark.insert()
            } else {
                mark.delete()
            }
        }

        private fun showProgressFromTask(mTask: DMAsyncTask<*>, mCount: Int) {
            // A message appears only when the count is a multiple of 100, for example at 100 and
            // 200.
            if (mCount % 100 == 0)
                mTask.showProgress(
                    String.format(
                        UtilsNew.getInstance().getResourcesString(R.string.res_was_loaded_marks),
                        "" + mCount
                    )
                )
        }
    }
}
