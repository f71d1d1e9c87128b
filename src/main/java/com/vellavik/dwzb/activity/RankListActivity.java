/*
 * Shows one of three leaderboards, chosen by the intent extra "type" (1, 2 or 3), each split into
 * four time-range pages (day, week, month, all) held in a ViewFlipper. Tab clicks and horizontal
 * gestures all go through selectTab, which restyles the tab strip, slides the indicator, flips the
 * page, logs an analytics event and, 200 ms later, calls loadIfEmpty so a range is fetched only
 * the first time its list is empty; pull-to-refresh always refetches through loadRank. Fetching is
 * done by three AsyncTask subclasses, one per board kind, and each kind keeps at most one tracked
 * task in a field, cancelling the previous one before starting a new one. On success a task
 * refills, in place, the per-range list that is also the backing list of that page's adapter, then
 * notifies the adapter. Types 1 and 3 share the same star lists and star adapters; type 2 uses its
 * own user lists.
 */
package com.vellavik.dwzb.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.common.view.GestureLinearView;
import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavik.dwzb.adapter.StarRankAdapter;
import com.vellavik.dwzb.adapter.UserRankAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.RankRicherResponse;
import com.vellavik.dwzb.model.RankStarResponse;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.StarRankList;
import com.vellavik.dwzb.model.UserRankList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：排行榜列表
 */
public class RankListActivity extends BaseActivity {
	/**
	 * Board kind read from the intent in onCreate: 1 star board, 2 rich board, 3 popularity board
	 * (matching the titles set in initViews); any other value leaves the pages without adapters
	 * and makes every load and report branch do nothing.
	 */
	private int rankType;
	private View backButton;
	private ViewFlipper viewFlipper;
	/**
	 * Self reference used as the Context inside anonymous listeners and for the adapters and
	 * analytics calls.
	 */
	private RankListActivity activity;
	private GestureLinearView gestureView;
	private Button dayButton, weekButton, monthButton, allButton;
	private View dayIndicator, weekIndicator, monthIndicator, allIndicator;
	/**
	 * currentItemId is the tab id last handled by selectTab, with -1 meaning none so the first
	 * selection always runs; indicatorId is the id of the indicator view currently shown, used as
	 * the start point of the next slide.
	 */
	private int currentItemId = -1, indicatorId = -1;
	/**
	 * Hex color strings, parsed with Color.parseColor on every tab change.
	 */
	private String normalColor = "#797979", selectedColor = "#ff821d";
	private PullToRefreshListView dayListView, weekListView, monthListView,
			allListView;
	private StarRankAdapter starDayAdapter, starWeekAdapter, starMonthAdapter,
			starAllAdapter;
	private UserRankAdapter richerDayAdapter, richerWeekAdapter,
			richerMonthAdapter, richerAllAdapter;
	/**
	 * Star lists for the four ranges, used by both board 1 and board 3; each list object is handed
	 * to its adapter once, so tasks must refill it with clear and addAll rather than assign a new
	 * list, or the adapter would keep showing the old one.
	 */
	List<StarRankList> starDayList = new ArrayList<StarRankList>(),
			starWeekList = new ArrayList<StarRankList>(),
			starMonthList = new ArrayList<StarRankList>(),
			starAllList = new ArrayList<StarRankList>();
	/**
	 * Rich board lists for the four ranges, bound to their adapters the same way as the star
	 * lists.
	 */
	List<UserRankList> richerDayList = new ArrayList<UserRankList>(),
			richerWeekList = new ArrayList<UserRankList>(),
			richerMonthList = new ArrayList<UserRankList>(),
			richerAllList = new ArrayList<UserRankList>();
	private TextView titleView;
	@SuppressWarnings("unused")
	private boolean loading = false;
	/**
	 * Current range key, always one of "day", "week", "month" or "all"; written only by selectTab
	 * and read by the loaders when they create a task.
	 */
	private String timeRange = "day";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.act_rank_list);
		// Falls back to board 1 when the intent carries no "type" extra.
		rankType = getIntent().getIntExtra("type", 1);
		// Must run before selectTab, which touches the buttons, indicators and flipper that
		// initViews looks up.
		initViews();
		currentItemId = -1;
		// Points the indicator origin at the day indicator so the first slideIndicator call has a
		// view to start from.
		indicatorId = R.id.bottomview_1;
		// Selecting the day tab sets timeRange to "day", shows page 0, reports the analytics event
		// and schedules its own delayed empty check as well.
		selectTab(R.id.item_1); // set current item
		
		// 延迟加载
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread 200 ms after onCreate; it fetches only if the list for
				// the current range is still empty.
				loadIfEmpty(rankType, timeRange);
			}
		}, 200);
	}

	private void initViews() {
		backButton = findViewById(R.id.view_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates closing to the back method inherited from BaseActivity.
				RankListActivity.this.back(activity);
			}
		});

		gestureView = (GestureLinearView) findViewById(R.id.view_gesture);
		gestureView.setOnGestureListener(new GestureLinearView.OnGestureListener() {
					@Override
					public void onGes(int gesType) {
						// Maps the displayed page index to the tab one step over; a next gesture
						// on page 3 or a previous gesture on page 0 matches no branch, so paging
						// never wraps, and gesture types other than 1 and 2 are ignored.
						int current = viewFlipper.getDisplayedChild();
						// 1: 切到下一页, 2: 切到上一页
						if (gesType == 1) {
							if (current == 0) {
								selectTab(R.id.item_2);
							} else if (current == 1) {
								selectTab(R.id.item_3);
							} else if (current == 2) {
								selectTab(R.id.item_4);
							}
						} else if (gesType == 2) {
							if (current == 3) {
								selectTab(R.id.item_3);
							} else if (current == 2) {
								selectTab(R.id.item_2);
							} else if (current == 1) {
								selectTab(R.id.item_1);
							}
						}
					}
				});

		// Tabs item_1 to item_4 stand for day, week, month and all, in the same order as flipper
		// children 0 to 3 and indicators bottomview_1 to bottomview_4.
		dayButton = (Button) findViewById(R.id.item_1);
		weekButton = (Button) findViewById(R.id.item_2);
		monthButton = (Button) findViewById(R.id.item_3);
		allButton = (Button) findViewById(R.id.item_4);
		dayIndicator = findViewById(R.id.bottomview_1);
		weekIndicator = findViewById(R.id.bottomview_2);
		monthIndicator = findViewById(R.id.bottomview_3);
		allIndicator = findViewById(R.id.bottomview_4);

		// All four tab buttons pass their own id to selectTab, which ignores a click on the tab
		// already selected.
		dayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		});
		weekButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		});
		monthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		});
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		});

		// Every flipper child must be a PullToRefreshListView, because the loaders cast
		// viewFlipper.getCurrentView() to that type.
		viewFlipper = (ViewFlipper) findViewById(R.id.view_viewflipper);
		dayListView = (PullToRefreshListView) findViewById(R.id.view_listview_1);
		weekListView = (PullToRefreshListView) findViewById(R.id.view_listview_2);
		monthListView = (PullToRefreshListView) findViewById(R.id.view_listview_3);
		allListView = (PullToRefreshListView) findViewById(R.id.view_listview_4);

		dayListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form before
				// the reload starts.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// loadRank uses the field timeRange, which selectTab set to the range of the page
				// now on screen.
				loadRank(dayListView);
			}
		});
		dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only reports an analytics event with the raw adapter position and range index 0;
				// no screen is opened from here.
				reportRankClick(position, 0);
			}
		});
		// The week, month and all pages repeat the day page's refresh and click wiring with range
		// indexes 1, 2 and 3.
		weekListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadRank(weekListView);
			}
		});
		weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reportRankClick(position, 1);
			}
		});
		monthListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadRank(monthListView);
			}
		});
		monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reportRankClick(position, 2);
			}
		});
		allListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadRank(allListView);
			}
		});
		allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				reportRankClick(position, 3);
			}
		});
		titleView = (TextView) findViewById(R.id.view_public_title);
		// Title and adapter kind depend on the board: 1 and 3 both bind StarRankAdapter to the
		// shared star lists, 2 binds UserRankAdapter to the rich lists, and any other value binds
		// nothing.
		switch (rankType) {
		case 1:
			titleView.setText("明星榜");
			starDayAdapter = new StarRankAdapter(activity);
			starWeekAdapter = new StarRankAdapter(activity);
			starMonthAdapter = new StarRankAdapter(activity);
			starAllAdapter = new StarRankAdapter(activity);

			// The adapters receive the field lists themselves, which is what lets the tasks update
			// a page by refilling the list and calling notifyDataSetChanged.
			starDayAdapter.setStarList(starDayList);
			starWeekAdapter.setStarList(starWeekList);
			starMonthAdapter.setStarList(starMonthList);
			starAllAdapter.setStarList(starAllList);

			dayListView.setAdapter(starDayAdapter);
			weekListView.setAdapter(starWeekAdapter);
			monthListView.setAdapter(starMonthAdapter);
			allListView.setAdapter(starAllAdapter);
			break;
		case 2:
			titleView.setText("富豪榜");

			richerDayAdapter = new UserRankAdapter(activity);
			richerWeekAdapter = new UserRankAdapter(activity);
			richerMonthAdapter = new UserRankAdapter(activity);
			richerAllAdapter = new UserRankAdapter(activity);

			richerDayAdapter.setUserRankList(richerDayList);
			richerWeekAdapter.setUserRankList(richerWeekList);
			richerMonthAdapter.setUserRankList(richerMonthList);
			richerAllAdapter.setUserRankList(richerAllList);

			dayListView.setAdapter(richerDayAdapter);
			weekListView.setAdapter(richerWeekAdapter);
			monthListView.setAdapter(richerMonthAdapter);
			allListView.setAdapter(richerAllAdapter);
			break;
		case 3:
			titleView.setText("人气榜");
			starDayAdapter = new StarRankAdapter(activity);
			starWeekAdapter = new StarRankAdapter(activity);
			starMonthAdapter = new StarRankAdapter(activity);
			starAllAdapter = new StarRankAdapter(activity);

			starDayAdapter.setStarList(starDayList);
			starWeekAdapter.setStarList(starWeekList);
			starMonthAdapter.setStarList(starMonthList);
			starAllAdapter.setStarList(starAllList);

			dayListView.setAdapter(starDayAdapter);
			weekListView.setAdapter(starWeekAdapter);
			monthListView.setAdapter(starMonthAdapter);
			allListView.setAdapter(starAllAdapter);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pull-to-refresh entry point: always starts a fresh fetch for the current timeRange, whatever
	 * the list already holds; board 3 is routed through loadStarRank, which targets the flipper's
	 * current page rather than the list passed in.
	 */
	private void loadRank(PullToRefreshListView listView) {
		if (rankType == 1) {
			// A tracked task still running is cancelled with interruption and dropped, so its late
			// result is not delivered through onPostExecute.
			if (starListTask != null && !starListTask.isCancelled()) {
				starListTask.cancel(true);
				starListTask = null;
			}
			// A new task object is needed on each load because an AsyncTask instance can execute
			// only once.
			starListTask = new StarRankListTask(timeRange, listView);
			starListTask.execute();
		} else if (rankType == 3) {
			loadStarRank(); // 人气榜刷新人气数据，下拉的就是当前显示的列表
		} else if (rankType == 2) {
			if (richerRankTask != null && !richerRankTask.isCancelled()) {
				richerRankTask.cancel(true);
				richerRankTask = null;
			}
			richerRankTask = new RicherRankTask(timeRange, listView);
			richerRankTask.execute();
		}
	}
	
	/**
	 * Same cancel-then-start step as the board 1 branch of loadRank, but the spinner target is
	 * whichever page the flipper shows.
	 */
	private void loadStarRankList(){
		if (starListTask != null && !starListTask.isCancelled()) {
			starListTask.cancel(true);
			starListTask = null;
		}
		// Throws ClassCastException if the current flipper child is not a PullToRefreshListView.
		starListTask = new StarRankListTask(timeRange, (PullToRefreshListView) viewFlipper.getCurrentView());
		starListTask.execute();
	}
	
	/**
	 * Rich board counterpart of loadStarRankList, tracked in richerRankTask.
	 */
	private void loadRicherRank() {
		if (richerRankTask != null && !richerRankTask.isCancelled()) {
			richerRankTask.cancel(true);
			richerRankTask = null;
		}
		richerRankTask = new RicherRankTask(timeRange, (PullToRefreshListView) viewFlipper.getCurrentView());
		richerRankTask.execute();
	}
	
	/**
	 * Popularity board counterpart, tracked in starRankTask.
	 */
	private void loadStarRank() {
		if (starRankTask != null && !starRankTask.isCancelled()) {
			starRankTask.cancel(true);
			starRankTask = null;
		}
		starRankTask = new StarRankTask(timeRange, (PullToRefreshListView) viewFlipper.getCurrentView());
		starRankTask.execute();
	}
	
	/**
	 * The timeRange parameter shadows the field, but the loaders it calls read the field; both
	 * callers pass the field, so the two agree. Example: board 2 on "week" with richerWeekList
	 * empty calls loadRicherRank, while a non-empty list does nothing, so revisiting a tab shows
	 * the cached rows without a request.
	 */
	private void loadIfEmpty(int type, String timeRange) {
		if (type == 1) {
			if ("day".equalsIgnoreCase(timeRange) && starDayList.isEmpty()) {
				loadStarRankList();
			} else if ("week".equalsIgnoreCase(timeRange) && starWeekList.isEmpty()) {
				loadStarRankList();
			} else if ("month".equalsIgnoreCase(timeRange) && starMonthList.isEmpty()) {
				loadStarRankList();
			} else if ("all".equalsIgnoreCase(timeRange) && starAllList.isEmpty()) {
				loadStarRankList();
			}
		} else if (type == 2) {
			if ("day".equalsIgnoreCase(timeRange) && richerDayList.isEmpty()) {
				loadRicherRank();
			} else if ("week".equalsIgnoreCase(timeRange) && richerWeekList.isEmpty()) {
				loadRicherRank();
			} else if ("month".equalsIgnoreCase(timeRange) && richerMonthList.isEmpty()) {
				loadRicherRank();
			} else if ("all".equalsIgnoreCase(timeRange) && richerAllList.isEmpty()) {
				loadRicherRank();
			}
		} else if (type == 3) {
			// Board 3 checks the star lists because it fills the same lists as board 1.
			if ("day".equalsIgnoreCase(timeRange) && starDayList.isEmpty()) {
				loadStarRank();
			} else if ("week".equalsIgnoreCase(timeRange) && starWeekList.isEmpty()) {
				loadStarRank();
			} else if ("month".equalsIgnoreCase(timeRange) && starMonthList.isEmpty()) {
				loadStarRank();
			} else if ("all".equalsIgnoreCase(timeRange) && starAllList.isEmpty()) {
				loadStarRank();
			}
		}
	}

	/**
	 * In-flight task of each kind, or null when none is tracked; set by the loaders and cleared
	 * when a task finishes or is cancelled.
	 */
	private StarRankListTask starListTask;
	private StarRankTask starRankTask;
	private RicherRankTask richerRankTask;

	/** 明星榜 */
	private class StarRankListTask extends
			AsyncTask<Void, Void, ResultModel<RankStarResponse>> {

		/**
		 * Copy of the range taken at construction, so a tab change while the request runs does not
		 * change which list receives the result.
		 */
		private String timeRange;
		/**
		 * Page whose pull spinner this task stops when it ends.
		 */
		private PullToRefreshListView listView;

		public StarRankListTask(String timeRange, PullToRefreshListView listView) {
			this.timeRange = timeRange;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			if ("day".equalsIgnoreCase(timeRange)) {
				dayListView.setRefreshing();
			} else if ("week".equalsIgnoreCase(timeRange)) {
				weekListView.setRefreshing();
			} else if ("month".equalsIgnoreCase(timeRange)) {
				monthListView.setRefreshing();
			} else if ("all".equalsIgnoreCase(timeRange)) {
				allListView.setRefreshing();
			}
		}

		@Override
		protected ResultModel<RankStarResponse> doInBackground(Void... params) {
			ResultModel<RankStarResponse> result = null;
			try {
				result = ServerApi.fetchStarRank(timeRange);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread in place of onPostExecute once the task was cancelled, so no
			// list is touched.
			super.onCancelled();
			loading = false;
			if (starListTask == this) starListTask = null;// 已换成新任务时不清掉
			// Only the stored listView is stopped here; the range-based spinner lookup of
			// onPostExecute is not repeated.
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}

		@Override
		protected void onPostExecute(ResultModel<RankStarResponse> result) {
			super.onPostExecute(result);
			loading = false;
			starListTask = null;
			// Stops the stored page and then the page for this range; when they are the same view
			// the second check finds it no longer refreshing and skips it.
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			
			if ("day".equalsIgnoreCase(timeRange) && dayListView.isRefreshing()) {
				dayListView.onRefreshComplete();
			} else if ("week".equalsIgnoreCase(timeRange) && weekListView.isRefreshing()) {
				weekListView.onRefreshComplete();
			} else if ("month".equalsIgnoreCase(timeRange) && monthListView.isRefreshing()) {
				monthListView.onRefreshComplete();
			} else if ("all".equalsIgnoreCase(timeRange) && allListView.isRefreshing()) {
				allListView.onRefreshComplete();
			}
			
			// Null means the request threw; error code 200 means success; any other code shows the
			// server's message, with the empty-string prefix turning it into a String even when it
			// is null.
			if (result != null) {
				if (result.getErrorCode() == 200) {
					// Expects getResult() to be non-null whenever the code is 200.
					List<StarRankList> list = result.getResult().getRankList();
					if (list != null) {
						// Replaces the contents of the list for this range; for example a "month"
						// result of 20 rows leaves exactly those 20 in starMonthList and redraws
						// its page. An empty list clears the page, while a null list keeps the
						// previous rows.
						if ("day".equalsIgnoreCase(timeRange)) {
							starDayList.clear();
							starDayList.addAll(list);
							starDayAdapter.notifyDataSetChanged();
						} else if ("week".equalsIgnoreCase(timeRange)) {
							starWeekList.clear();
							starWeekList.addAll(list);
							starWeekAdapter.notifyDataSetChanged();
						} else if ("month".equalsIgnoreCase(timeRange)) {
							starMonthList.clear();
							starMonthList.addAll(list);
							starMonthAdapter.notifyDataSetChanged();
						} else if ("all".equalsIgnoreCase(timeRange)) {
							starAllList.clear();
							starAllList.addAll(list);
							starAllAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 数据有误
					CommonUtil.alert("" + result.getErrorMessage());
				}
			} else {
				CommonUtil.alert("请检查网络!");
			}
		}
	}
	
	/** 人气榜 */
	private class StarRankTask extends
			AsyncTask<Void, Void, ResultModel<RankStarResponse>> {

		private String timeRange;
		private PullToRefreshListView listView;

		public StarRankTask(String timeRange, PullToRefreshListView listView) {
			this.timeRange = timeRange;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			if ("day".equalsIgnoreCase(timeRange)) {
				dayListView.setRefreshing();
			} else if ("week".equalsIgnoreCase(timeRange)) {
				weekListView.setRefreshing();
			} else if ("month".equalsIgnoreCase(timeRange)) {
				monthListView.setRefreshing();
			} else if ("all".equalsIgnoreCase(timeRange)) {
				allListView.setRefreshing();
			}
		}

		@Override
		protected ResultModel<RankStarResponse> doInBackground(Void... params) {
			ResultModel<RankStarResponse> result = null;
			try {
				// Popularity request for this task's range.
				result = ServerApi.fetchStarPopularity(timeRange);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			loading = false;
			// Runs on the main thread after cancellation; as in the star board task, only the
			// stored listView spinner is stopped.
			if (starRankTask == this) starRankTask = null;// 已换成新任务时不清掉
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}

		@Override
		protected void onPostExecute(ResultModel<RankStarResponse> result) {
			super.onPostExecute(result);
			loading = false;
			starRankTask = null;
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			
			if ("day".equalsIgnoreCase(timeRange) && dayListView.isRefreshing()) {
				dayListView.onRefreshComplete();
			} else if ("week".equalsIgnoreCase(timeRange) && weekListView.isRefreshing()) {
				weekListView.onRefreshComplete();
			} else if ("month".equalsIgnoreCase(timeRange) && monthListView.isRefreshing()) {
				monthListView.onRefreshComplete();
			} else if ("all".equalsIgnoreCase(timeRange) && allListView.isRefreshing()) {
				allListView.onRefreshComplete();
			}
			if (result != null) {
				if (result.getErrorCode() == 200) {
					// Expects getResult() to be non-null on code 200; a null list keeps the rows
					// already shown.
					List<StarRankList> list = result.getResult().getRankList();
					if (list != null) {
						if ("day".equalsIgnoreCase(timeRange)) {
							starDayList.clear();
							starDayList.addAll(list);
							starDayAdapter.notifyDataSetChanged();
						} else if ("week".equalsIgnoreCase(timeRange)) {
							starWeekList.clear();
							starWeekList.addAll(list);
							starWeekAdapter.notifyDataSetChanged();
						} else if ("month".equalsIgnoreCase(timeRange)) {
							starMonthList.clear();
							starMonthList.addAll(list);
							starMonthAdapter.notifyDataSetChanged();
						} else if ("all".equalsIgnoreCase(timeRange)) {
							starAllList.clear();
							starAllList.addAll(list);
							starAllAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 数据有误
					CommonUtil.alert("" + result.getErrorMessage());
				}
			} else {
				CommonUtil.alert("请检查网络!");
			}
		}
	}

	/** 富豪榜 */
	private class RicherRankTask extends
			AsyncTask<Void, Void, ResultModel<RankRicherResponse>> {

		/**
		 * Range copied when the task is created, fixing which rich list receives the result.
		 */
		private String timeRange;
		private PullToRefreshListView listView;

		public RicherRankTask(String timeRange, PullToRefreshListView listView) {
			this.timeRange = timeRange;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			if ("day".equalsIgnoreCase(timeRange)) {
				dayListView.setRefreshing();
			} else if ("week".equalsIgnoreCase(timeRange)) {
				weekListView.setRefreshing();
			} else if ("month".equalsIgnoreCase(timeRange)) {
				monthListView.setRefreshing();
			} else if ("all".equalsIgnoreCase(timeRange)) {
				allListView.setRefreshing();
			}		
		}

		@Override
		protected ResultModel<RankRicherResponse> doInBackground(Void... params) {
			ResultModel<RankRicherResponse> result = null;
			try {
				// Rich board request for this task's range; failures are printed and become a null
				// result.
				result = ServerApi.fetchRicherRank(timeRange);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			loading = false;
			// Runs on the main thread after cancellation and leaves the rich lists unchanged.
			if (richerRankTask == this) richerRankTask = null;// 已换成新任务时不清掉
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}

		@Override
		protected void onPostExecute(ResultModel<RankRicherResponse> result) {
			super.onPostExecute(result);
			loading = false;
			richerRankTask = null;
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			
			if ("day".equalsIgnoreCase(timeRange) && dayListView.isRefreshing()) {
				dayListView.onRefreshComplete();
			} else if ("week".equalsIgnoreCase(timeRange) && weekListView.isRefreshing()) {
				weekListView.onRefreshComplete();
			} else if ("month".equalsIgnoreCase(timeRange) && monthListView.isRefreshing()) {
				monthListView.onRefreshComplete();
			} else if ("all".equalsIgnoreCase(timeRange) && allListView.isRefreshing()) {
				allListView.onRefreshComplete();
			}
			
			if (result != null) {
				if (result.getErrorCode() == 200) {
					// Rows arrive as UserRankList and go into the rich lists, never the star
					// lists.
					List<UserRankList> list = result.getResult().getRankList();
					if (list != null) {
						// Refills the rich list for this range in place and redraws its page; an
						// empty list clears the page.
						if ("day".equalsIgnoreCase(timeRange)) {
							richerDayList.clear();
							richerDayList.addAll(list);
							richerDayAdapter.notifyDataSetChanged();
						} else if ("week".equalsIgnoreCase(timeRange)) {
							richerWeekList.clear();
							richerWeekList.addAll(list);
							richerWeekAdapter.notifyDataSetChanged();
						} else if ("month".equalsIgnoreCase(timeRange)) {
							richerMonthList.clear();
							richerMonthList.addAll(list);
							richerMonthAdapter.notifyDataSetChanged();
						} else if ("all".equalsIgnoreCase(timeRange)) {
							richerAllList.clear();
							richerAllList.addAll(list);
							richerAllAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 数据有误
					CommonUtil.alert("" + result.getErrorMessage());
				}
			} else {
				CommonUtil.alert("请检查网络!");
			}
		}
	}

	/**
	 * Does nothing when the tab is already current. Otherwise it resets all four tabs, then
	 * highlights one: for item_3 it sets timeRange to "month", glows the month button, slides the
	 * indicator to monthIndicator and flips to page 2.
	 */
	private void selectTab(int item) {
		if (currentItemId != item) {
			dayButton.setTextColor(Color.parseColor(normalColor));
			weekButton.setTextColor(Color.parseColor(normalColor));
			monthButton.setTextColor(Color.parseColor(normalColor));
			allButton.setTextColor(Color.parseColor(normalColor));
			dayIndicator.setVisibility(View.INVISIBLE);
			weekIndicator.setVisibility(View.INVISIBLE);
			monthIndicator.setVisibility(View.INVISIBLE);
			allIndicator.setVisibility(View.INVISIBLE);
			// A zero radius with a fully transparent color removes the glow from every tab before
			// one is re-applied.
			dayButton.setShadowLayer(0, 0, 0,
					Color.parseColor("#00000000"));
			weekButton.setShadowLayer(0, 0, 0,
					Color.parseColor("#00000000"));
			monthButton.setShadowLayer(0, 0, 0,
					Color.parseColor("#00000000"));
			allButton.setShadowLayer(0, 0, 0,
					Color.parseColor("#00000000"));

			// An unknown id leaves every tab unhighlighted and timeRange unchanged, but it is
			// still recorded as current below.
			switch (item) {
			case R.id.item_1:
				timeRange = "day";
				dayButton.setTextColor(Color.parseColor(selectedColor));
				dayButton.setShadowLayer(1, 0.1f, 0.1f,
						Color.parseColor("#fff478"));
				slideIndicator(dayIndicator);
				switchPage(0);
				break;

			case R.id.item_2:
				timeRange = "week";
				weekButton.setTextColor(Color.parseColor(selectedColor));
				weekButton.setShadowLayer(1, 0.1f, 0.1f,
						Color.parseColor("#fff478"));
				slideIndicator(weekIndicator);
				switchPage(1);
				break;

			case R.id.item_3:
				timeRange = "month";
				monthButton.setTextColor(Color.parseColor(selectedColor));
				monthButton.setShadowLayer(1, 0.1f, 0.1f,
						Color.parseColor("#fff478"));
				slideIndicator(monthIndicator);
				switchPage(2);
				break;

			case R.id.item_4:
				timeRange = "all";
				allButton.setTextColor(Color.parseColor(selectedColor));
				allButton.setShadowLayer(1, 0.1f, 0.1f,
						Color.parseColor("#fff478"));
				slideIndicator(allIndicator);
				switchPage(3);
				break;

			default:
				break;
			}
			// Recorded after the switch so a repeated selection of the same tab is ignored.
			currentItemId = item;
			
			// 友盟埋点
			reportRankTime(rankType, timeRange);
			
			// 延迟加载
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The runnable reads rankType and timeRange when it runs, so if several tabs
					// are picked within 200 ms each pending check uses the latest range.
					loadIfEmpty(rankType, timeRange);
				}
			}, 200);
		}
	}

	/**
	 * Slides the visible indicator horizontally from its screen position to the target's, then
	 * swaps visibility. Example: from x = 0 to x = 270 the old indicator moves 270 px over 300 ms;
	 * on the very first call both views are the day indicator, the distance is 0, and it ends
	 * visible.
	 */
	private void slideIndicator(final View slideTo) {
		final View slideFrom = findViewById(indicatorId);

		// 获取slideFrom的当前位置
		int[] currentLocation = new int[2];
		slideFrom.getLocationOnScreen(currentLocation);

		// 获取slideTo的当前位置
		int[] toLocation = new int[2];
		slideTo.getLocationOnScreen(toLocation);

		// Only the x offset changes, measured from the old view's own position.
		TranslateAnimation animation = new TranslateAnimation(0f, toLocation[0] - currentLocation[0], 0f, 0f);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation returns the hidden old indicator to its slot, while the
				// target becomes the shown one.
				slideFrom.setVisibility(View.INVISIBLE);
				slideTo.setVisibility(View.VISIBLE);
				slideFrom.clearAnimation();
			}
		});

		// selectTab has just hidden all indicators, so the old one is made visible again to be
		// seen moving.
		slideFrom.setVisibility(View.VISIBLE);
		slideFrom.startAnimation(animation);
		// Updated at once, not when the animation ends, so a quick second selection starts from
		// the new target.
		indicatorId = slideTo.getId();
	}

	public void switchPage(int index) {
		// Moving to a higher index uses the push-left animations; a lower or equal index uses
		// push-right. For example, going from page 1 to page 3 pushes left.
		if (index > viewFlipper.getDisplayedChild()) {
			viewFlipper.setInAnimation(activity, R.anim.push_left_in);
			viewFlipper.setOutAnimation(activity, R.anim.push_left_out);
		} else {
			viewFlipper.setInAnimation(activity, R.anim.push_right_in);
			viewFlipper.setOutAnimation(activity, R.anim.push_right_out);
		}
		viewFlipper.setDisplayedChild(index);
	}
	
	/**
	 * 友盟埋点榜单条目点击
	 * 
	 * @param index
	 *            0-day, 1-week, 2-month, 3-all
	 */
	private void reportRankClick(int position, int index) {
		// Builds one event value: the board label from Constant.uTypeRankListItem (board 1 to
		// index 0, 2 to 1, 3 to 2), the time label at index, and the click position, joined with
		// Constant.usplit; an unknown board still sends the event with an empty map.
		Map<String ,String > map = new HashMap<String, String>();
		switch (rankType) {
		case 1: // 明星榜
			map.put(Constant.uTypeRankNum, Constant.uTypeRankListItem[0] 
					+ Constant.usplit + Constant.uTypeRankListTime[index]
					+ Constant.usplit + position);
			break;
		case 2: // 富豪榜
			map.put(Constant.uTypeRankNum, Constant.uTypeRankListItem[1]
					+ Constant.usplit + Constant.uTypeRankListTime[index]
					+ Constant.usplit + position);
			break;
		case 3: // 人气榜
			map.put(Constant.uTypeRankNum, Constant.uTypeRankListItem[2]
					+ Constant.usplit + Constant.uTypeRankListTime[index]
					+ Constant.usplit + position);
			break;
		default:
			break;
		}
		
		MobclickAgent.onEvent(activity, "rank_namelist_click", map);
	}
	
	/**
	 * 友盟埋点各排行榜切换的时间标签(日、周、月、总)
	 */
	private void reportRankTime(int rankType, String timeRange) {
		// Same labels as reportRankClick but without a position: "day", "week", "month" and "all"
		// pick time labels 0 to 3, and an unknown board or range sends the event with an empty
		// map.
		Map<String ,String > map = new HashMap<String, String>();
		if (rankType == 1) {
			if ("day".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[0] 
						+ Constant.usplit + Constant.uTypeRankListTime[0]);
			} else if ("week".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[0] 
						+ Constant.usplit + Constant.uTypeRankListTime[1]);
			} else if ("month".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[0] 
						+ Constant.usplit + Constant.uTypeRankListTime[2]);
			} else if ("all".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[0] 
						+ Constant.usplit + Constant.uTypeRankListTime[3]);
			}
		} else if (rankType == 2) {
			if ("day".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[1] 
						+ Constant.usplit + Constant.uTypeRankListTime[0]);
			} else if ("week".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[1] 
						+ Constant.usplit + Constant.uTypeRankListTime[1]);
			} else if ("month".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[1] 
						+ Constant.usplit + Constant.uTypeRankListTime[2]);
			} else if ("all".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[1] 
						+ Constant.usplit + Constant.uTypeRankListTime[3]);
			}
		} else if (rankType == 3) {
			if ("day".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[2] 
						+ Constant.usplit + Constant.uTypeRankListTime[0]);
			} else if ("week".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[2] 
						+ Constant.usplit + Constant.uTypeRankListTime[1]);
			} else if ("month".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[2] 
						+ Constant.usplit + Constant.uTypeRankListTime[2]);
			} else if ("all".equalsIgnoreCase(timeRange)) {
				map.put(Constant.uTypeRankTime, Constant.uTypeRankListItem[2] 
						+ Constant.usplit + Constant.uTypeRankListTime[3]);
			}
		}
		
		MobclickAgent.onEvent(activity, "rank_time_click", map);
	}
}
