package com.vellavik.dwzb.view;

import android.content.Context;
import android.view.View;

// Makes and fills the view of one ConvenientBanner page.
public interface PageHolder<T> {
    View createView(Context context);

    void bindData(Context context, int position, T data);
}
