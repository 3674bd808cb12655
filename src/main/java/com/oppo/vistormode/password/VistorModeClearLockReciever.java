/*
 * Receives the clear-all-lock broadcast and removes the visitor-mode lock. It shows a toast,
 * clears the stored lock, turns the lock screen off, stops the current unlock service, restores
 * the backed-up unlock service when the current one is a password or pattern service, and restarts
 * the keyguard lock-screen service. Broadcasts with a null or any other action are ignored.
 */
package com.oppo.vistormode.password;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.oppo.vistormode.R;
import com.oppo.widget.OppoLockPatternUtils;

public class VistorModeClearLockReciever extends BroadcastReceiver {

    /**
     * Gates the log lines in onReceive.
     */
    private static boolean DEBUG = false;
    private static final String ACTION_CLEAR_ALL_LOCK = "com.oppo.keyguard.clearalllock";
    private static final String TAG = "ClearLockReciever";
    OppoLockPatternUtils mLockPatternUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created on every broadcast before the action is checked, so clearAllLock always finds it
        // set.
        mLockPatternUtils = new OppoLockPatternUtils(context);
        String action = intent.getAction();
        if (null == action) {
            return;
        } else {
            if (DEBUG)
                Log.d(TAG, "action == " + action);
            if (ACTION_CLEAR_ALL_LOCK.equals(action)) {
                clearAllLock(context);
                if (DEBUG)
                    Log.d(TAG, "success to clear all lockers ");
            } else {
                if (DEBUG)
                    Log.d(TAG, " incorrect action   so return ");
                return;
            }
        }
    }

    private void clearAllLock(Context ctx) {
        if (mLockPatternUtils != null) {
            // The toast is shown before the lock is cleared.
            showShutNotification(ctx);
            mLockPatternUtils.clearLock(false);
            // Turning the lock screen off matches the OFF entry in VistorModeChooseLockGeneric.
            mLockPatternUtils.setLockScreenDisabled(true);
            String PASSWORD_UNLOCK_SERVICE = "com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService";
            String PATTERN_UNLOCK_SERVICE = "com.oppo.OppoPatternUnlock.OppoPatternUnlockService";

            String backupUnlockService = Settings.System.getString(ctx.getContentResolver(),
                    "oppo_unlock_pkg_back");
            String backupUnlockProcess = Settings.System.getString(ctx.getContentResolver(),
                    "oppo_unlock_process_back");
            String currentUnlockService = Settings.System.getString(ctx.getContentResolver(),
                    "oppo_unlock_change_pkg");
            // Unlike the activity, this sends the stop broadcast whatever the current service is,
            // including null.
            Intent i = new Intent(
                    "com.oppo.ACTION_STOP_UNLOCK_SERVICE");
            i.putExtra("SERVICE_NAME", currentUnlockService);
            ctx.sendBroadcast(i);

            // Restore the backed-up unlock service if a password or pattern service is active
            if (backupUnlockService != null && !backupUnlockService.equals("") &&
                    !backupUnlockService.equals(PASSWORD_UNLOCK_SERVICE)
                    && !backupUnlockService.equals(PATTERN_UNLOCK_SERVICE)) {
                // The current setting changes only when it names the password or pattern service
                // and the backup is a different, non-empty service.
                if (currentUnlockService != null
                        && (currentUnlockService
                        .equals(PASSWORD_UNLOCK_SERVICE)
                        || currentUnlockService
                        .equals(PATTERN_UNLOCK_SERVICE))) {
                    Settings.System.putString(ctx.getContentResolver(),
                            "oppo_unlock_change_pkg",
                            backupUnlockService);
                    Settings.System.putString(ctx.getContentResolver(),
                            "oppo_unlock_change_process",
                            backupUnlockProcess);
                }
            }

            // The keyguard lock-screen service is started last, after the settings have been
            // written.
            Intent intent = new Intent("com.oppo.keyguard.LockScreenManagerService");
            intent.setFlags(4369);
            intent.setPackage("com.oppo.keyguard");
            ctx.startService(intent);
        }
    }

    private void showShutNotification(Context ctx) {
        Toast t = Toast.makeText(
                ctx,
                ctx.getResources()
                        .getString(R.string.visitormode_lock_settings_shutdown),
                Toast.LENGTH_LONG);
        t.show();
    }
}
