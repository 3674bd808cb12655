/*
 * Runs a two-phase setup. The user first draws and confirms a primary lock pattern, then draws and
 * confirms a different visitor pattern, with the Stage state machine tracking progress. Strokes
 * from the pattern view reach mChooseNewLockPatternListener, which checks the length or compares
 * against the stored first choice, then calls updateStage. updateStage is the one place that maps
 * a stage onto the texts, footer buttons, menu bar items and pattern view. Footer buttons and menu
 * bar items share the same decision rules, and mSetPatternState selects whether those rules act on
 * the primary or the visitor phase. On the final confirm the primary pattern becomes the lock
 * pattern, unlock-service settings are rewritten, the visitor pattern is stored in system
 * settings, and a dialog ends the activity.
 */
package com.oppo.vistormode.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.widget.LinearLayoutWithDefaultTouchRecepient;
import com.google.common.collect.Lists;
import com.oppo.vistormode.R;
import com.oppo.vistormode.VisitorModeActivity;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoLockPatternView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives clicks only from its own two footer buttons through onClick. All other input arrives
 * via the pattern listener, the menu bar listener and onKeyDown.
 */
public class VistorModeChooseLockPattern extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to launchConfirmationActivity in onCreate. onActivityResult reacts only
	 * to this value and ignores every other code.
	 */
	private static final int CONFIRM_EXISTING_REQUEST = 55;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate. The stage is stored as
	 * its ordinal and the two patterns as strings from patternToString.
	 */
	private static final String KEY_UI_STAGE = "uiStage";
	private static final String KEY_PATTERN_CHOICE = "chosenPattern";
	private static final String KEY_PATTERN_CHOICE_VISTOR = "chosenPatternVistor";
	/**
	 * Restored in onCreate before any stage is chosen, so a recreated activity resumes in the same
	 * phase unless a branch there forces the visitor phase.
	 */
	private static final String KEY_SET_PATTERN_STATE = "setPatternState";
    private static final String TAG = "ChooseLockPattern";
    static final int INFORMATION_MSG_TIMEOUT_MS = 3000;
    /**
     * Dialog id passed to showDialog at the end of saveChosenPatternAndFinish and matched in
     * onCreateDialog.
     */
    private final int VISITOR_MODE_PATTERN_OK = 1;
    
    /** 
     * The result code set when this activity finishes.
     */
	static final int RESULT_FINISHED = RESULT_FIRST_USER;
	
	/**
     * The patten used during the help screen to show how to draw a pattern.
     */	
	private final List<OppoLockPatternView.Cell> mAnimatePattern = Collections.unmodifiableList(Lists.newArrayList(
            OppoLockPatternView.Cell.of(0, 0),
            OppoLockPatternView.Cell.of(0, 1),
            OppoLockPatternView.Cell.of(1, 1),
            OppoLockPatternView.Cell.of(2, 1))
    );
	
    /**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
	protected OppoLockPatternView.OnPatternListener mChooseNewLockPatternListener = 
	        new OppoLockPatternView.OnPatternListener() {
        // Cancels any pending delayed clear so a new stroke is not wiped while being drawn. Only
        // the footer buttons are disabled here; the menu bar items keep the state updateStage last
        // gave them.
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        // Only stops the pending clear; the stage is left unchanged.
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        // Branches on the current stage. Confirm stages compare the new stroke to the stored first
        // choice with List.equals, so cell order matters. Entry stages accept any stroke of at
        // least 4 cells and keep a copy of it.
        public void onPatternDetected(List<OppoLockPatternView.Cell> pattern) {
            if (mUiStage == Stage.NeedToConfirmMaster || mUiStage == Stage.ConfirmMasterWrong) {
                if (mMasterPattern == null) {
                	// Reaching a confirm stage with no stored pattern is treated as a broken
                	// state, not as a wrong guess.
                	throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
                }
                if (mMasterPattern.equals(pattern)) {
                    updateStage(Stage.ChoiceConfirmedMaster);
                } else {
                    updateStage(Stage.ConfirmMasterWrong);
                }
            } else if (mUiStage == Stage.IntroductionMaster || mUiStage == Stage.ChoiceTooShortMaster) {
                // The minimum length is 4 cells. A 3-cell stroke such as (0,0),(0,1),(0,2) goes to
                // ChoiceTooShortMaster, while a 4-cell stroke becomes the candidate. The same 4
                // fills the too-short header text in updateStage.
                if (pattern.size() < 4) {
                    updateStage(Stage.ChoiceTooShortMaster);
                } else {
                	// A copy is kept so the stored choice does not depend on the list instance the
                	// view passed in. The confirm branch compares against this copy.
                	mMasterPattern = new ArrayList<OppoLockPatternView.Cell>(pattern);
                    updateStage(Stage.FirstChoiceValidMaster);
                }
            } else if (mUiStage == Stage.NeedToConfirmVistor || mUiStage == Stage.ConfirmVistorWrong) {
                if (mVistorPattern == null) {
                	throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
                }
                if (mVistorPattern.equals(pattern)) {
                    updateStage(Stage.ChoiceConfirmedVistor);
                } else {
                    updateStage(Stage.ConfirmVistorWrong);
                }
            } else if (mUiStage == Stage.IntroductionVistor || mUiStage == Stage.ChoiceTooShortVistor
            		|| mUiStage == Stage.MasterVistorEqual) {
                // Uses the same 4-cell minimum as the primary pattern. This branch also serves
                // MasterVistorEqual, so after a rejected duplicate the user redraws directly from
                // that stage.
                if (pattern.size() < 4) {
                    updateStage(Stage.ChoiceTooShortVistor);
                } else {
                	// Equality with the primary pattern is not checked here; that happens when
                	// Continue or Confirm is pressed.
                	mVistorPattern = new ArrayList<OppoLockPatternView.Cell>(pattern);
                	updateStage(Stage.FirstChoiceValidVistor);
                }
            } else {
                // Every stage whose patternEnabled is true is handled by one of the branches
                // above. This throw covers HelpScreen and the FirstChoiceValid and ChoiceConfirmed
                // stages, in which updateStage disables input.
                throw new IllegalStateException("Unexpected stage " + mUiStage + " when "
                        + "entering the pattern.");
            }
        }

        public void onPatternCellAdded(List<OppoLockPatternView.Cell> pattern) {

        }

        // Replaces the header with the recording message while drawing. The stage's own texts
        // return on the next updateStage.
        private void patternInProgress() {
            mHeaderText.setText(R.string.visitormode_lockpattern_recording_inprogress);
            mFooterText.setText("");
            mFooterLeftButton.setEnabled(false);
            mFooterRightButton.setEnabled(false);
        }


    };
    /**
     * Delay before a rejected stroke is wiped. It is 2000 ms and is scheduled by
     * postClearPatternRunnable.
     */
    private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;

    /**
     * Keep track internally of where the user is in choosing a pattern.
     */
    protected enum Stage {

    	/**
    	 * Each constant gives, in order: header string, hint string, left button mode, right
    	 * button mode, footer string (or -1 for none), and whether the pattern view accepts input.
    	 * Ordinals are saved across recreation, so reordering or inserting constants changes which
    	 * stage a saved state restores to.
    	 */
    	IntroductionMaster(
                R.string.visitormode_lockpattern_recording_intro_header,
                R.string.visitormode_lockpattern_master_use_pattern,
                LeftButtonMode.Cancel, RightButtonMode.ContinueDisabled,
                R.string.visitormode_lockpattern_recording_intro_footer, true),
                
    	/**
    	 * Only IntroductionMaster carries a footer. Every other stage passes -1, which updateStage
    	 * turns into an empty footer.
    	 */
    	IntroductionVistor(
                R.string.visitormode_lockpattern_recording_intro_header_vistor,
                R.string.visitormode_lockpattern_vistor_use_pattern,
                LeftButtonMode.Cancel, RightButtonMode.ContinueDisabled,
                -1, true),
    	
    	/**
    	 * Shown after a visitor pattern equal to the primary one was rejected. Only its header
    	 * differs from IntroductionVistor.
    	 */
    	MasterVistorEqual(
                R.string.visitormode_lockpattern_master_vistor_ptn_equal,
                R.string.visitormode_lockpattern_vistor_use_pattern,
                LeftButtonMode.Cancel, RightButtonMode.ContinueDisabled,
                -1, true),
                
        /**
         * The only stage with an Ok right button and a Gone left button. Input is off while the
         * sample from mAnimatePattern plays.
         */
        HelpScreen(
                R.string.visitormode_lockpattern_settings_help_how_to_record,
                R.string.visitormode_lockpattern_master_use_pattern,
                LeftButtonMode.Gone, RightButtonMode.Ok, -1, false),

        /**
         * The header string here takes a format argument. updateStage supplies 4 for both
         * too-short stages and, in that branch, leaves the hint text as it was.
         */
        ChoiceTooShortMaster(
        		R.string.visitormode_lockpattern_recording_incorrect_too_short,
                R.string.visitormode_lockpattern_master_use_pattern,
                LeftButtonMode.Retry, RightButtonMode.ContinueDisabled,
                -1, true),
        ChoiceTooShortVistor(
        		R.string.visitormode_lockpattern_recording_incorrect_too_short,
                R.string.visitormode_lockpattern_vistor_use_pattern,
                LeftButtonMode.Retry, RightButtonMode.ContinueDisabled,
                -1, true),

        /**
         * Input is off until Retry or Continue is pressed, so the accepted stroke stays on screen.
         */
        FirstChoiceValidMaster(
        		R.string.visitormode_lockpattern_pattern_entered_header,
        		R.string.visitormode_lockpattern_master_use_pattern,
        		LeftButtonMode.Retry, RightButtonMode.Continue,
        		-1, false),
        FirstChoiceValidVistor(
        		R.string.visitormode_lockpattern_pattern_entered_header,
        		R.string.visitormode_lockpattern_vistor_use_pattern,
        		LeftButtonMode.Retry, RightButtonMode.Continue,
        		-1, false),
        
        /**
         * Cancel is shown but disabled, so the only way forward is drawing the same pattern again.
         */
        NeedToConfirmMaster(
        		R.string.visitormode_lockpattern_need_to_confirm,
        		R.string.visitormode_lockpattern_master_use_pattern,
        		LeftButtonMode.CancelDisabled, RightButtonMode.ConfirmDisabled,
        		-1, true),
        NeedToConfirmVistor(
        		R.string.visitormode_lockpattern_need_to_confirm_vistor,
        		R.string.visitormode_lockpattern_vistor_use_pattern,
        		LeftButtonMode.CancelDisabled, RightButtonMode.ConfirmDisabled,
        		-1, true),
        		
        /**
         * Unlike NeedToConfirm, Cancel is enabled here, so the user can leave after a mismatch.
         * Retry is not offered, so the first choice cannot be redrawn from this stage.
         */
        ConfirmMasterWrong(
        		R.string.visitormode_lockpattern_need_to_unlock_wrong,
        		R.string.visitormode_lockpattern_master_use_pattern,
        		LeftButtonMode.Cancel, RightButtonMode.ConfirmDisabled,
        		-1, true),
        ConfirmVistorWrong(
        		R.string.visitormode_lockpattern_need_to_unlock_wrong,
        		R.string.visitormode_lockpattern_vistor_use_pattern,
        		LeftButtonMode.Cancel, RightButtonMode.ConfirmDisabled,
        		-1, true),
        		
        /**
         * Confirm is enabled only in the two ChoiceConfirmed stages, and the click handlers also
         * check the exact stage before acting.
         */
        ChoiceConfirmedMaster(
        		R.string.visitormode_lockpattern_pattern_confirmed_header,
        		R.string.visitormode_lockpattern_master_use_pattern, 
        		LeftButtonMode.Cancel, RightButtonMode.Confirm, -1, false),
        ChoiceConfirmedVistor(
        		R.string.visitormode_lockpattern_pattern_confirmed_header_vistor,
        		R.string.visitormode_lockpattern_vistor_use_pattern, 
        		LeftButtonMode.Cancel, RightButtonMode.Confirm, -1, false),
        ;
    	
    	
        /**
         * @param headerMessage The message displayed at the top.
         * @param hintMessage The hint displayed below the header.
         * @param leftMode The mode of the left button.
         * @param rightMode The mode of the right button.
         * @param footerMessage The footer message.
         * @param patternEnabled Whether the pattern widget is enabled.
         */
        Stage(int headerMessage, int hintMessage,
                LeftButtonMode leftMode, RightButtonMode rightMode,
                int footerMessage, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.hintMessage = hintMessage;
            this.leftMode = leftMode;
            this.rightMode = rightMode;
            this.footerMessage = footerMessage;
            this.patternEnabled = patternEnabled;
        }
    	
        /**
         * Resource ids read by updateStage. headerMessage and hintMessage are real ids in every
         * constant; only footerMessage may be -1.
         */
        final int headerMessage;
        final int hintMessage;
        final LeftButtonMode leftMode;
        final RightButtonMode rightMode;
        final int footerMessage;
        final boolean patternEnabled;
    }

    /**
     * The state of the left button.
     */
    enum LeftButtonMode {
        /**
         * The handlers compare leftMode only against Retry and Cancel. Any other mode, such as
         * CancelDisabled, falls into the branch that just logs an error.
         */
        Cancel(R.string.visitormode_cancel, true), 
        CancelDisabled(R.string.visitormode_cancel, false), 
        Retry(R.string.visitormode_lockpattern_retry_button_text, true),
        RetryDisabled(R.string.visitormode_lockpattern_retry_button_text, false), 
        /**
         * Gone has no text. updateStage hides the left button for it before any text would be
         * looked up.
         */
        Gone(-1, false);

        /**
         * @param text The displayed text for this mode (-1 for none)
         * @param enabled Whether the button should be enabled.
         */
        LeftButtonMode(int text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        final int text;
        final boolean enabled;
    }

    /**
     * The state of the right button.
     */
    enum RightButtonMode {
        /**
         * The right-button handlers branch on Continue, Confirm and Ok. ContinueDisabled and
         * ConfirmDisabled match none of them, so a click in those modes does nothing.
         */
        Continue(R.string.visitormode_lockpattern_continue_button_text, true),
        ContinueDisabled(R.string.visitormode_lockpattern_continue_button_text, false),
        Confirm(R.string.visitormode_lockpattern_confirm_button_text, true),
        ConfirmDisabled(R.string.visitormode_lockpattern_confirm_button_text, false),
        /**
         * Uses the platform's stock OK string instead of an app string.
         */
        Ok(android.R.string.ok, true);

        /**
         * @param text The displayed text for this mode.
         * @param enabled Whether the button should be enabled.
         */
        RightButtonMode(int text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        final int text;
        final boolean enabled;
    }

    /** 
     * The pattern lock view. 
     */
    private OppoLockPatternView mLockPatternView;

    /** 
     * The header text. 
     */
    private TextView mHeaderText;
    /**
     * The hint text.
     */
    private TextView mHintText;

    /** 
     * The text of the left button at the bottom (e.g. "Cancel"/"Try again")
     */
    private TextView mFooterLeftButton;
    /** 
     * The text of the right button at the bottom (e.g. "Continue"/"Confirm") 
     */
    private TextView mFooterRightButton;
    /** 
     * The footer text at the very bottom.
     */
    private TextView mFooterText;

    /**
     * The current master pattern.
     * When not null saved the current master pattern.
     */
    private List<OppoLockPatternView.Cell> mMasterPattern = null;
    /**
     * The current visitor mode pattern.
     * When not null saved the current visitor mode pattern.
     */
    private List<OppoLockPatternView.Cell> mVistorPattern = null;

    /**
     * The current stage we're updating the UI for. 
     */
    private Stage mUiStage = Stage.IntroductionMaster;
    
    /**
     * Set true when now is set pattern state.
     * Set false when save visitor mode pattern finish 
     * and visitor mode pattern really take effect.
     */
    private boolean mSetPatternState = false;

    /**
     * Wrapper for accessing lock pattern utility methods and listening for updates
     * to lock pattern setting.
     */
    private VistorModeChooseLockSettingsHelper mChooseLockSettingsHelper;
    
    /**
     * Menu bar whose ok and cancel items mirror the right and left footer buttons. updateStage
     * keeps the titles, enabled state and visibility of both in step.
     */
    private OppoOptionMenuBar mMenuBar;
    /**
     * Sentinel matching the -1 footer value used in Stage.
     */
    private static final int ID_EMPTY_MESSAGE = -1;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the credential check started from onCreate.
        switch (requestCode) {
            case CONFIRM_EXISTING_REQUEST:
                if (resultCode != RESULT_OK) {
                    // Didn't confirm old pattern, finish.
                    setResult(RESULT_FINISHED);
                    finish();
                }
                
               // A primary pattern that is already known, from the intent or the bundle, moves
               // straight to the visitor phase; otherwise the primary pattern is chosen first.
               mSetPatternState = mMasterPattern != null;
               updateStage(mSetPatternState ? Stage.IntroductionVistor : Stage.IntroductionMaster);
                break;
                
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before setupViews, which reads the visible-pattern and tactile
        // settings through it.
        mChooseLockSettingsHelper = new VistorModeChooseLockSettingsHelper(this);
        // Must be requested before setContentView in setupViews, since window features cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupViews();
        
        // The phase flag is restored first; the branches below may still force it to true.
        mSetPatternState = savedInstanceState != null
                && savedInstanceState.getBoolean(KEY_SET_PATTERN_STATE);
        
        LinearLayoutWithDefaultTouchRecepient topLayout
                = (LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout);
        // Touches anywhere in the top layout are forwarded to the pattern view.
        topLayout.setDefaultTouchRecepient(mLockPatternView);

        // Defaults to true, so a caller must pass false explicitly to skip the credential check.
        boolean confirmCredentials = getIntent().getBooleanExtra("confirm_credentials", true);

        // A non-empty password extra is decoded as the primary pattern, and that makes this
        // activity start in the visitor phase. An empty or absent extra leaves mMasterPattern
        // null.
        String password = getIntent().getStringExtra("password");
        if (password != null && !password.equals("")) {
        	mMasterPattern = OppoLockPatternUtils.stringToPattern(password);
        }
        
        // With a primary pattern already known, the credential flow leads into the visitor stages.
        // The outer else branch repeats the same structure for the primary stages.
        if (mMasterPattern != null) {
        	if (savedInstanceState == null) {
            	if (confirmCredentials) {
                    // first launch. As a security measure, we're in NeedToConfirm mode until we
                    // know there isn't an existing password or the user confirms their password.
                    updateStage(Stage.NeedToConfirmVistor);                	
                    // Starts in a confirm stage first. If a check was launched, onActivityResult
                    // picks the next stage once it returns.
                    boolean launchedConfirmationActivity =
                            mChooseLockSettingsHelper.launchConfirmationActivity(
                                    CONFIRM_EXISTING_REQUEST, null, null, null);
                    if (!launchedConfirmationActivity) {
                        // If this returns false, it means no password confirmation is required.
                        // And go to Introduction
                        mSetPatternState = true;
                        updateStage(Stage.IntroductionVistor);
                    }               	
                } else {
                	// Without credential confirmation, the visitor phase begins at once.
                	mSetPatternState = true;
                	updateStage(Stage.IntroductionVistor);
                }
        	} else {
             // restore from previous state
                final String patternString = savedInstanceState.getString(KEY_PATTERN_CHOICE);
                // Patterns from the bundle overwrite the one decoded from the intent extra; an
                // absent key leaves the field as it was.
                final String patternVistorString = savedInstanceState.getString(KEY_PATTERN_CHOICE_VISTOR);
                if (patternString != null) {
                    mMasterPattern = OppoLockPatternUtils.stringToPattern(patternString);
                }
                if (patternVistorString != null) {
                	mVistorPattern = OppoLockPatternUtils.stringToPattern(patternVistorString);
                }
                // The stage is restored by ordinal through Stage.values(). A missing KEY_UI_STAGE
                // reads as 0, which is IntroductionMaster.
                updateStage(Stage.values()[savedInstanceState.getInt(KEY_UI_STAGE)]);        		
        	}
        } else {
        	if (savedInstanceState == null) {
            	if (confirmCredentials) {
                    // first launch. As a security measure, we're in NeedToConfirm mode until we
                    // know there isn't an existing password or the user confirms their password.
                    updateStage(Stage.NeedToConfirmMaster);                	
                    // Unlike the visitor branch, a skipped check here leaves mSetPatternState
                    // false, because there is no saved state, so the primary stages are used.
                    boolean launchedConfirmationActivity =
                            mChooseLockSettingsHelper.launchConfirmationActivity(
                                    CONFIRM_EXISTING_REQUEST, null, null, null);
                    if (!launchedConfirmationActivity) {
                        // If this returns false, it means no password confirmation is required.
                        // And go to Introduction
                        updateStage(Stage.IntroductionMaster);
                    }
                } else {
                	updateStage(Stage.IntroductionMaster);
                }
        	} else {
             // restore from previous state
                final String patternString = savedInstanceState.getString(KEY_PATTERN_CHOICE);
                final String patternVistorString = savedInstanceState.getString(KEY_PATTERN_CHOICE_VISTOR);
                if (patternString != null) {
                    mMasterPattern = OppoLockPatternUtils.stringToPattern(patternString);
                }
                if (patternVistorString != null) {
                	mVistorPattern = OppoLockPatternUtils.stringToPattern(patternVistorString);
                }
                // Restores the stage by ordinal, the same as the visitor branch.
                updateStage(Stage.values()[savedInstanceState.getInt(KEY_UI_STAGE)]);        		
        	}
        }
    }

    private void setupViews() {
        // The layout must provide every id looked up here and in onCreate. A missing view makes
        // findViewById return null, and the first call on it throws.
        setContentView(R.layout.choose_lock_pattern);

        mHeaderText = (TextView) findViewById(R.id.headerText);
        mHintText = (TextView) findViewById(R.id.hintText);
        mLockPatternView = (OppoLockPatternView) findViewById(R.id.lockPattern);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        // The view's stealth setting is changed only when a lock pattern is already saved, and is
        // then set to the inverse of the visible-pattern setting. Otherwise the view keeps its
        // default.
        if (mChooseLockSettingsHelper.utils().savedPatternExists()){
            mLockPatternView.setInStealthMode(!mChooseLockSettingsHelper.utils()
                    .isVisiblePatternEnabled());
        }
        mLockPatternView.setTactileFeedbackEnabled(mChooseLockSettingsHelper.utils()
        		.isTactileFeedbackEnabled());

        mFooterText = (TextView) findViewById(R.id.footerText);

        mFooterLeftButton = (TextView) findViewById(R.id.footerLeftButton);
        mFooterRightButton = (TextView) findViewById(R.id.footerRightButton);
        
        mFooterLeftButton.setOnClickListener(this);
        mFooterRightButton.setOnClickListener(this);
        
        
        mMenuBar = (OppoOptionMenuBar) findViewById(R.id.oppo_option_menu_bar);
        mMenuBar.setMenuItems(R.menu.pattern_operation);
        // Both items start visible. updateStage later hides the cancel item when the left mode is
        // Gone.
        mMenuBar.setMenuItemVisible(R.id.action_ok, true);
        mMenuBar.setMenuItemVisible(R.id.action_cancel, true);
        mMenuBar.invalidateOptionMenuBar();
        
        // Menu actions go to setMenuBarOk and setMenuBarCancel, which apply the same rules as the
        // right and left footer buttons in onClick.
        mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
            public boolean onOptionsItemSelected(OppoMenuItem item) {
            	switch (item.getItemId()) {
                    case R.id.action_ok:
                        // "Continue"
                        setMenuBarOk();
                        break;

                    case R.id.action_cancel:
                        // "Cancel"
                        setMenuBarCancel();
                        break;
            	}

                // Every item is reported as handled, including ids other than the two above.
                return true;
            }
        });
        
    }

    /**
     * Branches on the current stage's right-button mode, then checks the exact stage; a mismatch
     * is only logged with a stack trace. In the primary phase, Continue leads to confirming and
     * Confirm switches to the visitor phase. In the visitor phase, Continue and Confirm both
     * reject a pattern equal to the primary one first.
     */
    private void setMenuBarOk(){
        if (!mSetPatternState) {
        	if (mUiStage.rightMode == RightButtonMode.Continue) {
        		if (mUiStage != Stage.FirstChoiceValidMaster) {       			
                    Log.e(TAG, "IllegalStateException  " +
                    		"expected ui stage " + Stage.FirstChoiceValidMaster
                    		+ " when button is " + RightButtonMode.Continue, 
                    		new Throwable(TAG));
        		} else {
                    // Moves on to redrawing the stored first choice.
                    updateStage(Stage.NeedToConfirmMaster); 
        		}
        	} else if (mUiStage.rightMode == RightButtonMode.Confirm) {
        		if (mUiStage != Stage.ChoiceConfirmedMaster) {		
                    Log.e(TAG, "IllegalStateException(" +
                    		"expected ui stage " + Stage.ChoiceConfirmedMaster
                    		+ " when button is " + RightButtonMode.Confirm, 
                    		new Throwable(TAG));      			
        		} else {
        	        // Switches to the visitor phase. The visitor pattern is reset so no earlier
        	        // visitor choice carries over.
        	        mSetPatternState = true;
    	            mVistorPattern = null;
    	            mLockPatternView.clearPattern();
    	            updateStage(Stage.IntroductionVistor);
        		}
        	} else if (mUiStage.rightMode == RightButtonMode.Ok) {
                if (mUiStage != Stage.HelpScreen) {
                    Log.e(TAG, "IllegalStateException(Help screen is only mode with ok button, " +
                                "but stage is " + mUiStage,
                            new Throwable(TAG));
                } else {
                    mLockPatternView.clearPattern();
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Correct);
                    // Leaving help in the primary phase returns to its introduction; the display
                    // mode is reset before the stage changes.
                    updateStage(Stage.IntroductionMaster);
                }
        	}
        } else {
        	if (mUiStage.rightMode == RightButtonMode.Continue) {
        		if (mUiStage != Stage.FirstChoiceValidVistor) {       			
                    Log.e(TAG, "IllegalStateException(" +
                    		"expected ui stage " + Stage.FirstChoiceValidVistor
                    		+ " when button is " + RightButtonMode.Continue, 
                    		new Throwable(TAG));
        		} else if (mVistorPattern.equals(mMasterPattern)) {
        		    mVistorPattern = null;
        		    mLockPatternView.clearPattern();
        		    updateStage(Stage.MasterVistorEqual);
        		} else {
                    updateStage(Stage.NeedToConfirmVistor);        			
        		}	
        	} else if (mUiStage.rightMode == RightButtonMode.Confirm) {
        		if (mUiStage != Stage.ChoiceConfirmedVistor) {		
                    Log.e(TAG, "IllegalStateException(" +
                    		"expected ui stage " + Stage.ChoiceConfirmedVistor
                    		+ " when button is " + RightButtonMode.Confirm, 
                    		new Throwable(TAG));
        		} else if (mVistorPattern.equals(mMasterPattern)) {
        			// Equality with the primary pattern is checked again on Confirm, not only on
        			// Continue.
        			mVistorPattern = null;
        			mLockPatternView.clearPattern();
        			updateStage(Stage.MasterVistorEqual);
        		} else {
        			// The phase flag is cleared before saving. saveChosenPatternAndFinish only
        			// shows the dialog and does not wait for it, so saveVistorPattern runs before
        			// the user can press OK and finish.
        			mSetPatternState = false;
                    saveChosenPatternAndFinish();
                    saveVistorPattern();       			
        		}
        	} else if (mUiStage.rightMode == RightButtonMode.Ok) {
                if (mUiStage != Stage.HelpScreen) {
                    Log.e(TAG, "IllegalStateException(Help screen is only mode with ok button, " +
                                "but stage is " + mUiStage,
                            new Throwable(TAG));
                } else {
                    mLockPatternView.clearPattern();
                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Correct);
                    // Leaving help in the visitor phase returns to the visitor introduction.
                    updateStage(Stage.IntroductionVistor);
                }        		
        	}
        }
	}

	/**
	 * Retry drops only the pattern of the current phase and returns to that phase's introduction.
	 * Cancel sets RESULT_FINISHED and closes. Any other mode is only logged.
	 */
	private void setMenuBarCancel(){
        if (!mSetPatternState) {
	        if (mUiStage.leftMode == LeftButtonMode.Retry) {
                // Clearing the primary pattern means the next stroke becomes a new first choice.
                mMasterPattern = null;
                mLockPatternView.clearPattern();
                updateStage(Stage.IntroductionMaster);
	        } else if (mUiStage.leftMode == LeftButtonMode.Cancel) {
                // They are canceling the entire dialog
	        	setResult(RESULT_FINISHED);
	            finish();
	        } else {
                Log.e(TAG, "IllegalStateException(left footer button pressed, but stage of " +
                            mUiStage + " doesn't make sense", new Throwable(TAG));
	        }
        } else {
        	if (mUiStage.leftMode == LeftButtonMode.Retry) {
                // In the visitor phase Retry keeps the primary pattern and drops only the visitor
                // one.
                mVistorPattern = null;
                mLockPatternView.clearPattern();
                updateStage(Stage.IntroductionVistor);
	        } else if (mUiStage.leftMode == LeftButtonMode.Cancel) {
                // They are canceling the entire dialog
	        	setResult(RESULT_FINISHED);
	            finish();
	        } else {
                Log.e(TAG, "IllegalStateException(left footer button pressed, but stage of " +
                            mUiStage + " doesn't make sense", new Throwable(TAG));
	        }        	
        }
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only on HelpScreen and only for the first key-down of a press
        // (repeat count 0). It returns to IntroductionMaster whichever phase is active.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && mUiStage == Stage.HelpScreen) {
        	updateStage(Stage.IntroductionMaster);
            return true;
        }
        // The menu key opens the help screen only from IntroductionMaster.
        if (keyCode == KeyEvent.KEYCODE_MENU && mUiStage == Stage.IntroductionMaster) {
            updateStage(Stage.HelpScreen);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stage is saved by ordinal and mSetPatternState by value; onCreate reads both back.
        outState.putInt(KEY_UI_STAGE, mUiStage.ordinal());
        outState.putBoolean(KEY_SET_PATTERN_STATE, mSetPatternState);
        // Null patterns are left out of the bundle, which onCreate reads back as no pattern.
        if (mMasterPattern != null) {
            outState.putString(KEY_PATTERN_CHOICE, OppoLockPatternUtils.patternToString(mMasterPattern));
        }
        if (mVistorPattern != null) {
        	outState.putString(KEY_PATTERN_CHOICE_VISTOR, OppoLockPatternUtils
    				.patternToString(mVistorPattern));
        }
    }

    /**
     * Updates the messages and buttons appropriate to what stage we're at.
     *
     * @param stage The stage we're updating to.
     */
    private void updateStage(Stage stage) {
        // The stage is assigned first because the switch at the end reads mUiStage.
        mUiStage = stage;
        
        // Both too-short headers are format strings filled with 4, the same minimum the listener
        // checks. The hint keeps its previous text in this branch.
        if (stage == Stage.ChoiceTooShortMaster || stage == Stage.ChoiceTooShortVistor) {
        	mHeaderText.setText(
                    getResources().getString(
                            stage.headerMessage,
                            4));
        } else {
        	mHeaderText.setText(stage.headerMessage);
        	mHintText.setText(stage.hintMessage);
        }

        // -1 means no footer. Passing it to setText(int) would fail the resource lookup, so an
        // empty string is set instead.
        if (stage.footerMessage == ID_EMPTY_MESSAGE) {
            mFooterText.setText("");
        } else {
            mFooterText.setText(stage.footerMessage);
        }

        // For Gone, both the footer button and the cancel menu item are hidden, and the -1 text is
        // never resolved.
        if (stage.leftMode == LeftButtonMode.Gone) {
            mFooterLeftButton.setVisibility(View.GONE);
            //left button
            mMenuBar.setMenuItemVisible(R.id.action_cancel, false);
        } else {
            //left button  
            mMenuBar.setMenuItemVisible(R.id.action_cancel, true);
            mFooterLeftButton.setVisibility(View.VISIBLE);
            mMenuBar.setMenuItemTitle(R.id.action_cancel,
                    getResources().getString(stage.leftMode.text));
            mMenuBar.setMenuItemEnabled(R.id.action_cancel, stage.leftMode.enabled);
            //left button
            mFooterLeftButton.setText(stage.leftMode.text);
            mFooterLeftButton.setEnabled(stage.leftMode.enabled);
        }

        //right button
        mMenuBar.setMenuItemVisible(R.id.action_ok, true);
        // The ok item is always shown, because every RightButtonMode has a real string.
        mMenuBar.setMenuItemTitle(R.id.action_ok,
                getResources().getString(stage.rightMode.text));
        mMenuBar.setMenuItemEnabled(R.id.action_ok, stage.rightMode.enabled);
        //update
        mMenuBar.invalidateOptionMenuBar();
        
        //right button
        mFooterRightButton.setText(stage.rightMode.text);
        // The footer button gets the same text and enabled state as the ok menu item.
        mFooterRightButton.setEnabled(stage.rightMode.enabled);

        // same for whether the patten is enabled
        if (stage.patternEnabled) {
            // Enabling input only in stages the listener handles keeps strokes away from its
            // throwing branch.
            mLockPatternView.enableInput();
        } else {
            mLockPatternView.disableInput();
        }

        // the rest of the stuff varies enough that it is easier just to handle
        // on a case by case basis.
        mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Correct);

        // Display mode was reset to Correct just above. Only the stages that report a wrong stroke
        // switch it to Wrong and schedule the 2000 ms clear. FirstChoiceValid stages keep the
        // accepted stroke visible. ChoiceConfirmed and MasterVistorEqual take the default and
        // leave the view as it is.
        switch (mUiStage) {
            case IntroductionMaster:
            case IntroductionVistor:
                mLockPatternView.clearPattern();
                break;
            case HelpScreen:
                // HelpScreen plays the four-cell sample from mAnimatePattern.
                mLockPatternView.setPattern(OppoLockPatternView.DisplayMode.Animate, mAnimatePattern);
                break;
            case ChoiceTooShortMaster:
            case ChoiceTooShortVistor:
                mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            case FirstChoiceValidMaster:
                break;
            case FirstChoiceValidVistor:
            	break;
            case NeedToConfirmMaster:
            case NeedToConfirmVistor:
                mLockPatternView.clearPattern();
                break;
            case ConfirmMasterWrong:
            case ConfirmVistorWrong:
                mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            default:
            	break;
        }
    }

    // clear the wrong pattern unless they have started a new one already
    private void postClearPatternRunnable() {
        // Removing before posting keeps at most one clear pending, so a repeated wrong stroke
        // restarts the 2000 ms wait instead of stacking another clear.
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        mLockPatternView.postDelayed(mClearPatternRunnable, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
    }

    /**
     * Shared with the listener's start and clear callbacks, which cancel it by this same instance.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };
    
    /**
     * System setting key that holds the visitor pattern as a patternToString string.
     */
    private static final String VISTOR_MODE_PATTERN = "oppo_vistor_mode_pattern";
    private void saveVistorPattern() {
    	// Writes the visitor pattern to system settings, then reads the key back only to log
    	// whether a value is now present.
    	String stringPattern =  OppoLockPatternUtils.patternToString(mVistorPattern);
        Settings.System.putString(getContentResolver(),
                VISTOR_MODE_PATTERN, stringPattern);
        String string = Settings.System.getString(getContentResolver(), VISTOR_MODE_PATTERN);
        Log.d(TAG, "visitor pattern saved = " + (string != null));
    }
    
    /**
     * Saves mMasterPattern as the lock pattern and enables pattern lock. The visible-pattern
     * option is switched on only when no pattern had ever been chosen before.
     */
    private void saveChosenPatternAndFinish() {
        final OppoLockPatternUtils utils = mChooseLockSettingsHelper.utils();   

        // Read before the save below, so it reflects the state from before this pattern was
        // stored.
        boolean lockVirgin = !utils.isPatternEverChosen();
              
    	utils.saveLockPattern(mMasterPattern);
        utils.setLockPatternEnabled(true);
        
        if (lockVirgin) {
            utils.setVisiblePatternEnabled(true);
        }       
              
        final String PASSWORD_UNLOCK_SERVICE = "com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService";
        final String PASSWORD_UNLOCK_PROCESS = "com.oppo.OppoPasswordUnlock";      
        final String PATTERN_UNLOCK_SERVICE = "com.oppo.OppoPatternUnlock.OppoPatternUnlockService";
        final String PATTERN_UNLOCK_PROCESS = "com.oppo.OppoPatternUnlock";

        // The active unlock service and its process name are read from system settings; either may
        // be null.
        String currentUnlockService = Settings.System.getString(getContentResolver(),
                "oppo_unlock_change_pkg");  
        String currentUnlockProcess = Settings.System.getString(getContentResolver(),
                "oppo_unlock_change_process"); 
 
        // back up a third-party unlock service before switching to pattern unlock
        if (currentUnlockService != null
        		&& !currentUnlockService.equals(PASSWORD_UNLOCK_SERVICE)
        		&& !currentUnlockService.equals(PATTERN_UNLOCK_SERVICE)
        		&& currentUnlockProcess != null
        		&& !currentUnlockProcess.equals(PASSWORD_UNLOCK_PROCESS)
        		&& !currentUnlockProcess.equals(PATTERN_UNLOCK_PROCESS)) {
            // Only a service and process that are both non-null and differ from the built-in
            // password and pattern ones are copied to the backup keys. Otherwise the backup keys
            // keep whatever they already held.
            Log.d(TAG, "put as backup: currentUnlockService = " + currentUnlockService);
        	Settings.System.putString(getContentResolver(),
    				"oppo_unlock_pkg_back", currentUnlockService);
        	Settings.System.putString(getContentResolver(),
    				"oppo_unlock_process_back", currentUnlockProcess);    		       
        }      
        
        // Broadcasts a stop request naming the current service, which may be null. A separate
        // broadcast then cancels voiceprint unlock.
        Intent intent = new Intent("com.oppo.ACTION_STOP_UNLOCK_SERVICE");
        intent.putExtra("SERVICE_NAME", currentUnlockService);
        sendBroadcast(intent);
        //in order to disenable voice print unlock
        final Intent intent_voice = new Intent("oppo.intent.action.CANCEL_VOICEPRINT");  
        sendBroadcast(intent_voice);
        
        // The pattern unlock service and its process then become the current ones in settings.
        Log.d(TAG, "put as current: currentUnlockService = " + PATTERN_UNLOCK_SERVICE);
		Settings.System.putString(getContentResolver(),
				"oppo_unlock_change_pkg", PATTERN_UNLOCK_SERVICE);
		Settings.System.putString(getContentResolver(),
				"oppo_unlock_change_process", PATTERN_UNLOCK_PROCESS);

        // Records in settings that the visitor-mode password type is pattern.
        VisitorModeActivity.writeVistorModePasswordState(VistorModeChooseLockPattern.this, "oppo_vistor_mode_password_state", "oppo_vistor_mode_state_pattern");
		// The result is set here, but the activity finishes only when the dialog's button is
		// pressed.
		setResult(RESULT_FINISHED);
		showDialog(VISITOR_MODE_PATTERN_OK);      
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for unknown ids. The success dialog cannot be cancelled, so its OK button
        // is the only way to close it and finish the activity.
        Dialog dialog = null;
        switch (id) {
        case VISITOR_MODE_PATTERN_OK:
    		DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
                    finish();  
    			}
    		};
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getString(R.string.visitormode_pattern_setting_ok_title));
    		builder.setMessage(getString(R.string.visitormode_pattern_setting_ok));
    		builder.setPositiveButton(getString(R.string.visitor_mode_ok), listener_ok);
    		builder.setCancelable(false);
    		dialog = builder.create();
        default:break;
        }  
        return dialog;
    }

	@Override
	public void onClick(View v) {
        // The left footer button follows the same rules as setMenuBarCancel, and the right one
        // those of setMenuBarOk. Keep both copies in step when changing either.
        if (v == mFooterLeftButton) {
        	if (!mSetPatternState) {
    	        if (mUiStage.leftMode == LeftButtonMode.Retry) {
                    mMasterPattern = null;
                    mLockPatternView.clearPattern();
                    updateStage(Stage.IntroductionMaster);
    	        } else if (mUiStage.leftMode == LeftButtonMode.Cancel) {
                    // They are canceling the entire dialog
    	        	setResult(RESULT_FINISHED);
    	            finish();
    	        } else {
                    Log.e(TAG, "IllegalStateException(left footer button pressed, but stage of " +
                                mUiStage + " doesn't make sense", new Throwable(TAG));
    	        }
            } else {
            	if (mUiStage.leftMode == LeftButtonMode.Retry) {
                    mVistorPattern = null;
                    mLockPatternView.clearPattern();
                    updateStage(Stage.IntroductionVistor);
    	        } else if (mUiStage.leftMode == LeftButtonMode.Cancel) {
                    // They are canceling the entire dialog
    	        	setResult(RESULT_FINISHED);
    	            finish();
    	        } else {
                    Log.e(TAG, "IllegalStateException(left footer button pressed, but stage of " +
                                mUiStage + " doesn't make sense", new Throwable(TAG));
    	        }        	
            }
        } else if (v == mFooterRightButton) {
        	// Applies the same right-button transitions as setMenuBarOk, branching first on the
        	// phase flag.
        	if (!mSetPatternState) {
	        	if (mUiStage.rightMode == RightButtonMode.Continue) {
	        		if (mUiStage != Stage.FirstChoiceValidMaster) {       			
	                    Log.e(TAG, "IllegalStateException(" +
	                    		"expected ui stage " + Stage.FirstChoiceValidMaster
	                    		+ " when button is " + RightButtonMode.Continue, 
	                    		new Throwable(TAG));
	        		} else {
	                    updateStage(Stage.NeedToConfirmMaster); 
	        		}
	        	} else if (mUiStage.rightMode == RightButtonMode.Confirm) {
	        		if (mUiStage != Stage.ChoiceConfirmedMaster) {		
	                    Log.e(TAG, "IllegalStateException(" +
	                    		"expected ui stage " + Stage.ChoiceConfirmedMaster
	                    		+ " when button is " + RightButtonMode.Confirm, 
	                    		new Throwable(TAG));      			
	        		} else {
	        	        // Switches to the visitor phase after the primary pattern is confirmed.
	        	        mSetPatternState = true;
	    	            mVistorPattern = null;
	    	            mLockPatternView.clearPattern();
	    	            updateStage(Stage.IntroductionVistor);
	        		}
	        	} else if (mUiStage.rightMode == RightButtonMode.Ok) {
	                if (mUiStage != Stage.HelpScreen) {
	                    Log.e(TAG, "IllegalStateException(Help screen is only mode with ok button, " +
	                                "but stage is " + mUiStage,
	                            new Throwable(TAG));
	                } else {
	                    mLockPatternView.clearPattern();
	                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Correct);
	                    updateStage(Stage.IntroductionMaster);
	                }
	        	}
        	} else {
	        	if (mUiStage.rightMode == RightButtonMode.Continue) {
	        		if (mUiStage != Stage.FirstChoiceValidVistor) {       			
	                    Log.e(TAG, "IllegalStateException(" +
	                    		"expected ui stage " + Stage.FirstChoiceValidVistor
	                    		+ " when button is " + RightButtonMode.Continue, 
	                    		new Throwable(TAG));
	        		} else if (mVistorPattern.equals(mMasterPattern)) {
	        		    mVistorPattern = null;
	        		    mLockPatternView.clearPattern();
	        		    updateStage(Stage.MasterVistorEqual);
	        		} else {
	                    updateStage(Stage.NeedToConfirmVistor);        			
	        		}	
	        	} else if (mUiStage.rightMode == RightButtonMode.Confirm) {
	        		if (mUiStage != Stage.ChoiceConfirmedVistor) {		
	                    Log.e(TAG, "IllegalStateException(" +
	                    		"expected ui stage " + Stage.ChoiceConfirmedVistor
	                    		+ " when button is " + RightButtonMode.Confirm, 
	                    		new Throwable(TAG));
	        		} else if (mVistorPattern.equals(mMasterPattern)) {
	        			mVistorPattern = null;
	        			mLockPatternView.clearPattern();
	        			updateStage(Stage.MasterVistorEqual);
	        		} else {
	        			// The final visitor confirm clears the phase flag, then saves the primary
	        			// lock pattern and shows the dialog, then stores the visitor pattern.
	        			mSetPatternState = false;
	                    saveChosenPatternAndFinish();
	                    saveVistorPattern();       			
	        		}
	        	} else if (mUiStage.rightMode == RightButtonMode.Ok) {
	                if (mUiStage != Stage.HelpScreen) {
	                    Log.e(TAG, "IllegalStateException(Help screen is only mode with ok button, " +
	                                "but stage is " + mUiStage,
	                            new Throwable(TAG));
	                } else {
	                    mLockPatternView.clearPattern();
	                    mLockPatternView.setDisplayMode(OppoLockPatternView.DisplayMode.Correct);
	                    updateStage(Stage.IntroductionVistor);
	                }        		
	        	}
	        	
			}
		}		
	}
	
}
