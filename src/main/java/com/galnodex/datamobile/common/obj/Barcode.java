/*
 * Holds one barcode of a good and moves it between a Parcel, a row of the BarCodes table and a
 * text unload file. toValues writes six columns for insert and updateOrInsert, and readFromCursor
 * reads those same six back. FullBarcode, IsMark, manuallyChanged, ID and IDArt therefore live
 * only in memory and in parcels. Rows carry IsUpdated = 1 until unloadOffline writes them out and
 * resets the flag.
 */
package com.galnodex.datamobile.common.obj;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.datamobile.common.utils.IOUtils;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.util.ArrayList;

/**
 * Штрихкод товара (таблица BarCodes): значение, единица измерения и коэффициент.
 */
public class Barcode implements Parcelable {
    public String Barcode = "";
    public String Name = "";
    /**
     * Defaults to 1; it is stored in the quant column and printed in the unload line.
     */
    public float Quant = 1;
    /**
     * Link to arts.id, stored in the idArt column.
     */
    public String ArtID = "";
    public int useSN = 0;
    public boolean IsMark = false;
    public String FullBarcode = "";
    public boolean IsUpdated = false;
    public boolean manuallyChanged = false;
    // Lot of a pack basket (PackArt): its id and its good
    public String ID = "";
    public String IDArt = "";

    public Barcode() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; both sides must change
     * together.
     */
    protected Barcode(Parcel in) {
        Barcode = in.readString();
        Name = in.readString();
        Quant = in.readFloat();
        ArtID = in.readString();
        useSN = in.readInt();
        IsMark = in.readByte() != 0;
        FullBarcode = in.readString();
        IsUpdated = in.readByte() != 0;
        manuallyChanged = in.readByte() != 0;
        ID = in.readString();
        IDArt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Barcode);
        dest.writeString(Name);
        dest.writeFloat(Quant);
        dest.writeString(ArtID);
        dest.writeInt(useSN);
        dest.writeByte((byte) (IsMark ? 1 : 0));
        dest.writeString(FullBarcode);
        dest.writeByte((byte) (IsUpdated ? 1 : 0));
        dest.writeByte((byte) (manuallyChanged ? 1 : 0));
        dest.writeString(ID);
        dest.writeString(IDArt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };

    private ContentValues toValues() {
        ContentValues cv = new ContentValues();
        cv.put("barcode", Barcode);
        cv.put("idArt", ArtID);
        cv.put("name", Name);
        cv.put("quant", Quant);
        cv.put("useSN", useSN);
        cv.put("IsUpdated", IsUpdated ? 1 : 0);
        return cv;
    }

    public void insert() {
        SQLiteDB.getInstance().insert("BarCodes", null, toValues());
    }

    public void updateOrInsert() {
        updateOrInsert(Barcode);
    }

    /**
     * Обновляет строку со штрихкодом oldBarcode (null - текущий) или добавляет новую.
     */
    public void updateOrInsert(String oldBarcode) {
        // Lets an edited barcode overwrite its old row. For example, with oldBarcode "111" and
        // Barcode now "222", the row holding 111 is rewritten to 222. If no row matched, a new one
        // is inserted. The match is on the barcode value alone, not on idArt.
        String key = oldBarcode == null ? Barcode : oldBarcode;
        if (SQLiteDB.getInstance().update("BarCodes", toValues(), "barcode = ?", new String[]{key}) == 0)
            insert();
    }

    public boolean delete() {
        // Matches both barcode and idArt, so the same value linked to another good is left alone.
        // Returns true only if a row was removed.
        return SQLiteDB.getInstance().delete("BarCodes", "barcode = ? AND idArt = ?", new String[]{Barcode, ArtID}) > 0;
    }

    public static void clearBarcodeTable() {
        SQLiteDB.getInstance().execSQL("DELETE FROM BarCodes");
    }

    /**
     * Expects a cursor that has all six columns, as SELECT * over BarCodes gives.
     */
    private static Barcode readFromCursor(Cursor c) {
        Barcode bc = new Barcode();
        bc.Barcode = c.getString(c.getColumnIndex("barcode"));
        bc.ArtID = c.getString(c.getColumnIndex("idArt"));
        bc.Name = c.getString(c.getColumnIndex("name"));
        bc.Quant = c.getFloat(c.getColumnIndex("quant"));
        bc.useSN = c.getInt(c.getColumnIndex("useSN"));
        bc.IsUpdated = c.getInt(c.getColumnIndex("IsUpdated")) != 0;
        return bc;
    }

    /**
     * Штрихкоды товара.
     */
    public static ArrayList<Barcode> getOnArtID(String artID) {
        ArrayList<Barcode> list = new ArrayList<>();
        // The finally block closes the cursor even if reading a row throws.
        Cursor c = SQLiteDB.getInstance().rawQuery("SELECT * FROM BarCodes WHERE idArt = ?", new String[]{artID});
        try {
            while (c.moveToNext()) list.add(readFromCursor(c));
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Выгрузка изменённых штрихкодов в файл (barcodes_<дата>.dmU, строки "штрихкод;имя;коэф;товар;").
     * false, если выгружать нечего или файл не записан.
     */
    public static boolean unloadOffline() throws Exception {
        StringBuilder content = new StringBuilder(DMSettings.EncodingUnloadUseBOM ? "\ufeff" : "");
        Cursor c = SQLiteDB.getInstance().rawQuery("SELECT * FROM BarCodes WHERE IsUpdated = 1", null);
        try {
            // With no changed rows it returns false before any file is written; finally still
            // closes the cursor.
            if (c.getCount() == 0) return false;
            while (c.moveToNext()) {
                Barcode bc = readFromCursor(c);
                // One line per barcode with the float as Java prints it. For example, quant 6 on
                // good dm5 gives "4600000000001;Box;6.0;dm5;" followed by CRLF.
                content.append(bc.Barcode).append(";").append(bc.Name).append(";").append(bc.Quant).append(";")
                        .append(bc.ArtID).append(";").append("\r\n");
            }
        } finally {
            c.close();
        }
        String fileName = "barcodes_" + UtilsNew.Companion.getInstance().getCurrentTimeAndDate("ddMMyyyy_HHmmss") + ".dmU";
        if (DMSettings.TypeOffline == 1) {
            // When TypeOffline is 1, a failed FTP write returns false before the flags are reset,
            // so those rows are unloaded again next time.
            if (!IOUtils.Companion.createOutputFTPFileByName(fileName, content.toString())) return false;
        } else
            IOUtils.Companion.createOutputLocalFileByName(fileName, content.toString());
        // Выгруженные больше не считаются изменёнными
        SQLiteDB.getInstance().execSQL("UPDATE BarCodes SET IsUpdated = 0 WHERE IsUpdated = 1");
        return true;
    }
}
