/*
 * Robolectric tests for changing and removing the visitor-mode lock. The confirm helper walks from
 * the main screen through the modify screen and the picker, then builds the confirmation screen
 * the picker starts for result. It keeps the picker and that intent in fields so returnToPicker
 * can feed the confirm screen's result back. Tests first store a numeric PIN, a complex password
 * or a pattern with the matching state setting. They then check what a right entry returns or
 * clears, what a wrong one shows, and how the clear-all broadcast and its receiver behave.
 */
package com.oppo.vistormode.password;

import static com.oppo.vistormode.UserActions.assertLockClearedAndLockScreenRestarted;
import static com.oppo.vistormode.UserActions.draw;
import static com.oppo.vistormode.UserActions.idle;
import static com.oppo.vistormode.UserActions.tap;
import static com.oppo.vistormode.UserActions.tapEntry;
import static com.oppo.vistormode.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.oppo.vistormode.R;
import com.oppo.vistormode.UserActions;
import com.oppo.vistormode.VisitorModeActivity;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoLockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModifyAndDeleteTest {
    /**
     * System setting naming the stored lock type; the tests write and read its password, pattern
     * and none values.
     */
    private static final String STATE = "oppo_vistor_mode_password_state";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * One utilities instance serves every save and check within a test.
     */
    private final OppoLockPatternUtils utils = new OppoLockPatternUtils(app);
    private VistorModeChooseLockGeneric picker;
    private Intent confirmIntent;

    @Before
    public void ownerUnlocksWithThePasswordService() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN, true);
        UserActions.unlockWithThePasswordService(app);
    }

    /**
     * Saves the owner password at the given quality and marks the state as password, without going
     * through any screen.
     */
    private void storePassword(String password, int quality) {
        utils.saveLockPassword(password, quality);
        Settings.System.putString(resolver, STATE, "oppo_vistor_mode_state_password");
    }

    /**
     * Dots 0, 1, 2 and 5: along the top row and down to the middle right, the same cells the tests
     * draw as 0, 1, 2, 5.
     */
    private static final OppoLockPatternView.Cell[] OWNER = {
        OppoLockPatternView.Cell.of(0, 0), OppoLockPatternView.Cell.of(0, 1),
        OppoLockPatternView.Cell.of(0, 2), OppoLockPatternView.Cell.of(1, 2)};

    /**
     * Saves and enables the owner pattern, then marks the state as pattern.
     */
    private void storePattern() {
        utils.saveLockPattern(Arrays.asList(OWNER));
        utils.setLockPatternEnabled(true);
        Settings.System.putString(resolver, STATE, "oppo_vistor_mode_state_pattern");
    }

    /** Main screen, password entry, then modify or delete: the screen that confirms the lock. */
    private <T extends Activity> T confirm(String entry, Class<T> screen) {
        VisitorModeActivity main = Robolectric.buildActivity(VisitorModeActivity.class).setup().get();
        tapEntry(main, "vistor_mode_password");
        VisitorModeModifyPasswordActivity modify = Robolectric.buildActivity(
                VisitorModeModifyPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tapEntry(modify, entry);
        picker = Robolectric.buildActivity(VistorModeChooseLockGeneric.class,
                shadowOf(modify).getNextStartedActivity()).setup().get();
        confirmIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), confirmIntent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, confirmIntent).setup().get();
    }

    /**
     * Passes the confirm screen's own result code and intent to the picker as the answer for
     * confirmIntent. Afterwards the picker is expected to stay open and show its lock type
     * category.
     */
    private void returnToPicker(Activity confirmScreen) {
        assertTrue(confirmScreen.isFinishing());
        shadowOf(picker).receiveResult(confirmIntent, shadowOf(confirmScreen).getResultCode(),
                shadowOf(confirmScreen).getResultIntent());
        assertFalse(picker.isFinishing());
        assertNotNull(picker.findPreference("security_picker_category_visitormode"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button of the latest dialog, then idles the main looper so posted work runs before
     * the caller's checks.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void modifyConfirmsThePinAndShowsThePicker() {
        storePassword("1234", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        VistorModeConfirmLockPassword screen =
                confirm("vistor_mode_modify_password", VistorModeConfirmLockPassword.class);
        type(screen, "1234");
        // The right PIN finishes the screen with the PIN in the result's password extra.
        assertEquals("1234", shadowOf(screen).getResultIntent().getStringExtra("password"));
        returnToPicker(screen);
    }

    @Test
    public void deleteConfirmsThePinAndClearsTheLock() {
        storePassword("1234", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        // Stored as 1 first, so reading 0 below with default 1 shows the delete wrote it back.
        Settings.System.putInt(resolver, "oppo_lock_screen_disabled", 1);
        VistorModeConfirmLockPassword screen =
                confirm("vistor_mode_delete_password", VistorModeConfirmLockPassword.class);
        type(screen, "1234");
        // The positive button of the dialog shown after the right PIN carries out the delete, and
        // the state becomes none.
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.isFinishing());
        assertEquals("oppo_vistor_mode_state_none", Settings.System.getString(resolver, STATE));
        assertEquals(0, Settings.System.getInt(resolver, "oppo_lock_screen_disabled", 1));
        assertLockClearedAndLockScreenRestarted(app);
    }

    @Test
    public void patternConfirmReturnsTheRightPatternOrHandsItOn() {
        storePattern();
        VistorModeConfirmLockPattern screen =
                confirm("vistor_mode_modify_password", VistorModeConfirmLockPattern.class);
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock_modify),
                text(screen, R.id.headerText));
        // The same four dots as OWNER; the result carries the pattern's string form.
        draw(screen, 0, 1, 2, 5);
        assertEquals(OppoLockPatternUtils.patternToString(Arrays.asList(OWNER)),
                shadowOf(screen).getResultIntent().getStringExtra("password"));
        returnToPicker(screen);

        // Choosing a pattern without a request asks for the lock first, then chooses anew.
        VistorModeChooseLockPattern choose = Robolectric.buildActivity(VistorModeChooseLockPattern.class).setup().get();
        screen = Robolectric.buildActivity(VistorModeConfirmLockPattern.class,
                shadowOf(choose).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock), text(screen, R.id.headerText));
        draw(screen, 0, 1, 2, 5);
        // After a right drawing, this confirmation starts the chooser itself, carrying the
        // password extra checked below.
        Intent handedOn = shadowOf(screen).getNextStartedActivity();
        assertEquals(VistorModeChooseLockPattern.class.getName(), handedOn.getComponent().getClassName());
        assertEquals("1236", handedOn.getStringExtra("password"));
    }

    @Test
    public void complexConfirmReturnsTheRightPasswordToThePicker() {
        // The policy keeps a password history, so the current password is in it.
        app.getSystemService(DevicePolicyManager.class).setPasswordHistoryLength(UserActions.policyAdmin(app), 1);
        // Complex quality leads the picker to a separate confirm activity from the PIN one.
        storePassword("abc123", DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
        VistorModeConfirmComplexLockPassword screen =
                confirm("vistor_mode_modify_password", VistorModeConfirmComplexLockPassword.class);
        type(screen, "abc123");
        assertEquals(app.getString(R.string.visitormode_lockpassword_confirm_your_password), text(screen, R.id.headerText));
        // The view with id 1 is expected to be enabled after typing, and tapping it submits the
        // entry.
        assertTrue(screen.findViewById(1).isEnabled());
        tap(screen, 1);
        assertEquals("abc123", shadowOf(screen).getResultIntent().getStringExtra("password"));
        returnToPicker(screen);
    }

    @Test
    public void clearAllLockBroadcastClearsEveryLock() {
        storePassword("1234", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        // The clear-all action is sent as an ordinary broadcast; idle lets the receiver run before
        // the checks.
        app.sendBroadcast(new Intent("com.oppo.keyguard.clearalllock"));
        idle();

        assertEquals(app.getString(R.string.visitormode_lock_settings_shutdown), ShadowToast.getTextOfLatestToast());
        // As with the off choice, clearing writes 1 to the lock screen disabled setting and shows
        // the shutdown toast.
        assertEquals(1, Settings.System.getInt(resolver, "oppo_lock_screen_disabled", 0));
        assertLockClearedAndLockScreenRestarted(app);
    }

    @Test
    public void wrongEntriesStayOnTheirScreens() {
        storePassword("1234", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        VistorModeConfirmLockPassword pin = confirm("vistor_mode_modify_password", VistorModeConfirmLockPassword.class);
        // A wrong PIN keeps the screen open with the wrong header and empties the boxes; joining
        // the first and fourth boxes' text shows both are blank.
        type(pin, "4321");
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock_wrong), text(pin, R.id.headerText));
        assertEquals("", text(pin, R.id.passwordinput1) + text(pin, R.id.passwordinput4));
        assertFalse(pin.isFinishing());

        // Storing a new password replaces the PIN, so the next confirm goes to the complex screen.
        storePassword("abc123", DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
        VistorModeConfirmComplexLockPassword complex =
                confirm("vistor_mode_modify_password", VistorModeConfirmComplexLockPassword.class);
        type(complex, "abc124");
        tap(complex, 1);
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock_wrong), text(complex, R.id.headerText));
        assertEquals("", text(complex, R.id.password_entry));
        assertFalse(complex.isFinishing());
        // Seventeen characters are typed: the entry keeps sixteen, and the header shows the
        // too-long message formatted with 17.
        type(complex, "abcdefghijklmnopq");
        assertEquals("abcdefghijklmnop", ((EditText) complex.findViewById(R.id.password_entry)).getText().toString());
        assertEquals(app.getString(R.string.visitormode_lockpassword_password_too_long, 17), text(complex, R.id.headerText));

        storePattern();
        VistorModeConfirmLockPattern pattern = confirm("vistor_mode_delete_password", VistorModeConfirmLockPattern.class);
        // Dots 0, 3, 6, 7 run down the left column and along the bottom, which is not OWNER. The
        // screen stays open and the lock is still set.
        draw(pattern, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock_wrong), text(pattern, R.id.headerText));
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock_wrong_footer),
                text(pattern, R.id.footerText));
        assertFalse(pattern.isFinishing());
        assertTrue(utils.isSecure());
    }

    @Test
    public void cancellingTheDeleteOrAnotherActionLeavesTheLock() {
        storePattern();
        VistorModeConfirmLockPattern screen = confirm("vistor_mode_delete_password", VistorModeConfirmLockPattern.class);
        draw(screen, 0, 1, 2, 5);
        // Negative on the delete dialog finishes the screen but keeps both the state and the
        // pattern.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertEquals("oppo_vistor_mode_state_pattern", Settings.System.getString(resolver, STATE));
        assertTrue(utils.checkPattern(Arrays.asList(OWNER)));

        // The receiver acts only on the clear-all action: another action leaves the lock in place
        // and shows no toast.
        new VistorModeClearLockReciever().onReceive(app, new Intent("com.oppo.keyguard.other"));
        assertTrue(utils.isSecure());
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
