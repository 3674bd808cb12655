/*
 * Confirms the user's current lock-screen password before a visitor-mode password is modified,
 * deleted or set, and routes the user onward based on the "modify_or_delete_password" extra. The
 * stored password quality picks the input: one text field for alphabetic or alphanumeric
 * passwords, or four one-character digit fields otherwise. In digit mode, text-watcher and focus
 * callbacks track the focused field in mTargetView and post delayed runnables that move focus
 * forward; once the fourth field fills, medit1 sends a message that leads to handleNext.
 * handleNext checks the password through mLockPatternUtils, then returns it as a result, shows the
 * delete dialog, or forwards to VistorModeChooseLockPassword. initViews must run before any
 * callback, since every handler uses the views it looks up.
 */
package com.oppo.vistormode.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

/**
 * The activity is its own click, editor-action, text-watcher and focus listener, so one set of
 * callbacks serves all four digit fields and the single password field.
 */
public class VistorModeConfirmLockPassword extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener {
    private static final String TAG = "ConfirmLockPassword";
    /**
     * What mHandlerMessage receives from medit1 once four digits are collected: it clears the
     * fields, then submits.
     */
    private static final int MESSAGE_HANDLE_NEXT = 1;
    private final boolean debug = false;
    
    private Handler mHandler = new Handler();
    /**
     * Bound to the creating thread's looper, so the message queued by medit1 is handled only after
     * medit1's run has returned, never inside it.
     */
    Handler mHandlerMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HANDLE_NEXT:
                    // Clearing before the check does not lose the digits, because medit1 copied
                    // them into newPassword before sending; handleNext falls back to that value
                    // since mPasswordEntry stays empty in digit mode.
                    clearAllText();
                    handleNext();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    };
    private EditText  mPasswordEntry;
    private Button mCancelButton;
    private Button mNextButton;
    private TextView mHeaderText;

    /**
     * The digit field that currently has focus; starts as edit1, is updated by onFocusChange, and
     * is the field read by afterTextChanged, changeTheFocusToNext/Pre, clearText and
     * dispatchKeyEvent.
     */
    private EditText mTargetView;
    private EditText edit1;
    private EditText edit2;
    private EditText edit3;
    private EditText edit4;
    View editView;

    private OppoPasswordEntryKeyboardView mKeyboardView;
    private OppoPasswordEntryKeyboardHelper mKeyboardHelper;
    private OppoLockPatternUtils mLockPatternUtils;
    /**
     * True for alphabetic or alphanumeric stored quality; chooses the single-field layout, the
     * alpha keyboard mode, and skips the digit-field auto-advance.
     */
    boolean isAlpha = false;

    private Context mContext = null;
    /**
     * Value of the "modify_or_delete_password" extra; null (or any unmatched value) makes a
     * correct password forward to the choose screen, and it also picks the header text.
     */
    private String mModifyOrDeleteString = null;
    /**
     * The four concatenated digits captured by medit1; null until medit1 has seen four filled
     * fields.
     */
    private String newPassword;
    
    /**
     * Menu bar set up in initViews with only the cancel item left visible.
     */
    private OppoOptionMenuBar mMenuBar;


    /**
     * Sent to the choose screen as both the minimum and the maximum length extra.
     */
    private static final int MIN_PASSWORD_LENGTH = 4;
    private static final String PASSWORD_MIN_KEY = "lockscreen.password_min";
    private static final String PASSWORD_MAX_KEY = "lockscreen.password_max";
    private static final String CONFIRM_CREDENTIALS = "confirm_credentials";
    /**
     * Milliseconds showError waits before putting the normal header back.
     */
    private static final long ERROR_MESSAGE_TIMEOUT = 3000;
    
    /**
     * Dialog id passed to showDialog by handleNext when a delete request has a correct password.
     */
    private final int VISITOR_MODE_DELETE_PASSWORD_DIALOG = 1;
    
    /**
     * Builds the delete confirmation for VISITOR_MODE_DELETE_PASSWORD_DIALOG; any other id returns
     * null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case VISITOR_MODE_DELETE_PASSWORD_DIALOG:
                dialog = createDeleteDialog(this, mLockPatternUtils);
                break;
        }
        return dialog;
    }

    /**
     * The delete confirmation, shared with VistorModeConfirmLockPattern. Both buttons finish the
     * activity, so it only closes once the user decides.
     */
    static Dialog createDeleteDialog(final Activity activity,
            final OppoLockPatternUtils lockPatternUtils) {
        DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On delete: marks the visitor password state as none, clears the lock,
                // re-enables the lock screen, restarts the lock service, then closes.
                VisitorModeActivity.writeVistorModePasswordState(
                        activity, "oppo_vistor_mode_password_state",
                        "oppo_vistor_mode_state_none");
                lockPatternUtils.clearLock(false);
                lockPatternUtils.setLockScreenDisabled(false);
                VistorModeChooseLockSettingsHelper.startOpppLockService(activity.getApplicationContext());
                activity.finish();
            }
        };

        DialogInterface.OnClickListener listener_cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.visitormode_delete_visitor_password));
        builder.setMessage(activity.getString(R.string.visitormode_delete_visitor_password_msg));
        builder.setPositiveButton(activity.getString(R.string.visitormode_delete), listener_ok);
        builder.setNegativeButton(activity.getString(R.string.visitor_mode_cancel), listener_cancel);

        // With cancel disabled, back does not dismiss the dialog; the user must press
        // delete or cancel, and both finish.
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();
        if (null != intent) {
            mModifyOrDeleteString = intent
                    .getStringExtra("modify_or_delete_password");
        }
        mLockPatternUtils = new OppoLockPatternUtils(this);
        initViews();

    }

    /**
     * Inflates the layout, reads the stored quality, wires listeners, shows either the single
     * field or the four digit fields, sets up the keyboard helper and the menu bar. Called once
     * from onCreate.
     */
    private void initViews() {

        int storedQuality = mLockPatternUtils.getKeyguardStoredPasswordQuality();
        setContentView(R.layout.confirm_lock_password);

        // Flag and mask are both FLAG_ALT_FOCUSABLE_IM, which inverts this focusable window's
        // input-method behaviour, so text comes from mKeyboardView rather than a system soft
        // keyboard.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        mNextButton = (Button) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);

        mPasswordEntry = (EditText) findViewById(R.id.password_entry);
        mPasswordEntry.setOnEditorActionListener(this);

        mKeyboardView = (OppoPasswordEntryKeyboardView) findViewById(R.id.keyboard);

        mHeaderText = (TextView) findViewById(R.id.headerText);

        // Only ALPHABETIC and ALPHANUMERIC count as alpha; every other quality, numeric ones
        // included, gets the four digit fields.
        isAlpha = (DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC == storedQuality
        || DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC == storedQuality);
        Log.d(TAG, "Func : initViews  storedQuality = " + storedQuality + "isAlpha =  " + isAlpha);

        edit1 = (EditText) findViewById(R.id.passwordinput1);
        edit2 = (EditText) findViewById(R.id.passwordinput2);
        edit3 = (EditText) findViewById(R.id.passwordinput3);
        edit4 = (EditText) findViewById(R.id.passwordinput4);
        editView = findViewById(R.id.passwordinput);

        // edit1 is the starting target so key handling works before any focus change is reported.
        mTargetView = edit1;

        edit1.addTextChangedListener(this);
        edit1.setOnFocusChangeListener(this);
        edit2.addTextChangedListener(this);
        edit2.setOnFocusChangeListener(this);
        edit3.addTextChangedListener(this);
        edit3.setOnFocusChangeListener(this);
        edit4.addTextChangedListener(this);
        edit4.setOnFocusChangeListener(this);

        // Tapping a digit field puts the caret after its text, so the next character appends
        // instead of landing before the existing one.
        edit1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit1.setSelection(edit1.getText().toString().length());
            }
        });
        edit2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit2.setSelection(edit2.getText().toString().length());
            }
        });
        edit3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit3.setSelection(edit3.getText().toString().length());
            }
        });
        edit4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit4.setSelection(edit4.getText().toString().length());
            }
        });

        // Only one input style is visible at a time; editView is the container of the four digit
        // fields and is hidden or shown with them.
        if (isAlpha) {

            mPasswordEntry.setVisibility(View.VISIBLE);
            edit1.setVisibility(View.GONE);
            edit2.setVisibility(View.GONE);
            edit3.setVisibility(View.GONE);
            edit4.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        } else {

            mPasswordEntry.setVisibility(View.GONE);
            edit1.setVisibility(View.VISIBLE);
            edit2.setVisibility(View.VISIBLE);
            edit3.setVisibility(View.VISIBLE);
            edit4.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
        }
        // Starts with empty fields, focus on edit1 and no pending focus runnables.
        clearAllText();

        if(mModifyOrDeleteString != null){
            mHeaderText.setText(R.string.visitormode_lockpassword_confirm_your_password_modify);
        } else {
            mHeaderText.setText(R.string.visitormode_lockpassword_confirm_your_password);
        }

        mKeyboardHelper = new OppoPasswordEntryKeyboardHelper(this, mKeyboardView, mPasswordEntry);
        // A non-zero pattern only when tactile feedback is enabled, otherwise 0; haptics follow
        // the same setting.
        mKeyboardHelper.setVibratePattern(mLockPatternUtils.isTactileFeedbackEnabled() ?
                201785347 : 0);
        mKeyboardHelper.setEnableHaptics(mLockPatternUtils.isTactileFeedbackEnabled());
        // 0: alpha keyboard, 1: numeric keyboard
        mKeyboardHelper.setKeyboardMode(isAlpha ? 0 : 1);

        mKeyboardView.requestFocus();
        
        // action_ok is hidden here, so in practice only the cancel item is shown; the ok branch
        // below still submits if it is made visible.
        mMenuBar = (OppoOptionMenuBar) findViewById(R.id.oppo_option_menu_bar);
        mMenuBar.setMenuItems(R.menu.password_operation);
        mMenuBar.setMenuItemVisible(R.id.action_ok, false);
        mMenuBar.setMenuItemVisible(R.id.action_cancel, true);
        mMenuBar.invalidateOptionMenuBar();
        
        mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener(){
            @Override
            public boolean onOptionsItemSelected(OppoMenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_ok: {
                        handleNext();
                    }
                    break;
                    case R.id.action_cancel: {
                        finish();
                    }
                    break;
                    default: {
                        
                    }
                    break;
                }
                return true;
            }});
    }
    
    /**
     * Focus is handed back to the keyboard view on pause and on resume.
     */
    @Override protected void onPause() {
        super.onPause();
        mKeyboardView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyboardView.requestFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (null == v) {
            return;
        }
        if (hasFocus) {
            mTargetView = (EditText) v;

            mTargetView.setSelection(mTargetView.getText().toString().length()
                    , mTargetView.getText().toString().length());
        }
    }

    /**
     * medit2, medit3 and medit4 move focus one field forward; changeTheFocusToNext posts them 50
     * ms later.
     */
    Runnable medit2 = new Runnable() {
        public void run() {
            edit2.requestFocus();
        }
    };

    Runnable medit3 = new Runnable() {
        public void run() {
            edit3.requestFocus();
        }
    };

    Runnable medit4 = new Runnable() {
        public void run() {
            edit4.requestFocus();
        }
    };

    /**
     * Posted after the fourth field gets a character. It joins all four fields; only a result of
     * exactly four characters is stored in newPassword and submitted by message. Example: fields
     * "1","2","3","4" give "1234", which is sent; if a field is empty, say "1","","3","4" giving
     * "134", nothing is sent and focus simply returns to edit1.
     */
    Runnable medit1 = new Runnable() {
        public void run() {
            String result = getAllText();
            
            // All four digits entered: submit them
            if (result != null && 4 == result.length()) {
                Message message = new Message();
                message.what = MESSAGE_HANDLE_NEXT;
                newPassword = result;
                mHandlerMessage.sendMessage(message);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                
            }
            edit1.requestFocus();
        }
    };

    /**
     * Advances only when mTargetView still has focus, so a stale target does not move focus.
     * Posting with a delay lets the current text-change callback finish before focus moves; from
     * edit4 it posts medit1, which submits instead of moving on.
     */
    private void changeTheFocusToNext() {
        if (null != mTargetView) {
            if ((mTargetView == edit1) && edit1.hasFocus()) {
                mHandler.postDelayed(medit2, 50);
            } else if ((mTargetView == edit2) && edit2.hasFocus()) {
                mHandler.postDelayed(medit3, 50);
            } else if ((mTargetView == edit3) && edit3.hasFocus()) {
                mHandler.postDelayed(medit4, 50);
            } else if ((mTargetView == edit4) && edit4.hasFocus()) {
                mHandler.postDelayed(medit1, 50);
            }
        }
    }

    /**
     * Runs on DEL. From edit2, edit3 or edit4 focus goes one field back; from edit1 it goes to the
     * editView container.
     */
    private void changeTheFocusToPre() {
        if (mTargetView != null) {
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
    }

    /**
     * Pending focus runnables are removed so a delayed move cannot jump focus after the reset.
     * Focusing edit1 also resets mTargetView through onFocusChange. The cleared fields end empty,
     * so afterTextChanged sees length 0 and does not advance.
     */
    private void clearAllText() {
        if (null != edit1) {
            edit1.getText().clear();
            mHandler.removeCallbacks(medit1);
            mHandler.removeCallbacks(medit2);
            mHandler.removeCallbacks(medit3);
            mHandler.removeCallbacks(medit4);
            edit1.requestFocus();
        }
        if (null != edit2) {
            edit2.getText().clear();
        }
        if (null != edit3) {
            edit3.getText().clear();
        }
        if (null != edit4) {
            edit4.getText().clear();
        }
    }

    /**
     * Empties only the focused field; dispatchKeyEvent calls it before a digit reaches a field
     * that already has one character, so the new digit replaces the old one.
     */
    private void clearText() {
        if (null != mTargetView) {
            mTargetView.getText().clear();
        }
    }

    /**
     * Concatenates edit1 to edit4 in order, skipping null fields; returns an empty string if none
     * are set, and its length equals the number of filled fields since each holds at most one
     * character.
     */
    private String getAllText() {
        String result = "";
        if (null != edit1) {
            result += edit1.getText().toString();
        }
        if (null != edit2) {
            result += edit2.getText().toString();
        }
        if (null != edit3) {
            result += edit3.getText().toString();
        }
        if (null != edit4) {
            result += edit4.getText().toString();
        }
        return result;
    }

    /**
     * Takes the single-field text, or newPassword when that is empty, as in digit mode. On a
     * correct password the modify_or_delete extra picks the outcome; on a wrong one the input is
     * reset and an error shown.
     */
    private void handleNext() {
        String pin = mPasswordEntry.getText().toString();
        if(TextUtils.isEmpty(pin)){
            pin=newPassword;
        }
        Log.d(TAG, "mLockPatternUtils checkPassword");
        if (mLockPatternUtils.checkPassword(pin)) {
            Intent intent = new Intent();
            // "modify_password" returns the verified password to the caller; "delete_password"
            // defers to the dialog, whose buttons finish the activity.
            if (mModifyOrDeleteString != null) {
                if (mModifyOrDeleteString.equals("modify_password")) {
                    intent.putExtra("password", pin);
                    
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                } else if (mModifyOrDeleteString.equals("delete_password")) {
                    showDialog(VISITOR_MODE_DELETE_PASSWORD_DIALOG);
                    return;
                }
            }
            // Other requests open the choose screen for a numeric password of exactly
            // MIN_PASSWORD_LENGTH, without asking to confirm credentials again.
            // FLAG_ACTIVITY_FORWARD_RESULT passes the result of the started activity to this
            // activity's caller.
            finish();
            intent.putExtra("password", pin);
            setResult(Activity.RESULT_OK, intent);
            intent.setClass(mContext, VistorModeChooseLockPassword.class);
            intent.putExtra("lockscreen.password_type",
                    DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
            intent.putExtra(PASSWORD_MIN_KEY, MIN_PASSWORD_LENGTH);
            intent.putExtra(PASSWORD_MAX_KEY, MIN_PASSWORD_LENGTH);
            intent.putExtra(CONFIRM_CREDENTIALS, false);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        } else {
            // Digit mode clears the four fields and refocuses edit1; the single field is cleared
            // by showError in either mode.
            if (!isAlpha) {
                clearAllText();
            }
            showError(R.string.visitormode_lockpattern_need_to_unlock_wrong
              );
        }
    }

    /**
     * Replaces the header with the message, empties the single field, then restores the normal
     * header after ERROR_MESSAGE_TIMEOUT; every call posts its own restore runnable.
     */
    private void showError(int msg) {
        mHeaderText.setText(msg);
        mPasswordEntry.setText(null);
        Runnable runnable = new Runnable() {
            public void run() {
                mHeaderText.setText(R.string.visitormode_lockpassword_confirm_your_password_header);
            }
        };
        mHandler.postDelayed(runnable, ERROR_MESSAGE_TIMEOUT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean value = true;

        // Numeric keyboard: Alt + top letter row (Q..P) types the digits 1..0
        if (mLockPatternUtils.getKeyguardStoredPasswordQuality() == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
            if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_Q && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                   mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_1));
                   mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_1));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_W && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2));
                }  
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_E && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_3));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_3));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_R && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_4));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_4));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_T && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_5));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_5));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_Y && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_6, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_6));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_6, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_6));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_U && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_7));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_7));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_I && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_8, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_8, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_8));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_O && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_9, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_9, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_9));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_P && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                if (keyEvent.isAltPressed()) {
                    mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_0));
                    mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_0, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_0));
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
                mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_0 || keyEvent.getKeyCode() == KeyEvent.KEYCODE_1
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_2 || keyEvent.getKeyCode() == KeyEvent.KEYCODE_3
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_4 || keyEvent.getKeyCode() == KeyEvent.KEYCODE_5
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_6 || keyEvent.getKeyCode() == KeyEvent.KEYCODE_7
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_8 || keyEvent.getKeyCode() == KeyEvent.KEYCODE_9
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_CLEAR) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    // mTargetView is set in initViews, so it is non-null here.
                    String result = mTargetView.getText().toString();

                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        changeTheFocusToPre();
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        handleNext();
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_CLEAR) {
                        clearAllText();
                    } else if (1 == result.length()) {
                        clearText();
                    }
                }
                value = super.dispatchKeyEvent(keyEvent);
            }
        }else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && KeyEvent.ACTION_UP == keyEvent.getAction()) {
            mPasswordEntry.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
            mPasswordEntry.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
        } else {
            value = super.dispatchKeyEvent(keyEvent);
        }
        return value;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!isAlpha) {
            if (null != mTargetView) {
                String result = mTargetView.getText().toString();
                if (null != result && 1 == result.length()) {
                    changeTheFocusToNext();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                handleNext();
                break;

            case R.id.cancel_button:
                setResult(RESULT_CANCELED);
                finish();
                break;

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_NULL) {
            handleNext();
            handled = true;
        }
        return handled;
    }

}
