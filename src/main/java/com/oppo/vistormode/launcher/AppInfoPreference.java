/*
 * A switch preference whose key holds "package,class". On each bind it rebuilds the component from
 * that key and, when an icon cache was supplied, takes the title and icon from the cache before
 * the superclass binds the view.
 */
package com.oppo.vistormode.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.oppo.preference.OppoSwitchPreference;

public class AppInfoPreference extends OppoSwitchPreference {
    IconCache mIconCache;
    PackageManager pm = null;
    public AppInfoPreference(Context context) {
        super(context);
    }
    public AppInfoPreference(Context context, IconCache iconCache){
        super(context);
        mIconCache = iconCache;
    }
    @Override
    protected void onBindView(View view) {
        // The key must contain a comma with text on both sides, or index 1 throws; anything after
        // a second comma is ignored.
        String[] componentNameString = this.getKey().split(",");
        ComponentName cn = new ComponentName(componentNameString[0], componentNameString[1]);
        if(mIconCache!=null){
            setTitle(mIconCache.getTitle(cn));
            setIcon(mIconCache.getIcon(cn));
        }
        // Title and icon are set before the superclass binds, so the bound view shows them.
        super.onBindView(view);
    }
}
