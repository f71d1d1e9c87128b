/*
 * Turns a fling into one code for the listener, 1 or 2, and ignores flings that are short, more
 * vertical than horizontal, or slow.
 */
package com.vellavik.dwzb.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

// 横向滑动：1 向左，2 向右
public class RecordGestureListener extends GestureDetector.SimpleOnGestureListener {

    public interface OnSwipeListener {
        void getGes(int ges);
    }

    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 200;

    private OnSwipeListener listener;

    public RecordGestureListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // GestureDetector can pass a null first event, so such flings are rejected rather than
        // measured.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The thresholds are raw pixels and pixels per second, not scaled by density. For example,
        // dx -150, dy 40 and velocityX -500 pass all three checks, and dx < 0 gives 1.
        if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < MIN_VELOCITY) {
            return false;
        }
        listener.getGes(dx < 0 ? 1 : 2);
        return true;
    }
}
