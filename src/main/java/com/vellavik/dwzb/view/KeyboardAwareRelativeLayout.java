/*
 * Detects the soft keyboard by watching the layout's bottom edge. The largest bottom seen is
 * treated as the full height; a smaller bottom means the keyboard is shown, and a return to the
 * full height means it is hidden. The listener hears INIT on the first layout and then SHOW and
 * HIDE only when the state flips.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// 布局变矮为软键盘弹出，恢复原高为软键盘收起
public class KeyboardAwareRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(int state);
    }

    private KeyboardStateListener listener;
    private boolean hasInit;
    private boolean hasKeyboard;
    /**
     * The largest bottom coordinate seen so far, relative to the parent.
     */
    private int fullHeight;

    public KeyboardAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!hasInit) {
            hasInit = true;
            // The first layout sets the baseline, so the view must first be laid out with the
            // keyboard closed for detection to be correct.
            fullHeight = b;
            notifyState(KEYBOARD_STATE_INIT);
        } else {
            // Growing the baseline lets a later, taller layout (such as after a rotation) become
            // the new full height.
            fullHeight = Math.max(fullHeight, b);
        }
        // Example: with a full height of 1920, a bottom of 1100 fires SHOW once. A later bottom of
        // 1920 fires HIDE; repeated equal layouts fire nothing.
        if (fullHeight > b && !hasKeyboard) {
            hasKeyboard = true;
            notifyState(KEYBOARD_STATE_SHOW);
        } else if (hasKeyboard && fullHeight == b) {
            hasKeyboard = false;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onKeyboardStateChanged(state);
        }
    }
}
