/*
 * ConvenientBanner calls createView, then bindData with the real data index, for every page it
 * instantiates.
 */
package com.vellavik.dwzb.view;

import android.content.Context;
import android.view.View;

// 生成并填充轮播图 (ConvenientBanner) 的一页
public interface PageHolder<T> {
    View createView(Context context);

    void bindData(Context context, int position, T data);
}
