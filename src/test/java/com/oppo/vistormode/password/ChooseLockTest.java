/*
 * Robolectric tests for setting the visitor-mode lock from the lock type picker. A PIN or pattern
 * flow takes two entries, owner then visitor, each entered twice. The owner's entry is saved
 * through the lock pattern utilities, and the visitor's goes into a system setting together with a
 * state setting naming the lock type. Other tests check the refusals for a mismatched
 * confirmation, a too-short pattern and a visitor entry equal to the owner's, plus the off and
 * none choices that clear the lock. Helpers open the picker from the main screen and follow its
 * started intent into the chosen screen.
 */
package com.oppo.vistormode.password;

import static com.oppo.vistormode.UserActions.assertLockClearedAndLockScreenRestarted;
import static com.oppo.vistormode.UserActions.draw;
import static com.oppo.vistormode.UserActions.tap;
import static com.oppo.vistormode.UserActions.tapEntry;
import static com.oppo.vistormode.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void phoneHasASecureLockScreen() {
        // Each test runs with the shadow package manager reporting the secure lock screen feature.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN, true);
    }

    /** The picker, opened from the main screen's password entry, which reads "No password set" with no lock stored. */
    private VistorModeChooseLockGeneric openPicker() {
        VisitorModeActivity main = Robolectric.buildActivity(VisitorModeActivity.class).setup().get();
        assertEquals(app.getString(R.string.visitormode_pattern_password_not_setting_summary),
                main.findPreference("vistor_mode_password").getSummary());
        tapEntry(main, "vistor_mode_password");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VistorModeChooseLockGeneric.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VistorModeChooseLockGeneric.class, intent).setup().get();
    }

    /**
     * Opens the picker, taps the given choice and builds the screen the picker started. The picker
     * is expected to finish on the tap.
     */
    private <T extends android.app.Activity> T choose(String key, Class<T> screen) {
        VistorModeChooseLockGeneric picker = openPicker();
        tapEntry(picker, key);
        assertTrue(picker.isFinishing());
        Intent intent = shadowOf(picker).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String header(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.headerText)).getText().toString();
    }

    /**
     * Hex of the MD5 digest. BigInteger with signum 1 reads the bytes as positive, and %032x pads
     * with leading zeros, so a digest that begins with a zero byte still gives 32 digits.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Clicks OK, then lets the main looper run so posted work has happened before the caller
     * checks the screen.
     */
    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserActions.idle();
    }

    @Test
    public void pinSetsTheOwnerLockAndTheVisitorPin() throws Exception {
        VistorModeChooseLockPassword screen =
                choose("unlock_set_password_visitormode", VistorModeChooseLockPassword.class);
        // Owner PIN, then its confirmation; visitor PIN, then its confirmation.
        type(screen, "1234");
        type(screen, "1234");
        type(screen, "5678");
        type(screen, "5678");

        OppoLockPatternUtils utils = new OppoLockPatternUtils(app);
        // Only the owner PIN unlocks through the utilities. The visitor PIN is kept as its MD5 hex
        // in the system setting, with the state setting naming the password type.
        assertTrue(utils.checkPassword("1234"));
        assertFalse(utils.checkPassword("5678"));
        assertEquals(md5("5678"), Settings.System.getString(resolver, "oppo_vistor_mode_password"));
        assertEquals("oppo_vistor_mode_state_password",
                Settings.System.getString(resolver, "oppo_vistor_mode_password_state"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.visitormode_password_setting_ok), shadowOf(done).getMessage());
        pressOk(done);
        assertTrue(screen.isFinishing());

        // A freshly built main screen now shows the set summary on its second preference.
        VisitorModeActivity main = Robolectric.buildActivity(VisitorModeActivity.class).setup().get();
        assertEquals(app.getString(R.string.visitormode_pattern_password_setted_summary),
                main.getPreferenceScreen().getPreference(1).getSummary());
    }

    @Test
    public void pinEntryRefusesAConfirmationThatDiffersAndAVisitorPinEqualToTheOwners() {
        VistorModeChooseLockPassword screen =
                choose("unlock_set_password_visitormode", VistorModeChooseLockPassword.class);
        type(screen, "1234");
        // A confirmation that differs is refused. The next entry of 1234 is then taken as the
        // confirmation, and the screen moves on to the visitor PIN.
        type(screen, "4321");
        assertEquals(app.getString(R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match),
                header(screen));
        type(screen, "1234");
        assertEquals(app.getString(R.string.visitormode_lockpassword_input_new_password_vistor), header(screen));
        // A visitor PIN equal to the owner's is refused, and nothing has been stored yet: the
        // owner lock does not check and the visitor setting is absent. Both are therefore saved
        // only once the whole flow succeeds.
        type(screen, "1234");
        assertEquals(app.getString(R.string.visitormode_lock_password_master_vistor_psd_equal), header(screen));
        assertFalse(new OppoLockPatternUtils(app).checkPassword("1234"));
        assertNull(Settings.System.getString(resolver, "oppo_vistor_mode_password"));
    }

    @Test
    public void aPolicyThatNeedsLettersKeepsTheLetterKeyboard() {
        // With an alphanumeric minimum quality set through the policy admin, the screen is
        // expected to show its text entry.
        app.getSystemService(DevicePolicyManager.class).setPasswordQuality(UserActions.policyAdmin(app),
                DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        VistorModeChooseLockPassword screen =
                choose("unlock_set_password_visitormode", VistorModeChooseLockPassword.class);
        EditText entry = screen.findViewById(R.id.password_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // Owner, its confirmation, visitor, its confirmation, each submitted with the next button.
        for (String password : new String[] {"abc1", "abc1", "xyz9", "xyz9"}) {
            entry.setText(password);
            tap(screen, R.id.next_button);
        }
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC,
                new OppoLockPatternUtils(app).getKeyguardStoredPasswordQuality());
        assertTrue(new OppoLockPatternUtils(app).checkPassword("abc1"));
    }

    /**
     * Dots are numbered 0 to 8 row by row on a 3x3 grid. OWNER runs along the top row and down to
     * the middle right; VISITOR runs along the bottom row and up the right column.
     */
    private static final int[] OWNER = {0, 1, 2, 5};
    private static final int[] VISITOR = {6, 7, 8, 5, 2};

    private static List<OppoLockPatternView.Cell> cells(int... dots) {
        OppoLockPatternView.Cell[] cells = new OppoLockPatternView.Cell[dots.length];
        for (int i = 0; i < dots.length; i++) {
            // Dot n sits at row n / 3 and column n % 3; for example, 5 gives row 1, column 2.
            cells[i] = OppoLockPatternView.Cell.of(dots[i] / 3, dots[i] % 3);
        }
        return Arrays.asList(cells);
    }

    @Test
    public void patternSetsTheOwnerPatternAndTheVisitorPattern() {
        VistorModeChooseLockPattern screen =
                choose("unlock_set_pattern_visitormode", VistorModeChooseLockPattern.class);
        // Each pattern is drawn, continued with the footer button, drawn again and confirmed with
        // OK, owner first and then visitor.
        draw(screen, OWNER);
        tap(screen, R.id.footerRightButton);
        draw(screen, OWNER);
        tap(screen, R.id.action_ok);
        draw(screen, VISITOR);
        tap(screen, R.id.footerRightButton);
        draw(screen, VISITOR);
        tap(screen, R.id.action_ok);

        OppoLockPatternUtils utils = new OppoLockPatternUtils(app);
        // The owner pattern is saved as the lock. The visitor pattern is kept only as its string
        // form in a system setting.
        assertTrue(utils.checkPattern(cells(OWNER)));
        assertFalse(utils.checkPattern(cells(VISITOR)));
        assertEquals(OppoLockPatternUtils.patternToString(cells(VISITOR)),
                Settings.System.getString(resolver, "oppo_vistor_mode_pattern"));
        assertEquals("oppo_vistor_mode_state_pattern",
                Settings.System.getString(resolver, "oppo_vistor_mode_password_state"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.visitormode_pattern_setting_ok), shadowOf(done).getMessage());
        pressOk(done);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void patternEntryRefusesShortDiffersAndEqualPatterns() {
        VistorModeChooseLockPattern screen =
                choose("unlock_set_pattern_visitormode", VistorModeChooseLockPattern.class);
        // Three dots are below the minimum, and the message is formatted with 4.
        draw(screen, 0, 1, 2);
        assertEquals(app.getString(R.string.visitormode_lockpattern_recording_incorrect_too_short, 4),
                header(screen));
        draw(screen, OWNER);
        tap(screen, R.id.footerRightButton);
        // A confirmation that differs from the first owner drawing is refused. Drawing OWNER again
        // and continuing is then accepted as the confirmation.
        draw(screen, VISITOR);
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_unlock_wrong), header(screen));
        draw(screen, OWNER);
        tap(screen, R.id.footerRightButton);
        // OWNER drawn as the visitor pattern is refused on continue, and no visitor pattern is
        // stored.
        draw(screen, OWNER);
        tap(screen, R.id.footerRightButton);
        assertEquals(app.getString(R.string.visitormode_lockpattern_master_vistor_ptn_equal), header(screen));
        assertNull(Settings.System.getString(resolver, "oppo_vistor_mode_pattern"));
    }

    @Test
    public void aGivenOwnerPatternGoesOnToTheVisitorPattern() {
        // The owner pattern is passed in as a string extra in its utilities string form.
        Intent given = new Intent(app, VistorModeChooseLockPattern.class)
                .putExtra("password", OppoLockPatternUtils.patternToString(cells(OWNER)));
        // No lock to confirm yet: the visitor pattern at once, kept through a rotation.
        ActivityController<VistorModeChooseLockPattern> controller =
                Robolectric.buildActivity(VistorModeChooseLockPattern.class, given).setup();
        draw(controller.get(), VISITOR);
        tap(controller.get(), R.id.footerRightButton);
        assertEquals(app.getString(R.string.visitormode_lockpattern_need_to_confirm_vistor), header(controller.get()));
        // recreate destroys and rebuilds the activity from its saved state. The confirm-visitor
        // stage must survive this for the next drawing to count as the confirmation.
        controller.recreate();
        draw(controller.get(), VISITOR);
        tap(controller.get(), R.id.action_ok);
        assertEquals(OppoLockPatternUtils.patternToString(cells(VISITOR)),
                Settings.System.getString(resolver, "oppo_vistor_mode_pattern"));

        // The owner pattern now stored: once it is confirmed, the visitor pattern again.
        VistorModeChooseLockPattern screen =
                Robolectric.buildActivity(VistorModeChooseLockPattern.class, given).setup().get();
        // This time the screen first starts a confirmation for result. Feeding back RESULT_OK
        // moves it to the visitor intro.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.visitormode_lockpattern_recording_intro_header_vistor), header(screen));
    }

    /**
     * Saves a numeric owner PIN, sets unlocking through the password service and marks the state
     * as password: the setup the clearing choices act on.
     */
    private void storeLockWithPasswordUnlock() {
        new OppoLockPatternUtils(app).saveLockPassword("1234", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        UserActions.unlockWithThePasswordService(app);
        VisitorModeActivity.writeVistorModePasswordState(app,
                "oppo_vistor_mode_password_state", "oppo_vistor_mode_state_password");
    }

    @Test
    public void offAndNoneClearTheLockAndRestartTheLockScreen() {
        // The picker is opened while no lock is stored, since openPicker expects the not-set
        // summary; the lock is stored afterwards.
        VistorModeChooseLockGeneric picker = openPicker();
        storeLockWithPasswordUnlock();
        tapEntry(picker, "unlock_set_off");
        assertTrue(picker.isFinishing());
        assertLockClearedAndLockScreenRestarted(app);
        // With default 0, reading 1 shows that off wrote the setting; below, default 1 and a
        // reading of 0 show that none wrote 0.
        assertEquals(1, Settings.System.getInt(resolver, "oppo_lock_screen_disabled", 0));
        assertEquals(app.getString(R.string.visitormode_lock_settings_shutdown), ShadowToast.getTextOfLatestToast());

        // Clears the broadcasts and toast left by the first choice, so the second half's checks
        // see only what none does.
        shadowOf(app).clearBroadcastIntents();
        ShadowToast.reset();
        picker = openPicker();
        storeLockWithPasswordUnlock();
        tapEntry(picker, "unlock_set_none");
        assertLockClearedAndLockScreenRestarted(app);
        assertEquals(0, Settings.System.getInt(resolver, "oppo_lock_screen_disabled", 1));
        // Unlike off, none shows no toast.
        assertNull(ShadowToast.getLatestToast());
        // Afterwards the picker opens again, and openPicker's own assertion checks the not-set
        // summary.
        openPicker();
    }
}
