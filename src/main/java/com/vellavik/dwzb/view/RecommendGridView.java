package com.vellavik.dwzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// A grid inside a ScrollView: measured at its full height so it does not scroll by itself.
public class RecommendGridView extends GridView {

    public RecommendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
