/*
 * Keeps the title and icon of launcher activities by component. Each entry is loaded from
 * PackageManager the first time it is asked for and kept until flush empties the cache.
 */
package com.oppo.vistormode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * All public methods synchronize on the instance, so cacheLocked and the map are only touched
 * while that lock is held.
 */
public class IconCache {
    private static class CacheEntry {
        CharSequence title;
        Drawable icon;
    }

    private final PackageManager mPackageManager;
    private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>();

    public IconCache(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public synchronized CharSequence getTitle(ComponentName componentName) {
        return cacheLocked(componentName).title;
    }

    public synchronized Drawable getIcon(ComponentName componentName) {
        return cacheLocked(componentName).icon;
    }

    public synchronized void flush() {
        mCache.clear();
    }

    /**
     * Returns the cached entry or loads one on first request. If the activity is unknown, the
     * title falls back to the class name and the icon to the default activity icon.
     */
    private CacheEntry cacheLocked(ComponentName componentName) {
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            try {
                ActivityInfo info = mPackageManager.getActivityInfo(componentName, 0);
                entry.title = info.loadLabel(mPackageManager);
                entry.icon = info.loadIcon(mPackageManager);
            } catch (PackageManager.NameNotFoundException e) {
                entry.title = componentName.getClassName();
                entry.icon = mPackageManager.getDefaultActivityIcon();
            }
            // Fallback entries are cached too, so a missing activity is not looked up again until
            // flush. A later install of that activity does not change its entry until then.
            mCache.put(componentName, entry);
        }
        return entry;
    }
}
