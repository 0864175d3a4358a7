/*
 * Maps rows of the users table to User objects and writes them back with SQL built by string
 * concatenation through the SQLiteDB singleton. Instance fields carry one user's data between
 * screens through the Parcelable contract, and ClearData resets them to the same defaults as the
 * field initializers. Static helpers count admins, seed or delete the built-in user with login
 * 99999, list all users, upsert by login through checkUser, and read a user name from one of two
 * document log tables.
 */
package com.galnodex.datamobile.common.obj;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.common.helpers.SQLQuery;
import com.galnodex.datamobile.common.helpers.SQLiteDB;

import java.util.ArrayList;

public class User implements Parcelable {
    public String UserName = "";
    public String Login = "";
    public String Password = "";
    public boolean IsAdmin = true;
    public boolean IsNewArt = true;

    public User() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and each boolean travels as one
     * byte where any nonzero value reads as true, so adding a field means changing both methods
     * together.
     */
    protected User(Parcel in) {
        UserName = in.readString();
        Login = in.readString();
        Password = in.readString();
        IsAdmin = in.readByte() != 0;
        IsNewArt = in.readByte() != 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(UserName);
        parcel.writeString(Login);
        parcel.writeString(Password);
        parcel.writeByte((byte) (IsAdmin ? 1 : 0));
        parcel.writeByte((byte) (IsNewArt ? 1 : 0));
    }

    public void ClearData() {
        UserName = "";
        Login = "";
        Password = "";
        IsAdmin = true;
        IsNewArt = true;
    }

    /**
     * COUNT(*) yields one row, so the loop below assigns once; the result stays 0 only if the
     * cursor comes back empty.
     */
    public static int getAdminCount() {
        int res = 0;
        Cursor cursor = SQLiteDB.getInstance().rawQuery(" SELECT IFNULL(COUNT(*), 0) as adminCount \n" +
                " FROM users \n" +
                " WHERE admin = 1 ", null);

        int countRows = cursor.getCount();
        if (countRows > 0) {
            while (cursor.moveToNext()) {
                res = cursor.getInt(cursor.getColumnIndex("adminCount"));
            }
        }
        cursor.close();
        return res;
    }

    public static void addDefaultUser() throws Exception {
        // The positional VALUES list follows the same column order insert(User) uses: user name,
        // login, password, admin flag, edit flag; this seeds an admin with login 99999 and an
        // empty password.
        String query =
                "INSERT INTO users " +
                        "VALUES " +
                        "('Администратор', '99999', '', 1, 1)";

        SQLiteDB.getInstance().execSQL(query);
    }

    public static void deleteDefaultAdmin() {
        String query = "DELETE FROM users where login = 99999";

        SQLiteDB.getInstance().execSQL(query);
    }

    public static ArrayList<User> getList() throws Exception {
        ArrayList<User> res = new ArrayList<>();
        // IFNULL turns NULL columns into empty text, so the text getters below never read NULL.
        String query =
                "SELECT IFNULL(Login, '') AS Login, \n" +
                        "\t\tIFNULL(UserName, '') AS UserName, \n" +
                        "\t\tIFNULL(Pass, '') AS Pass, \n" +
                        "\t\tIFNULL(Admin, '') AS Admin, \n" +
                        "\t\tIFNULL(EnableEditArts, '') AS EnableEditArts \n";

        query += "FROM users";

        Cursor cursor = SQLiteDB.getInstance().rawQuery(query, null);

        while (cursor.moveToNext()) {
            User obj = new User();
            obj.Login = cursor.getString(cursor.getColumnIndex("Login"));
            obj.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
            obj.Password = cursor.getString(cursor.getColumnIndex("Pass"));
            // Any positive stored value counts as true, so 1 becomes true and 0 becomes false.
            obj.IsAdmin = cursor.getInt(cursor.getColumnIndex("Admin")) > 0;
            obj.IsNewArt = cursor.getInt(cursor.getColumnIndex("EnableEditArts")) > 0;

            res.add(obj);
        }
        cursor.close();

        return res;
    }

    public void insert() {
        insert(this);
    }

    public void checkUser() throws Exception {
        checkUser(this);
    }

    public static void checkUser(User item) throws Exception {
        // Upsert keyed on Login: a count of 0 inserts a new row, and any other count updates the
        // rows with that login; update never changes Login itself.
        int checkCount = SQLQuery.getQtyRowsInTable("users", "WHERE Login = '" + escapeSql(item.Login) + "'");

        if (checkCount == 0) {
            insert(item);
        } else {
            update(item);
        }
    }

    public static void insert(User item) {
        // Values are positional with no column list, so they must line up with the table's columns
        // as UserName, Login, Pass, Admin, EnableEditArts. Flags go in as quoted '1' or '0'; a
        // null text field passes through escapeSql as null and concatenation writes the text null.
        String query =
                "INSERT INTO users VALUES(" +
                        "'" + escapeSql(item.UserName) + "'" +
                        ", '" + escapeSql(item.Login) + "'" +
                        ", '" + escapeSql(item.Password) + "'" +
                        ", '" + (item.IsAdmin ? "1" : "0") + "'" +
                        ", '" + (item.IsNewArt ? "1" : "0") + "'" +
                        ")";

        SQLiteDB.getInstance().execSQL(query);
    }

    public static void update(User item) {
        // Matches on Login and rewrites the other four columns; with no matching row the statement
        // changes nothing.
        String query =
                "UPDATE users SET \n" +
                        "UserName = '" + escapeSql(item.UserName) + "', \n" +
                        "Pass = '" + escapeSql(item.Password) + "', \n" +
                        "Admin = '" + (item.IsAdmin ? "1" : "0") + "', \n" +
                        "EnableEditArts = '" + (item.IsNewArt ? "1" : "0") + "'\n" +
                        "WHERE Login = '" + escapeSql(item.Login) + "'";

        SQLiteDB.getInstance().execSQL(query);
    }

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private static String escapeSql(String value) {
        // Example: it's becomes it''s, which SQLite reads back as it's inside a quoted literal;
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public static void clearUserTable() {
        String query = "DELETE FROM users";
        SQLiteDB.getInstance().execSQL(query);
    }

    public static String getUserNameByRowID(Enums.DMDocTypeTask task, int rowID)
    {
        String res = "";

        try {
            String query = " SELECT IFNULL(userName, '') as username  \r\n";
            // Select reads docSelectLog; every other task value reads docInsertLog.
            query += " FROM " + (task == Enums.DMDocTypeTask.Select ? "docSelectLog" : "docInsertLog") + " \r\n";
            query += " WHERE rowID = '" + rowID + "' ";

            Cursor cursor = SQLiteDB.getInstance().rawQuery(query, null);
            int countRows = cursor.getCount();
            if (countRows > 0) {
                // If several rows share the rowID, the last one read wins; no row leaves the empty
                // default.
                while (cursor.moveToNext()) {
                    res = cursor.getString(cursor.getColumnIndex("username"));
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // Any failure, such as a missing table, is logged and turns into an empty string
            // instead of an exception.
            e.printStackTrace();
            res = "";
        }
        return res;
    }
}
