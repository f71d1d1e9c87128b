/*
 * A vertical column of buttons that a main button, made in the constructor, shows or hides
 * together on each click. Buttons added later go above the main button, which stays the last
 * child, and take the current expanded state.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout implements View.OnClickListener {

    public FloatingActionButton mainButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mainButton = new FloatingActionButton(context);
        mainButton.setOnClickListener(this);
        addView(mainButton);
    }

    public void addButton(FloatingActionButton button) {
        button.setVisibility(expanded ? VISIBLE : GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        // Index getChildCount() - 1 inserts just before the main button, keeping it at the bottom.
        // The 8dp gap is 24 px at density 3.
        addView(button, getChildCount() - 1, lp);
    }

    public void removeButton(FloatingActionButton button) {
        removeView(button);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }
}
