/*
 * Stand-in for the phone framework's option-menu-bar item, which no registry serves: one item of
 * an OppoOptionMenuBar, with its id, title and whether it is shown and enabled.
 */
package com.oppo.widget;

public class OppoMenuItem {
    private final int mItemId;
    CharSequence mTitle;
    boolean mVisible = true;
    boolean mEnabled = true;

    OppoMenuItem(int itemId, CharSequence title) {
        mItemId = itemId;
        mTitle = title;
    }

    public int getItemId() {
        return mItemId;
    }
}
