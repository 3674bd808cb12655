/*
 * Guides the user through setting two different lock passwords in a row, a master one and then a
 * visitor one, each entered twice, and stores them. Input comes from one of two sources: a single
 * text field with a soft keyboard in alpha mode, or four one-digit boxes whose focus hops forward
 * as digits arrive. When the fourth box fills, a delayed runnable hands the digits to handleNext
 * through a message handler. handleNext drives the Stage state machine, and every stage change
 * goes through updateStage and updateUi, which show that stage's strings. Once both passwords are
 * confirmed and differ, the master one becomes the device lock password and the unlock-service
 * settings are switched, while only an MD5 hex digest of the visitor one goes into system
 * settings.
 */
package com.oppo.vistormode.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oppo.vistormode.R;
import com.oppo.vistormode.VisitorModeActivity;
import com.oppo.widget.OppoLockPatternUtils;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoPasswordEntryKeyboardHelper;
import com.oppo.widget.OppoPasswordEntryKeyboardView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Acts as its own listener for the buttons, editor actions, text changes and focus changes, so one
 * afterTextChanged serves both the text field and all four digit boxes.
 */
public class VistorModeChooseLockPassword extends Activity implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher,
		View.OnFocusChangeListener {
	private final boolean debug = false;

	private static final String TAG = "VistorModeChooseLockPassword";

	/**
	 * Intent extra keys that override the default length bounds; onCreate then raises the minimum
	 * to the policy minimum if it is lower.
	 */
	private static final String PASSWORD_MIN_KEY = "lockscreen.password_min";
	private static final String PASSWORD_MAX_KEY = "lockscreen.password_max";
	private Button mCancelButton;
	private Button mNextButton;

	private TextView mHeaderText;

	private KeyboardView mKeyboardView;

	private EditText mPasswordEntry;
	/**
	 * The digit box that key handling and clearText edit; it starts at edit1 and then follows
	 * focus through onFocusChange.
	 */
	private EditText mTargetView;
	private int mPasswordMinLength = 4;
	private int mPasswordMaxLength = 16;
	/**
	 * Replaced by the intent extra and raised in onCreate to the policy quality if lower;
	 * saveKeybrdSwitchAndPassWordQuality sets it to numeric when the digit boxes are in use.
	 */
	private int mRequestedQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
	private OppoLockPatternUtils mLockPatternUtils;
	private static final String KEY_UI_STAGE = "ui_stage";
	private static final String KEY_FIRST_PIN = "first_pin";
	private static final String KEY_FIRST_PIN_VISTOR = "first_pin_vistor";
	/**
	 * Current step of the flow; onSaveInstanceState stores it by name so it survives recreation.
	 */
	private Stage mUiStage = Stage.IntroductionMaster;
	private TextView mHintText;
	private VistorModeChooseLockSettingsHelper mChooseLockSettingsHelper;

	/**
	 * Candidate passwords carried between stages; mMasterPin can also arrive through the
	 * "password" intent extra.
	 */
	private String mMasterPin = null;
	private String mVistorPin = null;
	/**
	 * True when the single text field is used instead of the digit boxes; initViews assigns it
	 * twice and the second assignment wins.
	 */
	private boolean mIsAlphaMode;

	private static final int CONFIRM_EXISTING_REQUEST = 58;
	static final int RESULT_FINISHED = RESULT_FIRST_USER;
	/**
	 * Delay in ms before showError applies the next stage in alpha mode; digit mode uses 100 ms
	 * instead.
	 */
	private static final long ERROR_MESSAGE_TIMEOUT = 300;
	private static Handler mHandler = new Handler();
	private static Handler mHandlerFocus = new Handler();
	private OppoOptionMenuBar mMenuBar;
	private OppoPasswordEntryKeyboardHelper mKeyboardHelper;
	private static final String PREFS_KEYBRD_SWITCH = "KeyBoardSwitch";

	// four digit edit views
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	View editView;

	private static final int MESSAGE_HANDLE_NEXT = 1;

	private static final String VISTOR_MODE_PASSWORD = "oppo_vistor_mode_password";
	/**
	 * Receives the submit message posted by medit1. It clears the four boxes before handleNext
	 * runs, so the digits must already be stashed in newPassword; handleNext reads the hidden,
	 * empty text field and falls back to that value.
	 */
	Handler mHandlerMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HANDLE_NEXT:
				clearAllText();
				handleNext();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Steps of the two-password flow. Each constant passes the same header resource for alpha and
	 * numeric mode, a next-button label, and a hint saying whether the master or the visitor
	 * password is being set. The mismatch and equal-password stages lead back to an input stage
	 * through handleNext or afterTextChanged.
	 */
	private enum Stage {

		IntroductionMaster(R.string.visitormode_lockpassword_input_new_password,
				R.string.visitormode_lockpassword_input_new_password,
				R.string.visitormode_lockpassword_continue_label,
				R.string.visitormode_lock_password_master_use_password),

		NeedToConfirmMaster(
				R.string.visitormode_lockpassword_confirm_input_new_password,
				R.string.visitormode_lockpassword_confirm_input_new_password,
				R.string.visitormode_lockpassword_ok_label,
				R.string.visitormode_lock_password_master_use_password),

		IntroductionVistor(
				R.string.visitormode_lockpassword_input_new_password_vistor,
				R.string.visitormode_lockpassword_input_new_password_vistor,
				R.string.visitormode_lockpassword_continue_label,
				R.string.visitormode_lock_password_vistor_use_password),

		NeedToConfirmVistor(
				R.string.visitormode_lockpassword_confirm_input_new_password_vistor,
				R.string.visitormode_lockpassword_confirm_input_new_password_vistor,
				R.string.visitormode_lockpassword_ok_label,
				R.string.visitormode_lock_password_vistor_use_password),

		ConfirmMasterVistorEqual(
				R.string.visitormode_lock_password_master_vistor_psd_equal,
				R.string.visitormode_lock_password_master_vistor_psd_equal,
				R.string.visitormode_lockpassword_continue_label,
				R.string.visitormode_lock_password_vistor_use_password),

		ConfirmMasterWrong(
				R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match,
				R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match,
				R.string.visitormode_lockpassword_continue_label,
				R.string.visitormode_lock_password_master_use_password),

		ConfirmVistorWrong(
				R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match,
				R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match,
				R.string.visitormode_lockpassword_continue_label,
				R.string.visitormode_lock_password_vistor_use_password);

		public final int alphaHint;
		public final int numericHint;
		public final int buttonText;
		public final int hintText;

		Stage(int hintInAlpha, int hintInNumeric, int nextButtonText,
				int hintText) {
			alphaHint = hintInAlpha;
			numericHint = hintInNumeric;
			buttonText = nextButtonText;
			this.hintText = hintText;
		}
	}

	/**
	 * Reads the requested quality and length bounds from the intent and raises them to the policy
	 * minimums; for example, an extra minimum of 4 with a policy minimum of 6 gives 6. A non-empty
	 * "password" extra counts as an already chosen master password, so the flow starts at the
	 * visitor step. The first stage and the credential check run only on a fresh start, not after
	 * recreation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mLockPatternUtils = new OppoLockPatternUtils(this);
		mRequestedQuality = getIntent().getIntExtra(
				"lockscreen.password_type", mRequestedQuality);
		mPasswordMinLength = getIntent().getIntExtra(PASSWORD_MIN_KEY,
				mPasswordMinLength);
		mPasswordMaxLength = getIntent().getIntExtra(PASSWORD_MAX_KEY,
				mPasswordMaxLength);
		boolean confirmCredentials = getIntent().getBooleanExtra(
				"confirm_credentials", true);

		final int minMode = mLockPatternUtils.getRequestedPasswordQuality();

		if (mRequestedQuality < minMode) {
			mRequestedQuality = minMode;
		}

		final int minLength = mLockPatternUtils
				.getRequestedMinimumPasswordLength();

		if (mPasswordMinLength < minLength) {
			mPasswordMinLength = minLength;
		}

		initViews();
		mMasterPin = getIntent().getStringExtra("password");

		mChooseLockSettingsHelper = new VistorModeChooseLockSettingsHelper(this);
		if (savedInstanceState == null) {
			if (mMasterPin != null && !mMasterPin.equals("")) {
				updateStage(Stage.IntroductionVistor);
			} else {
				updateStage(Stage.IntroductionMaster);
			}

			// Confirmation is on unless the extra turns it off; a non-OK result from that screen
			// ends this activity in onActivityResult.
			if (confirmCredentials) {
				mChooseLockSettingsHelper.launchConfirmationActivity(
						CONFIRM_EXISTING_REQUEST, null, null, null);
			}

		}
	}

	/**
	 * Builds the layout and wires the listeners. clearAllText runs before the visibility switch,
	 * so the boxes start empty with edit1 focused.
	 */
	private void initViews() {

		setContentView(R.layout.choose_lock_password);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);

		mNextButton = (Button) findViewById(R.id.next_button);
		mNextButton.setOnClickListener(this);

		mKeyboardView = (OppoPasswordEntryKeyboardView) findViewById(R.id.keyboard);
		mPasswordEntry = (EditText) findViewById(R.id.password_entry);
		mPasswordEntry.setOnEditorActionListener(this);
		mPasswordEntry.addTextChangedListener(this);
		// Caps the text field at mPasswordMaxLength characters, as read from the intent.
		mPasswordEntry.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				mPasswordMaxLength) });

		// Overwritten a few lines below by the stored keyboard switch and the policy check.
		mIsAlphaMode = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC == mRequestedQuality
				|| DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC == mRequestedQuality;

		mKeyboardHelper = new OppoPasswordEntryKeyboardHelper(this,
				mKeyboardView, mPasswordEntry);
		mKeyboardHelper
				.setVibratePattern(mLockPatternUtils.isTactileFeedbackEnabled() ? 201785347
						: 0);
		mKeyboardHelper.setEnableHaptics(mLockPatternUtils
				.isTactileFeedbackEnabled());

		// get four password edit views
		edit1 = (EditText) findViewById(R.id.passwordinput1);
		edit2 = (EditText) findViewById(R.id.passwordinput2);
		edit3 = (EditText) findViewById(R.id.passwordinput3);
		edit4 = (EditText) findViewById(R.id.passwordinput4);
		editView = findViewById(R.id.passwordinput);
		mTargetView = edit1;

		edit1.addTextChangedListener(this);
		edit1.setOnFocusChangeListener(this);
		edit2.addTextChangedListener(this);
		edit2.setOnFocusChangeListener(this);
		edit3.addTextChangedListener(this);
		edit3.setOnFocusChangeListener(this);
		edit4.addTextChangedListener(this);
		edit4.setOnFocusChangeListener(this);
		// Each box click puts the cursor after its current text.
		edit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edit1.setSelection(edit1.getText().toString().length());

			}
		});
		edit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edit2.setSelection(edit2.getText().toString().length());

			}
		});
		edit3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edit3.setSelection(edit3.getText().toString().length());

			}
		});
		edit4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edit4.setSelection(edit4.getText().toString().length());

			}
		});

		clearAllText();

		// get the keyboard switch state; a device policy that needs letters turns the alpha mode on
		SharedPreferences prefs = getSharedPreferences(PREFS_KEYBRD_SWITCH, 0);
		mIsAlphaMode = prefs.getBoolean("keyboardSwitchOn", false) || mLockPatternUtils
				.getRequestedPasswordQuality() >= DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;

		// Alpha mode shows the single field and hides the boxes. Digit mode also hides the next
		// button, because submission happens automatically once four digits are in.
		if (mIsAlphaMode) {
			mPasswordEntry.setVisibility(View.VISIBLE);
			edit1.setVisibility(View.GONE);
			edit2.setVisibility(View.GONE);
			edit3.setVisibility(View.GONE);
			edit4.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);

		} else {
			mPasswordEntry.setVisibility(View.GONE);
			mNextButton.setVisibility(View.GONE);
			edit1.setVisibility(View.VISIBLE);
			edit2.setVisibility(View.VISIBLE);
			edit3.setVisibility(View.VISIBLE);
			edit4.setVisibility(View.VISIBLE);
			editView.setVisibility(View.VISIBLE);
		}

		// The helper gets 1 for the digit layout and 0 for the alpha layout.
		mKeyboardHelper.setKeyboardMode(!mIsAlphaMode ? 1 : 0);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		mHintText = (TextView) findViewById(R.id.hintText);

		mKeyboardView.requestFocus();

		mMenuBar = (OppoOptionMenuBar) findViewById(R.id.oppo_option_menu_bar);
		mMenuBar.setMenuItems(R.menu.password_operation);
		mMenuBar.setMenuItemVisible(R.id.action_cancel, true);
		mMenuBar.invalidateOptionMenuBar();

		// The menu's cancel item finishes without setting a result.
		mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
			public boolean onOptionsItemSelected(OppoMenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_cancel:
					finish();
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Redraws the current stage so the header and button match mUiStage when the activity comes
	 * back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateStage(mUiStage);
		mKeyboardView.handleBack();
		mKeyboardView.invalidateAllKeys();
		mKeyboardView.requestFocus();

	}

	/**
	 * Saves the stage and both candidates so a recreated activity resumes mid-flow.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_UI_STAGE, mUiStage.name());
		outState.putString(KEY_FIRST_PIN, mMasterPin);
		outState.putString(KEY_FIRST_PIN_VISTOR, mVistorPin);
	}

	/**
	 * Restores the candidates before updateStage, so the comparisons in handleNext still have the
	 * first entry. The stored name comes from Stage.name(), so valueOf matches it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final String state = savedInstanceState.getString(KEY_UI_STAGE);
		mMasterPin = savedInstanceState.getString(KEY_FIRST_PIN);
		mVistorPin = savedInstanceState.getString(KEY_FIRST_PIN_VISTOR);

		if (state != null) {
			mUiStage = Stage.valueOf(state);
			updateStage(mUiStage);
		}

	}

	/**
	 * Only the confirmation request is handled; any result other than RESULT_OK, including backing
	 * out, finishes with RESULT_FINISHED.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CONFIRM_EXISTING_REQUEST:
			if (resultCode != Activity.RESULT_OK) {
				setResult(RESULT_FINISHED);
				finish();
			}
			break;
		}
	}

	/**
	 * Every stage change passes through here, so the screen is redrawn from the new stage.
	 */
	private void updateStage(Stage stage) {

		mUiStage = stage;
		updateUi();
	}

	/**
	 * Returns null when the password is acceptable, otherwise the message to show. The rules run
	 * in order: length within min to max (null counts as too short), every character in codes 0x21
	 * through 0x7f, at least one digit in digit mode, and at least one digit when the quality is
	 * alphanumeric. With a minimum of 4, "12" is too short, "12 4" fails on the space, "abcd"
	 * fails in digit mode and "ab1d" passes.
	 */
	private String validatePassword(String password) {

		if (password == null) {
			return getString(R.string.visitormode_lockpassword_password_too_short,
					mPasswordMinLength);
		} else if (password.length() < mPasswordMinLength) {
			return getString(R.string.visitormode_lockpassword_password_too_short,
					mPasswordMinLength);
		} else if (password.length() > mPasswordMaxLength) {
			return getString(R.string.visitormode_lockpassword_password_too_long,
					mPasswordMaxLength);
		} else {
			boolean hasDigit = false;
			for (int i = 0; i < password.length(); i++) {
				final char c = password.charAt(i);
				if (c <= 0x20 || c > 0x7f) {
					return getString(R.string.visitormode_lockpassword_illegal_character);
				} else if (c >= '0' && c <= '9') {
					hasDigit = true;
				}
			}

			if (!mIsAlphaMode && !hasDigit) {
				return getString(R.string.visitormode_lockpassword_pin_contains_non_digits);
			}

			final boolean alphanumeric = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC == mRequestedQuality;
			if (alphanumeric && !hasDigit) {
				return getString(R.string.visitormode_lockpassword_password_requires_digit);
			}
		}
		return null;
	}

	/**
	 * Last four digits collected from the boxes by medit1; handleNext uses it whenever the text
	 * field is empty.
	 */
	private String newPassword;

	/**
	 * Advances the Stage machine using the field text, or newPassword when the field is empty; an
	 * empty field in alpha mode does nothing. A valid master entry moves to its confirmation, and
	 * a matching confirmation moves to the visitor entry. A visitor entry equal to the master goes
	 * to ConfirmMasterVistorEqual, and a matching visitor confirmation that differs from the
	 * master saves both passwords.
	 */
	private void handleNext() {

		final String pin = mPasswordEntry.getText().toString();
		if (TextUtils.isEmpty(pin) && mIsAlphaMode) {
			return;
		}
		if (mUiStage == Stage.IntroductionMaster) {
			String master_pin = pin;
			if (TextUtils.isEmpty(pin)) {
				master_pin = newPassword;
			}

			String errorMsg = validatePassword(master_pin);
			if (errorMsg == null) {
				mMasterPin = master_pin;
				updateStage(Stage.NeedToConfirmMaster);
				mPasswordEntry.setText("");
			}

			if (errorMsg != null) {
				showError(errorMsg, mUiStage);
			}

		} else if (mUiStage == Stage.NeedToConfirmMaster) {
			String confirm_master_pin = pin;
			if (TextUtils.isEmpty(pin)) {
				confirm_master_pin = newPassword;
			}

			// This stage is reached only after mMasterPin has been set, so it is non-null here.
			if (mMasterPin.equals(confirm_master_pin)) {
				mVistorPin = null;
				updateStage(Stage.IntroductionVistor);
				mPasswordEntry.setText("");
			} else {
				boolean showDialogFlag = false;
				// Switches to ConfirmMasterWrong before showError, so the delayed update re-shows
				// that stage; typing then turns it back into NeedToConfirmMaster in
				// afterTextChanged. The field text is selected so the next keystroke replaces it.
				updateStage(Stage.ConfirmMasterWrong);
				CharSequence tmpPin = mPasswordEntry.getText();
				if (tmpPin != null) {
					Selection.setSelection((Spannable) tmpPin, 0,
							tmpPin.length());
				}
				if (!showDialogFlag) {
					showError(
							this.getString(R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match),
							mUiStage);
				}

			}

		} else if (mUiStage == Stage.IntroductionVistor
				|| mUiStage == Stage.ConfirmMasterVistorEqual) {

			String confirm_vistor_pin = pin;
			if (TextUtils.isEmpty(pin)) {
				confirm_vistor_pin = newPassword;
			}
			String errorMsg = validatePassword(confirm_vistor_pin);
			if (errorMsg == null) {
				mVistorPin = confirm_vistor_pin;

				// The visitor password must differ from the master; for example, master 1234 and
				// visitor 1234 drops the candidate and asks for a new one.
				if (mVistorPin.equals(mMasterPin)) {
					mVistorPin = null;
					updateStage(Stage.ConfirmMasterVistorEqual);
					mPasswordEntry.setText("");
				} else {
					updateStage(Stage.NeedToConfirmVistor);
					mPasswordEntry.setText("");
				}

			}

			if (errorMsg != null) {
				showError(errorMsg, mUiStage);
			}

		} else if (mUiStage == Stage.NeedToConfirmVistor) {

			String confirm_vistor_pin = pin;
			if (TextUtils.isEmpty(pin)) {
				confirm_vistor_pin = newPassword;
			}
			String errorMsg = null;
			if (mVistorPin.equals(confirm_vistor_pin)) {
				// Saving happens only on a matching confirmation that still differs from the
				// master; the master lock is set up first, then the visitor digest is stored.
				if (!mVistorPin.equals(mMasterPin)) {
					Log.d(TAG, "dzc saving mMasterPin");
					Log.d(TAG, "dzc saving mVistorPin");
					saveMasterPassword(mMasterPin);
					saveVistorPassword(mVistorPin);
				} else {
					mVistorPin = null;
					updateStage(Stage.ConfirmMasterVistorEqual);
					mPasswordEntry.setText("");
				}
			} else {
				boolean showDialogFlag = false;
				// Same pattern as the master mismatch: ConfirmVistorWrong stays until typing
				// restores NeedToConfirmVistor.
				updateStage(Stage.ConfirmVistorWrong);
				CharSequence tmpPin = mPasswordEntry.getText();
				if (tmpPin != null) {
					Selection.setSelection((Spannable) tmpPin, 0,
							tmpPin.length());
				}
				Log.d(TAG, "dzc errorMsg = " + errorMsg);
				if (!showDialogFlag) {
					errorMsg = this.getString(R.string.visitormode_lockpassword_confirm_input_new_passwords_dont_match);
				}
			}

			if (errorMsg != null) {
				showError(errorMsg, mUiStage);
			}

		}

	}

	/**
	 * Stores only the MD5 hex digest of the visitor password, then reads the setting back to log
	 * whether the stored value matches.
	 */
	private void saveVistorPassword(String vistor_pin) {
		String md5String = getMd5Value(vistor_pin);
		Log.d(TAG, "dzc md5String computed");
		Settings.System.putString(getContentResolver(), VISTOR_MODE_PASSWORD,
				md5String);
		String string = Settings.System.getString(getContentResolver(),
				VISTOR_MODE_PASSWORD);
		Log.d(TAG, "dzc string stored = " + md5String.equals(string));
	}

	/**
	 * Hex-encodes the digest of the string's bytes in the platform default charset, two lowercase
	 * digits per byte, so the result has 32 characters. Negative bytes are shifted into 0 to 255
	 * and values below 16 get a leading zero: byte -1 becomes 255, "ff", and byte 10 becomes "0a".
	 * If MD5 is unavailable, the result is an empty string.
	 */
	private String getMd5Value(String sSecret) {
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Dialog id handled by onCreateDialog.
	 */
	private final int VISITOR_MODE_PASSWORD_OK = 1;

	/**
	 * Replaces the current lock with the master password and makes the password unlock service
	 * current. The keyboard preference and quality are saved before saveLockPassword because that
	 * call is passed mRequestedQuality. The current unlock settings are read before being
	 * overwritten, so a service other than the two built-in ones can be kept as a backup. The
	 * steps then broadcast two intents, record the visitor mode state and open the success dialog.
	 */
	private void saveMasterPassword(String masterPassword) {
		mLockPatternUtils.clearLock(false);
		mLockPatternUtils.setLockScreenDisabled(true);
		saveKeybrdSwitchAndPassWordQuality();
		mLockPatternUtils.saveLockPassword(masterPassword, mRequestedQuality);

		String PASSWORD_UNLOCK_SERVICE = "com.oppo.OppoPasswordUnlock.OppoPasswordUnlockService";
		String PASSWORD_UNLOCK_PROCESS = "com.oppo.OppoPasswordUnlock";

		String PATTERN_UNLOCK_SERVICE = "com.oppo.OppoPatternUnlock.OppoPatternUnlockService";
		String PATTERN_UNLOCK_PROCESS = "com.oppo.OppoPatternUnlock";

		String currentUnlockService = Settings.System.getString(
				getContentResolver(), "oppo_unlock_change_pkg");
		String currentUnlockProcess = Settings.System.getString(
				getContentResolver(), "oppo_unlock_change_process");

		// keep a third-party unlock service as backup before switching to password unlock
		if (null != currentUnlockService
				&& !currentUnlockService.equals(PASSWORD_UNLOCK_SERVICE)
				&& !currentUnlockService.equals(PATTERN_UNLOCK_SERVICE)
				&& null != currentUnlockProcess
				&& !currentUnlockProcess.equals(PASSWORD_UNLOCK_PROCESS)
				&& !currentUnlockProcess.equals(PATTERN_UNLOCK_PROCESS)) {
			Log.d("ChooseLockPassword", "put as backup: currentUnlockService = "
					+ currentUnlockService);
			Settings.System.putString(getContentResolver(),
					"oppo_unlock_pkg_back", currentUnlockService);
			Settings.System.putString(getContentResolver(),
					"oppo_unlock_process_back", currentUnlockProcess);

		}

		// Carries the service name read before the overwrite, which is null if that setting was
		// never set.
		Intent intent = new Intent("com.oppo.ACTION_STOP_UNLOCK_SERVICE");
		intent.putExtra("SERVICE_NAME", currentUnlockService);
		sendBroadcast(intent);

		Intent intent_voice = new Intent("oppo.intent.action.CANCEL_VOICEPRINT");
		sendBroadcast(intent_voice);

		Log.d("ChooseLockPassword", "put as current: currentUnlockService = "
				+ PASSWORD_UNLOCK_SERVICE);

		Settings.System.putString(getContentResolver(),
				"oppo_unlock_change_pkg", PASSWORD_UNLOCK_SERVICE);

		Settings.System.putString(getContentResolver(),
				"oppo_unlock_change_process", PASSWORD_UNLOCK_PROCESS);
		VisitorModeActivity.writeVistorModePasswordState(this,
				"oppo_vistor_mode_password_state",
				"oppo_vistor_mode_state_password");
		// The dialog comes from onCreateDialog; its single button finishes the activity.
		showDialog(VISITOR_MODE_PASSWORD_OK);

	}

	/**
	 * Digit mode forces numeric quality, and the stored switch makes initViews pick the same input
	 * style next time.
	 */
	void saveKeybrdSwitchAndPassWordQuality() {
		if (!mIsAlphaMode)
			mRequestedQuality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
		SharedPreferences prefs = getSharedPreferences(PREFS_KEYBRD_SWITCH, 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("keyboardSwitchOn", mIsAlphaMode);
		ed.commit();
	}

	/**
	 * Shows msg in the header at once, then, after 300 ms in alpha mode or 100 ms in digit mode,
	 * applies next through updateStage, which replaces the header with that stage's text. Callers
	 * pass the stage that is current after the error, so the message shows only for that delay.
	 */
	private void showError(String msg, final Stage next) {

		long errorMessageTime = ERROR_MESSAGE_TIMEOUT;
		if (!mIsAlphaMode)
			errorMessageTime = 100;
		mHeaderText.setText(msg);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateStage(next);
			}
		}, errorMessageTime);

	}

	/**
	 * In IntroductionMaster with text typed, the header gives live feedback: too short below the
	 * minimum, a validatePassword message, or the press-continue prompt, with the next button
	 * enabled only when the text is valid. Otherwise the header and hint come from the stage, and
	 * the button is enabled whenever the field holds text. The button label always comes from the
	 * stage.
	 */
	private void updateUi() {

		final String password = mPasswordEntry.getText().toString();
		final int length = password.length();
		if (mUiStage == Stage.IntroductionMaster && length > 0) {
			if (length < mPasswordMinLength) {
				String msg = getString(
						R.string.visitormode_lockpassword_password_too_short,
						mPasswordMinLength);
				mHeaderText.setText(msg);
				mNextButton.setEnabled(false);
			} else {
				String error = validatePassword(password);
				if (error != null) {
					mHeaderText.setText(error);
					mNextButton.setEnabled(false);
				} else {
					mHeaderText
							.setText(R.string.visitormode_lockpassword_press_continue);
					mNextButton.setEnabled(true);
				}
			}
		} else {
			mHeaderText
					.setText(mIsAlphaMode ? mUiStage.alphaHint : mUiStage.numericHint);
			mNextButton.setEnabled(length > 0);
			mHintText.setText(mUiStage.hintText);
		}

		mNextButton.setText(mUiStage.buttonText);

	}

	// move the focus to the edit view after the entered digits
	private void getCurrentEditViewFocus(int len) {
		// len is the number of digits typed so far: 0 focuses edit1, 1 edit2, 2 edit3 and 3 edit4,
		// each posted 50 ms later.
		if (mTargetView == null) {
			return;
		}
		if (len == 3) {
			mHandlerFocus.postDelayed(medit4, 50);
		} else if (len == 2) {
			mHandlerFocus.postDelayed(medit3, 50);
		} else if (len == 1) {
			mHandlerFocus.postDelayed(medit2, 50);
		} else {
			mHandlerFocus.postDelayed(medit1, 50);
		}
	}

	// move the focus on when a character is entered
	private void changeTheFocusToNext() {
		// Acts only when the target box also holds focus. From edit4 it posts medit1, which
		// submits when all four boxes hold a digit and then returns focus to edit1.
		if (mTargetView == null) {
			return;
		}

		if (mTargetView == edit1 && edit1.hasFocus()) {
			mHandlerFocus.postDelayed(medit2, 50);
		} else if (mTargetView == edit2 && edit2.hasFocus()) {
			mHandlerFocus.postDelayed(medit3, 50);
		} else if (mTargetView == edit3 && edit3.hasFocus()) {
			mHandlerFocus.postDelayed(medit4, 50);
		} else if (mTargetView == edit4 && edit4.hasFocus()) {
			mHandlerFocus.postDelayed(medit1, 50);
		}
	}

	// move the focus back when a character is deleted
	private void changeTheFocusToPre() {
		if (mTargetView == null) {
			return;
		}
		// edit1 has no previous box, so focus goes to the container editView instead.
		if (mTargetView == edit2) {
			edit1.requestFocus();
		} else if (mTargetView == edit3) {
			edit2.requestFocus();
		} else if (mTargetView == edit4) {
			edit3.requestFocus();
		} else {
			editView.requestFocus();
		}
	}

	// clear all text
	private void clearAllText() {
		// Pending focus moves are cancelled so a queued runnable, especially medit1, which can
		// submit, does not act on the emptied boxes.
		if (edit1 != null) {
			edit1.getText().clear();
			mHandlerFocus.removeCallbacks(medit1);
			mHandlerFocus.removeCallbacks(medit2);
			mHandlerFocus.removeCallbacks(medit3);
			mHandlerFocus.removeCallbacks(medit4);
			edit1.requestFocus();
		}
		if (edit2 != null) {
			edit2.getText().clear();
		}
		if (edit3 != null) {
			edit3.getText().clear();
		}
		if (edit4 != null) {
			edit4.getText().clear();
		}
	}

	// clear text
	private void clearText() {
		if (mTargetView != null) {
			mTargetView.getText().clear();
		}
	}

	// get all text
	private String getAllText() {
		// Joins the boxes in order, so 1, 2, 3, 4 gives "1234"; empty boxes add nothing, so the
		// length tells how many are filled.
		String text = "";
		if (edit1 != null) {
			text += edit1.getText().toString();
		}
		if (edit2 != null) {
			text += edit2.getText().toString();
		}
		if (edit3 != null) {
			text += edit3.getText().toString();
		}
		if (edit4 != null) {
			text += edit4.getText().toString();
		}
		return text;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// The success dialog cannot be cancelled, so only its OK button closes it, and that
		// finishes the activity; an unknown id returns null.
		Dialog dialog = null;
		switch (id) {
		case VISITOR_MODE_PASSWORD_OK: {

			DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			};
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.visitormode_password_setting_ok_title));
			b.setMessage(getString(R.string.visitormode_password_setting_ok));
			b.setPositiveButton(getString(R.string.visitor_mode_ok),
					listener_ok);

			b.setCancelable(false);
			dialog = b.create();

			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {

		// In alpha mode with a non-numeric quality, only the D-pad center is rewritten as Enter on
		// the text field, and every other key gets the default dispatch.
		if (mRequestedQuality != DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
				&& mIsAlphaMode) {
			if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
					&& KeyEvent.ACTION_UP == key.getAction()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_ENTER,
						new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_ENTER));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				return true;
			}
			return super.dispatchKeyEvent(key);
		}

		// Alt + letter keys of the top row map to digits
		if (key.getKeyCode() == KeyEvent.KEYCODE_Q
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_1,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_1, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_W
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_2,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_E
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_3,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_3, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_R
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_4,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_4, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_T
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_5,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_5, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_Y
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_6,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_6, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_U
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_7,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_7, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_I
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_8,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_8, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_O
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_9,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_9, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
			}
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_P
				&& KeyEvent.ACTION_UP == key.getAction()) {
			if (key.isAltPressed()) {
				mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_0,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
				mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_0, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
			}
		}
		else if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
				&& KeyEvent.ACTION_UP == key.getAction()) {
			mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_ENTER,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		} else if (key.getKeyCode() == KeyEvent.KEYCODE_0
				|| key.getKeyCode() == KeyEvent.KEYCODE_1
				|| key.getKeyCode() == KeyEvent.KEYCODE_2
				|| key.getKeyCode() == KeyEvent.KEYCODE_3
				|| key.getKeyCode() == KeyEvent.KEYCODE_4
				|| key.getKeyCode() == KeyEvent.KEYCODE_5
				|| key.getKeyCode() == KeyEvent.KEYCODE_6
				|| key.getKeyCode() == KeyEvent.KEYCODE_7
				|| key.getKeyCode() == KeyEvent.KEYCODE_8
				|| key.getKeyCode() == KeyEvent.KEYCODE_9
				|| key.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| key.getKeyCode() == KeyEvent.KEYCODE_DEL
				|| key.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| key.getKeyCode() == KeyEvent.KEYCODE_CLEAR) {

			// The work happens on key down, before super delivers the key to the focused box.
			if (key.getAction() == KeyEvent.ACTION_DOWN) {
				String text = mTargetView.getText().toString();
				// Delete clears the current box if it holds a digit. On an empty box it first
				// moves focus back, and onFocusChange then retargets mTargetView, so the previous
				// box is cleared. From edit1, focus goes to editView, which has no focus listener,
				// so edit1 stays the target.
				if (key.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if (mTargetView.getText().length() != 0) {
						clearText();
					} else {
						changeTheFocusToPre();
						clearText();
					}
				} else if (key.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// With fewer than four digits, focus goes to the next empty box and the header
					// says why; for example, 3 digits focuses edit4 and shows the too-short
					// message for the minimum.
					String pin = getAllText();
					Log.d(TAG, "Func dispatchKeyEvent: length = " + pin.length());

					if (pin != null && pin.length() < 4) {
						getCurrentEditViewFocus(pin.length());
						mHeaderText.setText(validatePassword(pin));
					}
					clearText();
				} else if (key.getKeyCode() == KeyEvent.KEYCODE_CLEAR) {
					clearAllText();
				} else if (1 == text.length()) {
					// A digit typed into a box that already holds one clears it first, so the new
					// digit replaces the old one and each box keeps one character.
					clearText();
				}
			}
			return super.dispatchKeyEvent(key);
		}

		return true;
	}

	@Override
	public void onFocusChange(View view, boolean isFocus) {
		// Only gaining focus counts; the newly focused box becomes mTargetView with its cursor at
		// the end.
		if (view == null || !isFocus)
			return;
		mTargetView = (EditText) view;
		mTargetView.setSelection(mTargetView.getText().toString().length(),
				mTargetView.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			handleNext();
			break;
		case R.id.cancel_button:
			finish();
			break;
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter on the text field arrives with IME_NULL and submits, the same as the next button.
		if (actionId == EditorInfo.IME_NULL) {
			handleNext();
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	boolean Modefy_KeyBrd = true;

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for the text field and every box. In digit mode, a box that now holds one character
		// moves focus forward.
		if (Modefy_KeyBrd && !mIsAlphaMode) {
			if (mTargetView == null)
				return;
			String pin = mTargetView.getText().toString();
			if (pin != null && pin.length() == 1)
				changeTheFocusToNext();
		}

		// Typing after a mismatch sets the confirmation stage directly, without updateStage, so
		// the next submit compares again; updateUi then redraws.
		if (mUiStage == Stage.ConfirmMasterWrong)
			mUiStage = Stage.NeedToConfirmMaster;
		if (mUiStage == Stage.ConfirmVistorWrong)
			mUiStage = Stage.NeedToConfirmVistor;
		updateUi();
	}

	/**
	 * Posted whenever focus should return to edit1. If all four boxes hold a digit, it stores them
	 * in newPassword and sends MESSAGE_HANDLE_NEXT. The handler runs only after this runnable
	 * returns, so the boxes are cleared and the password is submitted after edit1 has regained
	 * focus.
	 */
	Runnable medit1 = new Runnable() {
		@Override
		public void run() {
			String text = getAllText();
			if (text != null && text.length() == 4) {
				Message msg = new Message();
				msg.what = MESSAGE_HANDLE_NEXT;
				newPassword = text;
				mHandlerMessage.sendMessage(msg);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			edit1.requestFocus();
		}
	};
	/**
	 * medit2 to medit4 only move focus; they are posted 50 ms after a digit is entered or a box is
	 * refocused.
	 */
	Runnable medit2 = new Runnable() {
		@Override
		public void run() {
			edit2.requestFocus();
		}
	};
	Runnable medit3 = new Runnable() {
		@Override
		public void run() {
			edit3.requestFocus();
		}
	};
	Runnable medit4 = new Runnable() {
		@Override
		public void run() {
			edit4.requestFocus();
		}
	};
}
