package com.android.bc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.greendao.DaoMaster;

/**
 * The app's open helper of the greenDAO database (DBManager). Unlike DaoMaster.DevOpenHelper it
 * keeps the saved devices on a schema upgrade: a table that is missing is created, the others
 * stay as they are.
 */
public class BCDBHelper extends DaoMaster.OpenHelper {
    private static final String TAG = "BCDBHelper";

    public BCDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "(onUpgrade) --- from version " + oldVersion + " to " + newVersion);
        DaoMaster.createAllTables(db, true);
    }
}
