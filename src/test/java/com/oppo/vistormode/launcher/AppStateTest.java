/*
 * Tests ShowAndHideApp and PackageUpdateReceiver against three installed packages in the shadow
 * package manager. The service tests store apps, start a hide or show pass through the state
 * setting and wait for its completion broadcast. They then check which packages are disabled. The
 * receiver tests deliver package broadcasts directly and count the stored rows per package
 * afterwards.
 */
package com.oppo.vistormode.launcher;

import static com.oppo.vistormode.UserActions.installApp;
import static com.oppo.vistormode.launcher.HiddenAppsTest.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    /**
     * Broadcast actions the service sends when a hide pass or a show pass ends.
     */
    private static final String HIDE_COMPLETE = "com.oppo.vistormode.hideapp.complete";
    private static final String SHOW_COMPLETE = "com.oppo.vistormode.showapp.complete";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final PackageManager packages = app.getPackageManager();

    @Before
    public void apps() throws Exception {
        // The mail package has two launcher activities, which the upgrade test expects to become
        // its stored rows.
        installApp("com.example.mail", "Inbox", "Compose");
        installApp("com.example.maps", "Maps");
        installApp("com.oppo.filemanager", "Files");
    }

    /**
     * The setting is written before the start, because the pass reads it to choose between hiding
     * and showing.
     */
    private void startShowAndHide(int visitorMode) {
        Settings.System.putInt(resolver, "oppo_vistor_mode_state", visitorMode);
        Robolectric.buildService(ShowAndHideApp.class).create().startCommand(0, 1);
    }

    private void awaitBroadcast(String action) throws InterruptedException {
        // A pass finishes asynchronously, so this polls up to 250 times at 20 ms intervals, about
        // 5 seconds, before failing.
        for (int i = 0; i < 250; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(sent.getAction())) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    private String disabled() {
        // A TreeSet sorts the names, so the joined string has a fixed order, such as
        // "com.example.mail com.example.maps". It is empty when nothing is disabled.
        TreeSet<String> disabled = new TreeSet<String>();
        for (String name : new String[] {"com.example.mail", "com.example.maps", "com.oppo.filemanager", "com.oppo.vistormode"}) {
            if (packages.getApplicationEnabledSetting(name) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                disabled.add(name);
            }
        }
        return String.join(" ", disabled);
    }

    @Test
    public void visitorModeHidesTheStoredAppsAndShowsThemAgain() throws Exception {
        store(resolver, "com.example.mail", "com.example.mail.Inbox");
        store(resolver, "com.example.mail", "com.example.mail.Compose");
        store(resolver, "com.oppo.filemanager", "com.oppo.filemanager.Files");
        store(resolver, "com.oppo.vistormode", "com.oppo.vistormode.VisitorModeActivity");
        startShowAndHide(1);
        awaitBroadcast(HIDE_COMPLETE);
        // Four entries are stored, but only the mail package is expected to be disabled. The
        // file-manager package and this app's own package stay enabled.
        assertEquals("com.example.mail", disabled());

        // Disabled by hand outside any pass. The show pass below is expected to enable it again as
        // well.
        packages.setApplicationEnabledSetting("com.oppo.filemanager", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        startShowAndHide(0);
        awaitBroadcast(SHOW_COMPLETE);
        assertEquals("", disabled());
    }

    @Test
    public void aLaterStartEndsTheEarlierPass() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty rows alternating between mail and maps. Their class names match no installed
            // activity, so they only make the hide pass take longer.
            store(resolver, i % 2 == 0 ? "com.example.mail" : "com.example.maps", "Activity" + i);
        }
        startShowAndHide(1);
        // Waits until the hide pass has disabled something, so the second start arrives while that
        // pass is still running.
        while (disabled().isEmpty()) {
            Thread.sleep(5);
        }
        startShowAndHide(0);
        // Both passes are expected to end. The 300 ms sleep lets any remaining work run before the
        // check, which expects no package left disabled.
        awaitBroadcast(SHOW_COMPLETE);
        awaitBroadcast(HIDE_COMPLETE);
        Thread.sleep(300);
        assertEquals("", disabled());
    }

    private int rowsOf(String packageName) {
        // Counts the stored rows for one package, in any column set.
        Cursor cursor = resolver.query(CustomerSettings.CustomerColumns.CONTENT_URI, null, "packageName = ?",
                new String[] {packageName}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Delivers a package broadcast to the receiver, as the system does. */
    private void broadcast(Intent intent) {
        // Calls onReceive on a new receiver directly, so each broadcast is handled synchronously
        // before the next line.
        new PackageUpdateReceiver().onReceive(app, intent);
    }

    private void broadcast(String action, String packageName, boolean replacing) {
        // Package broadcasts carry a package: URI. EXTRA_REPLACING set to true marks the removal
        // and the add as one upgrade.
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
        broadcast(intent.putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    @Test
    public void anUpgradeStoresTheAppsCurrentActivitiesInPlaceOfItsOldOnes() {
        // Outbox is not an installed activity. After the upgrade, the rows hold the two current
        // launcher activities, sorted by className.
        store(resolver, "com.example.mail", "com.example.mail.Outbox");
        store(resolver, "com.example.mail", "com.example.mail.Inbox");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.mail", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.mail", true);
        Cursor cursor = resolver.query(CustomerSettings.CustomerColumns.CONTENT_URI, new String[] {"className"},
                "packageName = ?", new String[] {"com.example.mail"}, "className");
        StringBuilder classes = new StringBuilder();
        while (cursor.moveToNext()) {
            classes.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        assertEquals("com.example.mail.Compose com.example.mail.Inbox ", classes.toString());
    }

    @Test
    public void installsRemovalsAndChangesFollowTheirRules() {
        store(resolver, "com.example.maps", "com.example.maps.Maps");
        // A fresh install of a stored app leaves its single row as it is.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps", false);
        assertEquals("a fresh install adds nothing", 1, rowsOf("com.example.maps"));
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.mail", true);
        assertEquals("an unstored app is not added on upgrade", 0, rowsOf("com.example.mail"));

        Settings.System.putInt(resolver, "oppo_vistor_mode_state", 1);
        // In visitor mode, removing the installed maps package keeps its row. The uninstalled gone
        // package keeps its row through an upgrade, but loses it on a plain removal.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", false);
        assertEquals("a known app hidden in visitor mode keeps its rows", 1, rowsOf("com.example.maps"));
        store(resolver, "com.example.gone", "com.example.gone.Main");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gone", true);
        assertEquals("an upgrade with no launcher activity keeps the rows", 1, rowsOf("com.example.gone"));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone", false);
        assertEquals(0, rowsOf("com.example.gone"));
        Settings.System.putInt(resolver, "oppo_vistor_mode_state", 0);
        // With the mode off, a plain removal deletes the row.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.maps", false);
        assertEquals(0, rowsOf("com.example.maps"));

        // The process ids used below as the trigger extra: 41 is another app and 42 is this app's
        // own process.
        ActivityManager.RunningAppProcessInfo launcher = new ActivityManager.RunningAppProcessInfo("com.example.launcher", 41, null);
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo("com.oppo.vistormode", 42, null);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(launcher, self));
        store(resolver, "com.example.mail", "com.example.mail.Inbox");
        Intent changed = new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.fromParts("package", "com.example.mail", null));
        // A change tagged with this app's pid, and a change with no trigger extra, both leave the
        // count at 1.
        broadcast(new Intent(changed).putExtra(PackageUpdateReceiver.ACTION_TRIGGER_PACKAGE, 42));
        broadcast(changed);
        assertEquals("changes from this app or an unknown caller add nothing", 1, rowsOf("com.example.mail"));
        // Tagged with the other process's pid, the change adds a row for the mail package's other
        // launcher activity, giving 2.
        broadcast(new Intent(changed).putExtra(PackageUpdateReceiver.ACTION_TRIGGER_PACKAGE, 41));
        assertEquals(2, rowsOf("com.example.mail"));
    }
}
