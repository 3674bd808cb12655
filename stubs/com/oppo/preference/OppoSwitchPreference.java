/*
 * Stand-in for the phone framework's switch preference, which no registry serves: a plain
 * SwitchPreference.
 */
package com.oppo.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class OppoSwitchPreference extends SwitchPreference {
    public OppoSwitchPreference(Context context) {
        super(context);
    }

    public OppoSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
