/*
 * ListView subclass with only the XML inflation constructor and no behaviour of its own.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SlideListView extends ListView {

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
