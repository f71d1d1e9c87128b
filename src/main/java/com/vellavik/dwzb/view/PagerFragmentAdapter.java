package com.vellavik.dwzb.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

// VerticalViewPager 的 Fragment 页，Fragment 加在 pager 里 (pager 须有 id)
public abstract class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    public PagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
