/*
 * A settings screen for choosing which apps are hidden in visitor mode, with static helpers that
 * read and write the customer settings provider that the AIDL service also reads. onCreate shows a
 * PrefsFragment as the whole content, and onResume closes the screen whenever the system setting
 * reports guest mode. updateCustomerAppsDatabase stores one row for each launcher activity of a
 * package and deletes all of that package's rows when it is unchecked. loadHideAppsFromDB reads
 * back only the package column, so a package with several launcher activities appears once per
 * row.
 */
package com.oppo.vistormode;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;

import com.oppo.vistormode.launcher.ApplicationInfo;
import com.oppo.vistormode.launcher.CustomerSettings;
import com.oppo.vistormode.launcher.PrefsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerActivity extends PreferenceActivity {

    public static final String TAG = "CustomerActivity";
    public static final boolean DEBUG = true;
    public static final boolean localLOGV = false;
    private static final int FIRST_LOAD_NUMS = 0;

    public static final int CUSTOMER_HOST = 0;
    public static final int CUSTOMER_GUEST = 1;
    /**
     * Key of an integer in Settings.System; CUSTOMER_HOST and CUSTOMER_GUEST are the two values
     * tested against it.
     */
    public static final String VISTOR_MODE_STATE = "oppo_vistor_mode_state";

    private static final int OP_SUCCESSFUL = 1;
    private static final int OP_FAILED = 2;

    private ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
    public static final boolean DEBUG_TIME = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getActionBar();
        bar.setTitle(R.string.hideApp);
        // The second argument is the mask, so SHOW_HOME is cleared while SHOW_CUSTOM and
        // HOME_AS_UP are set; the up arrow is handled in onOptionsItemSelected.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        PrefsFragment pf = new PrefsFragment();
        // Replacing android.R.id.content makes the fragment fill the activity without a layout
        // file.
        getFragmentManager().beginTransaction().replace(android.R.id.content, pf).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Drawable loadAllApplicationIcons(ApplicationInfo info) {
        PackageManager pm = getPackageManager();
        Drawable iconBmp = null;
        try {
            iconBmp = pm.getApplicationIcon(info.componentName.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return iconBmp;
    }

    /**
     * Maps every entry of the customer_show_apps array to an empty class name, so callers can test
     * whether a package is listed; a repeated entry just overwrites itself.
     */
    public static HashMap<String, String> getHideAppInCustomer(Context context) {
        String[] inCustomerShowApps = context.getResources().getStringArray(
                R.array.customer_show_apps);
        HashMap<String, String> appMap = new HashMap<String, String>();

        for (int i = 0; i < inCustomerShowApps.length; i++) {
            appMap.put(inCustomerShowApps[i], "");
        }
        return appMap;
    }

    /**
     * Returns hidden package names in provider order and never null; a null cursor or zero rows
     * give an empty list. Unlike the service, this method does not catch exceptions from the
     * query, so they reach the caller.
     */
    public static ArrayList<String> loadHideAppsFromDB(Context context) {

        ArrayList<String> hidePackages = new ArrayList<String>();
        String appPackage = "";

        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[] {
                    "packageName"
            };

            // Only packageName is requested, and getColumnIndexOrThrow below depends on that
            // column being present.
            cursor = cr.query(CustomerSettings.CustomerColumns.CONTENT_URI, projection, null, null, null);
            if (cursor == null) {
                Log.e(TAG, "loadHideAppsFromDB -- cursor == null");
                return hidePackages;
            }

            if (cursor.getCount() <= 0) {
                Log.i(TAG, "loadHideAppsFromDB -- cursor.getCount() <= 0");
                return hidePackages;
            }

            int colPackage = cursor.getColumnIndexOrThrow("packageName");
            while (cursor.moveToNext()) {
                appPackage = cursor.getString(colPackage);
                if (appPackage != null && (!appPackage.equals(""))) {
                    hidePackages.add(appPackage);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return hidePackages;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action-bar up button closes the screen instead of moving to a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the setting is absent it counts as CUSTOMER_HOST; in guest mode the screen
        // finishes, so the list cannot be edited while guest mode is on.
        if (Settings.System.getInt(getContentResolver(), VISTOR_MODE_STATE, CUSTOMER_HOST) == CUSTOMER_GUEST) {
            finish();
        }
    }

    /**
     * Checking inserts one row per launcher activity of cn's package and reuses one ContentValues
     * whose two keys are overwritten on each pass. For example, a package with two launcher
     * activities yields two rows with the same packageName and different classNames. Unchecking
     * deletes every row for that package, whatever its class. Only the package of cn is used,
     * never its class.
     */
    public static void updateCustomerAppsDatabase(Context context, ComponentName cn,
            boolean isCheck) {
        ContentResolver cr = context.getContentResolver();

        List<ResolveInfo> matches = findActivitiesForPackage(context, cn.getPackageName());

        if (isCheck) {
            ContentValues values = new ContentValues();
            ResolveInfo reInfo = null;
            String className;
            int N = matches.size();
            for (int i = 0; i < N; i++) {
                reInfo = matches.get(i);
                className = reInfo.activityInfo.name;
                values.put("packageName", cn.getPackageName());
                values.put("className", className);
                cr.insert(CustomerSettings.CustomerColumns.CONTENT_URI, values);
            }
        } else {
            int count = cr.delete(CustomerSettings.CustomerColumns.CONTENT_URI, "packageName = ?",
                    new String[]{String.valueOf(cn.getPackageName())});
            Log.d(TAG, "updateCustomerApps -- delete count = " + count);
        }
    }

     private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {

        // A null package returns null; for any other package the result is never null.
        if (packageName == null) {
            return null;
        }

        final PackageManager packageManager = context.getPackageManager();

        // Matches only activities shown in the launcher, and setPackage limits them to the given
        // package.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }
}
