/*
 * Shows the visitor-mode password preference screen and turns a tap on its modify or delete entry
 * into a launch of VistorModeChooseLockGeneric, passing the chosen action as a string extra; the
 * action-bar home button is mapped to a Back key press.
 */
package com.oppo.vistormode.password;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.oppo.vistormode.R;

public class VisitorModeModifyPasswordActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.vistor_mode_modify_password);

        // Toggle the home-as-up indicator
        final ActionBar bar = getActionBar();
        if (bar != null) {
            // XOR flips only the up bit against the current options, and the mask leaves every
            // other bit alone: if the bar already shows the up affordance it is cleared, otherwise
            // it is set.
            final int options = ActionBar.DISPLAY_HOME_AS_UP
                    ^ bar.getDisplayOptions();
            bar.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        String key = preference.getKey();
        // getKey() must not be null here because equals is called on it; any other key falls
        // through and the click is still reported as handled.
        if (key.equals("vistor_mode_modify_password")) {
            Bundle bundle = new Bundle();
            bundle.putString(MODIFY_OR_DELETE_PASSWORD, MODIFY_PASSWORD);
            Intent intent = new Intent();
            intent.setClass(VisitorModeModifyPasswordActivity.this,
                    VistorModeChooseLockGeneric.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (key.equals("vistor_mode_delete_password")) {
            Bundle bundle = new Bundle();
            bundle.putString(MODIFY_OR_DELETE_PASSWORD, DELETE_PASSWORD);
            Intent intent = new Intent();
            intent.setClass(VisitorModeModifyPasswordActivity.this,
                    VistorModeChooseLockGeneric.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Only the delete path finishes this screen, so Back from the next screen returns here
            // after modify but not after delete.
            finish();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // A full down/up pair is sent so the home button goes through the normal Back
            // handling.
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_BACK));
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The two values below are what the MODIFY_OR_DELETE_PASSWORD extra carries; the next screen
     * forwards it unchanged to the confirmation activity.
     */
    public static final String MODIFY_PASSWORD = "modify_password";
    public static final String DELETE_PASSWORD = "delete_password";
    public static final String MODIFY_OR_DELETE_PASSWORD = "modify_or_delete_password";

}
