/*
 * Stand-in for the phone framework's option menu bar, which no registry serves: a row of buttons
 * built from a menu resource, one per item, each button carrying its item's id. Items are shown
 * or hidden, retitled and enabled by id; invalidateOptionMenuBar redraws the row, and a click
 * hands the item to the listener.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class OppoOptionMenuBar extends LinearLayout {

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    private final List<OppoMenuItem> mItems = new ArrayList<OppoMenuItem>();
    private OnOptionsItemSelectedListener mListener;

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setMenuItems(int menuRes) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        mItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            mItems.add(new OppoMenuItem(menu.getItem(i).getItemId(), menu.getItem(i).getTitle()));
        }
        invalidateOptionMenuBar();
    }

    public void setMenuItemVisible(int id, boolean visible) {
        OppoMenuItem item = findItem(id);
        if (item != null) {
            item.mVisible = visible;
        }
    }

    public void setMenuItemTitle(int id, String title) {
        OppoMenuItem item = findItem(id);
        if (item != null) {
            item.mTitle = title;
        }
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        OppoMenuItem item = findItem(id);
        if (item != null) {
            item.mEnabled = enabled;
        }
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        mListener = listener;
    }

    public void invalidateOptionMenuBar() {
        removeAllViews();
        for (final OppoMenuItem item : mItems) {
            Button button = new Button(getContext());
            button.setId(item.getItemId());
            button.setText(item.mTitle);
            button.setEnabled(item.mEnabled);
            button.setVisibility(item.mVisible ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOptionsItemSelected(item);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private OppoMenuItem findItem(int id) {
        for (OppoMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }
}
