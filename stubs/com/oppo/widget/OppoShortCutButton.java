/*
 * Stand-in for the phone framework's short-cut button pair, which no registry serves: a positive
 * button (id 1) and a cancel button (id 2) side by side; the listener gets the clicked button.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class OppoShortCutButton extends LinearLayout {

    public interface OnShortCutButtonListener {
        void onShortCutButtonClick(View v);
    }

    private final Button mPositive;
    private OnShortCutButtonListener mListener;

    public OppoShortCutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton(2, android.R.string.cancel);
        mPositive = addButton(1, android.R.string.ok);
    }

    private Button addButton(int id, int text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShortCutButtonClick(v);
                }
            }
        });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setButtonPositiveEnbale(boolean enabled) {
        mPositive.setEnabled(enabled);
    }

    public void setButtonPositiveText(String text) {
        mPositive.setText(text);
    }

    public void setShortButtonListener(OnShortCutButtonListener listener) {
        mListener = listener;
    }
}
