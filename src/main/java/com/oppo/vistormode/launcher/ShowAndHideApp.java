/*
 * A service that applies the visitor-mode system setting to the enabled state of stored packages.
 * onStartCommand reads the setting: 0 sets mStatus to SHOW_APP and starts ShowAppsThread, and 1
 * sets HIDE_APP and starts HideAppsThread. Each thread reads the provider rows with
 * loadHideAppsFromDB, then enables or disables each package in turn with a 100 ms pause. Before
 * each package it stops if mStatus no longer matches its job, and when it finishes it broadcasts a
 * completion action. The static mStatus is the only link between threads, so a later start command
 * can end an earlier pass.
 */
package com.oppo.vistormode.launcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

public class ShowAndHideApp extends Service {

    private static final String TAG = "ShowAndHideApp";

    private static final boolean DEBUG = true;

    private static final String VISITOR_MODE_HIDE_APP_COMPLETE = "com.oppo.vistormode.hideapp.complete";
    private static final String VISITOR_MODE_SHOW_APP_COMPLETE = "com.oppo.vistormode.showapp.complete";
    /**
     * This is written in onStartCommand and read by the worker threads before each package; the
     * last value written decides which pass may continue.
     */
    private static volatile Status mStatus = Status.SHOW_APP;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int onOrOff = Settings.System.getInt(getContentResolver(), "oppo_vistor_mode_state", 0);

        if (DEBUG) {
            Log.d(TAG, "onStartCommand   onOrOff= " + onOrOff);
        }
        // Setting values other than 0 and 1 start no thread and leave mStatus unchanged.
        if (onOrOff == 0) {
            mStatus = Status.SHOW_APP;
            ShowAndHideApp.showApp(getApplicationContext());
        } else if (onOrOff == 1) {
            mStatus = Status.HIDE_APP;
            ShowAndHideApp.hideApp(getApplicationContext());

        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private static void hideLauncherApp(Context context, final String pkgName,
            PackageManager packageManager) {
        if (DEBUG) {
            Log.d(TAG, "ShowAndHideApp hideLauncherApp pkgName = " + pkgName);
        }
        try {
            // Packages are disabled only when not already DISABLED. Any exception, such as one for
            // an unknown package name, is logged and that package is skipped.
            int enabledSetting = packageManager.getApplicationEnabledSetting(pkgName);
            if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setApplicationEnabledSetting(pkgName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "hideLauncherApp --- pkgName not found!!!");
            e.printStackTrace();
        }
    }

    private static void showLauncherApp(Context context, final String pkgName,
            PackageManager packageManager) {
        if (DEBUG) {
            Log.d(TAG, "ShowAndHideApp showLauncherApp pkgName = " + pkgName);
        }

        try {
            int enabledSetting = packageManager.getApplicationEnabledSetting(pkgName);
            // Only packages that are exactly DISABLED are set to ENABLED; packages in any other
            // state are left alone.
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setApplicationEnabledSetting(pkgName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "showLauncherApp --- pkgName not found!!!");
            e.printStackTrace();
        }
    }


    private static class HideAppsThread extends Thread {
        private ArrayList<ComponentName> mHideApps = null;

        private Context mContext = null;

        private PackageManager packageManager = null;

        public HideAppsThread(Context context) {
            super();
            mContext = context;
            packageManager = context.getPackageManager();
        }

        @Override
        public void run() {
            mHideApps = loadHideAppsFromDB(mContext);
            if ((mHideApps != null) && (mHideApps.size() > 0)) {
                for (ComponentName componentName : mHideApps) {
                    // These two packages are never disabled by the hide pass, so the visitor-mode
                    // package cannot turn itself off.
                    if (componentName.getPackageName().equals("com.oppo.filemanager")
                            || componentName.getPackageName().equals("com.oppo.vistormode")) {
                        continue;
                    }
                    // When a newer start command switches mStatus to SHOW_APP, this loop ends
                    // before the next package.
                    if (mStatus != Status.HIDE_APP)
                        break;
                    hideLauncherApp(mContext, componentName.getPackageName(), packageManager);
                    try {
                        // The pause is 100 ms per package, so 30 rows take at least 3 seconds.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The completion broadcast is sent even after an early break, but never when there
                // are no rows.
                mHideApps.clear();
                mHideApps = null;

                // notify that hiding the apps has finished
                Intent intent = new Intent(VISITOR_MODE_HIDE_APP_COMPLETE);
                mContext.sendBroadcast(intent);
            }

        }
    }

    private enum Status {
        SHOW_APP, HIDE_APP
    }

    private static class ShowAppsThread extends Thread {
        private ArrayList<ComponentName> mShowApps = null;

        private Context mContext = null;

        private PackageManager packageManager = null;

        public ShowAppsThread(Context context) {
            super();
            mContext = context;
            packageManager = context.getPackageManager();
        }

        @Override
        public void run() {
            // The thread runs the pass at default priority and drops to background only inside the
            // non-empty branch once it is done.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            mShowApps = loadHideAppsFromDB(mContext);
            if ((mShowApps != null) && (mShowApps.size() > 0)) {
                for (ComponentName componentName : mShowApps) {
                    // Only the visitor-mode package is skipped here, so the file manager is
                    // enabled if it is found disabled.
                    if (componentName.getPackageName().equals("com.oppo.vistormode")) {
                        continue;
                    }
                    if (mStatus != Status.SHOW_APP)
                        break;
                    showLauncherApp(mContext, componentName.getPackageName(), packageManager);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mShowApps.clear();
                mShowApps = null;

                // notify that showing the apps has finished
                Intent intent = new Intent(VISITOR_MODE_SHOW_APP_COMPLETE);
                mContext.sendBroadcast(intent);

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }

        }
    }

    public static void hideApp(Context context) {
        // Each call starts a new thread; overlapping passes are coordinated only through mStatus.
        HideAppsThread hideAppsThread = new HideAppsThread(context);
        hideAppsThread.start();
    }

    public static void showApp(Context context) {
        ShowAppsThread showAppsThread = new ShowAppsThread(context);
        showAppsThread.start();
    }

    private static ArrayList<ComponentName> loadHideAppsFromDB(Context context) {
        Cursor cursor = null;
        // The returned list is never null. It is empty for a null cursor, zero rows or an
        // exception.
        ArrayList<ComponentName> hideApps = new ArrayList<ComponentName>();
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(CustomerSettings.CustomerColumns.CONTENT_URI, new String[] {
                    "packageName", "className"
            }, null, null, null);
            if (cursor == null) {
                if (DEBUG) {
                    Log.e(TAG, "loadHideAppsFromDB --- cursor return null");
                }
                return hideApps;
            }
            if (cursor.getCount() <= 0) {
                if (DEBUG) {
                    Log.i(TAG, "loadHideAppsFromDB -- getCount <= 0");
                }
                return hideApps;
            }

            final int packageNameIndex = cursor.getColumnIndexOrThrow("packageName");
            final int classNameIndex = cursor.getColumnIndexOrThrow("className");
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(packageNameIndex);
                String clsName = cursor.getString(classNameIndex);
                // Rows with a null or empty packageName are skipped. Each remaining row yields one
                // entry, so a package with several rows is visited several times, and the state
                // checks make the later visits no-ops.
                if (packageName != null && !packageName.equals("")) {
                    ComponentName cn = new ComponentName(packageName,
                            clsName == null ? "" : clsName);
                    hideApps.add(cn);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "loadHideAppsFromDB", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (DEBUG) {
            Log.d(TAG, "loadHideAppsFromDB --hideApps.size() = " + hideApps.size());
        }
        return hideApps;
    }
}
