/*
 * Builds one ViewPager page per column of a square list, where each page holds a pull-to-refresh
 * grid of rooms fetched from the server one page at a time. Every load runs in a PageLoadTask that
 * calls ServerApi on a background thread and hands the result back to the UI thread. The page
 * view's tag holds the number of the last page loaded. Pull-down reloads page 1 and replaces the
 * grid, while pull-up asks for tag + 1 and appends. bindGridItems creates the grid adapter on the
 * first successful load and, on later loads, changes that adapter's room list in place.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.ColumnModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SquareListModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter2 extends PagerAdapter {
	private LayoutInflater inflater;
	/**
	 * Titles, page count and the column bound to each page are read from this model on every call,
	 * so it must not be null.
	 */
	private SquareListModel squareList;
	private Activity activity;

	public HomePagerAdapter2(Activity activity, SquareListModel squareList) {
		this.activity = activity;
		this.squareList = squareList;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles come from the columns list by index, so a position outside that list throws.
		return squareList.getColumns().get(position).getName();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return squareList.getColumns().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is the whole test.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// The PagerAdapter default keeps pages where they are, so existing pages are not rebuilt
		// after a data change.
		return super.getItemPosition(object);
	}
	
	/**
	 * Only swaps the model; the pager sees a new count or new titles after the caller runs
	 * notifyDataSetChanged.
	 */
	public void setSquareList(SquareListModel squareList) {
		this.squareList = squareList;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	public View createPage(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_homepager, null);
		ColumnModel column = squareList.getColumns().get(position);
		// Each new page starts from page 1 of its column.
		setupPullList(view, column, 1);
		// The view is also the object returned to the pager, which destroyItem removes again.
		container.addView(view);
		return view;
	}

	private void setupPullList(final View view, final ColumnModel column, final int page) {
		final PullToRefreshGridView pullList = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down (reload) and pull-up (next page) on the same grid.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		// The tag is set to 1 before the first result arrives, so a pull-up made during that load
		// asks for page 2.
		view.setTag(page); // 已加载的页
		pullList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				pullList.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新…");
			}
		});
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				new PageLoadTask().execute(column.getId(), 1, view);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With tag 3, this asks for page 4; the tag changes only after a successful
				// response.
				new PageLoadTask().execute(column.getId(), (Integer) view.getTag() + 1, view);
			}
		});
		// Task parameters are positional: column ID, page number, then the page view, matching the
		// casts in requestPage.
		new PageLoadTask().execute(column.getId(), 1, view);
	}

	private void bindGridItems(GridView pullList, final List<AnchorRoomModel> rooms, boolean replace) {
		AnchorRoomAdapter adapter = (AnchorRoomAdapter) pullList.getAdapter();
		if (adapter == null) {
			// The grid has no adapter on its first successful load, so the adapter and click
			// handling are attached once here.
			pullList.setAdapter(new AnchorRoomAdapter(activity, rooms));
			pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MobclickAgent.onEvent(activity, "Index_Room_Click");
					AnchorRoomModel room = rooms.get(position);
					Intent intent = new Intent(activity, LiveGroupActivity.class);
					Bundle bundle = new Bundle();
					// The cast requires rooms to be an ArrayList at runtime, or the click throws
					// ClassCastException.
					bundle.putSerializable("list", (ArrayList<AnchorRoomModel>) rooms);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
		} else {
			// Page 1 replaces the current rooms, and any later page is added after them.
			if (replace) {
				adapter.rooms.clear();
			}
			adapter.rooms.addAll(rooms);
			adapter.notifyDataSetChanged();
		}
	}

	class PageLoadTask extends AsyncTask<Object, Void, Object> {
		int pageNumber;
		View pageView;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((ResultModel<SquareListModel>) result);
		}

		protected ResultModel<SquareListModel> requestPage(Object... params) {
			// Stored in fields because onPostExecute only receives the response and still needs
			// the page number and view.
			pageNumber = (Integer) params[1];
			pageView = (View) params[2];
			ResultModel<SquareListModel> resp = null;
			try {
				int columnID = (Integer) params[0];
				// Any exception, such as a failed request or a bad cast, is logged and turns into
				// a null response.
				resp = ServerApi.fetchSquareList(columnID, pageNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		protected void handleResult(ResultModel<SquareListModel> resp) {
			// Only a non-null response with code 200 counts as success; null from requestPage
			// takes the failure branch.
			if (resp != null && resp.getErrorCode() == 200) {
				PullToRefreshGridView pullList = (PullToRefreshGridView) pageView.findViewById(R.id.pull_refresh_list);
				// The refresh indicator is stopped on both branches so the grid never stays stuck
				// in its loading state.
				pullList.onRefreshComplete();
				// Updated only here, so after a failed pull-up the next pull-up asks for the same
				// page again.
				pageView.setTag(pageNumber);
				if (pageNumber == 1) {
					bindGridItems(pullList.getRefreshableView(), resp.getResult().getColumnList(), true);
				} else {
					bindGridItems(pullList.getRefreshableView(), resp.getResult().getColumnList(), false);
				}
			} else {
				((PullToRefreshGridView) pageView.findViewById(R.id.pull_refresh_list)).onRefreshComplete();
				// On failure the tag and grid stay as they were, and only a toast is shown.
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
