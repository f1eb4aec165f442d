/*
 * Keeps KYC records and a settings URL in a local SQLite database with two tables, kycs and
 * settings, both created in onCreate. A record is written from a kyc_model's getters and read back
 * into a new kyc_model, with the picture kept as text. Records can be fetched by id or email, all
 * at once, or counted; updates and deletes match on the model's id. The URL is added with addUrl,
 * read from the first settings row by getUrl and rewritten by updateUrl on the row whose id is 1.
 * Write methods return the fixed text "Successful".
 */
package com.torletix.kyccapture;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class kyc_data_handler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates both
     * tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "kycManager";
    private static final String TABLE_KYCS = "kycs";
    private static final String TABLE_SETTINGS = "settings";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_NATIONALITY = "nationality";
    private static final String KEY_UTILITY_BILL = "utility_bill";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_NAME_ON_CARD = "name_on_card";
    private static final String KEY_PICTURE = "picture";

    public kyc_data_handler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions getAllKYCS reads through SELECT *: id 0, title 1,
        // first name 2, last name 3, email 4, phone 5, address 6, gender 7, nationality 8, utility
        // bill 9, customer id 10, name on card 11, picture 12. Because id is an INTEGER PRIMARY
        // KEY, SQLite assigns it when an insert leaves it out.
        String CREATE_KYCS_TABLE = "CREATE TABLE " + TABLE_KYCS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
                + KEY_FIRST_NAME + " TEXT," + KEY_LAST_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT," + KEY_PH_NO + " TEXT,"
                + KEY_ADDRESS + " TEXT," + KEY_GENDER + " TEXT,"
                + KEY_NATIONALITY + " TEXT," + KEY_UTILITY_BILL + " TEXT,"
                + KEY_CUSTOMER_ID + " TEXT," + KEY_NAME_ON_CARD + " TEXT,"
                + KEY_PICTURE + " TEXT" + ")";
        db.execSQL(CREATE_KYCS_TABLE);

        // With only id and url, the URL sits at column 1, the index getUrl reads.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_SETTINGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT"
                + ")";
        db.execSQL(CREATE_SETTINGS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored record and the URL are lost here; nothing is carried over into the new
        // tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KYCS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        onCreate(db);
    }

    // Adding new kyc
    String addKYC(kyc_model kyc) {
        // No id is put, so SQLite gives the new row one more than the largest existing id, or 1 in
        // an empty table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, kyc.getTitle());
        values.put(KEY_FIRST_NAME, kyc.getFirstName());
        values.put(KEY_LAST_NAME, kyc.getLastName());
        values.put(KEY_GENDER, kyc.getGender());
        values.put(KEY_NATIONALITY, kyc.getNationality());
        values.put(KEY_ADDRESS, kyc.getAddress());
        values.put(KEY_EMAIL, kyc.getEmail());
        values.put(KEY_PH_NO, kyc.getPhoneNumber());
        values.put(KEY_PICTURE, kyc.getPicture());
        values.put(KEY_NAME_ON_CARD, kyc.getNameOnCard());
        values.put(KEY_UTILITY_BILL, kyc.getUtilityBill());
        values.put(KEY_CUSTOMER_ID, kyc.getCustomerID());

        // Inserting Row
        db.insert(TABLE_KYCS, null, values);
        db.close();
        return "Successful";
    }

    // Adding new url
    String addUrl(String url) {
        // Each call adds another settings row; the first row in an empty table gets id 1, the row
        // that updateUrl rewrites and getUrl reads first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);

        // Inserting Row
        db.insert(TABLE_SETTINGS, null, values);
        db.close();
        return "Successful";
    }

    // Getting single kyc
    kyc_model getKYC(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor indices below follow this projection, not the table's column order, so column
        // 1 is nationality here while getAllKYCS finds title there.
        Cursor cursor = db.query(TABLE_KYCS, new String[]{KEY_ID,
                        KEY_NATIONALITY, KEY_GENDER, KEY_ADDRESS,
                        KEY_EMAIL, KEY_FIRST_NAME, KEY_LAST_NAME,
                        KEY_TITLE, KEY_PH_NO, KEY_PICTURE, KEY_NAME_ON_CARD, KEY_CUSTOMER_ID, KEY_UTILITY_BILL }, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        kyc_model kyc = null;

        // A model is built only when the id matched a row; with no match the method returns null.
        if (cursor.moveToFirst() || cursor.getCount() != 0) {
            kyc = new kyc_model();
            // The id comes back as text and is parsed to int, as in the other readers.
            kyc.setID(Integer.parseInt(cursor.getString(0)));
            kyc.setNationality(cursor.getString(1));
            kyc.setGender(cursor.getString(2));
            kyc.setAddress(cursor.getString(3));
            kyc.setEmail(cursor.getString(4));
            kyc.setFirstName(cursor.getString(5));
            kyc.setLastName(cursor.getString(6));
            kyc.setTitle(cursor.getString(7));
            kyc.setPhoneNumber(cursor.getString(8));
            kyc.setPicture(cursor.getString(9));
            kyc.setNameOnCard(cursor.getString(10));
            kyc.setCustomerID(cursor.getString(11));
            kyc.setUtilityBill(cursor.getString(12));
        }
        cursor.close();
        // return kyc
        return kyc;
    }

    // Getting kyc from email
    kyc_model check_email_exists(String email) {
        kyc_model kyc = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only ten columns are selected, so the returned model's name on card, customer id and
        // utility bill stay unset.
        Cursor cursor = db.query(TABLE_KYCS, new String[]{KEY_ID,
                        KEY_NATIONALITY, KEY_GENDER, KEY_ADDRESS,
                        KEY_EMAIL, KEY_FIRST_NAME, KEY_LAST_NAME,
                        KEY_TITLE, KEY_PH_NO, KEY_PICTURE }, KEY_EMAIL + "=?",
                new String[]{String.valueOf(email)}, null, null, null, null);
        Log.d("Register", String.valueOf(cursor.getCount()));

        if (cursor != null)
        {
            cursor.moveToFirst();
            Log.d("Register", "inside cursor not null");
            // With no row for that email the method returns null; if several rows share it, the
            // first row the cursor returns is used.
            if(cursor.getCount() != 0)
            {
                Log.d("Register", "inside cursor not null");
                kyc = new kyc_model();
                kyc.setID(Integer.parseInt(cursor.getString(0)));
                kyc.setNationality(cursor.getString(1));
                kyc.setGender(cursor.getString(2));
                kyc.setAddress(cursor.getString(3));
                kyc.setEmail(cursor.getString(4));
                kyc.setFirstName(cursor.getString(5));
                kyc.setLastName(cursor.getString(6));
                kyc.setTitle(cursor.getString(7));
                kyc.setPhoneNumber(cursor.getString(8));
                kyc.setPicture(cursor.getString(9));
            }
        }
        cursor.close();
        // return kyc
        return kyc;
    }

    // Getting All
    public List<kyc_model> getAllKYCS() {
        List<kyc_model> kycList = new ArrayList<kyc_model>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_KYCS;
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in table order, so the indices below must match the order in
        // onCreate.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // An empty table skips the loop and yields an empty list, not null.
            do {
                kyc_model kyc = new kyc_model();
                kyc.setID(Integer.parseInt(cursor.getString(0)));
                kyc.setTitle(cursor.getString(1));
                kyc.setFirstName(cursor.getString(2));
                kyc.setLastName(cursor.getString(3));
                kyc.setEmail(cursor.getString(4));
                kyc.setPhoneNumber(cursor.getString(5));
                kyc.setAddress(cursor.getString(6));
                kyc.setGender(cursor.getString(7));
                kyc.setNationality(cursor.getString(8));
                kyc.setUtilityBill(cursor.getString(9));
                kyc.setCustomerID(cursor.getString(10));
                kyc.setNameOnCard(cursor.getString(11));
                kyc.setPicture(cursor.getString(12));

                // Adding kyc to list
                kycList.add(kyc);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return kyc list
        return kycList;
    }

    // Update kyc
    public String updateKYC(kyc_model kyc) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The picture is not among these values, so an update leaves the stored picture as it was;
        // every column listed takes the model's value, and a null getter writes NULL.
        values.put(KEY_EMAIL, kyc.getEmail());
        values.put(KEY_ADDRESS, kyc.getAddress());
        values.put(KEY_NATIONALITY, kyc.getNationality());
        values.put(KEY_GENDER, kyc.getGender());
        values.put(KEY_FIRST_NAME, kyc.getFirstName());
        values.put(KEY_LAST_NAME, kyc.getLastName());
        values.put(KEY_PH_NO, kyc.getPhoneNumber());
        values.put(KEY_TITLE, kyc.getTitle());
        values.put(KEY_NAME_ON_CARD, kyc.getNameOnCard());
        values.put(KEY_UTILITY_BILL, kyc.getUtilityBill());
        values.put(KEY_CUSTOMER_ID, kyc.getCustomerID());

        //Updating row
        db.update(TABLE_KYCS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(kyc.getID())});
        // The row is matched on the model's id; if no row has that id, nothing changes.
        return "Successful";
    }

    // Getting url
    public String getUrl() {

        // Stays empty when the settings table has no rows.
        String url = "";
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // take the url from the first row, if any
        if (cursor.moveToFirst()) {
                // When there are several settings rows, only the one the cursor returns first is
                // read.
                url = cursor.getString(1);
        }
        cursor.close();


        // return url
        return url;
    }

    // Update url
    public String updateUrl(String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_URL, url);

        //Updating row
        db.update(TABLE_SETTINGS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(1)});
        // Only the row with id 1 is changed; before any addUrl call no row matches, so getUrl
        // keeps returning "".
        return "Successful";
    }


    // Deleting single kyc
    public String deleteKYC(kyc_model kyc) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no matching row deletes nothing.
        db.delete(TABLE_KYCS, KEY_ID + " = ?",
                new String[]{String.valueOf(kyc.getID())});
        db.close();
        return "Successful";
    }

    // Getting kyc Count
    public int getKYCSCount() {
        String countQuery = "SELECT  * FROM " + TABLE_KYCS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from a cursor over every row rather than from a COUNT query.
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
