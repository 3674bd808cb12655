/*
 * Robolectric tests for marking apps in the launcher's tables. Flipping a row's switch in the
 * customer app list sets or clears the customerModel flag on matching all-apps and favorites rows,
 * and the hide check reads those flags back by package. Before each test the launcher provider
 * holds two all-apps rows, mail and maps. It also holds four favorites whose intents name mail in
 * two forms, maps, and a package whose name only begins with the mail package name.
 */
package com.oppo.vistormode.launcher;

import static com.oppo.vistormode.launcher.HiddenAppsTest.ALLAPPS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.launcher.LauncherSettingsProvider;
import com.oppo.vistormode.R;
import com.oppo.vistormode.VisitorModeHideApp;
import com.oppo.widget.OppoSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherFlagsTest {
    /**
     * Launcher favorites table. Its rows here hold only an intent string, so any match must come
     * from that text.
     */
    private static final Uri FAVORITES = Uri.parse("content://com.oppo.launcher.settings/favorites");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void launcherWithMailAndMaps() {
        Robolectric.setupContentProvider(LauncherSettingsProvider.class, LauncherSettingsProvider.AUTHORITY);
        for (String[] app : new String[][] {{"com.example.mail", "com.example.mail.Inbox"},
                {"com.example.maps", "com.example.maps.Maps"}}) {
            ContentValues row = new ContentValues();
            row.put("packageName", app[0]);
            row.put("className", app[1]);
            row.put("itemType", 0);
            resolver.insert(ALLAPPS, row);
        }
        // Favorites in _id order: mail by component, mail by bare package, maps, and a mailbox
        // package whose name begins with the mail package name.
        for (String intent : new String[] {"#Intent;component=com.example.mail/.Inbox;end", "com.example.mail",
                "com.example.maps", "#Intent;component=com.example.mailbox/.Box;end"}) {
            ContentValues row = new ContentValues();
            row.put("intent", intent);
            resolver.insert(FAVORITES, row);
        }
    }

    /**
     * Concatenates each row's customerModel in _id order into one digit string, so "1100" means
     * the first two of four rows are flagged.
     */
    private String flags(Uri table) {
        Cursor cursor = resolver.query(table, new String[] {"customerModel"}, null, null, "_id");
        StringBuilder flags = new StringBuilder();
        while (cursor.moveToNext()) {
            flags.append(cursor.getInt(0));
        }
        cursor.close();
        return flags.toString();
    }

    @Test
    public void flippingARowsSwitchMarksTheAppInTheLauncher() {
        ApplicationInfo mail = new ApplicationInfo();
        mail.setComponentName(new ComponentName("com.example.mail", "com.example.mail.Inbox"));
        mail.setTitle("Inbox");
        mail.setIconBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        apps.add(mail);
        // With no recycled view, getView inflates a fresh row for position 0 in the given parent.
        View row = new CustomerAdapter(app, apps).getView(0, null, new FrameLayout(app));
        assertEquals("Inbox", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.app_icon)).getDrawable() != null);
        OppoSwitch toggle = row.findViewById(R.id.monitored_switch);
        assertFalse(toggle.isChecked());

        // Turning the switch on flags mail in all-apps and in both favorites that name mail, by
        // component and by package. It flags neither maps nor the mailbox shortcut, whose package
        // only shares a prefix. Turning it off clears all of them.
        toggle.performClick();
        assertTrue(mail.isCustomerModel());
        assertEquals("10", flags(ALLAPPS));
        assertEquals("1100", flags(FAVORITES));
        toggle.performClick();
        assertEquals("00", flags(ALLAPPS));
        assertEquals("0000", flags(FAVORITES));
    }

    @Test
    public void anAppIsHiddenWhenTheLauncherMarksOneOfItsActivities() {
        assertFalse(VisitorModeHideApp.isHideApp(app, "com.example.mail"));
        CustomerAdapter.updateCustomerModel(new ComponentName("com.example.mail", "com.example.mail.Inbox"), true, app);
        assertTrue(VisitorModeHideApp.isHideApp(app, "com.example.mail"));
        assertFalse(VisitorModeHideApp.isHideApp(app, "com.example.maps"));
        // A package that is only a prefix of the flagged one is not hidden, so the match is on the
        // whole package name.
        assertFalse(VisitorModeHideApp.isHideApp(app, "com.example"));
    }
}
