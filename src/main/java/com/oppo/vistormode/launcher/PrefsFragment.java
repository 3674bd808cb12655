/*
 * Builds a settings screen that shows every launcher activity as an AppInfoPreference toggle,
 * split into a checked category (app_hide title) and an unchecked one (app_show title). onCreate
 * reads the stored package list through CustomerActivity.loadHideAppsFromDB.
 * loadAllApplicationInfos turns each launcher activity into an ApplicationInfo flagged by whether
 * its package is stored, and setAppInfoPreferences places each toggle. When a toggle changes,
 * the listener saves it with CustomerActivity.updateCustomerAppsDatabase and moves every toggle of
 * the same package to the other category, attaching a category when it gains items and detaching
 * it when it empties. Keys of the form "packageName,className" link the toggles to stored rows.
 */
package com.oppo.vistormode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.oppo.vistormode.CustomerActivity;
import com.oppo.vistormode.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PrefsFragment extends PreferenceFragment {
    private static final String TAG = "PrefsFragment";
    private static final boolean DEBUG = false;
    private Context mContext;

    /**
     * This cache is handed to every AppInfoPreference and flushed in onDestroy.
     */
    IconCache mIconCache;

    /**
     * This is re-fetched by key in updatePreference before use.
     */
    PreferenceScreen mPreferenceScreen = null;

    /**
     * Holds the checked toggles; setAppInfoPreferences and updatePreference keep each toggle
     * in exactly one of the two categories.
     */
    PreferenceCategory mPreferenceCategory = null;

    /**
     * Holds the unchecked toggles.
     */
    PreferenceCategory mPreferenceCategoryNotShow = null;

    /**
     * Launcher applications.
     */
    private ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();


    /**
     * Package names read from the provider; loadAllApplicationInfos tests membership with
     * contains(packageName) and then clears the list, so it is only valid during onCreate.
     */
    ArrayList<String> hideApps = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity context must be set first because the IconCache, both categories and the
        // package queries all use it.
        mContext = getActivity();
        mIconCache = new IconCache(mContext);
        addPreferencesFromResource(R.xml.app_hide_preference);
        // "parent_screen" must be the key of a PreferenceScreen in R.xml.app_hide_preference; both
        // categories are attached to it.
        mPreferenceScreen = (PreferenceScreen) findPreference("parent_screen");
        mPreferenceCategory = new PreferenceCategory(mContext);
        mPreferenceCategoryNotShow = new PreferenceCategory(mContext);

        mPreferenceCategory.setTitle(getString(R.string.app_hide));
        mPreferenceCategoryNotShow.setTitle(getString(R.string.app_show));

        // This must run before loadAllApplicationInfos, which reads hideApps to set each item's
        // flag.
        hideApps = CustomerActivity.loadHideAppsFromDB(mContext);
        loadAllApplicationInfos();
        if (apps != null) {
            setAppInfoPreferences(apps);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIconCache != null) {
            mIconCache.flush();
        }
    }

    private List<ApplicationInfo> loadAllApplicationInfos() {
        // Each call replaces apps with a fresh list. Launcher activities whose "package,class" key
        // is returned by getHideAppInCustomer are dropped before items are built.
        apps = new ArrayList<ApplicationInfo>();
        PackageManager manager = mContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(mainIntent, 0);
        if (resolveInfos != null) {
            HashMap<String, String> removeApps = CustomerActivity
                    .getHideAppInCustomer(mContext);
            // The index advances only when nothing is removed, because remove(i) shifts the next
            // element into slot i. For example, with [A, B, C] and B excluded, i=1 removes B, C
            // moves to index 1, and C is checked next without incrementing.
            for (int i = 0; i < resolveInfos.size();) {
                ResolveInfo info = resolveInfos.get(i);
                String key = info.activityInfo.applicationInfo.packageName
                        + "," + info.activityInfo.name;
                if (removeApps.containsKey(key)) {
                    resolveInfos.remove(i);
                    continue;
                }
                i++;
            }
            removeApps.clear();

            int count = resolveInfos.size();
            // One default system icon is shared by all items, and the title is the activity class
            // name, not a label.
            Drawable drawable = getResources().getDrawable(
                    android.R.drawable.sym_def_app_icon);
            for (int i = 0; i < count; i++) {
                ResolveInfo info = resolveInfos.get(i);
                ApplicationInfo applicationInfo = new ApplicationInfo();
                ComponentName componentName = new ComponentName(
                        info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                applicationInfo.setComponentName(componentName);
                applicationInfo.setResolveInfo(info);
                applicationInfo.setTitle(info.activityInfo.name);
                applicationInfo.setIconDrawable(drawable);
                // mark apps already hidden in visitor mode
                if ((hideApps != null)
                        && hideApps.contains(componentName.getPackageName())) {
                    applicationInfo.setCustomerModel(true);
                } else {
                    applicationInfo.setCustomerModel(false);
                }

                apps.add(applicationInfo);
            }
            if (hideApps != null) {
                hideApps.clear();
            }
        }
        // Checked items come first; Collections.sort is stable, so each group keeps the query
        // order.
        Collections.sort(apps, APP_CUSTOMER_MODEL_COMPARATOR);
        return apps;
    }

    public void setAppInfoPreferences(List<ApplicationInfo> applicationInfos) {
        // Both categories are attached up front so that lookups and adds work on them; an empty
        // category is detached again after the loop.
        mPreferenceScreen.addPreference(mPreferenceCategory);
        mPreferenceScreen.addPreference(mPreferenceCategoryNotShow);
        int N = applicationInfos.size();
        for (int i = 0; i < N; i++) {
            ApplicationInfo appInfo = applicationInfos.get(i);
            if (null == appInfo) {
                continue;
            }
            // Both categories are searched by key before a new toggle is created, so calling this
            // again reuses existing toggles rather than duplicating them.
            AppInfoPreference appPreference = (AppInfoPreference) mPreferenceCategory
                    .findPreference(appInfo.getComponentName().getPackageName()
                            + ","
                            + appInfo.getComponentName().getClassName());
            if (appPreference == null) {
                appPreference = (AppInfoPreference) mPreferenceCategoryNotShow
                        .findPreference(appInfo.getComponentName()
                                .getPackageName()
                                + ","
                                + appInfo.getComponentName().getClassName());
                if (appPreference == null) {
                    appPreference = new AppInfoPreference(mContext, mIconCache);
                    appPreference.setKey(appInfo.getComponentName()
                            .getPackageName()
                            + ","
                            + appInfo.getComponentName().getClassName());
                }

            }

            boolean isChecked = appInfo.isCustomerModel();

            // The checked state lives in the provider rows, so nothing is written to
            // SharedPreferences for these keys.
            appPreference.setPersistent(false); // Don't save setting as
                                                // parameter
            appPreference.setChecked(isChecked);
            // Adding to one category and removing from the other keeps each toggle in exactly one
            // category.
            if (!isChecked) {
                if (mPreferenceCategoryNotShow != null)
                    mPreferenceCategoryNotShow.addPreference(appPreference);
                if (mPreferenceCategory != null)
                    mPreferenceCategory.removePreference(appPreference);
            } else {
                if (mPreferenceCategory != null)
                    mPreferenceCategory.addPreference(appPreference);
                if (mPreferenceCategoryNotShow != null)
                    mPreferenceCategoryNotShow
                            .removePreference(appPreference);
            }
            appPreference
                    .setOnPreferenceChangeListener(mOnPreferenceChangeListener);

        }

        // A category left empty after placement is detached so that no empty heading is shown.
        int hideCount = mPreferenceCategory.getPreferenceCount();
        if (hideCount <= 0) {
            mPreferenceScreen.removePreference(mPreferenceCategory);
        }
        hideCount = mPreferenceCategoryNotShow.getPreferenceCount();
        if (hideCount <= 0) {
            mPreferenceScreen.removePreference(mPreferenceCategoryNotShow);
        }
    }

    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            AppInfoPreference switchPreference = (AppInfoPreference) preference;

            // The change is applied here by hand, and returning false stops the framework from
            // storing the value a second time.
            switchPreference.setChecked((Boolean) newValue);
            updatePreference(switchPreference, (Boolean) newValue);
            return false;
        }

    };

    /**
     * update preferenceScreen after switch status.
     *
     * @param switchPreference
     * @param newValue
     */
    private void updatePreference(AppInfoPreference switchPreference,
            Boolean newValue) {
        mPreferenceScreen = (PreferenceScreen) findPreference("parent_screen");

        // When the screen has at most one child, the checked category is detached, so it is
        // attached again before a toggle moves into it.
        if (newValue) { // switch to HIDE
            int count = mPreferenceScreen.getPreferenceCount();
            if (count <= 1) {
                Log.d(TAG, " count " + count);
                mPreferenceScreen.addPreference(mPreferenceCategory);
            }
        }
        if (switchPreference != null) {
            boolean isChecked = newValue;
            // save database
            String key = switchPreference.getKey();
            if (key != null && !"".equals(key)) {
                // The key splits on its comma into package and class. For example,
                // "com.example,com.example.Main" gives package "com.example" and class
                // "com.example.Main".
                String componentNameString[] = key.split(",");
                ComponentName componentName = new ComponentName(
                        componentNameString[0], componentNameString[1]);
                CustomerActivity.updateCustomerAppsDatabase(mContext,
                        componentName, isChecked);
            }

            // Unchecking moves every toggle of the same package out of the checked category,
            // matching the package-level flagging used at load time. The switched toggle is itself
            // still in that category, so it is moved too.
            if (!isChecked) {
                if (mPreferenceCategoryNotShow.getPreferenceCount() <= 0)
                    mPreferenceScreen.addPreference(mPreferenceCategoryNotShow);

                // Matches are collected into a list before any are moved, because removing while
                // indexing the category would shift positions.
                ArrayList<AppInfoPreference> samePackagePreferenceList = getPreferenceByPackageName(
                        switchPreference, mPreferenceCategory);
                int size = samePackagePreferenceList.size();

                for (int i = 0; i < size; i++) {
                    AppInfoPreference appInfoPre = samePackagePreferenceList.get(i);
                    appInfoPre.setChecked(isChecked);
                    if (mPreferenceCategoryNotShow != null)
                        mPreferenceCategoryNotShow.addPreference(appInfoPre);
                    if (mPreferenceCategory != null)
                        mPreferenceCategory.removePreference(appInfoPre);
                }

                // Detach the checked category once it is empty.
                if (mPreferenceCategory.getPreferenceCount() <= 0)
                    mPreferenceScreen.removePreference(mPreferenceCategory);
            } else {
                // Checking mirrors the branch above: every toggle of the package moves from the
                // unchecked category to the checked one.
                if (mPreferenceCategory.getPreferenceCount() <= 0)
                    mPreferenceScreen.addPreference(mPreferenceCategory);

                ArrayList<AppInfoPreference> samePackagePreferenceList = getPreferenceByPackageName(
                        switchPreference, mPreferenceCategoryNotShow);
                int size = samePackagePreferenceList.size();

                for (int i = 0; i < size; i++) {
                    AppInfoPreference appInfoPre = samePackagePreferenceList.get(i);
                    appInfoPre.setChecked(isChecked);
                    if (mPreferenceCategory != null)
                        mPreferenceCategory.addPreference(appInfoPre);
                    if (mPreferenceCategoryNotShow != null)
                        mPreferenceCategoryNotShow.removePreference(appInfoPre);
                }

                if (mPreferenceCategoryNotShow.getPreferenceCount() <= 0) {
                    mPreferenceScreen.removePreference(mPreferenceCategoryNotShow);
                }
            }

        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private ArrayList<AppInfoPreference> getPreferenceByPackageName(
            AppInfoPreference appInfoPreference, PreferenceCategory category) {
        // Returns the toggles in category, in category order, whose key has the same package part
        // as appInfoPreference's key.
        String preferenceKey = appInfoPreference.getKey();
        int preferenceCount = category.getPreferenceCount();
        AppInfoPreference tmpPre;
        ArrayList<AppInfoPreference> preList = new ArrayList<AppInfoPreference>();
        for (int i = 0; i < preferenceCount; i++) {
            tmpPre = (AppInfoPreference) category.getPreference(i);
            if (getPackageName(preferenceKey).equals(getPackageName(tmpPre.getKey()))) {
                preList.add(tmpPre);
            }
        }
        return preList;
    }

    private String getPackageName(String key) {
        // Returns the text before the first comma, for example "a.b,a.b.Main" gives "a.b"; it is
        // null when the key is null or has no comma.
        String packageName = null;
        if (key != null && key.contains(",")) {
            int splitIndex = key.indexOf(",");
            packageName = key.substring(0, splitIndex);
        } else {
            Log.w(TAG, "getPackageName --- the key is null or do not has (,) in it. return null");
        }
        return packageName;
    }

    /**
     * Orders items only by isCustomerModel, with checked items before unchecked ones.
     */
    public final static Comparator<ApplicationInfo> APP_CUSTOMER_MODEL_COMPARATOR = new Comparator<ApplicationInfo>() {
        @Override
        public final int compare(ApplicationInfo a, ApplicationInfo b) {
            boolean aCustomer = a.isCustomerModel();
            boolean bCustomer = b.isCustomerModel();
            // The XOR is true only when the flags differ; equal flags return 0, so a stable sort
            // keeps their relative order.
            if (aCustomer ^ bCustomer) {
                return aCustomer ? -1 : 1;
            } else {
                return 0;
            }
        }
    };

}
