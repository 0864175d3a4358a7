/*
 * Keeps scanned mark codes, with their article id, pack and box pack, in the local SQLite table
 * marks and exports them to a file. An instance carries one row: updateOrInsert looks up its
 * pdfbarcode and then inserts or updates it, and both writes skip a row whose pdfbarcode or
 * egaisArtId is empty. The companion works on the whole table, counting it, clearing it, or
 * unloading every row as "pdfbarcode;egaisArtId;" lines to a local or FTP file chosen by
 * DMSettings.TypeOffline. Being Parcelable, a mark can be passed between Android components, with
 * its fields written and read in the same order.
 */
package com.galnodex.datamobile.common.obj

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.datamobile.common.utils.IOUtils
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.classes.interfaces.DMException

import kotlin.jvm.JvmField

/**
 * Класс для работы с локальными марками
 */
class LocalMark() : Parcelable
{
    var pdfbarcode: String = ""
    var egaisArtId: String = ""
    var pack: String = ""
    var boxPack: String = ""

    // Reads the four strings in the order writeToParcel writes them. Changing one order without
    // the other mixes up the fields, and a null string fails on !!.
    constructor(parcel: Parcel) : this() {
        pdfbarcode = parcel.readString()!!
        egaisArtId = parcel.readString()!!
        pack = parcel.readString()!!
        boxPack = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pdfbarcode)
        parcel.writeString(egaisArtId)
        parcel.writeString(pack)
        parcel.writeString(boxPack)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<LocalMark> = object : Parcelable.Creator<LocalMark> {
            override fun createFromParcel(parcel: Parcel): LocalMark {
                return LocalMark(parcel)
            }

            override fun newArray(size: Int): Array<LocalMark?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * getColumnIndex gives -1 for an unknown name, so columnName must be a column of the
         * cursor's query.
         */
        fun getValueFromColumn(cursor: Cursor, columnName: String): String = cursor.getString(cursor.getColumnIndex(columnName))

        /**
         * Выгрузка всех меток
         */
        fun unloadAllOffline(): Boolean {
            // The time pattern ddMMyyyy_HHmmss gives unloads made in different seconds different
            // file names.
            val outputFileName = "marks_" + UtilsNew.instance.getCurrentTimeAndDate("ddMMyyyy_HHmmss") + ".dmU"
            // With EncodingUnloadUseBOM on, the content starts with the byte order mark U+FEFF.
            var contentForUnload = if (DMSettings.EncodingUnloadUseBOM) "" + "\ufeff" else ""
            val allRecords = "SELECT * FROM marks"
            val cursor = SQLiteDB.getInstance().rawQuery(allRecords, null)
            val countRecords = cursor.count
            // An empty table is reported by throwing DMException, not by returning false; false is
            // returned only when the FTP write fails.
            if (countRecords == 0) {
                cursor.close()
                throw DMException("Нет марок для выгрузки.")
            }
            while (cursor.moveToNext()) {
                var stringForUnload = (getValueFromColumn(cursor, "pdfbarcode") + ";")
                stringForUnload += getValueFromColumn(cursor, "egaisArtId") + ";"
                // Each mark becomes one CRLF-terminated line with a trailing ';'. For example,
                // pdfbarcode ABC with article 12 gives "ABC;12;". pack and boxPack are not
                // exported.
                contentForUnload += stringForUnload + "\r\n"
            }
            cursor.close()
            //Сохранить на телефоне
            if (DMSettings.TypeOffline == 0) {
                IOUtils.createOutputLocalFileByName(outputFileName, contentForUnload)
            } else if (DMSettings.TypeOffline == 1) {
                //Сохранить на FTP
                if (!IOUtils.createOutputFTPFileByName(outputFileName, contentForUnload)) {
                    //Если что-то пошло не так
                    return false
                }
            }
            return true
        }

        fun clearTable() {
            SQLiteDB.getInstance().execSQL("DELETE FROM marks")
        }

        /**
         * count(*) always yields exactly one row, so the loop sets qtyInDB once, and an empty
         * table gives 0.
         */
        fun getQtyInDB(): Int {
            var qtyInDB = 0
            val resCursor = SQLiteDB.getInstance().rawQuery("SELECT count(*) as Qty FROM marks ", null)
            while (resCursor.moveToNext()) {
                qtyInDB = resCursor.getInt(resCursor.getColumnIndex("Qty"))
            }
            resCursor.close()
            return qtyInDB
        }

    }

    /**
     * Возвращает true, если pdfbarcode или egaisArtId пустые
     */
    fun checkEmptyFields():Boolean = (pdfbarcode.isEmpty() || egaisArtId.isEmpty())

    /**
     * Записть в БД
     */
    fun insert() {
        //Если поля пустые, то не записываем, иначе вставляем
        if (checkEmptyFields()) return
        // Values are passed as bound ? arguments in column order, so mark text containing quotes
        // needs no escaping.
        val query = "INSERT INTO marks(pdfbarcode, egaisArtId, pack, boxPack) " +
                "VALUES (?, " +
                "?, " +
                "?, " +
                "?)"
        SQLiteDB.getInstance().execSQL(query, arrayOf<Any>(pdfbarcode, egaisArtId, pack, boxPack))
    }

    /**
     * Удаление по pdfbarcode
     */
    fun delete() {
        // Only pdfbarcode is used, so the delete runs even when egaisArtId is empty, and it
        // removes every row with that code.
        val query = ("DELETE FROM marks " +
                "WHERE pdfBarcode = " +
                "? ")
        SQLiteDB.getInstance().execSQL(query, arrayOf<Any>(pdfbarcode))
    }

    /**
     * Обновление данных в БД
     */
    fun update() {
        //Если поля пустые, то не записываем, иначе обновляем
        if (checkEmptyFields()) return
        // pdfbarcode is the key, and only the other three columns change. If no row has this code,
        // nothing is written.
        val query = "UPDATE marks " +
                "\nSET " +
                "\negaisArtId = ?, " +
                "\npack = ?, " +
                "\nboxPack = ? " +
                "\nWHERE pdfbarcode = " +
                "?"
        SQLiteDB.getInstance().execSQL(query, arrayOf<Any>(egaisArtId, pack, boxPack, pdfbarcode))
    }

    /**
     * Возвращает true, если такого pdfbarcode нет в таблице marks
     */
    fun isUnique():Boolean {
        val query = "SELECT * " +
                "FROM marks " +
                "WHERE pdfbarcode = ?"
        val cursor = SQLiteDB.getInstance().rawQuery(query, arrayOf(pdfbarcode))
        // Only the row count matters, so one match or several duplicates both count as not unique.
        val numberFinded = cursor.count
        cursor.close()
        return numberFinded == 0
    }

    /**
     * Проверка уникальности и обновление или добавление
     */
    fun updateOrInsert()
    {
        // The check and the write are separate statements, so the choice between insert and update
        // follows the table as it was at the check. Both branches skip rows with empty fields.
        if(this.isUnique()) {
            this.insert()
        } else {
            this.update()
        }
    }
}
