/*
 * Robolectric tests for hiding apps in visitor mode. They cover the settings screen that moves an
 * app's activities between a shown and a hidden switch category, the customer provider's table of
 * hidden activities and its first-run copy from the launcher's all-apps table, and the bound AIDL
 * service that returns the stored activities. Before each test the launcher provider is registered
 * and two apps are installed: mail with two activities and maps with one. The store helper and
 * ALLAPPS are also used by the launcher flag tests in the same package.
 */
package com.oppo.vistormode.launcher;

import static com.oppo.vistormode.UserActions.installApp;
import static com.oppo.vistormode.UserActions.tapEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.ListView;

import com.oppo.aidl.IVistorModeAidlService;
import com.oppo.aidl.VistorModeAIDLService;
import com.oppo.launcher.LauncherSettingsProvider;
import com.oppo.vistormode.CustomerActivity;
import com.oppo.vistormode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {
    /**
     * Launcher all-apps table. It is package-visible so the launcher flag tests can insert rows
     * into it too.
     */
    static final Uri ALLAPPS = Uri.parse("content://com.oppo.launcher.settings/allapps");
    /**
     * Switch keys are the package and class joined by a comma, the form keys() prints and
     * findPreference looks up.
     */
    private static final String INBOX = "com.example.mail,com.example.mail.Inbox";
    private static final String COMPOSE = "com.example.mail,com.example.mail.Compose";
    private static final String MAPS = "com.example.maps,com.example.maps.Maps";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Runs before each test. The launcher provider is registered first so later inserts to ALLAPPS
     * resolve to it.
     */
    @Before
    public void launcherAndApps() throws Exception {
        Robolectric.setupContentProvider(LauncherSettingsProvider.class, LauncherSettingsProvider.AUTHORITY);
        installApp("com.example.mail", "Inbox", "Compose");
        installApp("com.example.maps", "Maps");
    }

    /**
     * Inserts one hidden-activity row through the customer content URI. The provider assigns the
     * row id, which the CRUD test expects to be 1 for the first insert into an empty table.
     */
    static void store(ContentResolver resolver, String packageName, String className) {
        ContentValues row = new ContentValues();
        row.put("packageName", packageName);
        row.put("className", className);
        resolver.insert(CustomerSettings.CustomerColumns.CONTENT_URI, row);
    }

    /** The category's switches in key order, each with its state. */
    private static String keys(PreferenceCategory category) {
        TreeSet<String> keys = new TreeSet<String>();
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            // The cast assumes every child of the category is a SwitchPreference; any other kind
            // throws ClassCastException.
            SwitchPreference entry = (SwitchPreference) category.getPreference(i);
            keys.add(entry.getKey() + (entry.isChecked() ? "=on" : "=off"));
        }
        return String.join(" ", keys);
    }

    @Test
    public void choosingAnAppStoresEachOfItsActivitiesAndMovesItsSwitches() {
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        PrefsFragment fragment = (PrefsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // With nothing hidden yet, the screen holds only the shown category.
        assertEquals(1, screen.getPreferenceCount());
        PreferenceCategory shown = (PreferenceCategory) screen.getPreference(0);
        assertEquals(app.getString(R.string.app_show), shown.getTitle());
        assertEquals(COMPOSE + "=off " + INBOX + "=off " + MAPS + "=off", keys(shown));
        assertEquals("Inbox", shown.findPreference(INBOX).getTitle());

        // Tapping one activity hides its whole package, so both mail activities are stored and
        // both switches move. The DB list gives the package once per stored row, hence two
        // entries.
        tapEntry(list, INBOX);
        assertEquals(Arrays.asList("com.example.mail", "com.example.mail"), CustomerActivity.loadHideAppsFromDB(app));
        // The hidden category now comes first, while the earlier shown reference still holds maps.
        // The test therefore expects the same category objects to be kept as entries move between
        // them.
        PreferenceCategory hidden = (PreferenceCategory) screen.getPreference(0);
        assertEquals(app.getString(R.string.app_hide), hidden.getTitle());
        assertEquals(COMPOSE + "=on " + INBOX + "=on", keys(hidden));
        assertEquals(MAPS + "=off", keys(shown));

        // Once maps is hidden too, the shown category is empty and is dropped, leaving one
        // category. Tapping Compose then returns both mail activities and leaves only maps stored.
        tapEntry(list, MAPS);
        assertEquals(1, screen.getPreferenceCount());
        tapEntry(list, COMPOSE);
        assertEquals(Arrays.asList("com.example.maps"), CustomerActivity.loadHideAppsFromDB(app));
        assertEquals(MAPS + "=on", keys(hidden));
        assertEquals(COMPOSE + "=off " + INBOX + "=off", keys(shown));

        // With the visitor mode state setting at 1, a newly set-up settings screen is expected to
        // finish at once.
        Settings.System.putInt(resolver, "oppo_vistor_mode_state", 1);
        assertTrue(Robolectric.buildActivity(CustomerActivity.class).setup().get().isFinishing());
    }

    /**
     * Builds an all-apps row. itemType and customerModel are the two values the provider's
     * first-run copy is checked against in the test below.
     */
    private static ContentValues launcherApp(String packageName, String className, int itemType, int customerModel) {
        ContentValues row = new ContentValues();
        row.put("packageName", packageName);
        row.put("className", className);
        row.put("itemType", itemType);
        row.put("customerModel", customerModel);
        return row;
    }

    /**
     * Prints the whole cursor with columns joined by commas and rows by spaces, trimming the
     * trailing space; for example, three one-column rows of 0 give "0 0 0". The cursor is closed
     * here, so callers must not reuse it.
     */
    private static String rows(Cursor cursor) {
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                rows.append(cursor.getString(i)).append(i + 1 < cursor.getColumnCount() ? "," : " ");
            }
        }
        cursor.close();
        return rows.toString().trim();
    }

    @Test
    public void providerCopiesTheLaunchersFlaggedAppsOnFirstCreation() {
        // Of the three rows, only mail has itemType 0 and customerModel 1. Maps is unflagged and
        // the clock row has itemType 4, so only mail is expected in the copy.
        resolver.insert(ALLAPPS, launcherApp("com.example.mail", "com.example.mail.Inbox", 0, 1));
        resolver.insert(ALLAPPS, launcherApp("com.example.maps", "com.example.maps.Maps", 0, 0));
        resolver.insert(ALLAPPS, launcherApp("com.example.clock", "com.example.clock.Widget", 4, 1));
        // Deleting the database before registering the provider makes it start with no file, the
        // first-creation case.
        app.deleteDatabase("visitormode.db");
        Robolectric.setupContentProvider(CustomerProvider.class, CustomerProvider.AUTHORITY);

        Uri customerApps = CustomerSettings.CustomerColumns.CONTENT_URI;
        assertEquals("com.example.mail,com.example.mail.Inbox", rows(resolver.query(customerApps, null, null, null, null)));
        // After the copy, every launcher row reads customerModel 0, including the two that were
        // flagged.
        assertEquals("0 0 0", rows(resolver.query(ALLAPPS, new String[] {"customerModel"}, null, null, null)));
    }

    @Test
    public void providerInsertsQueriesUpdatesAndDeletesCustomerApps() {
        Uri customerApps = CustomerSettings.CustomerColumns.CONTENT_URI;
        ContentValues row = new ContentValues();
        row.put("packageName", "com.example.mail");
        row.put("className", "com.example.mail.Inbox");
        // The first insert into the empty table returns the content URI with row id 1 appended.
        assertEquals(Uri.withAppendedPath(customerApps, "1"), resolver.insert(customerApps, row));
        store(resolver, "com.example.maps", "com.example.maps.Maps");
        row.put("className", "com.example.mail.Compose");
        // Update and delete each report one affected row, matched by package name through a bound
        // argument.
        assertEquals(1, resolver.update(customerApps, row, "packageName = ?", new String[] {"com.example.mail"}));
        assertEquals("com.example.mail.Compose", rows(resolver.query(customerApps, new String[] {"className"},
                "packageName = ?", new String[] {"com.example.mail"}, null)));
        assertEquals(1, resolver.delete(customerApps, "packageName = ?", new String[] {"com.example.maps"}));
        assertEquals("com.example.mail", rows(resolver.query(customerApps, new String[] {"packageName"}, null, null, null)));
    }

    @Test
    public void bindingGivesTheStoredAppsInThisProcessAndAnother() throws RemoteException {
        store(resolver, "com.example.mail", "com.example.mail.Inbox");
        // A row with an empty package name is stored but left out of the expected list, so the
        // service is expected to skip it.
        store(resolver, "", "com.example.Nameless");
        store(resolver, "com.example.maps", "com.example.maps.Maps");
        final IBinder binder = Robolectric.buildService(VistorModeAIDLService.class).create().get()
                .onBind(new Intent());
        List<ComponentName> expected = Arrays.asList(
                new ComponentName("com.example.mail", "com.example.mail.Inbox"),
                new ComponentName("com.example.maps", "com.example.maps.Maps"));
        // Used directly, the binder returned by onBind serves the call in this process.
        assertEquals(expected, IVistorModeAidlService.Stub.asInterface(binder).loadHideApps());

        // An anonymous Binder has no local interface attached, so asInterface wraps it in the
        // generated proxy. Every call is then marshalled into Parcels and forwarded to the real
        // binder, as a call from another process would be.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        assertEquals(expected, IVistorModeAidlService.Stub.asInterface(remote).loadHideApps());
    }
}
