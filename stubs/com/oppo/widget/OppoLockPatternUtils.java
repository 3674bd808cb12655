/*
 * Stand-in for the phone framework's lock store, which no registry serves. It keeps the owner's
 * lock in the system settings: the password as a SHA-1 hash with its quality and the history of
 * hashes that the device policy asks for, or the pattern as a hash of patternToString; the
 * lock-screen-disabled, lock-pattern-enabled, visible-pattern and pattern-ever-chosen flags. The
 * requested quality, length and character minimums come from DevicePolicyManager.
 */
package com.oppo.widget;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OppoLockPatternUtils {
    private static final String PASSWORD_KEY = "oppo_lock_password";
    private static final String PASSWORD_HISTORY_KEY = "oppo_lock_password_history";
    private static final String PATTERN_KEY = "oppo_lock_pattern";
    private static final String QUALITY_KEY = "oppo_lock_password_quality";
    private static final String DISABLED_KEY = "oppo_lock_screen_disabled";
    private static final String PATTERN_ENABLED_KEY = "oppo_lock_pattern_enabled";
    private static final String VISIBLE_PATTERN_KEY = "oppo_lock_pattern_visible";
    private static final String PATTERN_EVER_CHOSEN_KEY = "oppo_lock_pattern_ever_chosen";

    private final ContentResolver mResolver;
    private final DevicePolicyManager mDevicePolicyManager;

    public OppoLockPatternUtils(Context context) {
        mResolver = context.getContentResolver();
        mDevicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void saveLockPassword(String password, int quality) {
        String hash = hash(password);
        // The history keeps as many hashes, newest first, as the device policy asks for.
        List<String> history = new ArrayList<String>(passwordHistory());
        history.add(0, hash);
        int length = mDevicePolicyManager.getPasswordHistoryLength(null);
        putString(PASSWORD_HISTORY_KEY, TextUtils.join(",", history.subList(0, Math.min(length, history.size()))));
        putString(PASSWORD_KEY, hash);
        putString(PATTERN_KEY, null);
        setLockPatternEnabled(false);
        Settings.System.putInt(mResolver, QUALITY_KEY, quality);
    }

    public boolean checkPassword(String password) {
        String stored = getString(PASSWORD_KEY);
        return stored != null && password != null && stored.equals(hash(password));
    }

    /** True when the password is among the ones that the history keeps. */
    public boolean checkPasswordHistory(String password) {
        return passwordHistory().contains(hash(password));
    }

    private List<String> passwordHistory() {
        String history = getString(PASSWORD_HISTORY_KEY);
        return history == null || history.isEmpty()
                ? new ArrayList<String>() : Arrays.asList(history.split(","));
    }

    public void saveLockPattern(List<OppoLockPatternView.Cell> pattern) {
        putString(PATTERN_KEY, hash(patternToString(pattern)));
        putString(PASSWORD_KEY, null);
        Settings.System.putInt(mResolver, QUALITY_KEY, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        setBoolean(PATTERN_EVER_CHOSEN_KEY, true);
    }

    public boolean checkPattern(List<OppoLockPatternView.Cell> pattern) {
        String stored = getString(PATTERN_KEY);
        return stored != null && pattern != null && stored.equals(hash(patternToString(pattern)));
    }

    public int getKeyguardStoredPasswordQuality() {
        return Settings.System.getInt(mResolver, QUALITY_KEY,
                DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
    }

    public void clearLock(boolean isFallback) {
        putString(PASSWORD_KEY, null);
        putString(PATTERN_KEY, null);
        setLockPatternEnabled(false);
        Settings.System.putInt(mResolver, QUALITY_KEY, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
    }

    public void setLockScreenDisabled(boolean disabled) {
        setBoolean(DISABLED_KEY, disabled);
    }

    public boolean isLockPatternEnabled() {
        return getBoolean(PATTERN_ENABLED_KEY, false)
                && getKeyguardStoredPasswordQuality() == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
    }

    public void setLockPatternEnabled(boolean enabled) {
        setBoolean(PATTERN_ENABLED_KEY, enabled);
    }

    public boolean savedPatternExists() {
        return getString(PATTERN_KEY) != null;
    }

    public boolean isLockPasswordEnabled() {
        return getString(PASSWORD_KEY) != null
                && getKeyguardStoredPasswordQuality() >= DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
    }

    public boolean isSecure() {
        return (isLockPatternEnabled() && savedPatternExists()) || isLockPasswordEnabled();
    }

    public boolean isVisiblePatternEnabled() {
        return getBoolean(VISIBLE_PATTERN_KEY, false);
    }

    public void setVisiblePatternEnabled(boolean enabled) {
        setBoolean(VISIBLE_PATTERN_KEY, enabled);
    }

    public boolean isPatternEverChosen() {
        return getBoolean(PATTERN_EVER_CHOSEN_KEY, false);
    }

    public boolean isTactileFeedbackEnabled() {
        return Settings.System.getInt(mResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    public int getRequestedPasswordQuality() {
        return mDevicePolicyManager.getPasswordQuality(null);
    }

    public int getRequestedMinimumPasswordLength() {
        return mDevicePolicyManager.getPasswordMinimumLength(null);
    }

    public int getRequestedPasswordMinimumLetters() {
        return mDevicePolicyManager.getPasswordMinimumLetters(null);
    }

    public int getRequestedPasswordMinimumUpperCase() {
        return mDevicePolicyManager.getPasswordMinimumUpperCase(null);
    }

    public int getRequestedPasswordMinimumLowerCase() {
        return mDevicePolicyManager.getPasswordMinimumLowerCase(null);
    }

    public int getRequestedPasswordMinimumNumeric() {
        return mDevicePolicyManager.getPasswordMinimumNumeric(null);
    }

    public int getRequestedPasswordMinimumSymbols() {
        return mDevicePolicyManager.getPasswordMinimumSymbols(null);
    }

    public int getRequestedPasswordMinimumNonLetter() {
        return mDevicePolicyManager.getPasswordMinimumNonLetter(null);
    }

    /** Each cell as one digit, row * 3 + column + 1, in drawing order. */
    public static String patternToString(List<OppoLockPatternView.Cell> pattern) {
        StringBuilder builder = new StringBuilder();
        for (OppoLockPatternView.Cell cell : pattern) {
            builder.append((char) ('1' + cell.row * 3 + cell.column));
        }
        return builder.toString();
    }

    public static List<OppoLockPatternView.Cell> stringToPattern(String string) {
        List<OppoLockPatternView.Cell> pattern = new ArrayList<OppoLockPatternView.Cell>();
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '1';
            pattern.add(OppoLockPatternView.Cell.of(index / 3, index % 3));
        }
        return pattern;
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getString(String key) {
        return Settings.System.getString(mResolver, key);
    }

    private void putString(String key, String value) {
        Settings.System.putString(mResolver, key, value);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return Settings.System.getInt(mResolver, key, defaultValue ? 1 : 0) != 0;
    }

    private void setBoolean(String key, boolean value) {
        Settings.System.putInt(mResolver, key, value ? 1 : 0);
    }
}
