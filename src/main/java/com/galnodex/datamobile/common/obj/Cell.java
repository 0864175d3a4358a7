/*
 * Describes a warehouse cell by name and barcode and keeps a local Cells table of them. Quantity,
 * task and limit values live only in memory and in parcels. insert and insertOrUpdate write name
 * and barcode, while getList and getCellByBCClear read rows back through readList, which takes
 * rowid as the ID. The object can also cross Android components as a Parcelable.
 */
package com.galnodex.datamobile.common.obj;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.common.helpers.SQLiteDB;

import java.util.ArrayList;

/**
 * Ячейка склада (таблица Cells: barcode, name); количество, задание и лимит приходят с сервера.
 */
public class Cell implements Parcelable {
    /**
     * Filled from the table's rowid when a cell is read; it is never written to Cells.
     */
    public int ID = 0;
    public String Name = "";
    public String Barcode = "";
    /**
     * qty, task and limit travel in parcels but are not stored in the Cells table.
     */
    private float qty = 0;
    private float task = 0;
    private float limit = 0;

    public Cell() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected Cell(Parcel in) {
        ID = in.readInt();
        Name = in.readString();
        Barcode = in.readString();
        qty = in.readFloat();
        task = in.readFloat();
        limit = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(Name);
        dest.writeString(Barcode);
        dest.writeFloat(qty);
        dest.writeFloat(task);
        dest.writeFloat(limit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Cell> CREATOR = new Creator<Cell>() {
        @Override
        public Cell createFromParcel(Parcel in) {
            return new Cell(in);
        }

        @Override
        public Cell[] newArray(int size) {
            return new Cell[size];
        }
    };

    public String getName() { return Name; }
    public void setName(String name) { Name = name; }
    public String getBarcode() { return Barcode; }
    public void setBarcode(String barcode) { Barcode = barcode; }
    public float getQty() { return qty; }
    public void setQty(float qty) { this.qty = qty; }
    public float getTask() { return task; }
    public void setTask(float task) { this.task = task; }
    public float getLimit() { return limit; }
    public void setLimit(float limit) { this.limit = limit; }

    /**
     * Сбрасывает поля перед чтением следующей ячейки.
     */
    public void ClearData() {
        // Resets all six fields, so a reused object carries nothing over from the previous cell.
        ID = 0;
        Name = "";
        Barcode = "";
        qty = 0;
        task = 0;
        limit = 0;
    }

    /**
     * Only barcode and name become columns; the row's ID is the table's rowid.
     */
    private ContentValues toValues() {
        ContentValues cv = new ContentValues();
        cv.put("barcode", Barcode);
        cv.put("name", Name);
        return cv;
    }

    public void insert() {
        SQLiteDB.getInstance().insert("Cells", null, toValues());
    }

    public void insertOrUpdate() {
        // The barcode is the key. When no row has it, update reports 0 changed rows and a new row
        // is inserted; when several rows share it, all of them are updated.
        if (SQLiteDB.getInstance().update("Cells", toValues(), "barcode = ?", new String[]{Barcode}) == 0)
            insert();
    }

    public static void clearCellTable() {
        SQLiteDB.getInstance().execSQL("DELETE FROM Cells");
    }

    private static ArrayList<Cell> readList(Cursor c) {
        ArrayList<Cell> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Cell cell = new Cell();
                // rowid must be in the SELECT list for this index to be found, and both callers
                // select it.
                cell.ID = c.getInt(c.getColumnIndex("rowid"));
                cell.Name = c.getString(c.getColumnIndex("name"));
                cell.Barcode = c.getString(c.getColumnIndex("barcode"));
                list.add(cell);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        return list;
    }

    /**
     * Ячейки по имени или штрихкоду (filter = null - все), по имени.
     */
    public static ArrayList<Cell> getList(String filter) {
        // A null or empty filter lists every cell. Otherwise the filter is matched as a substring
        // of name or barcode, e.g. "12" finds barcode "0120" and name "A12"; results are sorted by
        // name.
        if (filter == null || filter.isEmpty())
            return readList(SQLiteDB.getInstance().rawQuery("SELECT rowid, name, barcode FROM Cells ORDER BY name", null));
        return readList(SQLiteDB.getInstance().rawQuery(
                "SELECT rowid, name, barcode FROM Cells WHERE name LIKE ? OR barcode LIKE ? ORDER BY name",
                new String[]{"%" + filter + "%", "%" + filter + "%"}));
    }

    /**
     * Ячейка с точно таким штрихкодом (без пробелов по краям); null, если нет.
     */
    public static Cell getCellByBCClear(String barcode) {
        // The barcode is trimmed and a null one is searched as empty text; unlike getList, an
        // exact match is required.
        ArrayList<Cell> list = readList(SQLiteDB.getInstance().rawQuery(
                "SELECT rowid, name, barcode FROM Cells WHERE barcode = ?", new String[]{barcode == null ? "" : barcode.trim()}));
        // First matching row, or null when none matches.
        return list.isEmpty() ? null : list.get(0);
    }
}
