/*
 * List adapter that shows each app with its title, icon and a switch, and writes switch changes
 * straight to the launcher settings provider. Flipping a switch updates the in-memory
 * ApplicationInfo, then updateCustomerModel sets customerModel to 1 or 0 on the matching allapps
 * row. The same value goes to favorites rows whose intent mentions or equals the package. It also
 * goes to the rows of a paired widget package, found through two parallel string-array resources.
 */
package com.oppo.vistormode.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.vistormode.R;
import com.oppo.widget.OppoSwitch;

import java.util.ArrayList;

public class CustomerAdapter extends BaseAdapter {
    /** a name for cp */
    static final String AUTHORITY = "com.oppo.launcher.settings";

	public static final String CUSTOMER_HIDE_APPS_SEARCH = "com.oppo.launcher.HIDE_APP";
	public static final String CUSTOMER_SHOW_APPS_SEARCH = "com.oppo.launcher.SHOW_APP";
	public static final String CUSTOMER_HIDE_APPS = "com.oppo.launcher.CUSTOMER_HIDE";
	public static final String CUSTOMER_SHOW_APPS = "com.oppo.launcher.CUSTOMER_SHOW";

	public static final String EXTRA_CLASS_NAME = "className";
	public static final String EXTRA_PKG_NAME = "pkgName";

	
    /**
     * Launcher table of favorites
     */
    static final String TABLE_FAVORITES = "favorites";
    /** Launcher table to store all applications */
    static final String TABLE_ALLAPPS = "allapps";
    static final String TABLE_ALLAPPS_SCREENS = "allappsscreens";
    static final String TABLE_WORKSPACE_SCREENS = "workspacescreens";
    
    /** field name for customer model app hide */
    static final String CUSTOMER_MODEL = "customerModel";
    static final String DISPLAY_MODE = "displayMode";

    /** query parameter controlling change notification */
    static final String PARAMETER_NOTIFY = "notify";
	private static final String TAG = "Launcher.CustomerAdapter";
    private ArrayList<ApplicationInfo> mApps;
    private Context mContext;
    
    protected LayoutInflater mInflater;
    /**
     * Leaves mApps, mInflater and mContext null, so only the static helpers can be used through
     * such an instance.
     */
    public CustomerAdapter(){
        
    }
    /**
     * The list is kept by reference, so the caller's later changes to it show after a data-set
     * change notification.
     */
    public  CustomerAdapter(Context context, ArrayList<ApplicationInfo> apps) {
        mApps = apps;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplicationInfo app = mApps.get(position);
        // A new row is inflated on every call instead of reusing convertView, so each row's holder
        // and listener belong to this one app.
        View v = mInflater.inflate(R.layout.customer_apps_item, null);
        
        ViewHolder holder = new ViewHolder();
        holder.mTitle = (TextView)v.findViewById(R.id.app_title);
        holder.mSwitch = (OppoSwitch)v.findViewById(R.id.monitored_switch);
        holder.imageView = (ImageView)v.findViewById(R.id.app_icon);
        v.setTag(holder);
        
        holder.mTitle.setText(app.getTitle());
        // The checked state is set before the listener is attached, so this first setChecked does
        // not write to the provider.
        holder.mSwitch.setChecked(app.isCustomerModel());
        holder.imageView.setImageBitmap(app.getIconBitmap());
        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated before the provider write, so a later rebind shows the new
                // state; the write runs synchronously inside the listener.
                app.setCustomerModel(isChecked);
                updateCustomerModel(app.componentName, isChecked, mContext);
            }
        });
        return v;
    }

    /**
     * Maps checked to 1 and unchecked to 0 and writes that customerModel value to the launcher
     * provider. Example: checking an app with package p updates allapps rows with exactly that
     * package and class. It updates favorites rows whose intent names a component of p and
     * favorites rows whose intent equals p. If p is listed in customer_apps, it also updates
     * favorites rows whose intent equals the paired widget package.
     */
    public static void updateCustomerModel(ComponentName componentName,
            boolean beChecked, Context context) {
        int status = beChecked ? 1 : 0;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CUSTOMER_MODEL, status);
        
        Uri updateUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ALLAPPS + "?" + PARAMETER_NOTIFY + "=true");
        resolver.update(updateUri, values, "packageName=? and className = ?",
                new String[] { componentName.getPackageName(),componentName.getClassName()});
        
        Intent intent = getIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String uri = null;
        if (intent != null) {
            uri = intent.toUri(0);
        }
        updateUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES + "?" + PARAMETER_NOTIFY + "=true");
        // Matches the package of the intent's component, so package a.b leaves a.b.c's rows alone.
        resolver.update(updateUri, values, "intent LIKE ?",
                new String[] { "%component="+componentName.getPackageName()+"/%" });
        // Exact-match pass for rows whose intent column holds only the package name.
        resolver.update(updateUri, values, "intent = ? ",
                new String[] { componentName.getPackageName() });
        String strWidgetPkg = getWidgetPackage(context,componentName.getPackageName());
        // Runs only when the package has a non-empty paired widget entry.
        if(strWidgetPkg != null && !"".equals(strWidgetPkg)) {
        	resolver.update(updateUri, values, "intent = ? ",
        			new String[]{strWidgetPkg});
        }
    }

    private static Intent getIntent(ComponentName componentName, int flag) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(flag);
        return intent;
    }

    /**
     * Looks up appPackage in customer_apps and returns the customer_widgets entry at the same
     * index, or null if it is absent. The arrays are read as parallel, so customer_widgets must be
     * at least as long as customer_apps. Example: if appPackage is the third entry of
     * customer_apps, the third entry of customer_widgets is returned.
     */
    public static String getWidgetPackage(Context context,String appPackage) {
        final Resources resources = context.getResources();

        final String[] widgetApps = resources.getStringArray(R.array.customer_apps);
        final String[] widgetPackages = resources.getStringArray(R.array.customer_widgets);
        for (int i = 0; i < widgetApps.length; i++) {
            String widgetApp = widgetApps[i];
            if (appPackage.equals(widgetApp)) {
                return widgetPackages[i];
            }
        }
        return null;
    }
    
    /**
     * Holds the row's child views and is set as the row view's tag.
     */
    static class ViewHolder{
        TextView mTitle;
        OppoSwitch mSwitch;
        ImageView imageView;
    }

}
