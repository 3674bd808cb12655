/*
 * A bound service that exposes the hidden-app list to other processes through the Binder stub.
 * Each loadHideApps call queries the customer settings provider for all rows and turns every row
 * with a non-empty package name into a ComponentName. Any failure is logged and the entries
 * collected so far are returned, so a caller receives a list instead of an exception from the
 * query.
 */
package com.oppo.aidl;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oppo.vistormode.launcher.CustomerSettings;

import java.util.ArrayList;
import java.util.List;

public class VistorModeAIDLService extends Service {
    private static final String TAG = "AIDLService";
    private static final boolean DEBUG = false;

    @Override
    public IBinder onBind(Intent t) {
        // Every bind returns the same stub instance.
        return stub;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind on later binds instead of onBind.
        return true;
    }

    IVistorModeAidlService.Stub stub = new IVistorModeAidlService.Stub() {
        @Override
        public List<ComponentName> loadHideApps() throws RemoteException {
            // This list is returned on every path, so when the provider is missing or empty the
            // caller gets an empty list rather than null.
            List<ComponentName> hideAppComponentNames = new ArrayList<ComponentName>();
            Cursor cursor = null;
            try {

                ContentResolver cr = getContentResolver();
                cursor = cr.query(CustomerSettings.CustomerColumns.CONTENT_URI, null, null, null, null);

                if (cursor == null) {
                    Log.e(TAG, "loadHideApps(), cursor == null ");
                    return hideAppComponentNames;
                }

                if (cursor.getCount() <= 0) {
                    return hideAppComponentNames;
                }

                int colPackage = cursor.getColumnIndexOrThrow("packageName");
                int colClass = cursor.getColumnIndexOrThrow("className");

                String packageName = "";
                String className = "";

                while (cursor.moveToNext()) {
                    packageName = cursor.getString(colPackage);
                    className = cursor.getString(colClass);
                    // Rows whose package name is null or empty are skipped.
                    if (packageName != null && (!"".equals(packageName))) {
                        hideAppComponentNames.add(new ComponentName(packageName, className));
                    }
                }
            } catch (Exception sqle) {
                Log.e(TAG, " loadHideApps ", sqle);
            } finally {
                // Closing in finally releases the cursor after an early return or a caught
                // exception as well.
                if (cursor != null)
                    cursor.close();
            }

            return hideAppComponentNames;
        }
    };

}
