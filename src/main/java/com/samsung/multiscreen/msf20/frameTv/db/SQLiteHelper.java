/*
 * Creates and versions the SQLite database that stores the image map, a table linking a device and
 * content id to a local id taken from an image url.
 */
package com.samsung.multiscreen.msf20.frameTv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHelper.class.getSimpleName();

    public static final String TABLE_NAME = "IMAGE_MAP";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_CONTENT_ID = "CONTENT_ID";
    public static final String COLUMN_DEVICE_ID = "DEVICE_ID";
    public static final String COLUMN_LOCAL_ID = "LOCAL_ID";


    /**
     * Raising this makes existing databases go through onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "SmartView.db";
    private Context mycontext;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // ID is the primary key holding deviceId::contentId, so a second insert with the same pair
        // conflicts, and FrameToPhoneMapHelper inserts with CONFLICT_IGNORE, keeping the first
        // row.
        String IMAGE_MAP_TABLE_STRUCTURE =
                "create table " +
                        TABLE_NAME +
                        " ( " +
                        COLUMN_ID + " VARCHAR PRIMARY KEY," + //deviceId::contentId
                        COLUMN_LOCAL_ID + " VARCHAR, " + //local id derived from the image url
                        COLUMN_CONTENT_ID + " VARCHAR, " + //content id from SDLP
                        COLUMN_DEVICE_ID + " VARCHAR" + //id of connected device
                        ");";

        db.execSQL(IMAGE_MAP_TABLE_STRUCTURE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: old rows are discarded before onCreate rebuilds the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }


}
