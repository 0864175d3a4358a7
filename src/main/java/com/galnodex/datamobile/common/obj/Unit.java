/*
 * Holds a unit of measure as an ID and name pair and passes it between Android components as a
 * Parcelable. Static methods read and write the Units table through the shared SQLiteDatabase from
 * SQLiteDB.getInstance: getList queries the table, insert adds one row and clearUnitsTable removes
 * every row.
 */
package com.galnodex.datamobile.common.obj;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.common.extensions.SQLExtKt;
import com.galnodex.datamobile.common.helpers.SQLiteDB;

import java.util.ArrayList;

public class Unit implements Parcelable {

    public String ID = "";
    public String Name = "";

    public Unit() {
    }

    /**
     * Reads ID and then Name, in the same order that writeToParcel writes them. Changing one order
     * without the other would swap the two fields after unparcelling.
     */
    protected Unit(Parcel in) {
        ID = in.readString();
        Name = in.readString();
    }

    public void ClearData(){
        this.ID = "";
        this.Name = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.Name);
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };

    /**
     * Метод - Получение списка единиц измерения из SQL-таблицы
     */
    public static ArrayList<Unit> getList(String search) throws Exception {
        ArrayList<Unit> unitList = new ArrayList<>();
        String query;
        // When search is null no WHERE clause is added, so every unit comes back sorted by name.
        // IFNULL turns missing columns into empty strings before they reach the cursor.
        query = "SELECT IFNULL(Name, '') as Name, \n" +
                "IFNULL(ID, '') as ID \n" +
                "FROM Units \n" +
                (search!=null ? ("WHERE Name like " + SQLExtKt.toSqlLike(search)) : "") +
                " ORDER BY name";

        SQLiteDatabase db = SQLiteDB.getInstance();

        Cursor cur = db.rawQuery(query, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                Unit unit = new Unit();
                unit.Name = cur.getString(cur.getColumnIndex("Name"));
                unit.ID = cur.getString(cur.getColumnIndex("ID"));
                unitList.add(unit);
            }
        }
        cur.close();
        return unitList;
    }

    public void insert(){
        insert(this);
    }

    /**
     * The instance insert delegates here. Values are written into the SQL text itself rather than
     * bound as arguments.
     */
    public static void insert(Unit unit){
        String query;
        // Апострофы экранируются удвоением, чтобы значения не ломали SQL-запрос
        query = "INSERT INTO Units (ID, Name) VALUES('"
                + String.valueOf(unit.ID).replace("'", "''") +"', '"
                + String.valueOf(unit.Name).replace("'", "''") +"')";

        SQLiteDatabase db = SQLiteDB.getInstance();

        db.execSQL(query);
    }

    /**
     * Removes every row, after which getList returns an empty list.
     */
    public static void clearUnitsTable() {
        String query = "DELETE FROM units";
        SQLiteDB.getInstance().execSQL(query);
    }
}
