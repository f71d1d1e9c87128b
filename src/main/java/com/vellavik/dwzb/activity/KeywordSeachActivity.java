/*
 * Runs a keyword search screen built around one text box and two lists. The suggestion list shows
 * saved history while the box is blank and server suggestions from SuggestTask otherwise, and the
 * result list is filled page by page by SearchResultTask. History is kept in the private
 * preferences file "keyword" under the same key as one string, newest first, at most ten entries
 * after each save. Submitting by the editor action, the search button or a tapped suggestion calls
 * saveKeyword and then search, which cancels both running tasks and requests page 1; reaching the
 * bottom of the results requests the next page. The suggestTask and searchTask fields hold the
 * running tasks so newer input can cancel them.
 */
package com.vellavik.dwzb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.adapter.SearchResultAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SearchSuggestInfo;
import com.vellavik.dwzb.view.RecordGestureListener;

import java.util.ArrayList;
import java.util.List;

public class KeywordSeachActivity extends BaseActivity {
	private KeywordSeachActivity activity;

	/**
	 * Opened in onCreate before any view is built; read once by loadHistory and rewritten by
	 * saveKeyword and by the clear footer.
	 */
	private SharedPreferences prefs;// 保存搜索历史

	/* 组件 */
	private EditText keywordInput;// 输入内容
	private Button searchButton;// 搜索按钮
	private View backButton;// 返回按钮
	private ListView suggestListView;// 关键字历史搜索选择
	/**
	 * Backed by suggestions, so every change to that list is followed by notifyDataSetChanged.
	 */
	private ArrayAdapter suggestAdapter;// list适配器
	private View clearFooter;// "清空搜索历史"按钮

	private ListView resultListView;// 搜索结果列表
	private SearchResultAdapter resultAdapter;// 结果列表适配器
	private View noDataView;// 无数据提示视图
	/**
	 * As a footer it counts as one more list position, which is why the result click handler
	 * checks the position against results.size().
	 */
	private View progressFooter;// 加载更多底部提示

	private GestureDetector gestureDetector;
	private RecordGestureListener gestureListener;

	/**
	 * Set only by saveKeyword to the trimmed input; next-page requests from scrolling reuse it, so
	 * they follow the last submitted keyword, not what is typed now.
	 */
	private String keyword = "";// 保存关键字
	private List<String> suggestions = new ArrayList<String>();// 保存关键字搜索选择列表
	/**
	 * Newest first; saveKeyword keeps it to ten entries.
	 */
	private List<String> history = new ArrayList<String>();// 保存历史记录关键字搜索选择列表

	private List<AnchorRoomModel> results = new ArrayList<AnchorRoomModel>();// 搜索结果列表

	private SuggestTask suggestTask = null;// 关键字选择异步任务

	/* 加载更多相关 */
	/** 每1次加载请求直播间的数量 */
	private final int pageSize = 20;
	/** 当前请求的页号 */
	private int page = 1;
	/** 是否正在请求 */
	private boolean loadingMore = false;
	/** 没有更多了 */
	private boolean noMoreResults = false;

	private SearchResultTask searchTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard shown when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		activity = this;
		prefs = getSharedPreferences("keyword", Context.MODE_PRIVATE);
		setContentView(R.layout.pop_keyword_seach);
		initViews();
		// Must follow initViews, since it uses suggestAdapter and clearFooter created there.
		loadHistory();
	}

	private void loadHistory() {
		String keywords = prefs.getString("keyword", null);
		if (keywords != null) {
			// Entries are stored with "<:::>" after each one, so "a<:::>b<:::>" splits into "a"
			// and "b"; the empty check also skips the "" written by the clear footer.
			String[] hk = keywords.split("<:::>");
			for (int i = 0; i < hk.length; i++) {
				if (!TextUtils.isEmpty(hk[i])) {
					history.add(hk[i]);
				}
			}
		}

		if (!history.isEmpty()) {
			suggestions.addAll(history);
			suggestAdapter.notifyDataSetChanged();
		}

		// The footer that clears history is hidden when there is nothing to list and the box is
		// blank.
		if (suggestions.isEmpty()
				&& TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
			clearFooter.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 保存搜索记录，搜索记录列表中最多保存10个关键字
	 */
	public void saveKeyword() {
		// Blank input leaves keyword and history unchanged.
		String k = keywordInput.getText().toString().trim();
		if (!TextUtils.isEmpty(k)) {
			keyword = k;

			// 若该关键字存在旧的历史记录中，则删除该旧关键字，然后将新的关键字作为第一个元素保存。
			// 最多保存10个历史搜索记录。
			if (history.contains(k)) {
				// Moves a repeated keyword to the front instead of listing it twice: history [b,
				// a] saving "a" becomes [a, b]; an eleventh entry drops the oldest.
				history.remove(k);
			}
			history.add(0, k);
			if (history.size() > 10) {
				history = history.subList(0, 10);
			}

			// 将历史记录保存
			StringBuilder sb = new StringBuilder();
			for (String h : history) {
				// Every entry, the last included, gets the separator, so [a, b] is stored as
				// "a<:::>b<:::>"; loadHistory depends on this format.
				sb.append(h + "<:::>");
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("keyword", sb.toString());
			editor.commit();
		}
	}

	private void initViews() {
		// 创建手势检测器
		gestureListener = new RecordGestureListener(
				new RecordGestureListener.OnSwipeListener() {

					@Override
					public void getGes(int ges) {
						// Gesture code 2 from RecordGestureListener closes the screen with the
						// same exit animation as the back button.
						if (ges == 2) {
							finish();
							// 退出时的动画
							overridePendingTransition(0, R.anim.push_right_out);
						}
					}
				});
		// Fed every touch from dispatchTouchEvent, so gestures are seen even over the lists.
		gestureDetector = new GestureDetector(gestureListener);
		/** 搜索框输入内容 */
		keywordInput = (EditText) findViewById(R.id.keywork_content);
		// Runs before the listeners below are attached, so setting the text here starts no
		// SuggestTask.
		keywordInput.setText(keyword);
		keywordInput.setSelection(keyword.length());
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 软键盘的动作键不带按键事件，当作按下
				if (event == null) event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
				if (event != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(keywordInput.getText().toString()
								.trim())) {
							CommonUtil.alert("请输入搜索关键字");
							// Blank input consumes the action with true; after a search, false is
							// returned and the editor's default handling still runs.
							return true;
						} else {
							// 保存搜索历史
							saveKeyword();

							// 进行搜索
							search(keyword);
							CommonUtil.hideCurrActivitySoftInput(activity);
							suggestListView.setVisibility(View.INVISIBLE);
						}
						return false;
					}
				}
				return false;
			}
		});
		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// c is the text just inserted; when only whitespace was inserted, for example a
				// space after "abc", the current suggestions stay. Deletions have count 0 and
				// always continue.
				String c = s.toString().substring(start, start + count).trim();
				if (count != 0 && TextUtils.isEmpty(c)) {
					// 新输入的只有空白
					return;
				}

				// A cancelled AsyncTask skips onPostExecute, so a slow response for older text
				// cannot append to the list built for newer text.
				if (suggestTask != null && !suggestTask.isCancelled()) {
					suggestTask.cancel(true);
					suggestTask = null;
				}

				if (!TextUtils.isEmpty(s.toString().trim())) {
					// 请求搜索建议列表
					suggestTask = new SuggestTask();
					suggestTask.execute(s.toString().trim());
				} else {
					// 不显示任何提示
					suggestions.clear();
					// 显示历史记录
					suggestions.addAll(history);
					suggestAdapter.notifyDataSetChanged();
					// The clear footer appears only while history is listed for a blank box and
					// there is at least one entry.
					if (!suggestions.isEmpty()
							&& TextUtils.isEmpty(keywordInput.getText()
									.toString().trim())) {
						clearFooter.setVisibility(View.VISIBLE);
					} else {
						clearFooter.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Repeats the blank-box reset because onTextChanged returns early for
				// whitespace-only input, such as replacing "a" with one space, which would
				// otherwise leave the suggestions for "a" showing.
				if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
					// 不显示任何提示
					suggestions.clear();
					// 显示历史记录
					suggestions.addAll(history);
					suggestAdapter.notifyDataSetChanged();
					if (!suggestions.isEmpty()
							&& TextUtils.isEmpty(keywordInput.getText()
									.toString().trim())) {
						clearFooter.setVisibility(View.VISIBLE);
					} else {
						clearFooter.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Puts the cursor at the end whenever focus changes.
				keywordInput.setSelection(keywordInput.length());
			}
		});
		keywordInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Brings the suggestion list back after a search or a touch on the results hid it.
				suggestListView.setVisibility(View.VISIBLE);
			}
		});
		/** 清空搜索历史按钮 */
		clearFooter = getLayoutInflater().inflate(R.layout.view_footview_click,
				null);
		clearFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears history both in memory and in preferences; the stored "" is skipped by
				// loadHistory later.
				history.clear();
				suggestions.clear();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("keyword", "");
				editor.commit();
				suggestAdapter.notifyDataSetChanged();
				suggestListView.setVisibility(View.INVISIBLE);
				clearFooter.setVisibility(View.INVISIBLE);
			}
		});
		/** 搜索记录列表 */
		suggestListView = (ListView) findViewById(R.id.keyword_lv1);
		// The footer is added before setAdapter, which older Android releases require for list
		// footers.
		suggestListView.addFooterView(clearFooter);
		suggestListView.setFooterDividersEnabled(true);
		suggestAdapter = new ArrayAdapter(activity,
				R.layout.simple_spinner_item, R.id.text1, suggestions);
		suggestListView.setAdapter(suggestAdapter);
		suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点选某个建议关键字
				keywordInput.setText(suggestions.get(position).toString());
				// 保存搜索历史
				saveKeyword();

				// 进行搜索
				search(keyword);
			}
		});
		/** 搜索按钮 */
		searchButton = (Button) findViewById(R.id.keyword_seach);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the editor action: blank input only alerts, anything else is saved
				// and searched.
				if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
					CommonUtil.alert("请输入搜索关键字");
				} else {
					// 保存搜索历史
					saveKeyword();

					// 进行搜索
					search(keyword);
					CommonUtil.hideCurrActivitySoftInput(activity);
					suggestListView.setVisibility(View.INVISIBLE);
				}
			}
		});
		/** 返回按钮 */
		backButton = findViewById(R.id.keyword_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.hideCurrActivitySoftInput(activity);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
		// 初次进来判断是否是有已有的关键词
		String k = keywordInput.getText().toString().trim();
		// Only non-blank text already present when the views are set up starts an initial
		// suggestion request.
		if (!TextUtils.isEmpty(k)) {
			// 请求搜索建议列表
			suggestTask = new SuggestTask();
			suggestTask.execute(k);
		}

		/** 搜索结果列表 */
		resultListView = (ListView) findViewById(R.id.view_listview);
		progressFooter = activity.getLayoutInflater().inflate(
				R.layout.listview_footview_progressbar, null);
		resultListView.addFooterView(progressFooter);
		resultListView.setFooterDividersEnabled(false);
		// Hidden until a SearchResultTask starts; INVISIBLE keeps the footer row's space.
		progressFooter.setVisibility(View.INVISIBLE);
		resultAdapter = new SearchResultAdapter(activity, results);
		resultListView.setAdapter(resultAdapter);
		noDataView = findViewById(R.id.keyword_nodata);
		resultListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the results hides the suggestion list; returning false lets the results
				// still scroll and take clicks.
				if (suggestListView.getVisibility() == View.VISIBLE) {
					suggestListView.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when first + visible equals total, and total includes
				// the progress footer: 20 results plus the footer make 21 rows, so first 15 with 6
				// visible gives 21 and loads page 2. Empty results, noMoreResults or a running
				// request skip it.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 滑动到底部
					if (!results.isEmpty() && !noMoreResults
							&& !loadingMore) {
						// 还有更多就去请求更多，记下任务以便新的搜索取消它
						searchTask = new SearchResultTask(keyword, page + 1);
						searchTask.execute();
					}
				}
			}
		});
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The progress footer sits at position results.size() and is not a room.
				if (position >= results.size()) return;// 底部加载行
				AnchorRoomModel room = results.get(position);
				openRoom(room);
			}
		});
	}

	private void openRoom(AnchorRoomModel room) {
		List<AnchorRoomModel> list = new ArrayList<AnchorRoomModel>();
		list.add(room);
		Intent intent = new Intent(activity, LiveGroupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", (ArrayList<AnchorRoomModel>) list);
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private void search(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			// Clearing results at once also blocks the scroll listener until page 1 arrives.
			results.clear();
			resultAdapter.notifyDataSetChanged();
			// 隐藏建议列表
			suggestListView.setVisibility(View.INVISIBLE);
			// 清空建议列表
			suggestions.clear();
			suggestAdapter.notifyDataSetChanged();
			clearFooter.setVisibility(View.INVISIBLE);

			// Cancels pending suggestion and result tasks so neither adds stale entries; a
			// cancelled SearchResultTask clears loadingMore in onCancelled.
			if (suggestTask != null && !suggestTask.isCancelled()) {
				suggestTask.cancel(true);
				suggestTask = null;
			}

			if (searchTask != null && !searchTask.isCancelled()) {
				searchTask.cancel(true);
				searchTask = null;
			}

			// 默认从第一页开始搜索
			page = 1;
			noMoreResults = false;
			searchTask = new SearchResultTask(keyword, page);
			searchTask.execute();
			CommonUtil.hideCurrActivitySoftInput(activity);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each touch before the views do; the value from super still decides
		// whether the event was handled.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the suggestion list; only a second press finishes the screen.
			if (suggestListView.getVisibility() == View.VISIBLE) {
				suggestListView.setVisibility(View.INVISIBLE);
			} else {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 联想建议列表任务 */
	class SuggestTask extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows and empties the list so the response replaces, rather than extends, earlier
			// suggestions.
			suggestListView.setVisibility(View.VISIBLE);
			// 清空建议列表
			suggestions.clear();
			suggestAdapter.notifyDataSetChanged();
			clearFooter.setVisibility(View.INVISIBLE);
		}

		/**
		 * Any exception, including one from a null result list, is swallowed and yields an empty
		 * list, so this never returns null.
		 */
		protected List<String> doInBackground(String... params) {
			List<String> result = new ArrayList<String>();
			try {
				ResultModel<List<SearchSuggestInfo>> resultModel = ServerApi
						.searchSuggest(params[0]);
				if (resultModel != null) {
					List<SearchSuggestInfo> list = resultModel.getResult();
					if (!list.isEmpty()) {
						for (int i = 0; i < list.size(); i++) {
							result.add(list.get(i).getTerm());
						}
					}
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				suggestions.addAll(result);
			}
			suggestAdapter.notifyDataSetChanged();
			// The box may have been emptied while the request ran, so footer visibility is checked
			// against the current text.
			if (!suggestions.isEmpty()
					&& TextUtils.isEmpty(keywordInput.getText().toString()
							.trim())) {
				clearFooter.setVisibility(View.VISIBLE);
			} else {
				clearFooter.setVisibility(View.INVISIBLE);
			}
			// Drops the reference once done, so later cancel checks see null.
			suggestTask = null;
		}
	}

	/** 搜索结果列表任务 */
	class SearchResultTask extends
			AsyncTask<Void, Void, List<AnchorRoomModel>> {

		/**
		 * Fixed when the task is made, so later typing or page changes do not alter this request.
		 */
		private String keyword;
		private int page;

		public SearchResultTask(String keyword, int page) {
			this.keyword = keyword;
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载更多进度
			progressFooter.setVisibility(View.VISIBLE);
			loadingMore = true;
			// Hides the no-data hint while a request runs; onPostExecute shows it again only if
			// the results are still empty.
			noDataView.setVisibility(View.GONE);
		}

		protected List<AnchorRoomModel> doInBackground(Void... params) {
			try {
				ResultModel<List<AnchorRoomModel>> resultModel = ServerApi
						.searchQuery(keyword, page + "", pageSize + "");
				if (resultModel != null) {
					return resultModel.getResult();
				}
			} catch (Exception e) {
			}
			// null marks a failed request; onPostExecute then leaves page and results as they
			// were, so a later scroll retries the same page.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Resetting loadingMore lets the next scroll or search start a request.
			progressFooter.setVisibility(View.INVISIBLE);
			loadingMore = false;
		}

		@Override
		protected void onPostExecute(List<AnchorRoomModel> rooms) {
			super.onPostExecute(rooms);
			// 隐藏加载更多进度
			progressFooter.setVisibility(View.INVISIBLE);
			loadingMore = false;
			if (rooms != null) {
				// 请求成功
				KeywordSeachActivity.this.page = page;
				// Page 1 replaces the list; later pages append.
				if (KeywordSeachActivity.this.page == 1) {
					// 新的搜索
					KeywordSeachActivity.this.results.clear();
				}
				if (rooms.size() < pageSize) {
					// 已没有更多直播间
					KeywordSeachActivity.this.noMoreResults = true;
				}
				// 加入结果列表
				KeywordSeachActivity.this.results.addAll(rooms);
				resultAdapter.notifyDataSetChanged();
				// Shown only when the list is still empty after adding, for example when page 1
				// returned no rooms.
				if (results.isEmpty()) {
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
