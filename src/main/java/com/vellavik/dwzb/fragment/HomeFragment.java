/*
 * Builds the home screen: a tab strip over a pager of channel pages, a slide-in column panel, and
 * search and history shortcuts. The layout is inflated and wired once in onCreate, so onCreateView
 * always returns that same root view. With a network, onCreateView first shows the cached index
 * and then fetches a fresh one; without one, it shows a retry view whose button runs
 * LoginServerTask, which on success replaces the channels and chains into IndexTask. Both load
 * paths share the channels list and channelAdapter, and they insert the "推荐" entry at position 0
 * only while channelAdapter is still null, so it is added once.
 */
package com.vellavik.dwzb.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.common.util.CommonUtil;
import com.common.util.MyObjectSerializable;
import com.common.view.GestureRelativeView;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.HistoryActivity;
import com.vellavik.dwzb.activity.KeywordSeachActivity;
import com.vellavik.dwzb.activity.MainActivity;
import com.vellavik.dwzb.adapter.HomePagerAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ChannelModel;
import com.vellavik.dwzb.model.IndexModel;
import com.vellavik.dwzb.model.LoginServerModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends Fragment {
	private RelativeLayout rootView;
	private RelativeLayout networkContainer;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager contentPager;
	private HomePagerAdapter channelAdapter;

	private IndexModel indexModel;

	/**
	 * Handed by reference to HomePagerAdapter, so edits here reach the pager after
	 * notifyDataSetChanged; once "推荐" is inserted, pager position i matches channels.get(i).
	 */
	private List<ChannelModel> channels = new ArrayList<ChannelModel>();

	private MainActivity mainActivity;
	private GestureRelativeView columnView;

	private View moreButton;
	private View columnCloseView;
	private View searchView;
	
	private GifImageView loadingView;//loading界面
	private View noNetworkView;
	private Button retryButton;//重试按钮
	
	private final String pageName = "HomeFragment";
	/**
	 * Kept so showIndex can remove the listener it added last time before adding a new one;
	 * otherwise each reload would add another listener and log every tab selection again.
	 */
	private OnPageChangeListener topClickListener;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host is MainActivity; its channelList may still be null here, and then the
		// list starts empty.
		mainActivity = (MainActivity) getActivity();
		if (mainActivity.channelList != null) {
			channels.addAll(mainActivity.channelList);
		}		
		// Inflated here with no parent rather than in onCreateView, so initViews can look up views
		// and set listeners before onCreateView needs them.
		rootView = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_home, null, false);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity activity = (MainActivity) getActivity();
		// The activity's networkAvailable flag alone picks between the cache-then-fetch path and
		// the retry view.
		if (activity.networkAvailable) {
			loadCachedIndex();//从缓存文件读数据
			// The cached pages are set on the pager before this delayed task starts the network
			// fetch of the index.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new IndexTask().execute();				
				}
			}, 300);
			
		}else {
			noNetworkView = inflater.inflate(R.layout.nonetwork, null);
			noNetworkView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// networkContainer was found by initViews in onCreate, which always runs before this.
			networkContainer.addView(noNetworkView);
			retryButton = (Button) noNetworkView.findViewById(R.id.bt_network);// 无网络重试按钮
			retryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry runs the login request first, because the channel list comes from the
					// login result; the index fetch follows only if login succeeds.
					new LoginServerTask().execute();
				}
			});
		}
		
		return rootView;
	}

	private void initViews() {
		// no network
		networkContainer = (RelativeLayout) rootView
				.findViewById(R.id.nonworkparent);
		loadingView = (GifImageView)rootView.findViewById(R.id.loading);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.hlv);
		contentPager = (ViewPager) rootView
				.findViewById(R.id.contentViewPager);
		contentPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Only the channel at the selected position is flagged; for example, selecting
				// page 2 of 4 leaves the flags false, false, true, false.
				for (int i = 0; i < channels.size(); i++) {
					if (arg0 == i) {
						channels.get(i).setSelected(true);
					}else {
						channels.get(i).setSelected(false);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		searchView = rootView.findViewById(R.id.search);
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "home_top_search_click");
				Intent intent = new Intent(getActivity(),KeywordSeachActivity.class);
				// The result comes back to onActivityResult under this same request code.
				startActivityForResult(intent, searchRequestCode);
				getActivity().overridePendingTransition(R.anim.push_left_in, 0);			
			}
		});

		columnView = (GestureRelativeView) rootView.findViewById(R.id.ceng);
		columnView.setOnGestureListener(new GestureRelativeView.OnGestureListener() {
					@Override
					public void onGes(int ges) {
						// gesture code 2 closes the column panel
						if (ges == 2) {
							toggleColumn();
						}
					}
				});
		columnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleColumn();
			}
		});
		columnCloseView = rootView.findViewById(R.id.view_column_close);
		columnCloseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleColumn();
			}
		});
		moreButton = rootView.findViewById(R.id.more);
		// Stays hidden until showIndex gets a successful index.
		moreButton.setVisibility(View.INVISIBLE);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "home_top_history_click");

				Intent intent = new Intent(getActivity(),
						HistoryActivity.class);
				startActivity(intent);
			}
		});
	}
	
	//读取缓存数据
	private void loadCachedIndex(){
		try {
			// Reads the index last written by IndexTask. A missing file gives null, and nothing is
			// shown; any exception, such as a failed cast, is printed and skipped.
			Object o = MyObjectSerializable.readObjectFromFile(App.cacheDir+"indexModel1.obj");
			if(o != null){			
				indexModel = (IndexModel) o;
				ChannelModel model = new ChannelModel();
				model.setTitle("推荐");
				// This cached entry gets id 0, while the one built in showIndex sets no id.
				model.setId(0);
				model.setSelected(true);
				if (channelAdapter == null) channels.add(0, model); // 视图重建时推荐已在
				// The adapter is created again on every cache load, reusing the same channels
				// list.
				channelAdapter = new HomePagerAdapter(mainActivity, indexModel, channels);
				contentPager.setAdapter(channelAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final int searchRequestCode = 12345;

	/**
	 * Slides the column panel out if it is visible, otherwise in.
	 */
	private void toggleColumn() {
		if (columnView.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(mainActivity,
					R.anim.push_right_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Set to GONE only when the slide-out ends, so the panel stays drawn while it
					// animates.
					columnView.setVisibility(View.GONE);
					columnView.clearAnimation();
				}
			});
			columnView.startAnimation(anim);
		} else {
			Animation anim = AnimationUtils.loadAnimation(mainActivity,
					R.anim.push_left_in);
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					columnView.clearAnimation();
				}
			});
			// Made visible before the slide-in starts, because a view that is GONE does not draw
			// its animation.
			columnView.setVisibility(View.VISIBLE);
			columnView.startAnimation(anim);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case searchRequestCode:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	class LoginServerTask extends AsyncTask<Void, Void, ResultModel<LoginServerModel>>{

		public LoginServerTask() {
		}
		@Override
		protected void onPreExecute() {
			// Replaces the retry view with the loading animation while the request runs.
			if (noNetworkView != null) {
				noNetworkView.setVisibility(View.GONE);				
			}
			loadingView.setVisibility(View.VISIBLE);
		}
		@Override
		protected ResultModel<LoginServerModel> doInBackground(Void... params) {
			ResultModel<LoginServerModel> result = null;
			try {
				// Runs off the main thread. On code 200, the server, the user and the share fields
				// go into App statics, and the user and server are also written to user.obj and
				// server.obj.
				result = ServerApi.fetchLoginServer(mainActivity);
				if (result != null && result.getErrorCode() == 200) {
					App.currentServer = result.getResult().getServer();
					App.currentUser = result.getResult().getUser();
					App.shareContent = result.getResult().getShare_content();
					App.shareTitle = result.getResult().getShare_title();
					App.shareUrl = result.getResult().getShare_url();
					if (App.currentUser != null) {
						MyObjectSerializable.writeObjectToFile(
								App.currentUser, App.cacheDir+"user.obj");
					}
					if (App.currentServer != null) {
						MyObjectSerializable.writeObjectToFile(App.currentServer, App.cacheDir+"server.obj");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultModel<LoginServerModel> result) {
			handleLoginResult(result);
		}
		
		protected void handleLoginResult(ResultModel<LoginServerModel> result){
			if (result != null && result.getErrorCode() == 200) {
				// Also stored on the activity, so the next onCreate copies the new list.
				mainActivity.channelList = result.getResult().getChannelList();
				if (mainActivity.channelList != null) {
					channels.clear(); // 首页失败后再次重试时不重复加入
					channels.addAll(mainActivity.channelList);
				}	
				// The index fetch is chained here only on success, so a failed login never loads
				// pages.
				new IndexTask().execute();
			}else {
				// On failure the loading view goes away, the retry view comes back, and an alert
				// asks the user to check the network.
				loadingView.setVisibility(View.GONE);
				if (noNetworkView != null) {
					noNetworkView.setVisibility(View.VISIBLE);
				}
				CommonUtil.alert("初始化失败，请检查网络");
			}
		}	
	}
	
	class IndexTask extends AsyncTask<Void, Void, ResultModel<IndexModel>>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResultModel<IndexModel> doInBackground(Void... params) {
			ResultModel<IndexModel> result = null;
			try {
				// The index is cached whenever a result body exists, even if its error code is not
				// 200; loadCachedIndex reads this file.
				result = ServerApi.fetchIndexList();
				if (result != null && result.getResult() != null) {
					MyObjectSerializable.writeObjectToFile(result.getResult(), App.cacheDir+"indexModel1.obj");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultModel<IndexModel> result) {
			showIndex(result);
		}
		protected void showIndex(ResultModel<IndexModel> result){
			// Hidden in both the success and the failure branch.
			loadingView.setVisibility(View.GONE);

			if (result != null && result.getErrorCode() == 200) {
				if (noNetworkView != null) {
					noNetworkView.setVisibility(View.GONE);
				}
				moreButton.setVisibility(View.VISIBLE);
				ChannelModel model = new ChannelModel();
				model.setTitle("推荐");
				model.setSelected(true);
				if (channelAdapter == null) channels.add(0, model); // 缓存已加过推荐
				indexModel = result.getResult();
				// A first load builds the adapter; later loads give the existing adapter the new
				// model and notify it, so the pager keeps the same channels list.
				if (channelAdapter == null) {
					channelAdapter = new HomePagerAdapter(mainActivity, indexModel, channels);
					contentPager.setAdapter(channelAdapter);
				}else {
					channelAdapter.setIndexModel(indexModel);
					channelAdapter.notifyDataSetChanged();
				}
					
				// Bound after the adapter is set, so the strip builds its tabs from the current
				// pages.
				tabStrip.setViewPager(contentPager);
				
				contentPager.removeOnPageChangeListener(topClickListener);
				contentPager.addOnPageChangeListener(topClickListener = new OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						HashMap<String, String> paramsMap = new HashMap<String, String>();
						// Logs the selected page's title as the "栏目" parameter of the analytics
						// event.
						paramsMap.put("栏目", channelAdapter.getPageTitle(arg0).toString());
						MobclickAgent.onEvent(mainActivity, "home_top_click", paramsMap);
					}
				});
			}else {
				// The retry view returns only if it was inflated, which happens only on the
				// no-network path; a toast reports the failure in either case.
				if (noNetworkView != null) {
					noNetworkView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(mainActivity, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
