/*
 * Replaces the height limit from the parent with a near-unbounded AT_MOST limit, so the measured
 * height of the grid covers all its rows.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// 放在 ScrollView 里的网格，按全部高度测量，自身不滚动
public class RecommendGridView extends GridView {

    public RecommendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value is shifted right by 2 because a MeasureSpec keeps its mode in the top two
        // bits, so the size has to fit in the lower 30.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
