/*
 * Passes horizontal swipes made anywhere over the layout, including over its children, to a
 * registered listener. The gesture codes come from RecordGestureListener and are forwarded
 * unchanged. When the detector reports a finger-up as handled, the event is turned into a cancel
 * before the children see it.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.vellavik.dwzb.view.RecordGestureListener;

// 子视图上的横向滑动：1 向左 (下一页)，2 向右 (上一页)
public class GestureLinearView extends LinearLayout {

    public interface OnGestureListener {
        void onGes(int gesType);
    }

    private OnGestureListener listener;
    private GestureDetector detector;

    public GestureLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new RecordGestureListener(new RecordGestureListener.OnSwipeListener() {
            @Override
            public void getGes(int ges) {
                // The listener may be set after construction or never; in that case swipes are
                // dropped.
                if (listener != null) {
                    listener.onGes(ges);
                }
            }
        }));
    }

    public void setOnGestureListener(OnGestureListener l) {
        listener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 滑动后不再算作子视图的点击
        if (detector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP) {
            // The cancel still reaches the children through super, so they clear their pressed
            // state without firing onClick.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        // dispatchTouchEvent runs before any child handles the event, unlike onTouchEvent, which
        // is why the detector also sees touches that land on child views.
        return super.dispatchTouchEvent(ev);
    }
}
