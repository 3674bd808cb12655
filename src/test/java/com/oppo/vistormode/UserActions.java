/*
 * Robolectric helpers that act on the app the way a user or the system would. They install
 * packages with launcher activities into the shadow package manager, tap preference entries by
 * key, type text, and drag across the pattern grid. They also register an active device admin and
 * write the settings for a password unlock service. assertLockClearedAndLockScreenRestarted checks
 * the settings, broadcasts and services left after the lock is cleared. tap, tapEntry, type and
 * draw run idle afterwards, so work posted to the main looper has run before the test asserts.
 */
package com.oppo.vistormode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.oppo.widget.OppoLockPatternUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** What a user does on the lock screens: tapping entries, typing digits, drawing patterns. */
public final class UserActions {
    /**
     * Holds only static helpers.
     */
    private UserActions() {
    }

    /** Installs a package whose activities, named after their labels, are launcher entries. */
    public static void installApp(String packageName, String... labels) throws Exception {
        // The package is installed first and its activities added to it afterwards. For example,
        // installApp("com.example.mail", "Inbox") adds com.example.mail.Inbox with label Inbox.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // One MAIN/LAUNCHER filter is shared by every activity, so queries for launcher activities
        // return each of them.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String label : labels) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = packageName + "." + label;
            activity.nonLocalizedLabel = label;
            activity.applicationInfo = info.applicationInfo;
            packages.addOrUpdateActivity(activity);
            packages.addIntentFilterForActivity(new ComponentName(packageName, activity.name), launcher);
        }
    }

    public static void idle() {
        // Advances the main looper clock by 200 ms and runs what falls due. Tasks posted with a
        // longer delay, such as the 2000 ms pattern clear, stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void tapEntry(PreferenceActivity activity, String key) {
        tapEntry(activity.getListView(), key);
    }

    /** Taps the entry of a preference list that has the key. */
    public static void tapEntry(ListView list, String key) {
        // A linear search by key. Every adapter item must be a Preference for the cast to succeed,
        // and a key with no entry fails the test with an AssertionError.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    /** Types the text key by key, each key reaching the focused field. */
    public static void type(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        // The virtual keyboard map turns each character into its key events, including any
        // modifier events. Dispatching to the decor view routes them to the focused field.
        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (char c : text.toCharArray()) {
            for (KeyEvent event : keys.getEvents(new char[] {c})) {
                decor.dispatchKeyEvent(event);
            }
            idle();
        }
    }

    /** Drags a finger over the given dots of the pattern grid, each dot as row * 3 + column. */
    public static void draw(Activity activity, int... dots) {
        View grid = activity.findViewById(R.id.lockPattern);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Aims at the centre of the dot's cell. On a 300 by 300 grid, dot 5 is column 2 and
            // row 1, giving x = 2.5 * 100 = 250 and y = 1.5 * 100 = 150. The grid must already be
            // laid out, or every point is 0.
            float x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3f;
            float y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3f;
            // One gesture: a down event on the first dot, moves over the rest, and an up event at
            // the last point. Event times rise by 1 ms per dot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == dots.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** An active device admin, through which a test sets the device policy. */
    public static ComponentName policyAdmin(Application app) {
        // The admin is only marked active in the shadow policy manager. No receiver class has to
        // exist.
        ComponentName admin = new ComponentName(app, "Admin");
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        return admin;
    }

    /** The owner unlocks with the password service; com.example.Glass is the backed-up one. */
    public static void unlockWithThePasswordService(Application app) {
        ContentResolver resolver = app.getContentResolver();
        // Makes the password unlock service the current unlock package, and records a backup
        // package and process for the state after the lock is cleared.
        Settings.System.putString(resolver, "oppo_unlock_change_pkg",
                "com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService");
        Settings.System.putString(resolver, "oppo_unlock_pkg_back", "com.example.Glass.GlassService");
        Settings.System.putString(resolver, "oppo_unlock_process_back", "com.example.Glass");
    }

    /**
     * The lock is gone, the password unlock service was told to stop, the backed-up one
     * (com.example.Glass) is current again and the lock screen's service was started.
     */
    public static void assertLockClearedAndLockScreenRestarted(Application app) {
        ContentResolver resolver = app.getContentResolver();
        assertFalse(new OppoLockPatternUtils(app).isSecure());
        Intent stop = null;
        // Keeps the last stop broadcast sent, so earlier ones from the same test do not decide the
        // check.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.oppo.ACTION_STOP_UNLOCK_SERVICE".equals(sent.getAction())) {
                stop = sent;
            }
        }
        assertEquals("com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService", stop.getStringExtra("SERVICE_NAME"));
        assertEquals("com.example.Glass.GlassService", Settings.System.getString(resolver, "oppo_unlock_change_pkg"));
        assertEquals("com.example.Glass", Settings.System.getString(resolver, "oppo_unlock_change_process"));
        // getNextStartedService removes the intent it returns, so the lock-screen service must be
        // the first started service not yet consumed.
        Intent lockScreen = shadowOf(app).getNextStartedService();
        assertEquals("com.oppo.keyguard.LockScreenManagerService", lockScreen.getAction());
        assertEquals("com.oppo.keyguard", lockScreen.getPackage());
    }

    public static void tap(Activity activity, int id) {
        // performClick runs the click listener directly, without dispatching touch events.
        activity.findViewById(id).performClick();
        idle();
    }
}
