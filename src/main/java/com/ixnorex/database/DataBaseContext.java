package com.ixnorex.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every table class. All tables share one helper and one open, writable database, which
 * is ready as soon as the constructor returns.
 */
public class DataBaseContext {

    private static DataBaseHelper helper;
    private static Context helperContext;

    protected SQLiteDatabase database;

    public DataBaseContext(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (DataBaseContext.class) {
            if (helper == null || helperContext != appContext) {
                helper = new DataBaseHelper(appContext);
                helperContext = appContext;
            }
        }
        open();
    }

    public void open() throws SQLException {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
