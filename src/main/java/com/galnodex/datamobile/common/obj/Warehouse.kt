/*
 * Maps a warehouse id and name between an Android Parcel, the SQLite table tableName and SOAP XML.
 * Instance methods write or delete the row keyed by the current id, while getById and the
 * companion's getList read rows into new Warehouse objects. parseSOAPItem builds an instance from
 * a pull parser, and getSOAPObject emits the same two field tags.
 */
package com.galnodex.datamobile.common.obj

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.LoadHelper
import com.galnodex.datamobile.common.extensions.toSqlLike
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.extensions.toSql
import com.galnodex.dmelements.extensions.toSqlNotNull
import com.galnodex.dmelements.obj.SOAPData
import org.xmlpull.v1.XmlPullParser

class Warehouse() : Parcelable {

    var id: String = ""
    var name: String = ""

    /**
     * Must read in the order writeToParcel writes; !! makes a null string in the parcel throw.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()!!
        name = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /** Вставка или обновление записи объекта */
    fun insertOrUpdate(needClear: Boolean) {
        // With needClear true the existence probe is skipped and a plain insert runs; otherwise
        // one probe row chooses update over insert, so a repeated id keeps a single row.
        if (needClear) insert()
        else {
            // Проверяем - есть ли такой объект
            val cursor = SQLiteDB.getInstance()
                .rawQuery(
                    "SELECT 1 FROM $tableName WHERE id = ${id.toSqlNotNull()} LIMIT 1",
                    null
                )
            if (cursor.count > 0) this.update()
            else this.insert()
            cursor.close()
        }
    }

    /** Обновление записи объекта */
    fun update() {
        SQLiteDB.getInstance()
            .execSQL("UPDATE $tableName SET name = ${name.toSql()} WHERE id = ${id.toSqlNotNull()}")
    }

    /** Вставка записи объекта */
    fun insert() {
        // With no column list, the table must have exactly the columns id then name.
        SQLiteDB.getInstance()
            .execSQL("INSERT INTO $tableName VALUES(${id.toSqlNotNull()}, ${name.toSql()})")
    }

    /** Удаление записи объекта */
    fun delete() {
        SQLiteDB.getInstance().execSQL("DELETE FROM $tableName WHERE id = ${id.toSqlNotNull()}")
    }

    /** Очистка записи объекта */
    fun clear() {
        id = ""
        name = ""
    }

    /** Формируем SOAP объект */
    fun getSOAPObject(): String {
        return SOAPData()
            .add("DMWarehouseName", name)
            .add("DMWarehouseID", id)
            .toString()
    }

    /** Получаем объект по ID */
    fun getById(id: String): Warehouse? {
        // Ignores this instance's fields; returns a new Warehouse or null when no row matches or
        // the query fails, and shows an alert only if the exception has a message.
        return try {
            var reference: Warehouse?
            val cursor = SQLiteDB.getInstance().rawQuery(
                "SELECT IFNULL(id, '') as id, "
                        + "IFNULL(name, 'Без названия') as name "
                        + " FROM " + tableName
                        + " WHERE id = ?"
                        + " LIMIT 1"
                , arrayOf(id)
            )
            if (cursor.count > 0) {
                reference = null
                // LIMIT 1 makes this loop run at most once, and IFNULL keeps both getString calls
                // from returning null.
                while (cursor.moveToNext()) {
                    reference = Warehouse()
                    reference.name = cursor.getString(cursor.getColumnIndex("name"))
                    reference.id = cursor.getString(cursor.getColumnIndex("id"))
                }
            } else reference = null
            cursor.close()
            reference
        } catch (e: Exception) {
            val error: String? = e.message
            error?.let {
                AlertInstruments.getInstance().showError(
                    UtilsNew.getInstance()
                        .getResourcesString(R.string.res_error), it
                )
            }
            null
        }
    }

    /**
     * Парсим SOAP объект
     */
    fun parseSOAPItem(mParser: XmlPullParser, tagName: String): Warehouse? {
        // Expects the parser on the START_TAG named tagName, which creates the result;
        // DMWarehouseName and DMWarehouseID children fill it until an END_TAG named tagName
        // returns it. Any exception, including a field tag met before the start tag, prints a
        // stack trace and yields null. Example: <w><DMWarehouseID> 7 </DMWarehouseID></w> with
        // tagName "w" gives id "7" and name "".
        return try {
            var result: Warehouse? = null
            val mNsDepth = mParser.depth
            while (mNsDepth != mParser.depth ||
                (mParser.eventType != XmlPullParser.END_TAG || tagName != mParser.name)
            ) {
                val currentTag: String? = mParser.name
                if (mParser.eventType == XmlPullParser.START_TAG) {
                    when (currentTag) {
                        tagName -> {
                            result = Warehouse()
                        }
                        "DMWarehouseName" -> {
                            // Characters up to and including space are trimmed from both ends
                            // before removeIncorrectSymbols runs.
                            if (result != null) result.name =
                                LoadHelper.removeIncorrectSymbols(mParser.nextText().trim { it <= ' ' })
                            else throw NullPointerException()
                        }
                        "DMWarehouseID" -> {
                            if (result != null) result.id = mParser.nextText().trim { it <= ' ' }
                            else throw NullPointerException()
                        }
                    }
                } else {
                    if (mParser.eventType == XmlPullParser.END_TAG && currentTag == tagName) return result
                }
                // nextText leaves the parser on the child's END_TAG, so this step moves past it.
                mParser.next()
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Acts as Parcelable.CREATOR and holds the table-wide queries that need no instance.
     */
    companion object CREATOR : Parcelable.Creator<Warehouse> {

        const val tableName = "warehouses"

        override fun createFromParcel(parcel: Parcel) = Warehouse(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Warehouse>(size)

        /** Полуение списка */
        fun getList(filter: String?): ArrayList<Warehouse> {
            val lisItems = ArrayList<Warehouse>()
            // A null filter returns every row, otherwise names are matched with LIKE; rows are
            // sorted by name and a null name becomes a fixed placeholder.
            val cursor = SQLiteDB.getInstance()
                .rawQuery(
                    "SELECT id, \n" +
                            "IFNULL(name, 'Неизвестный склад') as name \n" +
                            "FROM $tableName \n" +
                            "${if (filter != null) "WHERE name like ${filter.toSqlLike()} " else ""} ORDER BY name"
                    , null
                )
            if (cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val reference = Warehouse().apply {
                        name = cursor.getString(cursor.getColumnIndex("name"))
                        id = cursor.getString(cursor.getColumnIndex("id"))
                    }
                    lisItems.add(reference)
                }
            }
            cursor.close()
            return lisItems
        }

        /** Очистка таблицы. */
        fun clearTable() =
            SQLiteDB.getInstance().execSQL("DELETE FROM $tableName")

    }
}
