/*
 * Tells whether a package is among the apps that the launcher settings provider flags with
 * customerModel equal to 1 in its allapps table. loadCustomerModelApps queries that table fresh on
 * each call and turns the rows into component names. isHideApp then matches on package name only,
 * so one flagged activity is enough to make the whole package count.
 */
package com.oppo.vistormode;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class VisitorModeHideApp {
    /* Log tags */
    private static final String TAG = "VisitorModeHideApp";
    private static final String AUTHORITY = "com.oppo.launcher.settings";
    private static final String CLASS_NAME = "className";
    private static final String PACKAGE_NAME = "packageName";
    private static final String PARAMETER_NOTIFY = "notify";
    private static final String TABLE_ALLAPPS = "allapps";
    /**
     * Returns true at the first loaded component whose package name equals packageName; an empty or
     * failed load gives false. A null packageName never matches, because equals is called on the
     * stored name.
     */
    public static boolean isHideApp(Context context,String packageName) {
        boolean isHideApp = false;
        ArrayList<ComponentName> arrayList = loadCustomerModelApps(context);
        for(int i=0;i<arrayList.size();i++){
            if(arrayList.get(i).getPackageName()!=null && arrayList.get(i).getPackageName().equals(packageName)){
                isHideApp = true;
                break;
            }  
        }
        return isHideApp;
    }
    private static ArrayList<ComponentName> loadCustomerModelApps(Context context){
        ArrayList<ComponentName> arrayList = new ArrayList<ComponentName>();
        Cursor cursor = null;
        try {
            final ContentResolver cr = context.getContentResolver();
            final Uri collection = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ALLAPPS + "?" + PARAMETER_NOTIFY + "=true");
            // The selection keeps only rows whose customerModel column equals 1, passed as the
            // string argument "1".
            cursor = cr.query(collection, null, "customerModel=?",
                    new String[] { String.valueOf(1) }, null);
            if (cursor != null && cursor.getCount() > 0) {
                // getColumnIndexOrThrow throws if either column is missing; the catch below then
                // returns the list as collected so far, which is empty at this point.
                final int packageNameIndex = cursor.getColumnIndexOrThrow(PACKAGE_NAME);
                final int classNameIndex = cursor.getColumnIndexOrThrow(CLASS_NAME);
                while (cursor.moveToNext()) {
                    final String pkgName = cursor.getString(packageNameIndex);
                    final String clsName = cursor.getString(classNameIndex);
                    // Rows with a null or empty package name are skipped; the class name is not
                    // checked.
                    if (!(pkgName == null || "".equals(pkgName))) {
                        ComponentName cn = new ComponentName(pkgName, clsName);
                        arrayList.add(cn);
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            Log.e(TAG, " isFolderHasApp(long container) ", e);
            return arrayList;
        } finally {
            // Runs on both the normal return and the exception return, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }  
}
