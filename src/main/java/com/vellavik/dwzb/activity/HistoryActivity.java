/*
 * Shows a grid of live rooms fetched for a stored history string. onCreate reads the string under
 * key "history" through DisplayOptions and, when it is long enough, starts HistoryLoadTask half a
 * second later. Pull-to-refresh reruns the task with the same string, which is only read in
 * onCreate. The task calls ServerApi.fetchViewHistory off the UI thread, then on the UI thread
 * stops the refresh indicator and refills rooms, the list given to the adapter. Tapping a cell
 * opens LiveGroupActivity with a one-room list.
 */
package com.vellavik.dwzb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellavik.dwzb.adapter.LivingRoomAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.HistoryInfo;
import com.vellavik.dwzb.model.HistoryResponse;
import com.vellavik.dwzb.model.ResultModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史
 */
public class HistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private HistoryActivity activity;
	private View backButton;
	
	/**历史记录内容*/
	String historyData = "";
	/* 组件 */
	private PullToRefreshGridView refreshView;
	private GridView gridView;
	private LivingRoomAdapter adapter;
	/** 请求的页对应的直播间列表 */
	private List<AnchorRoomModel> rooms = new ArrayList<AnchorRoomModel>();

	/* 加载更多相关 */
	/** 每1次加载请求直播间的数量 */
	private final int pageSize = 20;
	/** 当前请求的页号 */
	private int page = 1;
	/** 是否正在请求 */
	private boolean loading = false;
	/** 没有更多了 */
	private boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.act_history);

		initViews();
		historyData = DisplayOptions.getString("history", "",activity);
		// A string of two characters or fewer, including the empty default, starts no request, and
		// the grid stays empty.
		if(historyData.length()>2){
			// The Handler is made on the UI thread, so the task is started from that thread 500 ms
			// later, once initViews has built the views it uses.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new HistoryLoadTask(historyData).execute();
				}
			}, 500);
		}
		
	}

	/* 初始化组件 */
	private void initViews() {
		backButton = findViewById(R.id.view_btn_back);
		backButton.setOnClickListener(activity);
		refreshView = (PullToRefreshGridView) findViewById(R.id.listview);
		adapter = new LivingRoomAdapter(activity, rooms);
		gridView = refreshView.getRefreshableView();
		gridView.setAdapter(adapter);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if(historyData.length()>2){
					new HistoryLoadTask(historyData).execute();
				} else {
					// With nothing to load, completing at once stops the pull indicator, which
					// would otherwise keep spinning.
					refreshView.onRefreshComplete();
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is used directly as an index into rooms, the list handed to
				// the adapter.
				AnchorRoomModel room = rooms.get(position);
				openRoom(room);
			}
		});
	}
	/* 打开直播间 */
	private void openRoom(AnchorRoomModel room) {
		// Wraps the one room in a new ArrayList so LiveGroupActivity gets a list under "list" and
		// position 0 selecting that room; the cast holds because the list is created as an
		// ArrayList.
		List<AnchorRoomModel> list = new ArrayList<AnchorRoomModel>();
		list.add(room);
		Intent intent = new Intent(activity, LiveGroupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", (ArrayList<AnchorRoomModel>) list);
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_btn_back:
			//返回
			back(activity);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	//历史记录 异步任务
	private class HistoryLoadTask extends AsyncTask<Void, Void, ResultModel<HistoryResponse>> {
		private String ids;

		public HistoryLoadTask(String ids) {
			this.ids = ids;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// Shows the indicator for the delayed first load too, not only after a pull;
			// onPostExecute and onCancelled close it.
			refreshView.setRefreshing();
		}

		@Override
		protected ResultModel<HistoryResponse> doInBackground(Void... params) {
			// Stays null when the call throws, and onPostExecute reports that as a network
			// problem.
			ResultModel<HistoryResponse> resultModel = null;
			try {
				resultModel = ServerApi.fetchViewHistory(ids);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultModel;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			loading = false;
			if (refreshView.isRefreshing()) {
				refreshView.onRefreshComplete();
			}
		}

		@Override
		protected void onPostExecute(ResultModel<HistoryResponse> resultModel) {
			super.onPostExecute(resultModel);
			loading = false;
			if (refreshView.isRefreshing()) {
				refreshView.onRefreshComplete();
			}
			if (resultModel != null) {
				if (resultModel.getErrorCode() == 200) {
					// 请求成功
					List<HistoryInfo> lst = resultModel.getResult().getHistoryList();
					// An empty list keeps the rooms already shown and only alerts; a non-empty one
					// replaces them, skipping null entries.
					if (!lst.isEmpty()) {
						// 有新的数据
						rooms.clear();
						for (HistoryInfo info : lst) {
							if (info != null) {
								rooms.add(info);
							}
						}
						adapter.notifyDataSetChanged();
						// Fewer items than pageSize marks the end: 7 entries against 20 sets
						// noMore.
						if (lst.size() < pageSize) {
							// 已经没有更多数据
							noMore = true;
						}
					} else {
						// 无浏览历史
						CommonUtil.alert("暂无浏览历史信息!");
						noMore = true;
					}
				} else {
					// 请求失败
					CommonUtil.alert("" + resultModel.getErrorMessage());
				}
			} else {
				// 网络异常
				CommonUtil.alert("请检查网络!");
			}
		}
	}
}
