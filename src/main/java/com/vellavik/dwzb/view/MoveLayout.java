/*
 * A RelativeLayout with only the inflation constructor; it adds no behaviour of its own.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// 直播间的界面层，LiveFragment 改它的 LayoutParams 来拖动
public class MoveLayout extends RelativeLayout {

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
