/*
 * Keeps one SQLite table that maps a template url to its local file path and the updatetime it was
 * saved for. Callers pair initilize with close; a use count makes them share one helper, which
 * closes only when the last user leaves. replace writes a row and query reads one, and both do
 * nothing (query returns null) while no helper is open.
 */
package com.dordavia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Which template archive (by url) was saved to which local file, and its version. */
public class MVData {
    private static final MVData INSTANCE = new MVData();
    private SQLiteOpenHelper helper;
    /**
     * The number of initilize calls not yet matched by close.
     */
    private int users;

    public static MVData getInstance() {
        return INSTANCE;
    }

    public synchronized void initilize(Context context) {
        users++;
        if (helper != null) return;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "mvdata.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE ae (url TEXT PRIMARY KEY, path TEXT NOT NULL, updatetime TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void close() {
        if (--users > 0 || helper == null) return;
        helper.close();
        helper = null;
    }

    public synchronized void replace(String url, String path, String updatetime) {
        if (helper == null) return;
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("path", path);
        v.put("updatetime", updatetime);
        // url is the primary key, so replace overwrites any earlier row for it and each url keeps
        // only its latest path and version.
        helper.getWritableDatabase().replace("ae", null, v);
    }

    /** The saved archive of url, or null when none was saved for this updatetime. */
    public synchronized String query(String url, String updatetime) {
        if (helper == null) return null;
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT path FROM ae WHERE url = ? AND updatetime = ?", new String[]{url, updatetime})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
