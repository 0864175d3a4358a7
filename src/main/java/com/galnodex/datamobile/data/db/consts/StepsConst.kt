/*
 * Holds the steps table column names and converts a step's stored data_type code to and from the
 * DataType enum.
 */
package com.galnodex.datamobile.data.db.consts

import com.galnodex.datamobile.R

object StepsConst {
    const val TABLE: String = "steps"
    const val ID: String = "id"
    const val NAME: String = "name"
    const val DATA_TYPE: String = "data_type"

    /**
     * This is an Android string resource id, not the text; resolve it through a Context.
     */
    @JvmField
    val EMPTY_USER_BOOK_ELEMENT: Int = R.string.res_doc_empty_user_book_element

    enum class DataType {
        DATA_TYPE_TEXT,
        DATA_TYPE_NUMBER,
        DATA_TYPE_DATE,
        DATA_TYPE_BOOK
    }

    /**
     * Codes 1, 2 and 3 give text, number and date; any other string, including an empty one, gives
     * DATA_TYPE_BOOK.
     */
    fun getDataType(typeNum: String): DataType {
        return when (typeNum) {
            "1" -> DataType.DATA_TYPE_TEXT
            "2" -> DataType.DATA_TYPE_NUMBER
            "3" -> DataType.DATA_TYPE_DATE
            else -> DataType.DATA_TYPE_BOOK
        }
    }

    /**
     * DATA_TYPE_BOOK is written as 4, so an unknown code read by getDataType comes back as 4.
     */
    fun setDataTypeDB(dataType: DataType): String {
        return when (dataType) {
            DataType.DATA_TYPE_TEXT -> "1"
            DataType.DATA_TYPE_NUMBER -> "2"
            DataType.DATA_TYPE_DATE -> "3"
            else -> "4"
        }
    }
}
