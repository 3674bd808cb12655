/*
 * Wraps an OppoLockPatternUtils for one activity and launches the visitor-mode confirmation screen
 * that matches the stored lock quality, reporting whether one was started so the caller knows to
 * wait for onActivityResult. A static routine also stops a running password or pattern unlock
 * service, restores the backed-up unlock service into the current setting, and restarts the
 * keyguard lock-screen service.
 */
package com.oppo.vistormode.password;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.oppo.widget.OppoLockPatternUtils;

public class VistorModeChooseLockSettingsHelper {
    private static final String TAG = "ChooseLockSettingsHelper";
    private final boolean debug = false;
    /**
     * Activity whose onActivityResult receives the confirmation result.
     */
    private Activity mActivity;
    private OppoLockPatternUtils mLockPatternUtils;

    public VistorModeChooseLockSettingsHelper(Activity activity) {
        mActivity = activity;
        mLockPatternUtils = new OppoLockPatternUtils(activity);
    }

    /**
     * Shared lock utilities; VistorModeChooseLockGeneric reads the stored quality and clears the
     * lock through this.
     */
    public OppoLockPatternUtils utils() {
        return mLockPatternUtils;
    }

    /**
     * If a pattern, password or PIN exists, prompt the user before allowing them to change it.
     *
     * @param request the request code to use when calling startActivityForResult.
     * @param message the message to show the user while prompting them.
     * @param details the details to show the user while prompting them.
     * @param modifyOrDeletePassword depending on the option to decide which one will be done.
     * @return true if one of the challenges are required.
     */
    protected boolean launchConfirmationActivity(int request,
            CharSequence message, CharSequence details, String modifyOrDeletePassword) {
        boolean launched = false;
        // Qualities not listed, such as UNSPECIFIED, launch nothing and return false, which
        // callers read as no confirmation needed.
        switch (mLockPatternUtils.getKeyguardStoredPasswordQuality()) {
        case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
            launched = confirmPattern(request, message, details, modifyOrDeletePassword);
            break;
        case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
        case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
        case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
            launched = confirmPassword(request, modifyOrDeletePassword);
            break;
        case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
            launched = confirmComplexPassword(request, modifyOrDeletePassword);
            break;
        }
        return launched;
    }

    private boolean confirmPattern(int request, CharSequence message, CharSequence details, String modifyOrDeletePassword) {
        boolean result = false;
        // A pattern is confirmed only when it is both enabled and saved; otherwise false is
        // returned.
        if (mLockPatternUtils.isLockPatternEnabled() && mLockPatternUtils.savedPatternExists()) {
            Intent intent = new Intent();
            // Header and footer may be null; VistorModeChooseLockGeneric passes null for both.
            intent.putExtra("com.android.settings.ConfirmLockPattern.header", message);
            intent.putExtra("com.android.settings.ConfirmLockPattern.footer", details);
            // The modify-or-delete string is forwarded so the confirmation screen receives the
            // chosen action.
            intent.putExtra(VisitorModeModifyPasswordActivity.MODIFY_OR_DELETE_PASSWORD, modifyOrDeletePassword);
            intent.setClassName("com.oppo.vistormode", "com.oppo.vistormode.password.VistorModeConfirmLockPattern");
            mActivity.startActivityForResult(intent, request);
            result = true;
        }
        return result;
    }

    private boolean confirmPassword(int request, String modifyOrDeletePassword) {
        boolean result = false;
        // With no password enabled, nothing is launched even though the stored quality is a
        // password one.
        if (!mLockPatternUtils.isLockPasswordEnabled()) {
            result = false;
        } else {
            Intent intent = new Intent();
            intent.setClassName("com.oppo.vistormode", "com.oppo.vistormode.password.VistorModeConfirmLockPassword");
            intent.putExtra(VisitorModeModifyPasswordActivity.MODIFY_OR_DELETE_PASSWORD, modifyOrDeletePassword);
            mActivity.startActivityForResult(intent, request);
            result = true;
        }
        return result;
    }

    private boolean confirmComplexPassword(int request, String modifyOrDeletePassword) {
        boolean result = false;
        if (!mLockPatternUtils.isLockPasswordEnabled()) {
            result = false;
        } else {
            Intent intent = new Intent();
            // COMPLEX quality has its own confirmation screen; the check before it is the same as
            // in confirmPassword.
            intent.setClassName("com.oppo.vistormode", "com.oppo.vistormode.password.VistorModeConfirmComplexLockPassword");
            intent.putExtra(VisitorModeModifyPasswordActivity.MODIFY_OR_DELETE_PASSWORD, modifyOrDeletePassword);
            mActivity.startActivityForResult(intent, request);
            result = true;
        }
        return result;
    }

    /**
     * Performs the same service switch as the no-password branch of updateUnlockMethodAndFinish,
     * except that a missing backup is first replaced by a default and saved.
     */
    public static void startOpppLockService(Context ctx) {
		String PASSWORD_UNLOCK_SERVICE = "com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService";
		String PATTERN_UNLOCK_SERVICE = "com.oppo.OppoPatternUnlock.OppoPatternUnlockService";

		String backupUnlockService = Settings.System.getString(ctx.getContentResolver(),
				"oppo_unlock_pkg_back");
		String backupUnlockProcess = Settings.System.getString(ctx.getContentResolver(),
				"oppo_unlock_process_back");
		String currentUnlockService = Settings.System.getString(ctx.getContentResolver(),
				"oppo_unlock_change_pkg");

		if (currentUnlockService != null
				&& (currentUnlockService.equals(PASSWORD_UNLOCK_SERVICE)
                || currentUnlockService.equals(PATTERN_UNLOCK_SERVICE))) {
			Intent i = new Intent(
                    "com.oppo.ACTION_STOP_UNLOCK_SERVICE");
			i.putExtra("SERVICE_NAME", currentUnlockService);
			ctx.sendBroadcast(i);
		}

		// Fall back to the default lock screen when no backup is stored
		if (backupUnlockService == null || backupUnlockService.equals("")) {
			// Default backup service and process, which are also written back to the backup
			// settings.
			backupUnlockService = "com.oppo.LockScreenGlassBoard.OppoLockScreenGlassBoard";
			backupUnlockProcess = "com.oppo.LockScreenGlassBoard";
			Settings.System.putString(ctx.getContentResolver(),
					"oppo_unlock_pkg_back",
					backupUnlockService);
			Settings.System.putString(ctx.getContentResolver(),
					"oppo_unlock_process_back",
                    backupUnlockProcess);
		}

		// After the fallback the backup is never empty, so only the password/pattern exclusion and
		// the current service decide whether the current setting is replaced.
		if (backupUnlockService != null && !backupUnlockService.equals("") &&
            !backupUnlockService.equals(PASSWORD_UNLOCK_SERVICE)
            && !backupUnlockService.equals(PATTERN_UNLOCK_SERVICE)) {
			if (currentUnlockService != null
					&& (currentUnlockService
							.equals(PASSWORD_UNLOCK_SERVICE)
							|| currentUnlockService
                                    .equals(PATTERN_UNLOCK_SERVICE))) {
				Settings.System.putString(ctx
                        .getContentResolver(),
						"oppo_unlock_change_pkg",
						backupUnlockService);
				Settings.System.putString(ctx
                        .getContentResolver(),
						"oppo_unlock_change_process",
                        backupUnlockProcess);
			}
		}

		// The keyguard lock-screen service is started in every case.
		Intent i = new Intent(
				"com.oppo.keyguard.LockScreenManagerService");
		i.setFlags(4369);
		i.setPackage("com.oppo.keyguard");
		ctx.startService(i);
	}

    static final String EXTRA_KEY_PASSWORD = "password";
}
