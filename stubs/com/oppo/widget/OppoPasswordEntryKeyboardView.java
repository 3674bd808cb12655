/*
 * Stand-in for the phone framework's on-screen password keyboard view, which no registry serves:
 * a plain KeyboardView; OppoPasswordEntryKeyboardHelper gives it its keys.
 */
package com.oppo.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class OppoPasswordEntryKeyboardView extends KeyboardView {
    public OppoPasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
