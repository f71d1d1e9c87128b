/*
 * Draws a faint full ring with a yellow arc over it. The arc shows either the stored progress,
 * swept clockwise from the top, or, while spinning, a fixed 60-degree arc that moves forward on
 * every redraw. Each progress call stops the spinning.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// 圆环进度，单位为度 (0~360)；spin() 转动一小段弧，直到设置进度
public class ProgressWheel extends View {

    private static final int SPIN_LENGTH = 60;
    private static final int SPIN_SPEED = 6;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int spinAngle;
    private boolean spinning;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp converted to pixels, for example 9 px at density 3, and both paints
        // share it.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x44ffffff);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(0xffffd200);
    }

    public int getProgress() {
        return progress;
    }

    public void resetProgress() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    public void incrementProgress(int amount) {
        spinning = false;
        progress += amount;
        // The total wraps only above 360. For example, 350 plus 20 gives 370 and then 10, while
        // exactly 360 is kept so that a full circle can be drawn.
        if (progress > 360) {
            progress %= 360;
        }
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas strokes are centred on the path, so the oval is pulled in by half the stroke
        // width to keep the whole line inside the padding.
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 360, 360, false, rimPaint);
        if (spinning) {
            // Canvas angle 0 points to three o'clock, so subtracting 90 makes spinAngle 0 start at
            // the top.
            canvas.drawArc(bounds, spinAngle - 90, SPIN_LENGTH, false, barPaint);
            spinAngle = (spinAngle + SPIN_SPEED) % 360;
            // Scheduling the next frame from onDraw keeps the arc turning for as long as spinning
            // stays true. At 6 degrees a frame, one turn takes 60 frames.
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }
}
