/*
 * Drives the main screen through one session. The switch starts off and the password summary reads
 * not set. Tapping the switch writes 1 and starts ShowAndHideApp, and the other two entries open
 * the choose-lock and hidden-apps screens. After a pattern lock and a pattern password state are
 * stored, a resume changes the summary and the password entry opens the modify screen instead.
 */
package com.oppo.vistormode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.oppo.vistormode.launcher.ShowAndHideApp;
import com.oppo.vistormode.password.VisitorModeModifyPasswordActivity;
import com.oppo.vistormode.password.VistorModeChooseLockGeneric;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoLockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VisitorModeActivityTest {

    @Test
    public void mainScreenSwitchesTheModeAndOpensEachEntry() {
        // setup runs create, start and resume, so onResume has already set the switch and summary.
        ActivityController<VisitorModeActivity> controller =
                Robolectric.buildActivity(VisitorModeActivity.class).setup();
        VisitorModeActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        PreferenceScreen screen = activity.getPreferenceScreen();
        // The three entries are in the order switch, password, hidden apps. The item indices
        // clicked below depend on this order.
        assertEquals(3, screen.getPreferenceCount());
        SwitchPreference modeSwitch = (SwitchPreference) screen.getPreference(0);
        assertFalse(modeSwitch.isChecked());
        assertEquals(activity.getString(R.string.visitormode_pattern_password_not_setting_summary),
                screen.getPreference(1).getSummary());

        // This goes through onPreferenceTreeClick to the default handling, which toggles the
        // switch and calls onPreferenceChange.
        shadowOf(activity.getListView()).performItemClick(0);
        assertTrue(modeSwitch.isChecked());
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(),
                VisitorMode.VISTOR_MODE_STATE, 0));
        assertEquals(ShowAndHideApp.class.getName(),
                shadow.getNextStartedService().getComponent().getClassName());

        // No lock is saved yet, so isPasswordSet is false and the generic choose screen opens.
        shadowOf(activity.getListView()).performItemClick(1);
        assertEquals(VistorModeChooseLockGeneric.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity.getListView()).performItemClick(2);
        assertEquals(CustomerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        OppoLockPatternUtils lock = new OppoLockPatternUtils(activity);
        // Cells are given by row and column, here a four-dot pattern. The pattern and the enabled
        // flag together make the lock secure, so isPasswordSet can become true.
        lock.saveLockPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2)));
        lock.setLockPatternEnabled(true);
        VisitorModeActivity.writeVistorModePasswordState(activity,
                "oppo_vistor_mode_password_state", "oppo_vistor_mode_state_pattern");
        // Nothing refreshes the summary until onResume runs again.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.visitormode_pattern_password_setted_summary),
                screen.getPreference(1).getSummary());
        shadowOf(activity.getListView()).performItemClick(1);
        assertEquals(VisitorModeModifyPasswordActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
