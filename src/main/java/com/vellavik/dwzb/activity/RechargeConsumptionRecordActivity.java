/*
 * Shows two paged, date-filtered lists of account records, consumption and recharge, on the two
 * children of a ViewFlipper, switched by tab buttons or by swipe gestures caught in
 * dispatchTouchEvent. One pair of start/end TextViews is shared by both pages; each page keeps its
 * own stored range, page number and loading/last-page flags, and selectTab writes the active
 * page's range back into the shared views. Picking a date through a DatePickerDialog calls
 * reloadRecords, which copies the shown range into the active page's fields and fetches page 1;
 * scrolling to the bottom fetches the next page. Each AsyncTask fetches from ServerApi off the
 * main thread and, on return, first compares the dates it was started with against the page's
 * stored range.
 */
package com.vellavik.dwzb.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.adapter.RechargeAdapter;
import com.vellavik.dwzb.adapter.RechargeAdapter2;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AccountInfo;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.view.RecordGestureListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RechargeConsumptionRecordActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Holds this instance so the anonymous listeners can pass it as the Context without writing
	 * RechargeConsumptionRecordActivity.this.
	 */
	private RechargeConsumptionRecordActivity activity;

	/** 返回按钮 */
	private View backButton;
	/** 消费和充值页切换 */
	private ViewFlipper viewFlipper;
	/** 时间控件 */
	private TextView startTimeView, endTimeView;
	/** 消费记录开始结束日期 */
	private String consumptionStart, consumptionEnd;
	/** 充值记录开始结束日期 */
	private String rechargeStart, rechargeEnd;

	private Button consumptionTab, rechargeTab;
	private ImageView consumptionIndicator, rechargeIndicator;
	/**
	 * Both start at -1 so the first selectTab call always differs from selectedTab; indicatorId
	 * names the indicator view the next slide starts from and must be set before selectTab first
	 * runs, as done at the end of initViews.
	 */
	private int selectedTab = -1, indicatorId = -1;

	private GestureDetector gestureDetector;
	private RecordGestureListener gestureListener;

	private ListView consumptionListView, rechargeListView;
	private View consumptionFooter, rechargeFooter;

	private RechargeAdapter2 rechargeAdapter;
	private RechargeAdapter consumptionAdapter;

	/**
	 * Hex colour strings parsed with Color.parseColor on each tab selection: the first for both
	 * tabs, then the second for the chosen one.
	 */
	private String normalColor = "#797979", selectedColor = "#ffd200";

	/** 每次分页大小 */
	private final int pageSize = 20;

	/** 充值记录列表 */
	private List<AccountInfo> rechargeList = new ArrayList<AccountInfo>();
	/**
	 * Last page number that returned rows; the scroll listener requests rechargePage + 1, and it
	 * only advances when a non-empty page arrives, so an empty or failed fetch leaves it
	 * unchanged.
	 */
	private int rechargePage = 1;
	/**
	 * rechargeLoading is set in onPreExecute and cleared in onCancelled or in onPostExecute after
	 * the range check passes; rechargeLastPage stops further paging once a short or empty page
	 * comes back.
	 */
	private boolean rechargeLoading = false, rechargeLastPage = false;
	/** 消费记录列表 */
	private List<AccountInfo> consumptionList = new ArrayList<AccountInfo>();
	/**
	 * Same roles as the recharge counters, for the consumption page.
	 */
	private int consumptionPage = 1;
	private boolean consumptionLoading = false, consumptionLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initViews, whose listeners and adapters use it as the Context.
		activity = this;
		setContentView(R.layout.recharge_consumption_record);

		initViews();
	}

	private void initViews() {
		// 返回按钮
		backButton = findViewById(R.id.view_btn_back);
		backButton.setOnClickListener(activity);

		startTimeView = (TextView) findViewById(R.id.view_starttime);
		endTimeView = (TextView) findViewById(R.id.view_endtime);

		// Both pages start with the same range derived from today's date by CommonUtil, so the
		// shared date views show the same values on either tab until one page's range is changed.
		consumptionStart = CommonUtil.getDateBefore(CommonUtil.getYMD(), 6);
		consumptionEnd = CommonUtil.getYMD();
		rechargeStart = CommonUtil.getDateBefore(CommonUtil.getYMD(), 6);
		rechargeEnd = CommonUtil.getYMD();

		// The consumption page is shown first, so its range fills the shared views; selectTab
		// rewrites them on each switch.
		startTimeView.setText(consumptionStart);
		endTimeView.setText(consumptionEnd);

		startTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the date currently shown; Date.getYear counts years since
				// 1900 and getMonth is zero-based, which matches the month argument
				// DatePickerDialog expects.
				Date d = CommonUtil.stringToDate(
						startTimeView.getText().toString(), "yyyy-MM-dd");
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						activity, new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Builds yyyy-MM-dd with zero padding from the zero-based picker
								// month: year Y, monthOfYear 2, dayOfMonth 5 gives Y-03-05, while
								// monthOfYear 10, dayOfMonth 21 gives Y-11-21.
								String startStr = new StringBuilder()
										.append(year)
										.append("-")
										.append((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
												: (monthOfYear + 1))
										.append("-")
										.append((dayOfMonth < 10) ? ("0" + dayOfMonth)
												: dayOfMonth).toString();
								Date startDate = CommonUtil.stringToDate(
										startStr, "yyyy-MM-dd");
								Date endDate = CommonUtil.stringToDate(
										endTimeView.getText().toString(),
										"yyyy-MM-dd");
								// Only a start strictly after the end is refused with an alert;
								// equal start and end dates are accepted as a one-day range.
								if (startDate.after(endDate)) {
									CommonUtil.alert(
											RechargeConsumptionRecordActivity.this.activity,
											"\u65f6\u95f4\u533a\u95f4\u9519\u8bef,\u8bf7\u68c0\u67e5\uff01");
									startTimeView.requestFocusFromTouch();
								} else {
									// Reloads only when the date really changed, so confirming the
									// same date does not refetch page 1.
									if (!startStr.equals(startTimeView
											.getText().toString())) {
										startTimeView.setText(startStr);
										// 刷新列表
										reloadRecords();
									}
								}
							}
						}, d.getYear() + 1900, d.getMonth(), d.getDate());
				datePickerDialog.show();
			}
		});
		endTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Date d = CommonUtil.stringToDate(
						endTimeView.getText().toString(), "yyyy-MM-dd");

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						activity, new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Same zero-padded format as the start picker, so the string
								// comparison with the shown text and the parsing both line up.
								String endStr = new StringBuilder()
										.append(year)
										.append("-")
										.append((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
												: (monthOfYear + 1))
										.append("-")
										.append((dayOfMonth < 10) ? ("0" + dayOfMonth)
												: dayOfMonth).toString();
								Date endDate = CommonUtil.stringToDate(endStr,
										"yyyy-MM-dd");
								Date startDate = CommonUtil.stringToDate(
										startTimeView.getText().toString(),
										"yyyy-MM-dd");
								// Mirror of the start check: an end before the start is refused,
								// equal dates pass.
								if (endDate.before(startDate)) {
									CommonUtil.alert(
											RechargeConsumptionRecordActivity.this.activity,
											"\u65f6\u95f4\u533a\u95f4\u4e0d\u5408\u6cd5,\u8bf7\u68c0\u67e5\uff01");
									endTimeView.requestFocusFromTouch();
								} else {
									if (!endStr.equals(endTimeView.getText()
											.toString())) {
										endTimeView.setText(endStr);
										// 刷新列表
										reloadRecords();
									}
								}
							}
						}, d.getYear() + 1900, d.getMonth(), d.getDate());
				datePickerDialog.show();
			}
		});

		// item_1 and bottomview_1 go with the consumption page (flipper child 0), item_2 and
		// bottomview_2 with the recharge page (child 1), as selectTab and switchPage pair them.
		consumptionTab = (Button) findViewById(R.id.item_1);
		rechargeTab = (Button) findViewById(R.id.item_2);
		consumptionIndicator = (ImageView) findViewById(R.id.bottomview_1);
		rechargeIndicator = (ImageView) findViewById(R.id.bottomview_2);

		consumptionTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		});
		rechargeTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(v.getId());
			}
		});

		viewFlipper = (ViewFlipper) findViewById(R.id.view_viewflipper);

		gestureListener = new RecordGestureListener(
				new RecordGestureListener.OnSwipeListener() {
					@Override
					public void getGes(int ges) {
						// Gesture code 1 selects the recharge tab and code 2 the consumption tab,
						// each only when that page is not already displayed.
						if (ges == 1
								&& viewFlipper.getDisplayedChild() != 1) {
							selectTab(R.id.item_2);
						} else if (ges == 2
								&& viewFlipper.getDisplayedChild() != 0) {
							selectTab(R.id.item_1);
						}
					}
				});
		// Fed from dispatchTouchEvent rather than from one view, so swipes are seen over the lists
		// too.
		gestureDetector = new GestureDetector(gestureListener);

		consumptionListView = (ListView) findViewById(R.id.listview_item_1);
		rechargeListView = (ListView) findViewById(R.id.listview_item_2);

		// Each list gets its own progress footer, added before setAdapter as older Android
		// versions require, and kept INVISIBLE, still taking space, until a task for that list
		// starts.
		consumptionFooter = activity.getLayoutInflater().inflate(
				R.layout.listview_footview_progressbar, null);
		consumptionListView.addFooterView(consumptionFooter);
		consumptionListView.setFooterDividersEnabled(false);
		consumptionFooter.setVisibility(View.INVISIBLE);

		rechargeFooter = activity.getLayoutInflater().inflate(
				R.layout.listview_footview_progressbar, null);
		rechargeListView.addFooterView(rechargeFooter);
		rechargeListView.setFooterDividersEnabled(false);
		rechargeFooter.setVisibility(View.INVISIBLE);

		// 列表控件设置适配器
		rechargeAdapter = new RechargeAdapter2(activity, rechargeList);
		// The adapters are given the list fields that the tasks later clear and fill in place, and
		// the tasks call notifyDataSetChanged after each change.
		consumptionAdapter = new RechargeAdapter(activity, consumptionList);

		consumptionListView.setAdapter(consumptionAdapter);
		rechargeListView.setAdapter(rechargeAdapter);

		// 设置滑动监听
		consumptionListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer counts as an item, so this holds once the last row or footer is on
				// screen: with 20 rows plus footer, totalItemCount is 21 and first 12 plus 9
				// visible reaches it. The loading flag keeps repeated onScroll calls from starting
				// a second fetch.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& !consumptionLastPage && !consumptionLoading) {
					new ConsumptionRecordTask(consumptionPage + 1, startTimeView
							.getText().toString(), endTimeView.getText()
							.toString()).execute();
				}
			}
		});
		rechargeListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same paging rule for the recharge list, reading the range from the shared date
				// views.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& !rechargeLastPage && !rechargeLoading) {
					new RechargeRecordTask(rechargePage + 1, startTimeView
							.getText().toString(), endTimeView.getText()
							.toString()).execute();
				}
			}
		});
		// 加载底部指示线开始位置
		indicatorId = R.id.bottomview_1;
		// The first call passes the -1 check, starts the page-1 consumption fetch and slides the
		// indicator from bottomview_1 to itself, a zero-length move.
		selectTab(R.id.item_1);
	}

	private void reloadRecords() {
		// Acts only on the page now in the flipper; the other page keeps its range and rows.
		if (viewFlipper.getDisplayedChild() == 0) {
			// The stored range is updated before the task starts because onPostExecute compares
			// the task's dates against these fields.
			consumptionStart = startTimeView.getText().toString();
			consumptionEnd = endTimeView.getText().toString();
			// Resetting the page and last-page flag lets paging resume for the new range; the list
			// itself is only cleared when page 1 returns.
			consumptionPage = 1;
			consumptionLastPage = false;
			new ConsumptionRecordTask(consumptionPage, consumptionStart,
					consumptionEnd).execute();
		} else {
			rechargeStart = startTimeView.getText().toString();
			rechargeEnd = endTimeView.getText().toString();
			rechargePage = 1;
			rechargeLastPage = false;
			new RechargeRecordTask(rechargePage, rechargeStart, rechargeEnd)
					.execute();
		}
	}

	/**
	 * 分页获取充值记录
	 * 
	 */
	private class RechargeRecordTask extends
			AsyncTask<Void, Integer, ResultModel<List<AccountInfo>>> {

		/**
		 * The page and range this request was made for, checked again in onPostExecute against
		 * rechargeStart and rechargeEnd.
		 */
		private int page;
		private String startDate, endDate;

		public RechargeRecordTask(int page, String startDate, String endDate) {
			this.page = page;
			this.startDate = startDate;
			this.endDate = endDate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rechargeFooter.setVisibility(View.VISIBLE);
			rechargeLoading = true;
		}

		@Override
		protected ResultModel<List<AccountInfo>> doInBackground(Void... params) {
			// Any exception from the server call leaves result null, which onPostExecute answers
			// with the fixed alert in its final else branch.
			ResultModel<List<AccountInfo>> result = null;
			try {
				// Page and page size are sent as decimal strings, page 1 being the first.
				result = ServerApi.fetchRechargeLog(page + "", "" + pageSize,
						startDate, endDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			rechargeFooter.setVisibility(View.INVISIBLE);
			rechargeLoading = false;
		}

		@Override
		protected void onPostExecute(ResultModel<List<AccountInfo>> result) {
			super.onPostExecute(result);
			// On a range mismatch the method returns before touching the footer, the flags or the
			// list.
			if (!startDate.equals(rechargeStart) || !endDate.equals(rechargeEnd)) return;// 日期已改，丢弃旧区间的结果
			rechargeFooter.setVisibility(View.INVISIBLE);
			rechargeLoading = false;
			if (result != null) {
				// Only error code 200 counts as success; other codes show the server's message,
				// where appending "" turns a null message into the text null.
				if (result.getErrorCode() == 200) {
					List<AccountInfo> tempList = result.getResult();
					// A non-empty page 1 replaces the list and later pages are appended; a page
					// shorter than pageSize, say 13 of 20 rows, marks the last page, while exactly
					// 20 leaves paging open.
					if (!tempList.isEmpty()) {
						if (page == 1) {
							rechargeList.clear();
						}
						rechargeList.addAll(result.getResult());
						rechargeAdapter.notifyDataSetChanged();
						if (tempList.size() < pageSize) {
							rechargeLastPage = true;
						}
						// Recorded only after rows arrive, so the next scroll asks for page + 1.
						rechargePage = page;
					} else {
						// An empty page ends paging; on page 1 it also empties the shown list so
						// rows from the previous range do not stay visible.
						rechargeLastPage = true;
						if (page == 1) {
							rechargeList.clear();
							rechargeAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 返回错误码
					CommonUtil.alert(result.getErrorMessage() + "");
				}
			} else {
				CommonUtil.alert("\u8bf7\u68c0\u67e5\u7f51\u7edc!");
			}
		}

	}

	/**
	 * 分页获取消费记录
	 * 
	 */
	private class ConsumptionRecordTask extends
			AsyncTask<Void, Integer, ResultModel<List<AccountInfo>>> {

		private int page;
		private String startDate, endDate;

		public ConsumptionRecordTask(int page, String startDate, String endDate) {
			this.page = page;
			this.startDate = startDate;
			this.endDate = endDate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			consumptionFooter.setVisibility(View.VISIBLE);
			consumptionLoading = true;
		}

		@Override
		protected ResultModel<List<AccountInfo>> doInBackground(Void... params) {
			ResultModel<List<AccountInfo>> result = null;
			try {
				// Same flow as RechargeRecordTask, but through fetchAccountLog and the consumption
				// fields, list and footer.
				result = ServerApi.fetchAccountLog(page + "", "" + pageSize,
						startDate, endDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			consumptionFooter.setVisibility(View.INVISIBLE);
			consumptionLoading = false;
		}

		@Override
		protected void onPostExecute(ResultModel<List<AccountInfo>> result) {
			super.onPostExecute(result);
			// Checked against consumptionStart and consumptionEnd, which reloadRecords sets before
			// each page-1 fetch.
			if (!startDate.equals(consumptionStart) || !endDate.equals(consumptionEnd)) return;// 日期已改，丢弃旧区间的结果
			consumptionFooter.setVisibility(View.INVISIBLE);
			consumptionLoading = false;
			if (result != null) {
				if (result.getErrorCode() == 200) {
					List<AccountInfo> tempList = result.getResult();
					if (!tempList.isEmpty()) {
						if (page == 1) {
							consumptionList.clear();
						}
						consumptionList.addAll(result.getResult());
						consumptionAdapter.notifyDataSetChanged();
						if (tempList.size() < pageSize) {
							consumptionLastPage = true;
						}
						consumptionPage = page;
					} else {
						consumptionLastPage = true;
						if (page == 1) {
							consumptionList.clear();
							consumptionAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// 返回错误码
					CommonUtil.alert(result.getErrorMessage() + "");
				}
			} else {
				CommonUtil.alert("\u8bf7\u68c0\u67e5\u7f51\u7edc!");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_btn_back:
			// Only the back button is registered with this listener; the default branch ignores
			// other ids.
			back(activity);
			break;
		default:
			break;
		}

	}

	/**
	 * 切换消费/充值页
	 * 
	 * @param index
	 *            0为消费页，1为充值页
	 */
	public void switchPage(int index) {
		// A higher child index uses the push_left animations, otherwise push_right, so consumption
		// (0) to recharge (1) uses push_left; they are set before setDisplayedChild so that switch
		// uses them.
		if (index > viewFlipper.getDisplayedChild()) {
			viewFlipper.setInAnimation(activity, R.anim.push_left_in);
			viewFlipper.setOutAnimation(activity, R.anim.push_left_out);
		} else {
			viewFlipper.setInAnimation(activity, R.anim.push_right_in);
			viewFlipper.setOutAnimation(activity, R.anim.push_right_out);
		}
		viewFlipper.setDisplayedChild(index);
	}

	private void selectTab(int tabId) {
		// Repeated taps or swipes on the already selected tab do nothing.
		if (selectedTab != tabId) {
			// Page 1 is fetched only on a first visit: the list is empty, nothing is loading and
			// the last page was not reached, so an earlier empty result is not refetched on each
			// switch.
			if (tabId == R.id.item_2 && rechargeList.isEmpty()
					&& !rechargeLoading && !rechargeLastPage) {
				// 初始化取充值数据
				new RechargeRecordTask(1, rechargeStart, rechargeEnd).execute();
			} else if (tabId == R.id.item_1 && consumptionList.isEmpty()
					&& !consumptionLoading && !consumptionLastPage) {
				new ConsumptionRecordTask(1, consumptionStart, consumptionEnd)
						.execute();
			}
			// Both tabs are reset and both indicators hidden before the chosen one is highlighted;
			// animateIndicator shows the old indicator again for its slide.
			consumptionTab.setTextColor(Color.parseColor(normalColor));
			rechargeTab.setTextColor(Color.parseColor(normalColor));
			consumptionIndicator.setVisibility(View.INVISIBLE);
			rechargeIndicator.setVisibility(View.INVISIBLE);
			switch (tabId) {
			case R.id.item_1:
				consumptionTab.setTextColor(Color.parseColor(selectedColor));
				animateIndicator(consumptionIndicator);
				switchPage(0);
				// Loads this page's stored range into the shared date views, which the pickers and
				// scroll listeners then read.
				startTimeView.setText(consumptionStart);
				endTimeView.setText(consumptionEnd);
				break;
			case R.id.item_2:
				rechargeTab.setTextColor(Color.parseColor(selectedColor));
				animateIndicator(rechargeIndicator);
				switchPage(1);
				startTimeView.setText(rechargeStart);
				endTimeView.setText(rechargeEnd);
				break;
			default:
				break;
			}
			selectedTab = tabId;
		}
	}

	private void animateIndicator(final View indicator) {
		// curr is the indicator shown before this call; it slides by the horizontal screen
		// distance to the target, e.g. x 0 to x 360 is a 360-pixel move, and at the end is hidden
		// while the target is shown in place.
		final View curr = findViewById(indicatorId);
		int[] currentLocation = new int[2];
		curr.getLocationOnScreen(currentLocation);
		int[] toLocation = new int[2];
		indicator.getLocationOnScreen(toLocation);
		TranslateAnimation anim = new TranslateAnimation(0, toLocation[0] - currentLocation[0], 0, 0);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// clearAnimation drops the finished translation so the view sits at its own
				// position for the next slide.
				curr.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.VISIBLE);
				curr.clearAnimation();
			}
		});

		curr.setVisibility(View.VISIBLE);
		curr.startAnimation(anim);
		// Updated at once rather than in onAnimationEnd, so a quick second switch starts from the
		// new target.
		indicatorId = indicator.getId();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// Every touch reaches the gesture detector before any child view; when it reports the
			// event handled, it stops here and the lists and buttons never receive it.
			if (gestureDetector.onTouchEvent(ev)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
