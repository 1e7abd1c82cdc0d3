/*
 * Keeps name and phone pairs in a local SQLite table and answers lookups on it. The constructor
 * opens the database through an inner open helper, which creates the contacts table on first use
 * and rebuilds it on a version change. Every other method then runs against that one open
 * connection. The operations are insertion, a check that a phone exists, deletion by name, and
 * reading one column across all rows.
 */
package co.braremex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ContactStore {

    private Context context;
    private ContactDbHelper dbHelper;
    private SQLiteDatabase database;

    public ContactStore(Context context) {
        this.context = context;
        dbHelper = new ContactDbHelper(context);
        // Opening the database here runs onCreate or onUpgrade during construction, so building a
        // ContactStore can do disk work on the calling thread.
        database = dbHelper.getWritableDatabase();
    }

    public boolean insertContact(String name, String phone) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("phone", phone);
        database.insert("contacts", null, contentValues);
        return true;
    }

    public boolean hasContact(String phone) {
        // Only the row count matters, so a phone stored twice still gives true.
        Cursor cursor = database.rawQuery( "select * from contacts where phone = ?", new String[]{phone});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public Integer deleteContact(String name) {
        // Deletes every row whose name equals the argument exactly and returns how many rows went,
        // 0 when none matched.
        return database.delete("contacts","name = ? ",new String[] { name});
    }

    /**
     * Returns one entry per row, null where the cell is null; an empty table gives an empty list.
     * column must be one of the contacts columns: id, name or phone.
     */
    public ArrayList<String> getColumnValues(String column) {
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = database.rawQuery( "select * from contacts", null);

        // On an empty table moveToFirst fails and the cursor is already after the last row, so the
        // loop body never runs.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()){
            int index = cursor.getColumnIndex(column);
            values.add(cursor.getString(index));
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }

    private class ContactDbHelper extends SQLiteOpenHelper {

        public ContactDbHelper(Context context) {
            // Database file name and schema version 1; raising the version makes the framework
            // call onUpgrade below.
            super(context, "UserContact.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is an integer primary key, so SQLite assigns it when insertContact leaves it out.
            db.execSQL("create table contacts (id integer primary key, name text,phone text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops the table with all stored contacts and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS contacts");
            onCreate(db);
        }
    }
}
