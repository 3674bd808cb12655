/*
 * Confirms the user's current lock pattern before a visitor-mode password is modified, deleted
 * or set, and routes the user onward based on the "modify_or_delete_password" extra, as
 * VistorModeConfirmLockPassword does for passwords. The header and footer come from the extras
 * that VistorModeChooseLockSettingsHelper passes, else from the need-to-unlock strings. A drawn
 * pattern is checked through mLockPatternUtils: a right one is returned as its string, shows the
 * delete dialog, or is handed on to VistorModeChooseLockPattern; a wrong one shows the wrong
 * header and footer and is cleared.
 */
package com.oppo.vistormode.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.internal.widget.LinearLayoutWithDefaultTouchRecepient;
import com.oppo.vistormode.R;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoLockPatternView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.List;

public class VistorModeConfirmLockPattern extends Activity {
    /**
     * Extras under which VistorModeChooseLockSettingsHelper passes the header and footer.
     */
    static final String HEADER_TEXT = "com.android.settings.ConfirmLockPattern.header";
    static final String FOOTER_TEXT = "com.android.settings.ConfirmLockPattern.footer";
    private static final String CONFIRM_CREDENTIALS = "confirm_credentials";

    /**
     * Milliseconds a wrong pattern stays on screen before it is cleared.
     */
    private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;

    /**
     * Dialog id passed to showDialog by the listener when a delete request has a right pattern.
     */
    private final int VISITOR_MODE_DELETE_PASSWORD_DIALOG = 1;

    private OppoLockPatternView mLockPatternView;
    private TextView mHeaderText;
    private TextView mFooterText;
    private OppoLockPatternUtils mLockPatternUtils;
    private OppoOptionMenuBar mMenuBar;

    /**
     * Value of the "modify_or_delete_password" extra; null (or any unmatched value) makes a right
     * pattern go on to the choose screen, and it also picks the header text.
     */
    private String mModifyOrDeleteString = null;
    private CharSequence mHeader;
    private CharSequence mFooter;

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case VISITOR_MODE_DELETE_PASSWORD_DIALOG:
                dialog = VistorModeConfirmLockPassword.createDeleteDialog(this, mLockPatternUtils);
                break;
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockPatternUtils = new OppoLockPatternUtils(this);

        Intent intent = getIntent();
        if (null != intent) {
            mModifyOrDeleteString = intent.getStringExtra(
                    VisitorModeModifyPasswordActivity.MODIFY_OR_DELETE_PASSWORD);
            mHeader = intent.getCharSequenceExtra(HEADER_TEXT);
            mFooter = intent.getCharSequenceExtra(FOOTER_TEXT);
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.confirm_lock_pattern);

        mHeaderText = (TextView) findViewById(R.id.headerText);
        mFooterText = (TextView) findViewById(R.id.footerText);
        mLockPatternView = (OppoLockPatternView) findViewById(R.id.lockPattern);
        mLockPatternView.setOnPatternListener(mConfirmExistingLockPatternListener);
        mLockPatternView.setInStealthMode(!mLockPatternUtils.isVisiblePatternEnabled());
        mLockPatternView.setTactileFeedbackEnabled(mLockPatternUtils.isTactileFeedbackEnabled());

        // Touches outside the grid still reach it.
        LinearLayoutWithDefaultTouchRecepient topLayout =
                (LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout);
        topLayout.setDefaultTouchRecepient(mLockPatternView);

        if (mHeader != null) {
            mHeaderText.setText(mHeader);
        } else if (mModifyOrDeleteString != null) {
            mHeaderText.setText(R.string.visitormode_lockpattern_need_to_unlock_modify);
        } else {
            mHeaderText.setText(R.string.visitormode_lockpattern_need_to_unlock);
        }
        if (mFooter != null) {
            mFooterText.setText(mFooter);
        } else {
            mFooterText.setText(R.string.visitormode_lockpattern_need_to_unlock_footer);
        }

        mMenuBar = (OppoOptionMenuBar) findViewById(R.id.oppo_option_menu_bar);
        mMenuBar.setMenuItems(R.menu.pattern_cancel_operation);
        mMenuBar.setMenuItemVisible(R.id.action_cancel, true);
        mMenuBar.invalidateOptionMenuBar();

        mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
            @Override
            public boolean onOptionsItemSelected(OppoMenuItem item) {
                if (item.getItemId() == R.id.action_cancel) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return true;
            }
        });
    }

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    private OppoLockPatternView.OnPatternListener mConfirmExistingLockPatternListener =
            new OppoLockPatternView.OnPatternListener() {
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<OppoLockPatternView.Cell> pattern) {
        }

        public void onPatternDetected(List<OppoLockPatternView.Cell> pattern) {
            if (mLockPatternUtils.checkPattern(pattern)) {
                handleRightPattern(OppoLockPatternUtils.patternToString(pattern));
            } else {
                mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                mHeaderText.setText(R.string.visitormode_lockpattern_need_to_unlock_wrong);
                mFooterText.setText(R.string.visitormode_lockpattern_need_to_unlock_wrong_footer);
                mLockPatternView.removeCallbacks(mClearPatternRunnable);
                mLockPatternView.postDelayed(mClearPatternRunnable, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
            }
        }
    };

    /**
     * "modify_password" returns the pattern to the caller; "delete_password" defers to the
     * dialog; other requests open the choose screen for a new visitor pattern, forwarding its
     * result to this activity's caller.
     */
    private void handleRightPattern(String pattern) {
        Intent intent = new Intent();
        if (mModifyOrDeleteString != null) {
            if (mModifyOrDeleteString.equals(VisitorModeModifyPasswordActivity.MODIFY_PASSWORD)) {
                intent.putExtra(VistorModeChooseLockSettingsHelper.EXTRA_KEY_PASSWORD, pattern);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            } else if (mModifyOrDeleteString.equals(
                    VisitorModeModifyPasswordActivity.DELETE_PASSWORD)) {
                showDialog(VISITOR_MODE_DELETE_PASSWORD_DIALOG);
                return;
            }
        }
        finish();
        intent.putExtra(VistorModeChooseLockSettingsHelper.EXTRA_KEY_PASSWORD, pattern);
        setResult(Activity.RESULT_OK, intent);
        intent.setClass(this, VistorModeChooseLockPattern.class);
        intent.putExtra(CONFIRM_CREDENTIALS, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }
}
