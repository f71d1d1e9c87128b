/*
 * Builds the pages of the home ViewPager. Page 0 is a recommendation page built from an
 * IndexModel: a banner carousel, a hottest-rooms grid, then one grid per column. Every other page
 * is a pull-to-refresh grid of rooms for one ChannelModel. IndexLoadTask and ChannelLoadTask fetch
 * from ServerApi in the background, then rebuild or extend the page view in onPostExecute.
 * fillRoomGrid is the shared sink for room lists. Tapping a room or a live banner opens
 * LiveGroupActivity with a room list and a position.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.SquareActivity;
import com.vellavik.dwzb.activity.WebActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AdvModel;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BannerModel;
import com.vellavik.dwzb.model.ChannelListModel;
import com.vellavik.dwzb.model.ChannelModel;
import com.vellavik.dwzb.model.ColumnRoomModel;
import com.vellavik.dwzb.model.IndexModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.view.ConvenientBanner;
import com.vellavik.dwzb.view.OnPageClickListener;
import com.vellavik.dwzb.view.PageHolder;
import com.vellavik.dwzb.view.PageHolderCreator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePagerAdapter extends PagerAdapter {

	private Activity activity;
	
	private IndexModel indexModel;
	private List<ChannelModel> channels;

	private LayoutInflater inflater;

	public HomePagerAdapter(Activity activity, IndexModel indexModel,
			List<ChannelModel> channels) {
		super();
		this.activity = activity;
		this.indexModel = indexModel;
		this.inflater = activity.getLayoutInflater();

		this.channels = channels;
	}

	/**
	 * Titles come from the channel list for every position, including 0, even though page 0 shows
	 * index content rather than that channel.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return channels.get(position).getTitle();
	}

	@Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

	/**
	 * Removes the page view itself, since instantiateItem returns the view as its key object.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return createPage(container, position);
	}

	/**
	 * Only affects pages created afterwards; an index page that is already built is not rebuilt by
	 * this call.
	 */
	public void setIndexModel(IndexModel indexModel) {
		this.indexModel = indexModel;
	}

	public View createPage(ViewGroup container, int position) {
		View view = null;
		// Position 0 is reserved for the recommendation page; channels.get(0) is used only for its
		// title.
		if (position == 0) {
			view = inflater.inflate(R.layout.item_recommendpager, null);
			setupIndexPage(view, indexModel);
		} else {
			view = inflater.inflate(R.layout.item_homepager, null);
			setupChannelPage(view, channels.get(position), 1);
		}
		container.addView(view);
		return view;
	}

	private void setupChannelPage(final View view, final ChannelModel model,
			final int page) {
		final PullToRefreshGridView gridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_list);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// The view's tag holds the last page number loaded successfully; it starts at 1 and
		// ChannelLoadTask updates it only on success.
		view.setTag(page); // 已加载的页
		
		gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Only changes the footer's pull label when the last item becomes visible; loading
				// itself waits for a pull-up gesture.
				gridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新…");
			}
		});
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pulling down reloads from page 1, which replaces the grid contents.
				new ChannelLoadTask().execute(model.getId(), 1, view);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pulling up requests the page after the tag: with tag 2 it fetches page 3, and
				// the results are appended.
				new ChannelLoadTask().execute(model.getId(), (Integer) view.getTag() + 1, view);
			}
		});
		// Initial load; the arguments are channel id, page number and page view, in the order
		// loadChannels reads them.
		new ChannelLoadTask().execute(model.getId(), 1, view);
	}

	
	private void setupIndexPage(final View view, IndexModel indexModel) {
		final PullToRefreshScrollView pullScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_list);
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new IndexLoadTask().execute(view);
			}
		});
		ScrollView scrollView = pullScrollView.getRefreshableView();
		// Clearing first lets IndexLoadTask call this method again on refresh, rebuilding the
		// whole content from fresh data instead of stacking a second copy.
		scrollView.removeAllViews();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(root);

		final List<BannerModel> bannerList = indexModel.getBannerList();
		if (bannerList.size() > 0) {
			View bannerPager = inflater.inflate(R.layout.banner, null);
			root.addView(bannerPager);
			final ConvenientBanner convenientBanner = (ConvenientBanner) bannerPager
					.findViewById(R.id.convenientBanner);
			// With a single banner the indicator dots and looping are turned off; two or more
			// banners enable both.
			if(bannerList.size()==1){
				convenientBanner.setPointViewVisible(false);
				convenientBanner.setCanLoop(false);
			}else{
				convenientBanner.setPointViewVisible(true);
				convenientBanner.setCanLoop(true);
			}
			convenientBanner.setPages(new PageHolderCreator() {
				@Override
				public Object createHolder() {
					return new BannerImageHolder();
				}
			}, bannerList).setPageIndicator(
					new int[] { R.drawable.ic_page_indicator,
							R.drawable.ic_page_indicator_focused })
					.startTurning(3000L).setOnItemClickListener(new OnPageClickListener() {
						@Override
						public void onItemClick(int position) {
							Map<String, String> map = new HashMap<String, String>();
							// Position is zero-based, so the first banner is reported as 第1张.
							map.put("列表", "点击第" + (position + 1)
									+ "张图片");
							/** 统计点击轮播图 */
							MobclickAgent.onEvent(activity,
									"home_round_click", map);
							BannerModel model = bannerList.get(position);
							// The banner type decides the target. A live banner opens that one
							// room as a single-item list at position 0, an adv banner opens its
							// link in WebActivity, and any other type only logs the click.
							if ("live".equals(model.getType())) {
								AnchorRoomModel roomModel = (AnchorRoomModel) model
										.getCustomObject();
								List<AnchorRoomModel> rooms = new ArrayList<AnchorRoomModel>();
								rooms.add(roomModel);
								Intent intent = new Intent(activity,
										LiveGroupActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("list",
										(ArrayList<AnchorRoomModel>) rooms);
								mBundle.putInt("position", 0);
								intent.putExtras(mBundle);
								activity.startActivity(intent);
							} else if ("adv".equals(model.getType())) {
								AdvModel advModel = (AdvModel) model
										.getCustomObject();
								Intent intent = new Intent(activity,
										WebActivity.class);
								intent.putExtra("url",
										advModel.getLink_address());
								intent.putExtra("title",
										advModel.getContent());
								activity.startActivity(intent);
							}
						}
					});
		}

		final List<AnchorRoomModel> indexHotList = indexModel
				.getIndexHotList();
		final View hotGridView = inflater.inflate(R.layout.item_recommendgrid,
				null);
		((TextView) hotGridView.findViewById(R.id.columnname)).setText("最热");
		((TextView) hotGridView.findViewById(R.id.more))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("分类", "最热");
						/** 统计点击分类“更多”按钮 */
						MobclickAgent.onEvent(activity,
								"home_category_more_click", map);
						Intent intent = new Intent(activity,
								SquareActivity.class);
						// Column id 0 is passed for the hottest list, while the column grids below
						// pass their own column id.
						intent.putExtra("column_id", 0);
						activity.startActivity(intent);

					}
				});
		root.addView(hotGridView);
		// Both kinds of recommendation grid track clicks and use the section name as the analytics
		// label.
		fillRoomGrid((GridView) hotGridView.findViewById(R.id.content),
				indexHotList, true, true, "最热");

		List<ColumnRoomModel> columnRoomList = indexModel.getColumnRoomList();

		for (int i = 0; i < columnRoomList.size(); i++) {
			final ColumnRoomModel model = columnRoomList.get(i);
			List<AnchorRoomModel> rooms = model.getRoomList();
			View gridView = inflater.inflate(R.layout.item_recommendgrid, null);
			((TextView) gridView.findViewById(R.id.columnname)).setText(model.getName());
			((TextView) gridView.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SquareActivity.class);
					intent.putExtra("column_id", model.getId());
					Map<String, String> map = new HashMap<String, String>();
					map.put("分类", model.getName());
					/** 统计点击分类“更多”按钮 */
					MobclickAgent.onEvent(activity,
							"home_category_more_click", map);
					activity.startActivity(intent);

				}
			});
			fillRoomGrid((GridView) gridView.findViewById(R.id.content),
					rooms, true, true, model.getName());
			root.addView(gridView);
		}
	}

	/**
	 * Creates one ImageView per banner page in createView and fills it in bindData, so createView
	 * must run before bindData for the imageView field to be set.
	 */
	public class BannerImageHolder implements PageHolder<BannerModel> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			// 用代码创建翻页的图片控件
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void bindData(Context context, int position, BannerModel data) {
			// 数据绑定
			imageView.setImageResource(R.drawable.default_image);
			if (App.currentServer != null && App.currentServer.getImg_server() != null) {
				if (data != null && data.getSmall_pic()!=null) {
					ImageLoader.getInstance()
							.displayImage(
									App.currentServer.getImg_server()+data.getSmall_pic(),
									imageView);
				}
			}
		}
	}

	/**
	 * Triggered by pulling the index page; params[0] must be the page view, which is kept so
	 * onPostExecute can rebuild it.
	 */
	class IndexLoadTask extends AsyncTask {

		View view;

		@Override
		protected Object doInBackground(Object[] params) {
			return loadIndex(params);
		}

		@Override
		@SuppressWarnings({"unchecked"})
		protected void onPostExecute(Object obj) {
			showIndex((ResultModel<IndexModel>) obj);
		}

		protected ResultModel<IndexModel> loadIndex(Object... params) {
			view = (View) params[0];
			ResultModel<IndexModel> result = null;
			// Any exception is printed and turned into a null result, which showIndex reports as a
			// failure.
			try {
				result = ServerApi.fetchIndexList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showIndex(ResultModel<IndexModel> result) {
			PullToRefreshScrollView pullToRefreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_list);
			// The refresh indicator is stopped before the result check, so it also ends on
			// failure.
			pullToRefreshLayout.onRefreshComplete();
			if (result == null || result.getErrorCode() != 200) {
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Rebuilds the page from the fetched model; the adapter's indexModel field is left
			// unchanged.
			setupIndexPage(view,result.getResult());
		}
	}

	/**
	 * Fetches one page of rooms for a channel. Params are channel id, page number and the page
	 * view; page and view are kept in fields so onPostExecute can use them on the UI thread.
	 */
	class ChannelLoadTask extends AsyncTask {
		int page;
		View view;

		@Override
		protected Object doInBackground(Object[] params) {
			return loadChannels(params);
		}

		@Override
		@SuppressWarnings({"unchecked"})
		protected void onPostExecute(Object obj) {
			showChannels((ResultModel<ChannelListModel>) obj);
		}

		protected ResultModel<ChannelListModel> loadChannels(Object... params) {
			page = (Integer) params[1];
			view = (View) params[2];
			ResultModel<ChannelListModel> result = null;
			try {
				result = ServerApi
						.fetchChannelList((Integer) (params[0]),
								page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showChannels(ResultModel<ChannelListModel> result) {
			final PullToRefreshGridView gridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_list);
			
			gridView.onRefreshComplete();
			
			// A null result (from an exception) or any error code other than 200 shows a toast and
			// leaves the tag unchanged, so the next pull-up retries the same page.
			if (result == null || result.getErrorCode() != 200) {
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
				return;
			}
			view.setTag(page);
			// Page 1 replaces the grid contents and later pages append; channel grids send no
			// click analytics.
			if (page == 1)
				fillRoomGrid(gridView.getRefreshableView(), result
						.getResult().getChannelList(), true, false, "");
			else
				fillRoomGrid(gridView.getRefreshableView(), result
						.getResult().getChannelList(), false, false, "");
		}
	}

	

	/**
	 * Attaches rooms to a grid. On the first call it creates an AnchorRoomAdapter and a click
	 * listener. On later calls it clears the adapter's list when clear is true, appends rooms and
	 * notifies the adapter. When trackClicks is set, a click sends the label plus the one-based
	 * position, e.g. 最热_3 for the third room.
	 */
	private void fillRoomGrid(GridView gridView, final List<AnchorRoomModel> rooms, boolean clear, final boolean trackClicks,final String label) {
		AnchorRoomAdapter adapter = (AnchorRoomAdapter) gridView.getAdapter();
		if (adapter == null) {
			adapter = new AnchorRoomAdapter(activity, rooms);
			gridView.setAdapter(adapter);
			// 点击item，跳到直播详情页面
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (trackClicks) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("直播间列表", label +"_"+(
								 position +1));
						/** 统计点击推荐直播间 */
						MobclickAgent.onEvent(activity,
								"home_recommend_click", map);
					}
					// The listener captures the rooms list from the first call, and the intent
					// carries that list with the tapped position for LiveGroupActivity.
					AnchorRoomModel model = rooms.get(position);
					Intent intent = new Intent(activity,
							LiveGroupActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("list",
							(ArrayList<AnchorRoomModel>) rooms);
					mBundle.putInt("position", position);
					intent.putExtras(mBundle);
					activity.startActivity(intent);

				}
			});

		} else {
			if (clear)
				adapter.rooms.clear();
			adapter.rooms.addAll(rooms);
			adapter.notifyDataSetChanged();
		}
	}
}
