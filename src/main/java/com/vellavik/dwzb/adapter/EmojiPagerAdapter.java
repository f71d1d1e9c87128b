/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each view is added to the container when
 * the pager asks for it and removed when the pager destroys it. The view itself is the page key.
 * Page titles come from each view's tag.
 */
package com.vellavik.dwzb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    /**
     * If callers change this list, they must call notifyDataSetChanged so the pager picks up the
     * new count.
     */
    public List<View> pageViews;

    public EmojiPagerAdapter(ArrayList<View> views) {
        this.pageViews = views;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // A view can have only one parent, so destroyItem must remove it before the same view is
        // instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // 标题取自页面的 tag (礼物弹窗设置)
    @Override
    public CharSequence getPageTitle(int position) {
        Object tag = pageViews.get(position).getTag();
        return tag != null ? tag.toString() : "";
    }
}
