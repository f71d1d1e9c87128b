package com.vellavik.dwzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// The live room's UI layer; LiveFragment drags it by changing its layout params.
public class MoveLayout extends RelativeLayout {

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
