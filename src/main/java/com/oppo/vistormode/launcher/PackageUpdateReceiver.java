/*
 * Keeps the rows behind CustomerSettings.CustomerColumns.CONTENT_URI in step with package
 * broadcasts. onReceive dispatches on the action. An upgraded package that already has rows has
 * them replaced by its current launcher activities from findActivitiesForPackage. A fully removed
 * package has its rows deleted, unless the visitor-mode setting is on and PackageManager still
 * knows the package. A changed package's rows are replaced only when the caller pid from the extra
 * maps to a running process other than VISITOR_MODE_PROCESSNAME. No state is kept between
 * broadcasts; each helper makes its own ContentResolver calls.
 */
package com.oppo.vistormode.launcher;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageUpdateReceiver extends BroadcastReceiver {
    /**
     * The same string is used in onReceive as the key of the int extra that carries the caller
     * pid.
     */
    public static final String ACTION_TRIGGER_PACKAGE = "android.intent.action.TRIGGER_PACKAGE";
    private static final String TAG = "PackageUpdateReceiver";
    private static final boolean DEBUG = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        /* this is packageName, such as com.android.music  */
        String pkgName = intent.getData().getSchemeSpecificPart();
        // During an upgrade the system sends REMOVED and then ADDED with this extra set to true; a
        // missing extra counts as a fresh install or a full uninstall.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int count;
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // A fresh install never creates rows here; only packages that are already listed get
            // refreshed.
            if (!replacing) {
                Log.v(TAG, "install a new package, --- do not add it into database, just return");
                return;
            } else {
                // Rows are replaced only when the package already has at least one row, so an
                // upgrade stores its current launcher activities and never adds an unlisted
                // package.
                int itemCount = queryItemCountByPackageName(context, pkgName);
                if (itemCount > 0) {
                    reAddItemToDatabase(context, pkgName);
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // The REMOVED half of an upgrade is ignored so the rows survive until the matching
            // ADDED arrives.
            if (replacing) {
                Log.v(TAG, "package replacing --- do not remove it, just return");
            } else {
                boolean isCustomerModel = getCustomerModelState(context);
                boolean isPackageExist = isPackageExist(context, pkgName);
                // With the visitor setting on and the package still resolvable, the removal is
                // treated as the package being turned off rather than uninstalled, so its rows are
                // kept; otherwise every row with that packageName is deleted.
                if (isCustomerModel && isPackageExist) {
                    Log.w(TAG, "Now in customer state, and the package is exist.");
                } else {
                    ContentResolver cr = context.getContentResolver();
                    count = cr.delete(CustomerSettings.CustomerColumns.CONTENT_URI,
                            "packageName = ?", new String[] {pkgName});
                    Log.d(TAG, "Intent.ACTION_PACKAGE_REMOVED--- count = "
                            + count + ", packageName = " + pkgName);
                }

            }
        } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {

            // When the extra is absent the pid is -1, which matches no running process, so
            // getProcessNameByPid returns null and nothing is re-added.
            int callPid = intent.getIntExtra(ACTION_TRIGGER_PACKAGE, -1);

            String callProcessName = getProcessNameByPid(context, callPid);

            // Change broadcasts whose caller is the visitor-mode process itself are skipped, so
            // only changes from other processes replace rows.
            if (callProcessName != null && !callProcessName.equals(VISITOR_MODE_PROCESSNAME)) {
                int itemCount = queryItemCountByPackageName(context, pkgName);
                if (itemCount > 0) {
                    reAddItemToDatabase(context, pkgName);
                }

            }
        }

    }

    // By whether the system is in CustomerMode
    // distinguish the package has been deleted or disabled
    public static final String VISITOR_MODE_PROCESSNAME = "com.oppo.vistormode";
    public static final String VISTOR_MODE_STATE = "oppo_vistor_mode_state";
    /**
     * Returns true only when the setting holds exactly 1; a missing setting defaults to 0, and any
     * other value or any exception gives false.
     */
    public static boolean getCustomerModelState(Context context) {
        boolean modelState = false;
        try {
            int isVistorModeOn = Settings.System.getInt(context.getContentResolver(),
                    VISTOR_MODE_STATE, 0);
            modelState = isVistorModeOn == 1;
        } catch (Exception e) {
            modelState = false;
            e.printStackTrace();
        }

        return modelState;
    }

    public boolean isPackageExist(Context context, String pkgName) {
        boolean isExist = false;
        // A null or empty name returns false without a lookup.
        if (pkgName == null || "".equals(pkgName)) {
            return isExist;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Existence is judged only by whether this lookup throws NameNotFoundException; the
            // returned info is not used.
            pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * function ：find all the activities with a given package name.
     * @param context the application's context.
     * @param packageName the package name we query.
     */
    public static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        // A null name returns null; a non-null name always yields a list, which is empty when the
        // package has no launcher activity.
        if (packageName == null) {
            return null;
        }

        final PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Restricting the MAIN/LAUNCHER intent to one package matches only that package's launcher
        // entry points.
        mainIntent.setPackage(packageName);

        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    /**
     * query the item count with packageName from database
     * @param context the application's context.
     * @param pkgName the package name we query.
     * return the item count with packageName
     */
    private int queryItemCountByPackageName(Context context, String pkgName) {
        int ret = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // The result is the number of matching rows. A null cursor or a provider exception
            // leaves 0, which makes callers skip the re-add, and finally closes the cursor on both
            // paths.
            cursor = cr.query(CustomerSettings.CustomerColumns.CONTENT_URI, null, "packageName=?",
                    new String[] {pkgName}, null);

            if (cursor != null) {
                ret = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * delete the items with PackageName info from database.
     * @param context the context from the app
     * @param pkgName the packageName that want to delete
     * return void
     */
    private void deleteItemByPackageName(Context context, String pkgName) {

        ContentResolver cr = context.getContentResolver();
        // Uses the same selection as the REMOVED branch of onReceive: every row for the package
        // goes.
        cr.delete(CustomerSettings.CustomerColumns.CONTENT_URI, "packageName = ?", new String[] {pkgName});
    }

    /**
     * replace a package's rows in database with its available activities' info, such as
     * packageName and className; a package with no launcher activity keeps its rows
     * @param context the context from the app.
     * @param pkgName the packageName of the activity we query.
     * return void.
     */
    private void reAddItemToDatabase(Context context, String pkgName) {
        List<ResolveInfo> items = findActivitiesForPackage(context, pkgName);
        if (items.size() > 0) {
            deleteItemByPackageName(context, pkgName);
            ContentResolver cr = context.getContentResolver();
            // One ContentValues object is reused, and each pass overwrites both keys before
            // inserting. For example, a package with launcher activities A and B is left with the
            // rows (pkg, A) and (pkg, B).
            ContentValues values = new ContentValues();
            for (ResolveInfo info : items) {
                String itemPkgName = info.activityInfo.applicationInfo.packageName;
                String itemClsName = info.activityInfo.name;
                values.put("packageName", itemPkgName);
                values.put("className", itemClsName);
                cr.insert(CustomerSettings.CustomerColumns.CONTENT_URI, values);
            }
        }
    }

    /**
     * get the processName by ProcessID.
     * @param context the application's context
     * @param pid the running process id
     * @return process name.
     */
    private String getProcessNameByPid(Context context, int pid) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        String processName = null;
        // This is a linear scan over running app processes where the first pid match wins. With no
        // match, for example pid -1, processName stays null.
        Iterator<ActivityManager.RunningAppProcessInfo> iter = infos.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iter.next();
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        if (PackageUpdateReceiver.DEBUG) {
            Log.d(TAG, "getProcessNameByPid -- processName = " + processName);
        }

        return processName;
    }

}
