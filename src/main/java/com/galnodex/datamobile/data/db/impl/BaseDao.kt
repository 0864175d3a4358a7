package com.galnodex.datamobile.data.db.impl

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.data.db.IDao
import com.galnodex.datamobile.data.db.spec.ISqlSpecification
import com.galnodex.datamobile.domain.entities.mappers.IMapper

abstract class BaseDao<T>(val fromCursorMapper: IMapper<Cursor, T>) : IDao<T> {
  val db: SQLiteDatabase
    get() = SQLiteDB.getInstance()

  override fun exec(sqlSpecification: ISqlSpecification) {
    db.execSQL(sqlSpecification.query)
  }

  /**
   * Insert a row into DB
   * @param tableName table name
   * @param map list of pair(column, value) for sql query
   */
  protected fun insert(tableName: String, map: List<Pair<String, String>>) {
    val idsString = map.joinToString(separator = ", ", prefix = "(", postfix = ")") { it.first }
    val valuesString = map.joinToString(separator = ", ", prefix = "(", postfix = ")") { it.second }
    db.execSQL("INSERT INTO $tableName $idsString VALUES $valuesString")
  }

  /**
   * Update the row with the "id" value from [map] in DB
   * @param tableName table name
   * @param map list of pair(column, value) for sql query
   */
  protected fun update(tableName: String, map: List<Pair<String, String>>) {
    val values = map.joinToString(separator = ", ") { it.first + " = " + it.second }
    val id = map.find { it.first == "id" }?.second
    db.execSQL("UPDATE $tableName SET $values WHERE id = $id")
  }

  /**
   * Delete all from DB
   * @param tableName table name
   */
  override fun deleteAll(tableName: String) {
    db.execSQL("DELETE FROM $tableName")
  }

  override fun getList(sqlSpecification: ISqlSpecification): List<T> {
    val list = mutableListOf<T>()
    db.rawQuery(sqlSpecification.query, null).use { cursor ->
      while (cursor.moveToNext()) {
        list.add(fromCursorMapper.map(cursor))
      }
    }
    return list
  }

  override fun getItem(sqlSpecification: ISqlSpecification): T? = getList(sqlSpecification).firstOrNull()

  override fun getCount(sqlSpecification: ISqlSpecification): Int {
    db.rawQuery(sqlSpecification.query, null).use { cursor ->
      if (cursor.moveToFirst()) {
        val columnIndex = cursor.getColumnIndex("count")
        if (columnIndex >= 0) {
          return cursor.getInt(columnIndex)
        }
      }
    }
    return 0
  }
}
