/*
 * Feeds a welcome pager one WelComeFragment per id in pageIds, passing the page id, the activity
 * and the position.
 */
package com.vellavik.dwzb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vellavik.dwzb.activity.WelComeActivity;
import com.vellavik.dwzb.fragment.WelComeFragment;

public class WelComePagerAdapter extends FragmentPagerAdapter {

	protected int[] pageIds = null;

	private int pageCount = 0;

	private int currentPage = 0;

	private WelComeActivity activity;

	public WelComePagerAdapter(FragmentManager fm, int[] pageIds,WelComeActivity activity) {
		super(fm);
		this.pageIds = pageIds;
		// The count is fixed here from the array length; an empty array gives zero pages.
		this.pageCount = this.pageIds.length;
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Since the count equals pageIds.length, the modulo never wraps: with 3 ids, position 2
		// reads pageIds[2].
		return WelComeFragment.newInstance(
				pageIds[position % pageIds.length], activity,position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
