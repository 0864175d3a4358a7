/*
 * Pages art lists out of one shared cursor: getArtsForChoice opens a fresh query after closing the
 * previous cursor, returns up to 100 rows, and getArtParts keeps reading from the same position.
 * getArtParts must follow a successful getArtsForChoice, since reading the unset lateinit cursor
 * throws, and closeCursorIfExist releases the cursor when paging ends.
 */
package com.galnodex.datamobile.common.repositories

import android.database.Cursor
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.Art
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew

class ArtRepository() {

    lateinit var cursor: Cursor

    /**
     * Возвращает курсор для запроса товаров
     */
    private fun getArtsCursorForChoice(
        filterData: String,
        docID: String,
        typeSelectArt: Enums.TypeSelectArt,
        getFromTask: Boolean,
        tableTask: String
    ): Cursor? {
        // ToPrintFromDoc ignores docID, getFromTask and tableTask; a failure shows an error alert
        // and yields null, which getArtsForChoice turns into an empty list.
        try {
            closeCursorIfExist()
            return if (typeSelectArt == Enums.TypeSelectArt.ToPrintFromDoc) {
                Art.getCursorListFromDocTask(filterData, typeSelectArt)
            } else {
                // Если выбираем из элементов задания
                if (getFromTask) Art.getCursorArtsFromTask(docID, filterData, tableTask)
                else Art.getCursorList(filterData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AlertInstruments.getInstance().showError(
                UtilsNew.getInstance().getResourcesString(R.string.res_error_getting_data),
                e.message ?: ""
            )
        }
        return null
    }

    /**
     * Возвращает список товаров для выбора
     */
    fun getArtsForChoice(
        filterData: String,
        docID: String,
        typeSelectArt: Enums.TypeSelectArt,
        getFromTask: Boolean,
        tableTask: String
    ): ArrayList<Art> {
        getArtsCursorForChoice(
            filterData, docID, typeSelectArt, getFromTask, tableTask
        )?.let {
            cursor = it
            val list = ArrayList<Art>()
            while (cursor.moveToNext()) {
                list.add(Art.readListItemFromCursor(cursor))
                if (list.size == 100) return list
            }
            return list
        }
        return ArrayList()
    }

    /**
     * Returns the next partSize rows, or fewer at the end, and an empty list once the cursor is
     * exhausted; a partSize of 0 never matches the size check, so all remaining rows are read.
     */
    fun getArtParts(partSize: Int): ArrayList<Art> {
        val list = ArrayList<Art>()
        while (cursor.moveToNext()) {
            list.add(Art.readListItemFromCursor(cursor))
            if (list.size == partSize) return list
        }
        return list
    }

    /**
     * Закрывает курсор если уже был открыт
     */
    fun closeCursorIfExist() {
        if (::cursor.isInitialized) {
            cursor.close()
        }
    }

}
