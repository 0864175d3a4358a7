package com.galnodex.datamobile.data.db

import com.galnodex.datamobile.data.db.spec.ISqlSpecification

/**
 * Access to the rows of one table as DTOs of type T.
 */
interface IDao<T> {
    fun insert(dto: T)
    fun update(dto: T)
    fun exec(sqlSpecification: ISqlSpecification)
    fun deleteAll(tableName: String)
    fun getList(sqlSpecification: ISqlSpecification): List<T>
    fun getItem(sqlSpecification: ISqlSpecification): T?
    /** Reads the column "count" of the first row, 0 if none. */
    fun getCount(sqlSpecification: ISqlSpecification): Int
}
