/*
 * Lets the user confirm the current lock-screen password and, on a match, returns it to the caller
 * in the result intent. onCreate merges length and character rules from intent extras with the
 * stored device policy and builds the view. Each edit then goes through afterTextChanged to
 * updateUi, which sets the header and enables or disables the positive shortcut button.
 * Submitting, by the shortcut button or the keyboard action, goes to handleNext, which checks the
 * text against the stored password. Short-lived header messages are restored later through
 * mHandler.
 */
package com.oppo.vistormode.password;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.oppo.vistormode.R;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoShortCutButton;

public class VistorModeConfirmComplexLockPassword extends Activity implements TextView.OnEditorActionListener, TextWatcher{
    /**
     * Result extra under which handleNext returns the confirmed password to the caller.
     */
    public static final String EXTRA_KEY_PASSWORD = "password";
    public static final String PASSWORD_MIN_KEY = "lockscreen.password_min";
    public static final String PASSWORD_MAX_KEY = "lockscreen.password_max";
    public static final String PASSWORD_MIN_LETTERS_KEY = "lockscreen.password_min_letters";
    public static final String PASSWORD_MIN_UPPERCASE_KEY = "lockscreen.password_min_uppercase";
    public static final String PASSWORD_MIN_LOWERCASE_KEY = "lockscreen.password_min_lowercase";
    public static final String PASSWORD_MIN_SYMBOLS_KEY = "lockscreen.password_min_symbols";
    public static final String PASSWORD_MIN_NUMERIC_KEY = "lockscreen.password_min_numeric";
    public static final String PASSWORD_MIN_NONLETTER_KEY = "lockscreen.password_min_nonletter";
    
    private static final String TAG = "ConfirmComplexLockPassword";
    private static final int REQUESTED_QUALITY = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
    private static final int PASSWORD_FIXED_LENGTH = 4;
    private static final long ERROR_MESSAGE_TIMEOUT = 1000;
    private static final int OK = 1;
    private static final int CANCEL = 2;
    /**
     * Result code sent when the confirm-existing request comes back without RESULT_OK; equals
     * Activity.RESULT_FIRST_USER.
     */
    private static final int RESULT_FINISHED = Activity.RESULT_FIRST_USER;
	
    private static final String KEY_UI_STAGE = "ui_stage";
    private static final String KEY_FIRST_PIN = "first_pin";
    protected TextView mHeaderText;
    protected EditText mPasswordEntry;
    /**
     * Starts at NeedToConfirm, so updateUi shows the confirm hint and runs none of the new-password
     * rules on the current password.
     */
    private Stage mUiStage = Stage.NeedToConfirm;
    private String mFirstPin;
    private String mNewPassword;
    private String mPin;
    /**
     * Default when the intent has no "lockscreen.password_type" extra; onCreate raises it to the
     * stored keyguard quality if that is higher.
     */
    private int mRequestedQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
    private String mButtonPositiveText;
    protected int mPasswordMinLength = 4;
    protected int mPasswordMaxLength = 16;
    protected int mPasswordMinLetters = 1;
    protected int mPasswordMinUpperCase = 0;
    protected int mPasswordMinLowerCase = 0;
    protected int mPasswordMinSymbols = 0;
    protected int mPasswordMinNumeric = 0;
    protected int mPasswordMinNonLetter = 0;
    private static final int CONFIRM_EXISTING_REQUEST = 58;
    private static final int MSG_UPDATE_UI = 1;
    protected OppoLockPatternUtils mLockPatternUtils;
    private OppoShortCutButton mOppoShortCutButton;
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity. A
     * MSG_UPDATE_UI message redraws the header and button state, which is how timed warnings are
     * cleared.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_UI) {
                updateUi();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        mLockPatternUtils = new OppoLockPatternUtils(this);
        final Intent intent = getIntent();
        // Each rule takes the larger of the intent extra and the stored policy value, so a caller
        // can tighten a rule but never loosen it. For example, an extra minimum length of 4 with a
        // policy minimum of 6 gives 6.
        mRequestedQuality = Math.max(intent.getIntExtra(
                "lockscreen.password_type", mRequestedQuality),
                mLockPatternUtils.getKeyguardStoredPasswordQuality());
        mPasswordMinLength = Math.max(intent.getIntExtra(PASSWORD_MIN_KEY, mPasswordMinLength),
                mLockPatternUtils.getRequestedMinimumPasswordLength());
        // The maximum length comes from the intent alone, with a default of 16, and is not
        // compared with any policy value.
        mPasswordMaxLength = intent.getIntExtra(PASSWORD_MAX_KEY, mPasswordMaxLength);
        mPasswordMinLetters =  Math.max(intent.getIntExtra(PASSWORD_MIN_LETTERS_KEY,
                mPasswordMinLetters), mLockPatternUtils.getRequestedPasswordMinimumLetters());
        mPasswordMinUpperCase =  Math.max(intent.getIntExtra(PASSWORD_MIN_UPPERCASE_KEY,
                mPasswordMinUpperCase), mLockPatternUtils.getRequestedPasswordMinimumUpperCase());
        mPasswordMinLowerCase = Math.max(intent.getIntExtra(PASSWORD_MIN_LOWERCASE_KEY,
                mPasswordMinLowerCase), mLockPatternUtils.getRequestedPasswordMinimumLowerCase());
        mPasswordMinNumeric = Math.max(intent.getIntExtra(PASSWORD_MIN_NUMERIC_KEY,
                mPasswordMinNumeric), mLockPatternUtils.getRequestedPasswordMinimumNumeric());
        mPasswordMinSymbols =Math.max( intent.getIntExtra(PASSWORD_MIN_SYMBOLS_KEY,
                mPasswordMinSymbols), mLockPatternUtils.getRequestedPasswordMinimumSymbols());
        mPasswordMinNonLetter = Math.max(intent.getIntExtra(PASSWORD_MIN_NONLETTER_KEY,
                mPasswordMinNonLetter), mLockPatternUtils.getRequestedPasswordMinimumNonLetter());
        
        initViews();
	}

	private void initViews() {
        setContentView(R.layout.choose_lock_complex_password);

        mHeaderText = (TextView) findViewById(R.id.headerText);
        mHeaderText.setText(R.string.visitormode_lockpassword_confirm_your_password);
        
        mPasswordEntry = (EditText) findViewById(R.id.password_entry);
        mPasswordEntry.addTextChangedListener(this);
        mPasswordEntry.requestFocus();
        mPasswordEntry.setOnEditorActionListener(this);
        mOppoShortCutButton= (OppoShortCutButton) findViewById(R.id.shortcut_button);
        // The positive button starts disabled; updateUi enables it only once the field holds
        // acceptable text.
        mOppoShortCutButton.setButtonPositiveEnbale(false);
        mOppoShortCutButton.setShortButtonListener(new OppoShortCutButton.OnShortCutButtonListener() {
            @Override
            public void onShortCutButtonClick(View v) {
                // Clicks are routed by comparing the clicked view's id with the constants OK (1)
                // and CANCEL (2); a click on any other id does nothing.
                switch (v.getId()) {
                case OK:
                    handleNext();
                    break;
                case CANCEL:
                    finish();
                    break;
                }
            }
        });
        // Cached so the "press continue" hint in updateUi can name the button label;
        // setButtonPositiveText keeps it in step with the button.
        mButtonPositiveText = getResources().getString(R.string.visitormode_lockpassword_continue_label);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Resets the header each time the activity comes to the front, then gives focus back to
        // the entry field.
        updateStage(mUiStage);
        mPasswordEntry.requestFocus();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_UI_STAGE, mUiStage.name());
        outState.putString(KEY_FIRST_PIN, mFirstPin);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CONFIRM_EXISTING_REQUEST:
                // Only a non-OK answer is handled: the activity reports RESULT_FINISHED and
                // closes. An OK answer leaves it open.
                if (resultCode != Activity.RESULT_OK) {
                    setResult(RESULT_FINISHED);
                    finish();
                }
                break;
        }
    }
    
    private void updateStage(Stage stage) {
        mUiStage = stage;
        updateHeaderText();
    }
    
    /**
     * Empty input returns with no feedback. A match returns the entered text as the result; a
     * mismatch clears the field and shows a timed error.
     */
    protected void handleNext() {

		String pin = mPasswordEntry.getText().toString();
		if (TextUtils.isEmpty(pin)) {
			return;
		}
		boolean matched = mLockPatternUtils.checkPassword(pin);		
		if(matched){
			Intent intent = new Intent();
			intent.putExtra(EXTRA_KEY_PASSWORD, pin);
			setResult(Activity.RESULT_OK, intent);
			
			finish();
		}else{
			// Clearing fires afterTextChanged, which redraws the header. showError therefore runs
			// after it, so the error text is the one that stays on screen.
			mPasswordEntry.getText().clear();
			showError(R.string.visitormode_lockpattern_need_to_unlock_wrong);
		}
	}
    
    protected void setButtonPositiveText(String text){
        mOppoShortCutButton.setButtonPositiveText(text);
        mButtonPositiveText=text;
    }
    
    private void showError(int stringId) {
        mHeaderText.setText(stringId);  
        // Puts back the confirm header after ERROR_MESSAGE_TIMEOUT (1000 ms); pending runnables
        // are never cancelled, so quick repeated errors each restore the header on their own
        // timer.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                mHeaderText.setText(R.string.visitormode_lockpassword_confirm_your_password_header);
            }
        };
        mHandler.postDelayed(runnable, ERROR_MESSAGE_TIMEOUT);
    }
    private void ShowWarning(String stringId){
        mHeaderText.setText(stringId); 
        // One second later the handler runs updateUi and replaces the warning. Removing pending
        // messages first makes repeated warnings restart that delay instead of stacking.
        mHandler.removeMessages(MSG_UPDATE_UI);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI,ERROR_MESSAGE_TIMEOUT);
    }
    
    protected  void updateHeaderText(){
        mHeaderText.setText(R.string.visitormode_lockpassword_confirm_your_password_header);
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // A key press after a mismatch moves the stage back to NeedToConfirm, so the next redraw
        // shows that stage's hint.
        if (mUiStage == Stage.ConfirmWrong) {
            mUiStage = Stage.NeedToConfirm;
        }
        updateUi();
        // If the pin is too long, show an error
        int length=s.length();
        // With a maximum of 16, typing a 17th character deletes the character just before the
        // cursor and shows the too-long warning with the value 17. The deletion changes the text
        // again, so this method runs once more with the shorter text before the warning is set.
        if (length > mPasswordMaxLength) {
        	int selEndIndex = Selection.getSelectionEnd(s);  
        	// A cursor at position 0 has no preceding character to delete, so the text is left
        	// over-long and no warning appears.
        	if(selEndIndex > 0){
        		s.delete(selEndIndex-1, selEndIndex);  
        		String stringId = getString(R.string.visitormode_lockpassword_password_too_long, mPasswordMaxLength+1);
        		ShowWarning(stringId);
        	}
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    protected enum Stage {
        Introduction(
                R.string.visitormode_lockpassword_input_new_password, 
                R.string.visitormode_lockpassword_input_new_password,
                R.string.visitormode_lockpassword_continue_label),            
       NeedToConfirm(
                R.string.visitormode_lockpassword_confirm_your_password,
                R.string.visitormode_lockpassword_confirm_your_password_header,
                R.string.visitormode_lockpassword_ok_label),
        ConfirmWrong(
                R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match,
                R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match, 
            R.string.visitormode_lockpassword_continue_label);

        public final int alphaHint;
        public final int buttonText;     
        public final int numericHint;
        Stage(int hintInAlpha, int hintInNumeric, int nextButtonText) {
            alphaHint = hintInAlpha;            
            numericHint = hintInNumeric;
            buttonText = nextButtonText;
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key on a hardware keyboard; returning true consumes the action
        // so the editor does nothing further with it.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            handleNext();
            return true;
        }
        return false;
    }
    
	 /**
	  * Only the Introduction stage with non-empty text runs the rule checks. Every other stage,
	  * and an empty field, shows the stage's alphaHint and enables the button whenever any text is
	  * present.
	  */
	 private void updateUi() {
		updateHeaderText();
        String password = mPasswordEntry.getText().toString();
        final int length = password.length();
        if (mUiStage == Stage.Introduction && length > 0) {
            // Too-short input is caught here before validatePassword, so the header shows only the
            // length message and the button stays disabled.
            if (length < mPasswordMinLength) {
                String msg = getString(R.string.visitormode_lockpassword_password_too_short, mPasswordMinLength);
                mHeaderText.setText(msg);
                mOppoShortCutButton.setButtonPositiveEnbale(false);
            } else {
                boolean isValid = true;
                String error = validatePassword(password);
                if (error != null) {
                    
                    mHeaderText.setText(error);
                    isValid = false;  
                    mOppoShortCutButton.setButtonPositiveEnbale(isValid);
                } else {
                    mHeaderText.setText(getResources().getString(R.string.visitormode_lockpassword_press_continue, mButtonPositiveText));                    
                    isValid = true;
                    mOppoShortCutButton.setButtonPositiveEnbale(isValid);
                }
            }
        } else {
            mHeaderText.setText(mUiStage.alphaHint);
            boolean isValid = length > 0;
            mOppoShortCutButton.setButtonPositiveEnbale(isValid);
        }
    }
	 
	 /**
	  * Returns the text of the first rule broken, or null when all pass: length, allowed
	  * characters, composition required by mRequestedQuality, then reuse of a recent password.
	  */
	 private String validatePassword(String password) {
	        if (password.length() < mPasswordMinLength) {
	            return getString(R.string.visitormode_lockpassword_password_too_short, mPasswordMinLength);
	        }
	        if (password.length() > mPasswordMaxLength) {
	            return getString(R.string.visitormode_lockpassword_password_too_long, mPasswordMaxLength+1);
	        }
	        int letters = 0;
	        int uppercase = 0;
	        int lowercase = 0;
	        int numbers = 0;
	        int symbols = 0;
	        int nonletter = 0;
	        for (int i = 0; i < password.length(); i++) {
	            char c = password.charAt(i);
	            // only characters from space (32) up to 127 are allowed
	            if (c < 32 || c > 127) {
	                return getString(R.string.visitormode_lockpassword_illegal_character);
	            }
	            // Digits count toward both numbers and nonletter. ASCII letters count toward
	            // letters and their case. Any other allowed character counts as a symbol and as a
	            // nonletter.
	            if (c >= '0' && c <= '9') {
	                numbers++;
	                nonletter++;
	            } else {
	                if (c >= 'A' && c <= 'Z') {
	                    letters++;
	                    uppercase++;
	                } else if (c >= 'a' && c <= 'z') {
	                    letters++;
	                    lowercase++;
	                } else {
	                    symbols++;
	                    nonletter++;
	                }
	            }
	        }
	        // For a numeric quality, any letter or symbol fails the check; "ab12" would be
	        // rejected here. Alphabetic quality needs at least one letter, and alphanumeric
	        // quality needs a letter and a digit, so "ab12" passes. Other qualities, such as
	        // complex, get no composition check here.
	        if (DevicePolicyManager.PASSWORD_QUALITY_NUMERIC == mRequestedQuality) {
	              if (letters > 0 ||symbols > 0) {
	                return getString(R.string.visitormode_lockpassword_pin_contains_non_digits);
	            }
	          
	        } else {
	               boolean alphabetic = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC == mRequestedQuality;
	                boolean alphanumeric = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC == mRequestedQuality;
	                if ((alphabetic || alphanumeric) && letters == 0) {
	                    return getString(R.string.visitormode_lockpassword_password_requires_alpha);
	                }
	                if (alphanumeric && numbers == 0) {
	                    return getString(R.string.visitormode_lockpassword_password_requires_digit);
	                }
	        }
        // Checked last, so the recently-used message appears only for text that passes every other
        // rule.
        if (mLockPatternUtils.checkPasswordHistory(password)) {
            // This is a previously used password
           return getString(R.string.visitormode_lockpassword_password_recently_used);
        }
        return null;
    }
}
