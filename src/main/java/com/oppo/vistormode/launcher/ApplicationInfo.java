/*
 * Mutable holder for one launchable app in the customer app list: its component, title, icon as a
 * bitmap or drawable, and whether it is flagged for customer mode. Fields without accessors are
 * package-visible to the other classes in this package.
 */
package com.oppo.vistormode.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Represents a launcher app.
 */
public class ApplicationInfo {
    
    /**
     * Public, and read directly by CustomerAdapter when a row's switch changes.
     */
    public ComponentName componentName;
    /**
     * A bitmap version of the icon.
     */
    Bitmap iconBitmap;
    /**
     * The application name.
     */
    CharSequence title;
    /**
     * The Intent used to start the application.
     */
    Intent intent;

    Drawable iconDrawable;

    ResolveInfo mResolveInfo;

    /**
     * The time at which the app was first installed.
     */
    long firstInstallTime;

    /**
     * Distinct bit values, so both can be OR-ed into flags together.
     */
    static final int DOWNLOADED_FLAG = 1;
    static final int UPDATED_SYSTEM_APP_FLAG = 2;

    int flags = 0;

    boolean uninstallable = false;

    /**
     * Mirrors the row switch in CustomerAdapter; true corresponds to the customerModel value 1
     * written to the launcher tables.
     */
    private boolean isCustomerModel = false;

    static final boolean DEBUG = false;

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public boolean isCustomerModel() {
        return isCustomerModel;
    }

    public void setCustomerModel(boolean isCustomerModel) {
        this.isCustomerModel = isCustomerModel;
    }


    public Drawable getIconDrawable() {
        return iconDrawable;
    }


    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }
    /**
     * Stored only; no getter reads it back in this class.
     */
    public void setResolveInfo(ResolveInfo reInfo){
        mResolveInfo=reInfo;
    }
}
