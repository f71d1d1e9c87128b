/*
 * Shows the user's followed anchors as a paged list, loaded 20 at a time. onCreate loads page 1,
 * and the scroll listener asks for currentPage + 1 once the footer row is visible, unless a load
 * is running, the list is empty or the end was reached. FollowingListTask appends each page, moves
 * currentPage forward only on success, and marks the end when a page comes back empty or short.
 * Tapping a row opens LiveGroupActivity with only that room.
 */
package com.vellavik.dwzb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.common.view.SlideListView;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.adapter.FollowAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.FollowedResponse;
import com.vellavik.dwzb.model.ResultModel;

import java.util.ArrayList;
import java.util.List;

public class MoreFollowingActivity extends BaseActivity implements View.OnClickListener{
	private MoreFollowingActivity thisActivity;
	
	private View backButton;

	private SlideListView listView;
	private FollowAdapter adapter;
	/**
	 * The footer counts toward totalItemCount and takes the last position, which is why
	 * onItemClick guards against it.
	 */
	private View footerView;
	private List<AnchorRoomModel> followingList = new ArrayList<AnchorRoomModel>();
	
	/**
	 * The paging state is touched only on the main thread: in the scroll listener and the task's
	 * pre and post callbacks.
	 */
	private final int pageSize = 20;
	private int currentPage = 1;
	private boolean loadingMore = false;
	private boolean endReached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity=this;
		setContentView(R.layout.act_more_following);
		initViews();
		//加载用户关注
		currentPage = 1;
		new FollowingListTask(currentPage).execute();
	}

	private void initViews() {
		backButton   = findViewById(R.id.view_btn_back);
		backButton.setOnClickListener(thisActivity);

		listView = (SlideListView) findViewById(R.id.view_listview);
		footerView = thisActivity.getLayoutInflater().inflate(R.layout.listview_footview_progressbar, null);
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);
		footerView.setVisibility(View.INVISIBLE);
		adapter = new FollowAdapter(thisActivity, followingList);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires often, but execute() runs onPreExecute synchronously, so
				// loadingMore is already true before the next callback and duplicate requests are
				// avoided.
				if(firstVisibleItem + visibleItemCount==totalItemCount && !followingList.isEmpty() && !endReached && !loadingMore)
					new FollowingListTask(currentPage + 1).execute();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The footer's position equals followingList.size(), so a tap on it is
					// ignored.
					if (position >= followingList.size()) return;// 底部加载行
					AnchorRoomModel room = followingList.get(position);
					openLiveRoom(room);
				}
			});	

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					return false;
				}
			});	
	}
	
	/**
	 * LiveGroupActivity receives a "list" holding only this room, with "position" 0.
	 */
	private void openLiveRoom(AnchorRoomModel room) {
		List<AnchorRoomModel> anchormodelList = new ArrayList<AnchorRoomModel>();
		anchormodelList.add(room);
	    Intent intent = new Intent(thisActivity, LiveGroupActivity.class);
	    Bundle bundle = new Bundle();
		bundle.putSerializable("list", (ArrayList<AnchorRoomModel>)anchormodelList);
		bundle.putInt("position", 0);
		intent.putExtras(bundle);
	    thisActivity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_btn_back:
			back(thisActivity);
			break;

		default:
			break;
		}
	}

	private class FollowingListTask extends AsyncTask<Void, Void, ResultModel<FollowedResponse>> {

		private int page ;

		public FollowingListTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			footerView.setVisibility(View.VISIBLE);
			loadingMore = true;
		}

		@Override
		protected ResultModel<FollowedResponse> doInBackground(Void... params) {
			ResultModel<FollowedResponse> response  = null;
			try {
				response = ServerApi.fetchFollowings(page + "", pageSize + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			footerView.setVisibility(View.INVISIBLE);
			loadingMore = false;
		}

		@Override
		protected void onPostExecute(ResultModel<FollowedResponse> response) {
			super.onPostExecute(response);
			footerView.setVisibility(View.INVISIBLE);
			loadingMore = false;
			if (response != null) {
				if (response.getErrorCode() == 200) {
					List<AnchorRoomModel> list = response.getResult().getFollowedList();
					// An empty page stops paging even on page 1, and any rows already loaded are
					// kept.
					if (list.isEmpty()) {
						CommonUtil.alert("暂无浏览历史信息!");
						endReached = true;
					} else {
						// Page 1 replaces the list instead of appending to it.
						if(page == 1)
							followingList.clear();
						followingList.addAll(list);
						adapter.notifyDataSetChanged();
						// With 20 per page, 13 items ends paging; exactly 20 triggers one more
						// request, which ends it only if it comes back empty.
						if(list.size() < pageSize)
							endReached = true;
						currentPage = page;
					}
				} else {
					// On an error code or a null response, currentPage is unchanged, so the next
					// scroll to the bottom asks for the same page again.
					CommonUtil.alert("" + response.getErrorMessage());
				}
			} else {
				CommonUtil.alert("请检查网络!");
			}
		}

	}
}
