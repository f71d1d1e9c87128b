package com.vellavik.dwzb.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

// Fragment pages for a VerticalViewPager: each page's fragment is added into the pager (which needs an id).
public abstract class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    public PagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
