/*
 * Stand-in for the launcher's settings provider (authority com.oppo.launcher.settings), which
 * belongs to another app and is served by no registry. It keeps the two tables that this app
 * reads and writes in SQLite: allapps (packageName, className, itemType, customerModel) and
 * favorites (intent, customerModel). The first path segment names the table; query, insert and
 * update honour the selection and its arguments; the notify parameter is ignored. Tests and the
 * start register it with Robolectric.setupContentProvider.
 */
package com.oppo.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LauncherSettingsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.oppo.launcher.settings";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE allapps (_id INTEGER PRIMARY KEY, packageName TEXT,"
                        + " className TEXT, itemType INTEGER, customerModel INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, intent TEXT,"
                        + " customerModel INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!"allapps".equals(table) && !"favorites".equals(table)) {
            throw new IllegalArgumentException("Unknown table " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("This app never deletes the launcher's rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
