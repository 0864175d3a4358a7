/*
 * Keeps counterparties in the local clients table. toValues turns an object into columns, insert
 * and updateOrInsert write it, getList reads a filtered list, and parseSOAPItem builds one client
 * from a server DMClient element. An upper-cased copy of the name is stored beside the name so
 * that getList can search names regardless of case.
 */
package com.galnodex.datamobile.common.obj;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnodex.datamobile.common.helpers.SQLiteDB;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Контрагент (таблица clients: id, Name, name_upper, barcode).
 */
public class Client {
    public String ID = "";
    public String Name = "";
    public String Barcode = "";

    private ContentValues toValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", ID);
        cv.put("Name", Name);
        // Upper-cased with the default locale, and a null name stores empty text; getList matches
        // filters against this column.
        cv.put("name_upper", Name == null ? "" : Name.toUpperCase());
        cv.put("barcode", Barcode);
        return cv;
    }

    public void insert() {
        SQLiteDB.getInstance().insert("clients", null, toValues());
    }

    public void updateOrInsert() {
        // Keyed on id: when no row is updated the client is new and gets inserted.
        if (SQLiteDB.getInstance().update("clients", toValues(), "id = ?", new String[]{ID}) == 0)
            insert();
    }

    public static void clearClientTable() {
        SQLiteDB.getInstance().execSQL("DELETE FROM clients");
    }

    /**
     * Контрагенты по имени или штрихкоду (filter = null - все), по имени.
     */
    public static ArrayList<Client> getList(String filter) {
        Cursor c;
        // Filter "ab" is searched as "%AB%" in name_upper and as "%ab%" in barcode, so only the
        // name match ignores case. A null or empty filter lists all clients ordered by Name.
        if (filter == null || filter.isEmpty())
            c = SQLiteDB.getInstance().rawQuery("SELECT * FROM clients ORDER BY Name", null);
        else
            c = SQLiteDB.getInstance().rawQuery("SELECT * FROM clients WHERE name_upper LIKE ? OR barcode LIKE ? ORDER BY Name",
                    new String[]{"%" + filter.toUpperCase() + "%", "%" + filter + "%"});
        ArrayList<Client> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Client client = new Client();
                client.ID = c.getString(c.getColumnIndex("id"));
                client.Name = c.getString(c.getColumnIndex("Name"));
                client.Barcode = c.getString(c.getColumnIndex("barcode"));
                list.add(client);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        return list;
    }

    /**
     * Читает элемент DMClient {DMClientID, DMName, DMBarcode}; парсер остаётся на его конце.
     */
    public static Client parseSOAPItem(XmlPullParser xpp, String tag) throws Exception {
        Client client = new Client();
        int event = xpp.next();
        // Consumes events up to the closing tag named tag or the end of input, so the caller
        // resumes after this element.
        while (!(event == XmlPullParser.END_TAG && tag.equals(xpp.getName())) && event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = xpp.getName();
                // nextText leaves the parser on the child's end tag; children with other names are
                // skipped.
                if (name.equals("DMClientID")) client.ID = xpp.nextText().trim();
                else if (name.equals("DMName")) client.Name = xpp.nextText().trim();
                else if (name.equals("DMBarcode")) client.Barcode = xpp.nextText().trim();
            }
            event = xpp.next();
        }
        // An element without a DMClientID yields null.
        return client.ID.isEmpty() ? null : client;
    }
}
