/*
 * Stand-in for the contacts provider's private list
 * (content://com.android.contacts/oppo_private_contacts_data), which belongs to another app and is
 * served by no registry. It keeps the private numbers in SQLite: insert takes a "number" and
 * stores it with its caller-ID min-match form in the column min_match; query honours the
 * projection, selection and its arguments. Tests and the start register it with
 * Robolectric.setupContentProvider.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class PrivateContactsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final String TABLE = "oppo_private_contacts_data";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "private_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, number TEXT, min_match TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        String number = values.getAsString("number");
        row.put("number", number);
        row.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The private list is only added to here");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The private list is only added to here");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
