/*
 * An ImageButton with no background or padding that always measures itself as a square
 * circle-button size, ignoring the parent's constraints.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

// 直径 56dp，SIZE_MINI 时 40dp
public class FloatingActionButton extends ImageButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int size = SIZE_NORMAL;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setSize(int size) {
        // Any value other than SIZE_MINI is treated as normal size. requestLayout makes onMeasure
        // run again with the new size.
        this.size = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 3 a normal button is 168px square and a mini one is 120px.
        int d = (int) ((size == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(d, d);
    }
}
