/*
 * Keeps saved locations in one SQLite table, with an autoincrement id and the name, original name,
 * latitude and longitude all stored as text. Each method opens the database, does one insert,
 * query or delete, and closes it again. getAllSavedLocations copies each row's id onto its
 * SavedLocation, which is what deleteSavedLocation later matches.
 */
package io.ralralio.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the saved locations.
 */
public class SavedLocationsHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops the table and with it every saved location.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "SavedLocationsDB";
    private static final String TABLE_LOCATIONS = "savedlocations";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ORIGNAME = "origName";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    public SavedLocationsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The coordinates are TEXT columns, so they are written and read back as strings.
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_ORIGNAME + " TEXT, " + KEY_LATITUDE + " TEXT, " + KEY_LONGITUDE + " TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema change loses all rows; the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
        this.onCreate(db);
    }

    public void addSavedLocation(SavedLocation savedLocation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, savedLocation.getName());
        values.put(KEY_ORIGNAME, savedLocation.getOrigName());
        values.put(KEY_LATITUDE, savedLocation.getLatitude());
        values.put(KEY_LONGITUDE, savedLocation.getLongitude());
        // The new row id is not copied back onto the object. A location gets its id only when it
        // is read through getAllSavedLocations.
        db.insert(TABLE_LOCATIONS, null, values);
        db.close();
    }

    // Every saved location in the order it was saved, each with its id set.
    public List<SavedLocation> getAllSavedLocations() {
        List<SavedLocation> savedLocations = new ArrayList<SavedLocation>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The column order fixes the cursor indexes 0 to 4 used below. Ordering by id gives the
        // order of saving.
        Cursor cursor = db.query(TABLE_LOCATIONS, new String[]{KEY_ID, KEY_NAME, KEY_ORIGNAME, KEY_LATITUDE, KEY_LONGITUDE},
                null, null, null, null, KEY_ID);
        // An empty table gives an empty list.
        while (cursor.moveToNext()) {
            SavedLocation savedLocation = new SavedLocation(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            savedLocation.setID(cursor.getInt(0));
            savedLocations.add(savedLocation);
        }
        cursor.close();
        db.close();
        return savedLocations;
    }

    public void deleteSavedLocation(SavedLocation savedLocation) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches the id alone; an id with no row deletes nothing.
        db.delete(TABLE_LOCATIONS, KEY_ID + " = ?", new String[]{String.valueOf(savedLocation.getID())});
        db.close();
    }
}
