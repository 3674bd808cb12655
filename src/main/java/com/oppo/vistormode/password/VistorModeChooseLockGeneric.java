/*
 * Lets the user pick a new visitor-mode unlock method after first confirming the existing one,
 * then applies the choice or hands it off. onCreate asks VistorModeChooseLockSettingsHelper to
 * launch a confirmation screen. The answer comes back through onActivityResult, or straight away
 * when no confirmation is needed, and either way updatePreferencesOrFinish shows the picker or
 * applies a quality passed in by the caller. A pick goes through updateUnlockMethodAndFinish,
 * which raises it to the device-policy minimum and then starts the password or pattern screen, or
 * clears the lock and restarts the keyguard service. mPasswordConfirmed gates every change and
 * survives recreation through the saved state.
 */
package com.oppo.vistormode.password;

import android.app.ActionBar;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.security.KeyStore;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.oppo.vistormode.R;

public class VistorModeChooseLockGeneric extends PreferenceActivity {
    private final boolean debug = false;
    private static final String TAG = "ChooseLockGeneric";

    /**
     * Request code that ties the confirmation result in onActivityResult to the launch made in
     * onCreate.
     */
    private static final int CONFIRM_EXISTING_REQUEST = 100;

    /**
     * Keys of the picker entries; they are matched both when an entry is tapped and when entries
     * are disabled.
     */
    private static final String KEY_UNLOCK_SET_OFF = "unlock_set_off";
    private static final String KEY_UNLOCK_SET_NONE = "unlock_set_none";
    private static final String KEY_UNLOCK_SET_PATTERN = "unlock_set_pattern_visitormode";
    private static final String KEY_UNLOCK_SET_PIN = "unlock_set_pin";
    private static final String KEY_UNLOCK_SET_PASSWORD = "unlock_set_password_visitormode";

    private static final String PASSWORD_CONFIRMED = "password_confirmed";
    /**
     * Sent as false to the password and pattern screens, since confirmation has already happened
     * here.
     */
    private static final String CONFIRM_CREDENTIALS = "confirm_credentials";

    private static final String PASSWORD_MIN_KEY = "lockscreen.password_min";
    private static final String PASSWORD_MAX_KEY = "lockscreen.password_max";

    /**
     * Lower bound for the minimum length handed to the password screen, applied even when the
     * policy asks for less.
     */
    private static final int MIN_PASSWORD_LENGTH = 4;

    private VistorModeChooseLockSettingsHelper mChooseLockSettingsHelper;
    private DevicePolicyManager mDPM;

    /**
     * Set once the existing credential is confirmed or none exists; updateUnlockMethodAndFinish
     * refuses to run while it is false.
     */
    private boolean mPasswordConfirmed = false;
    /**
     * Modify-or-delete string from the caller's extras, passed on to the confirmation screen; it
     * stays null when there are no extras.
     */
    private String mModifyOrDeleteString = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mModifyOrDeleteString = bundle
                    .getString(VisitorModeModifyPasswordActivity.MODIFY_OR_DELETE_PASSWORD);
        }
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        mChooseLockSettingsHelper = new VistorModeChooseLockSettingsHelper(this);

        // After recreation the saved flag skips a second confirmation prompt.
        if (savedInstanceState != null) {
            mPasswordConfirmed = savedInstanceState
                    .getBoolean(PASSWORD_CONFIRMED);
        }

        // Defaults to needing to confirm credentials
        if (!mPasswordConfirmed) {
            VistorModeChooseLockSettingsHelper helper = new VistorModeChooseLockSettingsHelper(
                    this);
            // When this returns true, the flow resumes in onActivityResult with
            // CONFIRM_EXISTING_REQUEST.
            if (!helper.launchConfirmationActivity(CONFIRM_EXISTING_REQUEST,
                    null, null, mModifyOrDeleteString)) {
                // If this returns false, it means no password confirmation is
                // required.
                mPasswordConfirmed = true;
                updatePreferencesOrFinish();
            }
        } else {
            updatePreferencesOrFinish();
        }

        final ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        boolean result = true;
        final String key = preference.getKey();
        // OFF and NONE both map to no password; only OFF passes disabled=true, which turns the
        // lock screen off and shows a toast.
        if (KEY_UNLOCK_SET_OFF.equals(key)) {
            updateUnlockMethodAndFinish(
                    DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, true);
        } else if (KEY_UNLOCK_SET_NONE.equals(key)) {
            updateUnlockMethodAndFinish(
                    DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, false);
        } else if (KEY_UNLOCK_SET_PATTERN.equals(key)) {
            updateUnlockMethodAndFinish(
                    DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, false);
        } else if (KEY_UNLOCK_SET_PIN.equals(key)) {
            updateUnlockMethodAndFinish(
                    DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, false);
        } else if (KEY_UNLOCK_SET_PASSWORD.equals(key)) {
            updateUnlockMethodAndFinish(
                    DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, false);
        } else {
            // Unknown keys return false so the click is not consumed here.
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, including a cancelled confirmation or a different request code, ends
        // this screen with RESULT_CANCELED and changes nothing.
        if (requestCode == CONFIRM_EXISTING_REQUEST
                && resultCode == RESULT_OK) {
            mPasswordConfirmed = true;
            updatePreferencesOrFinish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that a recreated activity does not ask for confirmation again.
        outState.putBoolean(PASSWORD_CONFIRMED, mPasswordConfirmed);
    }

    private void updatePreferencesOrFinish() {
        Intent intent = getIntent();
        // -1 marks a caller that did not ask for a specific quality.
        int quality = intent.getIntExtra(
                "lockscreen.password_type", -1);
        if (quality == -1) {
            // If caller didn't specify password quality, show UI and allow the
            // user to choose.
            quality = mChooseLockSettingsHelper.utils()
                    .getKeyguardStoredPasswordQuality();

            PreferenceScreen prefScreen = getPreferenceScreen();
            if (prefScreen != null) {
                // The screen is cleared first so that calling this again does not add the picker
                // entries twice.
                prefScreen.removeAll();
            }
            addPreferencesFromResource(R.xml.security_settings_picker);
            // The device-policy minimum quality decides which entries stay selectable.
            disableUnusablePreferences(mDPM.getPasswordQuality(null));
        } else {
            updateUnlockMethodAndFinish(quality, false);
        }
    }

    /**
     * An entry stays enabled only when the policy minimum is at or below the quality that entry
     * stands for. Example: under a NUMERIC policy the pattern entry (SOMETHING) is disabled
     * because NUMERIC ranks higher, while PIN and password stay enabled. Entries that are not
     * PreferenceScreens are skipped.
     */
    private void disableUnusablePreferences(final int quality) {
        final Preference picker = getPreferenceScreen().findPreference(
                "security_picker_category_visitormode");
        // Requires the picker XML to contain this category; the cast and the calls after it depend
        // on it being present.
        final PreferenceCategory cat = (PreferenceCategory) picker;
        final int preferenceCount = cat.getPreferenceCount();
        final KeyStore.State storageState = KeyStore.getInstance().state();
        for (int i = 0; i < preferenceCount; i++) {
            final Preference pref = cat.getPreference(i);
            if (pref instanceof PreferenceScreen) {
                final String key = pref.getKey();
                boolean enabled = true;
                if (KEY_UNLOCK_SET_OFF.equals(key)) {
                    enabled = quality <= DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
                } else if (KEY_UNLOCK_SET_NONE.equals(key)) {
                    enabled = quality <= DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
                } else if (KEY_UNLOCK_SET_PATTERN.equals(key)) {
                    enabled = quality <= DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
                } else if (KEY_UNLOCK_SET_PIN.equals(key)) {
                    enabled = quality <= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
                } else if (KEY_UNLOCK_SET_PASSWORD.equals(key)) {
                    enabled = quality <= DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
                }

                if (!enabled) {
                    pref.setSummary(R.string.visitormode_unlock_set_unlock_disabled_summary);
                    pref.setEnabled(false);
                }

                // Independently of the policy, OFF and NONE are disabled when the key store is
                // initialized and holds entries.
                if (KEY_UNLOCK_SET_OFF.equals(key)
                        || KEY_UNLOCK_SET_NONE.equals(key)) {
                    // Stored credentials require a secure lock to stay
                    if (storageState != KeyStore.State.UNINITIALIZED && !KeyStore.getInstance().isEmpty()) {
                        pref.setSummary(R.string.visitormode_unlock_set_unlock_disabled_summary);
                        pref.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Applies the chosen quality and finishes this activity at the end, whichever branch runs.
     */
    void updateUnlockMethodAndFinish(int quality, boolean disabled) {
        // Sanity check. We should never get here without confirming user's
        // existing password.
        if (!mPasswordConfirmed) {
            throw new IllegalStateException(
                    "Tried to update password without confirming first");
        }

        // The quality may not fall below the one required by the device policy.
        int newQuality = Math.max(mDPM.getPasswordQuality(null), quality);

        if (newQuality >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
            // Example: a policy minimum of 0 becomes 4, while a policy minimum of 6 is kept.
            int minLength = mDPM.getPasswordMinimumLength(null);
            if (minLength < MIN_PASSWORD_LENGTH) {
                minLength = MIN_PASSWORD_LENGTH;
            }
            final int maxLength = mDPM.getPasswordMaximumLength(newQuality);

            Intent intent = new Intent().setClass(this,
                    VistorModeChooseLockPassword.class);
            intent.putExtra("lockscreen.password_type", newQuality);
            intent.putExtra(PASSWORD_MIN_KEY, minLength);
            intent.putExtra(PASSWORD_MAX_KEY, maxLength);
            intent.putExtra(CONFIRM_CREDENTIALS, false);
            // Forwarding makes the password screen's result reach this activity's caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); // this
                                                                  // activity
                                                                  // finishes
                                                                  // itself
            startActivity(intent);

        } else {
            // No password: the stored lock is cleared, and the lock screen is turned off only for
            // the OFF entry.
            if (newQuality == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED) {
                mChooseLockSettingsHelper.utils().clearLock(false);
                mChooseLockSettingsHelper.utils().setLockScreenDisabled(
                        disabled);
                if (disabled) {
                    showShutNotification();
                }
                setResult(RESULT_OK);
                String PASSWORD_UNLOCK_SERVICE = "com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService";
				String PATTERN_UNLOCK_SERVICE = "com.oppo.OppoPatternUnlock.OppoPatternUnlockService";
				
    			// Unlock-service settings: the backed-up service, its process, and the service
    			// currently in use.
    			String backupUnlockService = Settings.System.getString(getContentResolver(), "oppo_unlock_pkg_back");
				String backupUnlockProcess = Settings.System.getString(getContentResolver(), "oppo_unlock_process_back");
				String currentUnlockService = Settings.System.getString(getContentResolver(), "oppo_unlock_change_pkg");
				
				// A password or pattern unlock service that is currently in use is told by
				// broadcast to stop.
				if (currentUnlockService != null && (currentUnlockService.equals(PASSWORD_UNLOCK_SERVICE) || currentUnlockService.equals(PATTERN_UNLOCK_SERVICE))) {
					Intent i = new Intent("com.oppo.ACTION_STOP_UNLOCK_SERVICE");
					i.putExtra("SERVICE_NAME", currentUnlockService);
					sendBroadcast(i);
				}
				// Restore the backed-up unlock service if a password or pattern service is active
				if (backupUnlockService != null && !backupUnlockService.equals("") && 
    				!backupUnlockService.equals(PASSWORD_UNLOCK_SERVICE) && !backupUnlockService.equals(PATTERN_UNLOCK_SERVICE)) {
    				// The current setting is replaced only when the backup is a non-empty service
    				// that is neither the password nor the pattern one; otherwise it is left as it
    				// is.
    				if (currentUnlockService != null && (currentUnlockService.equals(PASSWORD_UNLOCK_SERVICE) || currentUnlockService.equals(PATTERN_UNLOCK_SERVICE))) {
        				Log.d(TAG,"backupUnlockService = " + backupUnlockService + 
        						" currentUnlockService = " + currentUnlockService);
        				Settings.System.putString(getContentResolver(), "oppo_unlock_change_pkg", backupUnlockService);
        				Settings.System.putString(getContentResolver(), "oppo_unlock_change_process", backupUnlockProcess);
    				}
				}
				
				// The keyguard lock-screen service is started last, after the settings above have
				// been written.
				Intent i = new Intent("com.oppo.keyguard.LockScreenManagerService");
				i.setFlags(4369);
				i.setPackage("com.oppo.keyguard");
				startService(i);
            }
            else if(newQuality == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
                Intent intent = new Intent();
                intent.setClass(VistorModeChooseLockGeneric.this,
                        VistorModeChooseLockPattern.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); // this
                                                                      // activity
                                                                      // finishes
                                                                      // itself
                intent.putExtra("key_lock_method", "pattern");
                intent.putExtra(CONFIRM_CREDENTIALS, false);
                startActivity(intent);
            }
        }

        // A quality below NUMERIC other than UNSPECIFIED and SOMETHING starts nothing, and this
        // activity only finishes.
        finish();
    }

    /**
     * Long toast saying the lock screen is shut off; it is shown only for the OFF entry.
     */
    private void showShutNotification() {
        Toast t = Toast.makeText(
                VistorModeChooseLockGeneric.this,
                getResources()
                        .getString(R.string.visitormode_lock_settings_shutdown),
                Toast.LENGTH_LONG);
        t.show();
    }
}
