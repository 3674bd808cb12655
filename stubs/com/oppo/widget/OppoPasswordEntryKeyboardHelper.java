/*
 * Stand-in for the phone framework's password keyboard helper, which no registry serves. It puts
 * the framework's letter (mode 0) or digit (mode 1) password keyboard on the view, and turns each
 * key pressed there into key events sent to the window of the given field, so they reach the
 * screen's own key handling and the focused field, as typing does. The vibrate pattern and the
 * haptics setting are kept.
 */
package com.oppo.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

public class OppoPasswordEntryKeyboardHelper implements KeyboardView.OnKeyboardActionListener {
    private final Context mContext;
    private final KeyboardView mKeyboardView;
    private final View mTargetView;
    private int mVibratePattern;
    private boolean mEnableHaptics;

    public OppoPasswordEntryKeyboardHelper(Context context, KeyboardView keyboardView, View targetView) {
        mContext = context;
        mKeyboardView = keyboardView;
        mTargetView = targetView;
        mKeyboardView.setOnKeyboardActionListener(this);
    }

    public void setKeyboardMode(int mode) {
        mKeyboardView.setKeyboard(new Keyboard(mContext, mode == 0
                ? com.android.internal.R.xml.password_kbd_qwerty
                : com.android.internal.R.xml.password_kbd_numeric));
    }

    public void setVibratePattern(int vibratePattern) {
        mVibratePattern = vibratePattern;
    }

    public void setEnableHaptics(boolean enabled) {
        mEnableHaptics = enabled;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            sendKey(KeyEvent.KEYCODE_DEL);
        } else if (primaryCode == '\n') {
            sendKey(KeyEvent.KEYCODE_ENTER);
        } else if (primaryCode > 0) {
            KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents(new char[] { (char) primaryCode });
            if (events != null) {
                for (KeyEvent event : events) {
                    mTargetView.getRootView().dispatchKeyEvent(event);
                }
            }
        }
    }

    private void sendKey(int keyCode) {
        mTargetView.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mTargetView.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public void onPress(int primaryCode) {
        if (mEnableHaptics && mVibratePattern != 0) {
            mKeyboardView.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
