/*
 * Keeps favorite events in a single SQLite table, one row per event id, with its raw data, city,
 * category and a type string. Each method opens the database, runs one statement and closes it
 * again, so an instance can be created for each use, as the adapters do. Lookups use bound query
 * arguments. They read columns by index in the table's creation order: id 0, data 1, city 2,
 * category 3, type 4.
 */
package ru.lanleza.DataModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Favorites extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites_database";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";
    private static final String KEY_ID = "id";
    private static final String KEY_DATA = "data";
    private static final String KEY_CITY = "city";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_TYPE = "type";

    public Favorites(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the INTEGER PRIMARY KEY, so a second insert with the same id is refused and
        // insert returns -1 rather than throwing. The adapter checks isFavorite before adding.
        String create_favorites_table = "CREATE TABLE " + TABLE_FAVORITES + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATA + " TEXT," + KEY_CITY + " TEXT," + KEY_CATEGORY + " TEXT," + KEY_TYPE + " TEXT)";
        db.execSQL(create_favorites_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
    }

    public void addFavorites(String favoritesID, String data, String city, String category, String type){
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ID, favoritesID);
        contentValues.put(KEY_DATA, data);
        contentValues.put(KEY_CITY, city);
        contentValues.put(KEY_CATEGORY, category);
        contentValues.put(KEY_TYPE, type);
        sqLiteDatabase.insert(TABLE_FAVORITES, null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Returns the stored raw data strings of every row that matches both category and type. No
     * match, or a query error, gives an empty list.
     */
    public ArrayList<String> getData(String category, String type){

        ArrayList<String> orderList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + KEY_CATEGORY + "=?" + " AND " + KEY_TYPE + "=?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{category, type});
            if (cursor.moveToFirst()) {
                do {
                    orderList.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return orderList;
    }

    /**
     * Returns the category column for each row of the given type and city, one entry per row, so a
     * category with three favorites appears three times.
     */
    public ArrayList<String> getCategories(String type, String cityID){

        ArrayList<String> orderList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + KEY_TYPE + "=?" + " AND " + KEY_CITY + "=?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{type, cityID});
            if (cursor.moveToFirst()) {
                do {
                    orderList.add(cursor.getString(3));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return orderList;
    }

    /**
     * True when a row with this id exists; a query error is printed and reported as false.
     */
    public Boolean isFavorite(String favoritesID){
        Boolean checkData = false;
        String selectQuery = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + KEY_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{favoritesID});

            if (cursor.moveToFirst()) {
                checkData = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }

        return checkData;
    }

    /**
     * Deleting an id that is not stored removes nothing and raises no error.
     */
    public void deleteFavorites(String favoritesID){
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            db.delete(TABLE_FAVORITES, KEY_ID + " =?", new String[]{favoritesID});
        }
        finally
        {
            db.close();
        }
    }
}
