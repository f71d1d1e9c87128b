/*
 * Draws one dot per page of a ViewPager and colours the dot of the selected page fully white, the
 * rest half-transparent white. It listens for page selection and repaints every dot on each
 * change.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CircleIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = 0x80ffffff;
    private static final int COLOR_SELECTED = 0xffffffff;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        // Removing before adding keeps the listener registered only once when the same pager is
        // bound again.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        removeAllViews();
        // Dot diameter is 6dp with 3dp margins on each side. At density 2 that gives 12px dots
        // spaced 12px apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Sets the initial highlight without waiting for a page change. Requires the pager to
        // already have an adapter, since its count is read above.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A new ShapeDrawable per dot per selection: each child gets its own oval with the
            // right colour.
            ShapeDrawable d = new ShapeDrawable(new OvalShape());
            d.getPaint().setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackgroundDrawable(d);
        }
    }
}
