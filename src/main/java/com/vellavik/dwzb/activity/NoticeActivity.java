/*
 * Shows a list of notices fetched from the server and opens a tapped notice's URL in WebActivity.
 * onCreate sets the layout, wires the views in initViews, then starts a NoticeLoadTask for page 1.
 * The task calls ServerApi off the UI thread. Its UI callbacks hide the footer and loading
 * spinner, append results to the notices list the adapter was built with, and update page, loading
 * and noMore.
 */
package com.vellavik.dwzb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.adapter.NoticeAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.NoticeInfo;
import com.vellavik.dwzb.model.ResultModel;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

	private NoticeActivity activity;

	private View backButton;

	private GifImageView loadingView;
	private ListView listView;

	private View footerView;

	private NoticeAdapter adapter;

	/**
	 * Sent to the server as the page size; a page with fewer items than this marks the end of the
	 * data.
	 */
	private final int pageSize = 20;
	private List<NoticeInfo> notices = new ArrayList<NoticeInfo>();
	/**
	 * Last page loaded with results; it is set only after a non-empty successful response.
	 */
	private int page = 1;

	private boolean loading = false;
	private boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.activity = this;
		setContentView(R.layout.act_notice);

		initViews();

		// 进入拉取数据
		new NoticeLoadTask(1).execute();
	}

	private void initViews() {
		backButton = findViewById(R.id.view_btn_back);
		backButton.setOnClickListener(this);

		loadingView = (GifImageView) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listview);
		
		footerView = activity.getLayoutInflater().inflate(
				R.layout.listview_footview_progressbar, null);
		// The footer starts invisible and is shown only while a load runs.
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);
		footerView.setVisibility(View.INVISIBLE);
		adapter = new NoticeAdapter(activity, notices);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position notices.size(), so with 20 notices a tap at
				// position 20 hits the footer and is ignored.
				if (position >= notices.size()) return;// 底部加载行
				NoticeInfo info = notices.get(position);

				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("title",info.getTitle());
				intent.putExtra("url",info.getUrl());
				next(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_btn_back:
			back(activity);
			break;
		}
	}
	
	/**
	 * This field shadows the activity's page and is copied into it only when a load returns items.
	 */
	private class NoticeLoadTask extends AsyncTask<Void, Integer, ResultModel<List<NoticeInfo>>> {

		private int page;
		
		public NoticeLoadTask(int page) {
			this.page = page;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			footerView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loading = true;
		}

		@Override
		protected ResultModel<List<NoticeInfo>> doInBackground(Void... params) {

			ResultModel<List<NoticeInfo>> model = null;
			try {
				// Both arguments are sent as strings, such as "1" and "20".
				model = ServerApi.fetchNoticeList("" + page, "" + pageSize);
			} catch (Exception e) {
				// Any exception leaves the model null, which onPostExecute reports as a network
				// problem.
				e.printStackTrace();
			}
			return model;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Restores the same idle state as onPostExecute, so a cancelled load does not leave
			// the spinner showing.
			footerView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.GONE);

			loading = false;
		}

		@Override
		protected void onPostExecute(ResultModel<List<NoticeInfo>> result) {
			super.onPostExecute(result);
			footerView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.GONE);

			loading = false;

			if (result != null) {
				if (result.getErrorCode() == 200) {
					List<NoticeInfo> infos = result.getResult();
					if (!infos.isEmpty()) {
						NoticeActivity.this.notices.addAll(result.getResult());
						adapter.notifyDataSetChanged();

						// For example, 7 items against a page size of 20 means the last page was
						// reached.
						if (infos.size() < pageSize) {
							noMore = true;
						}
						
						NoticeActivity.this.page = page;
					} else {
						CommonUtil.alert("暂无公告信息!");
						noMore = true;
					}
				} else {
					// For a non-200 code, the server's message is shown and page and noMore stay
					// unchanged.
					CommonUtil.alert("" + result.getErrorMessage());
				}
			} else {
				CommonUtil.alert("请检查网络!");
			}
		}
	}
}
