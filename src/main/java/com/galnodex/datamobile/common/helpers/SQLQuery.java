/*
 * Runs small SQLite lookups: the row count of a table with an optional raw clause, and the last
 * AUTOINCREMENT value recorded in SQLITE_SEQUENCE.
 */
package com.galnodex.datamobile.common.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLQuery {

    public static int getQtyRowsInTable(String tableName, String where) throws Exception {
        // where is appended verbatim after a space, so it must carry its own WHERE keyword; null
        // counts all rows.
        Cursor ac = SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) as SUMM FROM " + tableName + ((where != null) ? (" " + where) : ""), null);

        int i = 0;
        while (ac.moveToNext()) {
            i = ac.getInt(ac.getColumnIndex("SUMM"));
        }
        ac.close();
        return i;
    }

    public static int getLastID(String table, SQLiteDatabase db) throws Exception {
        // A table without AUTOINCREMENT or without inserts has no SQLITE_SEQUENCE row, so the
        // result stays 0.
        Cursor ac = db.rawQuery("SELECT seq FROM SQLITE_SEQUENCE WHERE name = ?", new String[]{table});

        int i = 0;
        while (ac.moveToNext()) {
            i = ac.getInt(ac.getColumnIndex("seq"));
        }
        ac.close();
        return i;
    }

    /**
     * Locks on the class; the two-argument overload is not synchronized.
     */
    synchronized
    public static int getLastID(String table) throws Exception {
        return getLastID(table, SQLiteDB.getInstance());
    }


}
