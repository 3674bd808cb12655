package com.oppo.vistormode.password;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.oppo.vistormode.R;

import java.time.Duration;

/** What a user does on the lock screens: tapping entries, typing digits, drawing patterns. */
final class UserActions {
    private UserActions() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void tapEntry(PreferenceActivity activity, String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(activity.getListView()).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    /** Types digits as keys, each reaching the focused box. */
    static void type(Activity activity, String digits) {
        View decor = activity.getWindow().getDecorView();
        for (char c : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle();
        }
    }

    /** Drags a finger over the given dots of the pattern grid, each dot as row * 3 + column. */
    static void draw(Activity activity, int... dots) {
        View grid = activity.findViewById(R.id.lockPattern);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3f;
            float y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == dots.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
