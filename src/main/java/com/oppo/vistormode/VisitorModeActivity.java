/*
 * The main screen. A switch turns visitor mode on or off: it writes 1 or 0 to the system setting
 * oppo_vistor_mode_state and starts ShowAndHideApp, which hides or shows the stored apps. The
 * password entry opens VisitorModeModifyPasswordActivity while the owner lock is secure and a
 * visitor password or pattern is set, and VistorModeChooseLockGeneric otherwise. The hidden-apps
 * entry opens CustomerActivity. The password screens record their state through
 * writeVistorModePasswordState.
 */
package com.oppo.vistormode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.oppo.vistormode.launcher.ShowAndHideApp;
import com.oppo.vistormode.password.VisitorModeModifyPasswordActivity;
import com.oppo.vistormode.password.VistorModeChooseLockGeneric;
import com.oppo.widget.OppoLockPatternUtils;

/**
 * Registers itself as change listener only on the state switch, so every call to
 * onPreferenceChange is a switch toggle.
 */
public class VisitorModeActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    private static final String KEY_STATE = "vistor_mode_state";
    private static final String KEY_PASSWORD = "vistor_mode_password";
    private static final String KEY_HIDE_APP = "hide_app";
    /**
     * Name of the system setting that isPasswordSet reads; its value must equal one of the two
     * state strings compared there to count as a set visitor password or pattern.
     */
    private static final String PASSWORD_STATE = "oppo_vistor_mode_password_state";

    private SwitchPreference mStatePreference;
    private Preference mPasswordPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.vistor_mode_settings);
        mStatePreference = (SwitchPreference) findPreference(KEY_STATE);
        mStatePreference.setOnPreferenceChangeListener(this);
        mPasswordPreference = findPreference(KEY_PASSWORD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values are recomputed on each resume, so changes made on the password screens show
        // up when the user comes back here.
        mStatePreference.setChecked(VisitorMode.isVisitorMode(this));
        mPasswordPreference.setSummary(isPasswordSet()
                ? R.string.visitormode_pattern_password_setted_summary
                : R.string.visitormode_pattern_password_not_setting_summary);
    }

    /**
     * Needs both a secure owner lock and a matching state. For example, a state ending in
     * "_pattern" with no secure lock gives false. A null or unknown state also gives false,
     * because the constant is the receiver of equals.
     */
    private boolean isPasswordSet() {
        String state = Settings.System.getString(getContentResolver(), PASSWORD_STATE);
        return new OppoLockPatternUtils(this).isSecure()
                && ("oppo_vistor_mode_state_password".equals(state)
                        || "oppo_vistor_mode_state_pattern".equals(state));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // SwitchPreference passes its new checked value as a Boolean. Returning true lets the
        // switch keep that value.
        Settings.System.putInt(getContentResolver(), VisitorMode.VISTOR_MODE_STATE,
                (Boolean) newValue ? 1 : 0);
        // The service decides whether to hide or show from this setting, so the write has to come
        // before the start.
        startService(new Intent(this, ShowAndHideApp.class));
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (KEY_PASSWORD.equals(preference.getKey())) {
            // The target is chosen again at click time rather than from the summary set in
            // onResume.
            startActivity(new Intent(this, isPasswordSet()
                    ? VisitorModeModifyPasswordActivity.class : VistorModeChooseLockGeneric.class));
            return true;
        } else if (KEY_HIDE_APP.equals(preference.getKey())) {
            startActivity(new Intent(this, CustomerActivity.class));
            return true;
        }
        // The switch itself falls through to here. The default handling toggles it and so reaches
        // onPreferenceChange.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Writes any name and value given. The password screens pass the password-state setting name
     * with one of the two state strings.
     */
    public static void writeVistorModePasswordState(Context context, String name, String value) {
        Settings.System.putString(context.getContentResolver(), name, value);
    }
}
