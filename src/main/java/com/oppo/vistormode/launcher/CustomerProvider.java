/*
 * Content provider backed by a one-table SQLite database of package and class names for apps
 * flagged for customer mode. When the database is first created, the helper copies every launcher
 * allapps row with itemType 0 and customerModel 1 into the new table. If any rows were copied, it
 * then resets customerModel to 0 on all launcher rows. Insert, update, delete and query all act on
 * that one table whatever the URI path, and they notify observers of the given URI when rows
 * change.
 */
package com.oppo.vistormode.launcher;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class CustomerProvider extends ContentProvider {
    /**
     * Turns on logging of every insert, update, delete and copy step.
     */
    private static final boolean DEBUG = true;
    /**
     * Authority of this provider, which CustomerSettings uses to build its content URI.
     */
    public static final String AUTHORITY = "com.oppo.vistormode.VisitorModeProvider";
    private DatabaseHelper mOpenHelper;
    private static final String TAG = "CustomerProvider";
    public static final String TABLE_CUSTOMERAPPS = "customerapps";
    private static final String DATABASE_NAME = "visitormode.db";
    /**
     * Raising this makes onUpgrade drop and rebuild the table, which repeats the copy from the
     * launcher.
     */
    private static final int DATABASE_VERSION = 1;
    /** a name for settings cp */
    private static final String LAUNCHER_AUTHORITY = "com.oppo.launcher.settings";
    private static final String LAUNCHER_TABLE_ALLAPPS = "allapps";
    private static final String LAUNCHER_PACKAGE_NAME = "packageName";
    private static final String LAUNCHER_CLASS_NAME = "className";
    
    /** field name for customer model app hide */
    private static final String LAUNCHER_CUSTOMER_MODEL = "customerModel";
    /** query parameter controlling change notification */
    private static final String LAUNCHER_PARAMETER_NOTIFY = "notify";
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection goes straight to SQLite, so a null selection deletes every row; observers
        // are notified only when something was removed.
        int count = mOpenHelper.getWritableDatabase().delete(TABLE_CUSTOMERAPPS, selection,
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        if(DEBUG) {
            Log.d(TAG, "delete --- count = " + count);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert returns -1 on failure, in which case the result is null and no one is notified.
        // On success the row id is appended to the caller's URI, so row 5 turns .../customerapps
        // into .../customerapps/5.
        long rowid = mOpenHelper.getWritableDatabase().insert(TABLE_CUSTOMERAPPS, null, values);
        if(DEBUG) {
            Log.d(TAG, "insert --- rowId = " + rowid);
        }
        Uri resultUri = null;
        if(rowid >= 0) {
            resultUri = ContentUris.withAppendedId(uri, rowid);
            getContext().getContentResolver().notifyChange(resultUri, null);
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // The helper's constructor opens the database at once, so table creation and the launcher
        // copy happen when the provider is created, not at the first query.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // URI path segments are not parsed; every query reads this table with the caller's
        // projection, selection and sort order.
        qb.setTables(TABLE_CUSTOMERAPPS);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the URI lets this cursor's observers hear the notifyChange calls that
        // insert, update and delete make for that URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same table-wide rule as delete: a null selection updates every row.
        int count = mOpenHelper.getWritableDatabase().update(TABLE_CUSTOMERAPPS, values,
                selection, selectionArgs);
        if (count > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        if(DEBUG) {
            Log.d(TAG, "update --- count = " + count);
        }
        return count;
    }
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * -1 marks the value as not yet set; onCreate sets it to 0 and the constructor then
         * replaces it with a value read from the table.
         */
        private long mCustomerAppsMaxId = -1;
        private Context mContext = null;

        /**
         * Calling getWritableDatabase here forces onCreate or onUpgrade to run right away. If the
         * writable open fails, it attempts a readable open and then kills its own process, so the
         * provider never keeps running without a database it can write.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME , null, DATABASE_VERSION);
            mContext = context;
            // Database gets created in onCreate(). So we cannot call any database methods above.
            if(mCustomerAppsMaxId == -1) {
                try {
                    mCustomerAppsMaxId = initializeCustomerAppsMaxId(getWritableDatabase());
                } catch (SQLiteException e) {
                    Log.w(TAG, " could not open read/ write database ,try to open read database begin ",e);
                    getReadableDatabase();
                    //does not support write or read, so must shut down
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Set before the table exists; the constructor overwrites it once getWritableDatabase
            // returns.
            mCustomerAppsMaxId = 0;
            // The table has only the two text columns and no declared key, so duplicate package
            // and class pairs are accepted; rows still get SQLite's implicit rowid, which insert
            // returns.
            db.execSQL("CREATE TABLE " + TABLE_CUSTOMERAPPS +" ("
                                + LAUNCHER_PACKAGE_NAME + " TEXT,"
                                + LAUNCHER_CLASS_NAME + " TEXT"
            							+");");
            // Runs inside the open helper's create step, so the rows are written through the db
            // passed in rather than by opening the database again.
            loadAllAppsFromLauncher(mContext, db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the stored rows before onCreate copies from the launcher
            // again.
            if(newVersion != oldVersion){
                db.execSQL("DROP TABLE IF EXISTS "+ TABLE_CUSTOMERAPPS);
                onCreate(db);
            }
        }
        
        /**
         * Runs a COUNT(*) query on the table and throws if no row comes back; that
         * RuntimeException is not caught by the constructor, which catches only SQLiteException.
         */
        private long initializeCustomerAppsMaxId(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_CUSTOMERAPPS, null);

            long id = -1;
            if (c != null && c.moveToNext()) {
                id = c.getLong(0);
            }

            if (c != null) {
                c.close();
            }
            
            if (id == -1) {
                throw new RuntimeException("Error: could not query customerapps max id");
            }
            if(DEBUG) {
                Log.d(TAG, "initializeCustomerAppsMaxId - id = " + id);
            }
            return id;
        }
        
        /* 
         * query from launcher settings data base, allapps table, load customer mode 
         * app form launcher data base.
         */
        public boolean loadAllAppsFromLauncher(Context context, SQLiteDatabase db) {
            int count = 0;
            
            Cursor cursor = null;
            ContentResolver settingResolver = context.getContentResolver();
            Uri queryUri = Uri.parse("content://" + LAUNCHER_AUTHORITY + "/"
                    + LAUNCHER_TABLE_ALLAPPS + "?" + LAUNCHER_PARAMETER_NOTIFY + "=true");
            // Requests only the two columns the copy needs, which copyFromCursor then looks up by
            // name and requires.
            String[] projection = {LAUNCHER_PACKAGE_NAME,LAUNCHER_CLASS_NAME};
            try {
                cursor = settingResolver.query(queryUri,  //Uri
                        projection,  //projection
                        "itemType = ? AND " + LAUNCHER_CUSTOMER_MODEL + " = ?",  //selection
                        new String[]{String.valueOf(0),
                                String.valueOf(1)}, //selectionArgs
                        null);  //sortOrder
            } catch (Exception e) {
                Log.e(TAG, " loadAllAppsFromLauncher ", e);
            }
            
            boolean hasCustomerMode = false;
            if(cursor != null && cursor.getCount() > 0) {
                if(DEBUG) {
                    Log.d(TAG, "loadAllAppsFromLauncher -- cursor.getCount() = "+cursor.getCount()
                            +", cursor.getColumnCount()"+cursor.getColumnCount());
                }
                // The finally closes the cursor even if copying throws.
                try{
                    count = copyFromCursor(db,cursor);
                } finally {
                    cursor.close();
                }
                
                if(count > 0) {
                    hasCustomerMode = true;
                } else {
                    hasCustomerMode = false;
                }
                
                // Clearing runs only after rows were copied, so the launcher flags are not reset
                // when nothing was read.
                if(hasCustomerMode) {
                    //reset the launcher's customer model flags
                    clearLauncherCustomerModel(context);
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return hasCustomerMode;
        }  
        
        /**
         * Reads every row into an array first, then inserts them all in one transaction, so an
         * exception rolls back the whole batch. The count goes up for each row handed to insert; a
         * -1 result from insert is only logged.
         */
        private int copyFromCursor(SQLiteDatabase db, Cursor cursor) {
            final int packageNameIndex = cursor.getColumnIndexOrThrow(LAUNCHER_PACKAGE_NAME);
            final int classNameIndex = cursor.getColumnIndexOrThrow(LAUNCHER_CLASS_NAME);
            ContentValues[] values = new ContentValues[cursor.getCount()];
            int count = 0;
            final int numValues = values.length;
            
            // i tracks the array slot; the array was sized from getCount, so it matches the number
            // of rows stepped through.
            for(int i =0; cursor.moveToNext(); i++) {
                ContentValues cv = new ContentValues(cursor.getColumnCount());
                
                final String packageName = cursor.getString(packageNameIndex);
                final String className = cursor.getString(classNameIndex);
                cv.put(LAUNCHER_PACKAGE_NAME, packageName);
                cv.put(LAUNCHER_CLASS_NAME, className);
                
                values[i] = cv;
            }

            db.beginTransaction();
            try {
                for (int i = 0; i < numValues; i++) {
                    ContentValues v = values[i];
                    // Every entry built above has this key, so the check passes for all rows, even
                    // when the package value is null.
                    if (v.containsKey(LAUNCHER_PACKAGE_NAME)) {
                        final long insertResult=db.insert(TABLE_CUSTOMERAPPS, null, v);
                        if(DEBUG) {
                            Log.d(TAG, "copyFromCursor -- result = "+insertResult+", values = "+v);
                        }
                        count++;
                    }
                }
                // Without this call, endTransaction would roll back every insert.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, " copyFromCursor ", e);
            } finally{
                db.endTransaction();
            }
            if(DEBUG) {
                Log.d(TAG, "copyFromCursor -- count = "+count);
            }
            return count;
        }
    }
    
    /**
     * Sets customerModel to 0 on every launcher allapps row, with no selection, and returns the
     * number of rows updated; notify=false is sent to that provider as a query parameter.
     */
    private static int clearLauncherCustomerModel(Context context) {
        // just cancel the UI ,but not delete the customer mode app.
        final ContentResolver cr = context.getContentResolver();
        final Uri collection = Uri.parse("content://" + LAUNCHER_AUTHORITY + "/"
                + LAUNCHER_TABLE_ALLAPPS + "?" + LAUNCHER_PARAMETER_NOTIFY + "=false");
        ContentValues cv = new ContentValues();
        cv.put(LAUNCHER_CUSTOMER_MODEL, 0);
        
        int count = cr.update(collection, cv, null, null);
        if(DEBUG) {
            Log.d(TAG, "clearLauncherCustomerModel --- count = "+count);
        }
        return count;
    }

}
