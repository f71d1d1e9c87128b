/*
 * Runs the app's main screen: a bottom bar of four tabs that swap fragments into R.id.content,
 * plus background work started at launch. onCreate starts a thread that syncs local animation
 * resources against a server version file. It loads the gift list once per process while
 * App.giftAnimations is null, and five seconds later runs a platform check that may show an update
 * popup. That popup and the fetched platformInfo are read by onKeyDown, which blocks Back while a
 * forced-update popup (strategy 2) is showing and otherwise needs two Back presses within two
 * seconds to quit.
 */
package com.vellavik.dwzb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.google.gson.Gson;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ApiUrls;
import com.vellavik.dwzb.api.HttpPostClient;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.FileUtil;
import com.vellavik.dwzb.fragment.FocusonFragment;
import com.vellavik.dwzb.fragment.HomeFragment;
import com.vellavik.dwzb.fragment.MyFragment;
import com.vellavik.dwzb.fragment.RankFragment;
import com.vellavik.dwzb.model.ChannelModel;
import com.vellavik.dwzb.model.GiftListModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.PlatformCheckResponse;
import com.vellavik.dwzb.model.PlatformInfo;
import com.vellavik.dwzb.model.ResUpdateModel;
import com.vellavik.dwzb.model.ResUpdateStageModel;
import com.vellavik.dwzb.model.ResVersion;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.service.DownLoadUpdateService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class MainActivity extends FragmentActivity implements  View.OnClickListener {

	/**
	 * Holds the update popup built in showUpdateDialog; onKeyDown checks whether it is showing
	 * before letting Back through.
	 */
	private PopupWindow popupWindow;

	private MainActivity mainActivity;

	private ImageButton homeButton,rankButton,focusButton,myButton,emptyTabButton;

	private LinearLayout homeTab,rankTab,focusTab,myTab;

	private FragmentManager fragmentManager;

	private HomeFragment homeFragment;

	private RankFragment rankFragment;

	private FocusonFragment focusFragment;

	private MyFragment myFragment;

	public List<ChannelModel> channelList;

	/** 平台信息 */
	private PlatformInfo platformInfo;

	/**
	 * True from PlatformCheckTask.onPreExecute until the task finishes or is cancelled.
	 */
	private boolean platformLoading = false;

	/**
	 * Copied from the "isNetwork" intent extra in onCreate, defaulting to true when the extra is
	 * absent.
	 */
	public boolean networkAvailable = true;

	TIMCallBack imCallback = new TIMCallBack() {
		@Override
		public void onError(int code, String desc) {
		}

		@Override
		public void onSuccess() {
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that anonymous listeners and inner tasks can reach the activity without
		// qualifying this.
		mainActivity = this;
		setContentView(R.layout.activity_main);
		// Resource preparation does file I/O and a blocking HTTP post, so it runs on a plain
		// thread that is not tied to the activity lifecycle.
		new Thread(){
			public void run(){
				prepareResources();
			};
		}.start();

		fragmentManager = getSupportFragmentManager();

		initViews();

		// Home is selected first, so it becomes the first fragment added and currentFragment is
		// non-null before any later hide() call.
		selectTab(homeButton);

		// The gift list is fetched only while App holds no animations; a failed or non-200 fetch
		// leaves it null, so the next creation of this activity tries again.
		if(App.giftAnimations == null)
			new GiftLoadTask().execute();
		// The Handler is created on the main thread, so the platform check task starts there 5000
		// ms after creation, with forceCheck true.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new PlatformCheckTask(true).execute();
			}
		}, 5000);
		// Null when the launching intent carries no "channelList" extra; the cast is unchecked.
		channelList = (List<ChannelModel>) getIntent().getSerializableExtra("channelList");
		networkAvailable = getIntent().getBooleanExtra("isNetwork",true);
		// A true "is2Login" extra makes App show its offline dialog right after start-up.
		if(getIntent().getBooleanExtra("is2Login",false)){
			App.showOfflineDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registers this activity as App.currentActivity every time it becomes visible again.
		App.currentActivity = this;
	}

	/**
	 * Bind view from layout id
	 * 
	 * 
	 */
	private void initViews() {
		// selectTab later casts each button's parent to LinearLayout and looks up a TextView
		// tagged "label" in it, so the layout must keep that structure.
		homeButton = (ImageButton) findViewById(R.id.radio_home);
		rankButton=(ImageButton)findViewById(R.id.radio_rank);
		focusButton = (ImageButton) findViewById(R.id.radio_focuson);
		myButton=(ImageButton)findViewById(R.id.radio_my);
		homeTab = (LinearLayout) findViewById(R.id.radio_home_parent);
		rankTab = (LinearLayout) findViewById(R.id.radio_rank_parent);
		focusTab = (LinearLayout) findViewById(R.id.radio_focuson_parent);
		myTab = (LinearLayout) findViewById(R.id.radio_my_parent);

		// Clicks are taken on the parent layouts, not the buttons; onClick maps each parent id
		// back to its button.
		homeTab.setOnClickListener(this);
		rankTab.setOnClickListener(this);
		focusTab.setOnClickListener(this);
		myTab.setOnClickListener(this);
	}

	private Fragment currentFragment;

	/**
	 * Tabs are hidden and shown rather than replaced, so each fragment keeps its state. The first
	 * call only adds, a new fragment is added while the current one is hidden, and an added one is
	 * shown. Example: home then rank the first time hides home and adds rank; going back to home
	 * hides rank and shows home. Passing the current fragment does nothing.
	 */
	public void switchFragment(Fragment fragment) {
		if (currentFragment != fragment) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);
			if (!fragment.isAdded()) {
				// 隐藏当前的fragment，add下一个到Activity中
				if (currentFragment == null) {
					fragmentTransaction.add(R.id.content, fragment).commit();
				} else
					fragmentTransaction.hide(currentFragment).add(R.id.content, fragment).commit();
			} else {
				// 隐藏当前的fragment，显示下一个
				fragmentTransaction.hide(currentFragment).show(fragment).commit();
			}
			// commit() only queues the transaction, so the fragment may not be attached yet when
			// currentFragment already points to it.
			currentFragment = fragment;
		}
	}

	private void showHomeFragment() {
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
		}
		// Each tab switch logs the Umeng event "bottom_module_click", with the tab's name under
		// the key "模块".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("模块", "首页");
		MobclickAgent.onEvent(MainActivity.this, "bottom_module_click", map);
		switchFragment(homeFragment);
	}

	private void showEmptyTab() {
	}

	private void showFocusFragment() {
		if (focusFragment == null)
			focusFragment = new FocusonFragment();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("模块", "关注");
		MobclickAgent.onEvent(MainActivity.this, "bottom_module_click", map);
		switchFragment(focusFragment);
	}

	private void showMyFragment() {
		if (myFragment == null) {
			myFragment = new MyFragment();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("模块", "我");
		MobclickAgent.onEvent(MainActivity.this, "bottom_module_click", map);
		switchFragment(myFragment);
	}

	/**
	 *  排行版 
	 */
	private void showRankFragment() {
		if (rankFragment == null) {
			rankFragment = new RankFragment();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("模块", "排行");
		MobclickAgent.onEvent(MainActivity.this, "bottom_module_click", map);
		switchFragment(rankFragment);
	}

	/**
	 * Tab switcher, allow user to see different UIs.<br/>
	 * This method will only update button states and call the
	 * corresponding show*Fragment methods.
	 * 
	 * 
	 */
	private void selectTab(ImageButton button) {
		// Tapping the tab that is already selected returns here, before any fragment switch or
		// analytics event.
		if (button.isSelected())
			return;
		if (button == homeButton)
			showHomeFragment();
		else if (button == emptyTabButton)
			showEmptyTab();
		else if (button == focusButton)
			showFocusFragment();
		else if(button == myButton)
			showMyFragment();
		else if(button == rankButton)
			showRankFragment();
		// All four buttons are cleared and their labels set to #858585, then the chosen button is
		// selected and its label set to #F2A556.
		homeButton.setSelected(false);
		((TextView)((LinearLayout)homeButton.getParent()).findViewWithTag("label")).setTextColor(Color.parseColor("#858585"));

		rankButton.setSelected(false);
		((TextView)((LinearLayout)rankButton.getParent()).findViewWithTag("label")).setTextColor(Color.parseColor("#858585"));

		focusButton.setSelected(false);
		((TextView)((LinearLayout)focusButton.getParent()).findViewWithTag("label")).setTextColor(Color.parseColor("#858585"));

		myButton.setSelected(false);
		((TextView)((LinearLayout)myButton.getParent()).findViewWithTag("label")).setTextColor(Color.parseColor("#858585"));

		button.setSelected(true);
		((TextView)((LinearLayout)button.getParent()).findViewWithTag("label")).setTextColor(Color.parseColor("#F2A556"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.radio_home_parent:
				selectTab(homeButton);
				break;
			case R.id.radio_rank_parent:
				selectTab(rankButton);
				break;
			case R.id.radio_focuson_parent:
				selectTab(focusButton);
				break;
			case R.id.radio_my_parent:
				selectTab(myButton);
				break;
		}
	}



	/**
	 * 检查版本更新
	 * @param platformInfo
	 */
	private void checkUpdate(PlatformInfo platformInfo, boolean showDialog) {
		// An update is offered only when the installed versionCode is strictly lower than
		// sys_version_code: installed 12 with server 13 opens the dialog, while 13 with 13 does
		// nothing.
		int current = CommonUtil.getAppVersionCode(mainActivity);

		if(current < platformInfo.getSys_version_code().intValue()) {
			showUpdateDialog(platformInfo);
		}
	}

	private void showUpdateDialog(PlatformInfo platformInfo) {
		// Strategy 2 marks a forced update: the title changes, cancel only shows a toast instead
		// of closing, and the popup stays open after the update button is tapped.
		final int strategy = platformInfo.getStrategy();
		View layout = mainActivity.getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
		popupWindow = BaseActivity.createPopupWindow4panel(layout, strategy != 2);
		TextView title = (TextView) layout.findViewById(R.id.pop_title);
		TextView content = (TextView) layout.findViewById(R.id.pop_content);
		Button cancel = (Button) layout.findViewById(R.id.pop_cancle);
		Button sure = (Button) layout.findViewById(R.id.pop_submit);

		if(strategy == 2) {
			title.setText("强制更新");
		} else {
			title.setText("版本更新");
		}
		String body = "发现新版本,请更新至最新版本\r\n" + platformInfo.getTips();
		content.setText(body);
		sure.setText("更新");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(strategy == 2) {
					CommonUtil.alert("强制更新,请升级最新版本哦!~");
				} else
					popupWindow.dismiss();
			}
		});
		// Both branches show the same download notice and only a non-forced update dismisses the
		// popup. The download itself is handed to DownLoadUpdateService with link_address as the
		// "url" extra.
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(strategy == 2) {
					CommonUtil.alert("通知栏下载中,请稍后!");
				} else {
					CommonUtil.alert("通知栏下载中,请稍后!");
					popupWindow.dismiss();
				}
				Intent intent = new Intent(mainActivity, DownLoadUpdateService.class);
				intent.putExtra("url", platformInfo.getLink_address());
				startService(intent);
			}
		});
		// Centred over the window's decor view.
		popupWindow.showAtLocation(mainActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Requests an IM logout, then finishes and ends the process with System.exit(0) without
	 * waiting for the logout callback.
	 */
	private void exitApp() {
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				Log.d("","logout failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess() {
			}
		});
		MainActivity.this.finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		System.exit(0);
	}


	//退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/**
			 *  强制更新时不能关闭提示框
			 */
			if(platformInfo != null && platformInfo.getStrategy() == 2 && popupWindow != null && popupWindow.isShowing()) {
				return true;
			}
			// The first press vibrates (10 ms wait, 100 ms buzz, no repeat), shows a toast and
			// sets exitPending, and exitResetTask clears the flag 2000 ms later. A second press
			// inside that window calls exitApp.
			if (exitPending == false) {
				exitPending = true;
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(new long[]{10, 100}, -1);
				CommonUtil.alert(" 连续按返回键将退出应用 ! ");
				handler.postDelayed(exitResetTask, 2000);
				return true;
			} else {
				exitApp();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	//退出应用
	private boolean exitPending = false;
	private Handler handler = new Handler();
	private Runnable exitResetTask = new Runnable() {
		// 超时后复位
		public void run() {
			exitPending = false;
		}
	};

	/**
	 * The built-in resource version is 4. If res/version is older, it is rewritten to 4 and
	 * res/anim is deleted; if it is equal or newer, the stored value is kept. Example: stored 3
	 * writes 4, clears res/anim and checks with 4, while stored 6 checks with 6. A missing file is
	 * created with 4. If creating it throws, currentver stays 0, and a parse error skips the
	 * server check entirely.
	 */
	private void prepareResources() {
		try {
			Gson gson = new Gson();
			ResVersion current = gson.fromJson("{\"ver\":" + 4 + "}", ResVersion.class);
			File fres = new File(getFilesDir(), "res");
			File fversion = new File(getFilesDir(), "res/version");
			int currentver = 0;
			if (fres.exists() && fversion.exists()) {
				ResVersion version = gson.fromJson(FileUtil.readFile(getFilesDir() + "/res/version"), ResVersion.class);
				if (current.getVer() > version.getVer()) {
					FileUtil.writeFile(getFilesDir() + "/res/version", gson.toJson(current));
					currentver = current.getVer();
					File fanim = new File(getFilesDir(), "res/anim");
					if(fanim.exists())
						FileUtil.deleteRecursively(fanim);
				} else {
					currentver = version.getVer();
				}
			} else {
				if (!fres.exists())
					fres.mkdirs();
				if (!fversion.exists()) {
					try {
						fversion.createNewFile();
						FileUtil.writeFile(getFilesDir() + "/res/version", gson.toJson(current));
						currentver = current.getVer();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			checkResUpdate(currentver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an empty form to version.php with the current version. On status "update", each stage
	 * is downloaded in order, each "<name>.patch" file is renamed to "<name>", and then the
	 * version file takes the server's ver. Any exception skips the rest and leaves the stored
	 * version as it was, so the next launch asks again.
	 */
	private void checkResUpdate(int currentver) {
		HttpPostClient client = new HttpPostClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(32);
		String url = ApiUrls.resourceHost + "/version.php?ver=" + currentver + "&dev=android";
		try {
			String result = client.post(url, nameValuePairs);
			Gson gson = new Gson();
			ResUpdateModel updateModel = gson.fromJson(result, ResUpdateModel.class);
			if ("update".equals(updateModel.getStatus())) {
				File fanim = new File(getFilesDir(), "res/anim");
				if (!fanim.exists())
					fanim.mkdir();
				for (int i = 0; i < updateModel.getStage().size(); i++) {
					ResUpdateStageModel stageModel = updateModel.getStage().get(i);
					FileUtil.downloadStage(mainActivity, updateModel.getDl_domain() + stageModel.getDl_name(), stageModel.getName(), stageModel.getFilesize(), stageModel.getCode());
				}
				// Renaming starts only after every stage has downloaded.
				for (int i = 0; i < updateModel.getStage().size(); i++) {
					String filename = updateModel.getStage().get(i).getName() + ".patch";
					File file = new File(mainActivity.getFilesDir(), filename);
					// Strips the suffix, for example "a.patch" to "a".
					String newName = filename.substring(0, filename.lastIndexOf(".patch"));
					file.renameTo(new File(mainActivity.getFilesDir(), newName));
				}
				// Written in the same {"ver":n} shape that prepareResources parses back into
				// ResVersion.
				FileUtil.writeFile(getFilesDir() + "/res/version", "{\"ver\":" + updateModel.getVer() + "}");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 异步获取升级信息
	private class PlatformCheckTask extends AsyncTask<String, Void, ResultModel<PlatformCheckResponse>> {
		/**
		 * Passed to checkUpdate as its showDialog argument.
		 */
		private boolean forceCheck = false;
		private int channelId;

		public PlatformCheckTask(boolean forceCheck) {
			this.forceCheck = forceCheck;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			platformLoading = true;
			try {
				ApplicationInfo appInfo = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
				// Read from the manifest meta-data "channel_id". getInt returns 0 when the key is
				// missing, and an exception here also leaves 0, so "0" is sent.
				channelId = appInfo.metaData.getInt("channel_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ResultModel<PlatformCheckResponse> doInBackground(String... params) {
			ResultModel<PlatformCheckResponse> response  = null;
			try {
				// Exceptions are swallowed, so a failed request reaches onPostExecute as null and
				// clears platformInfo.
				response = ServerApi.checkVersion(channelId+"");
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			platformLoading = false;
		}

		@Override
		protected void onPostExecute(ResultModel<PlatformCheckResponse> response) {
			super.onPostExecute(response);
			platformLoading = false;
			if (response != null) {
				// A result of 200 stores platformInfo; any other code or a null response clears
				// it, which also lifts onKeyDown's Back block.
				if (response.getErrorCode() == 200) {
					platformInfo = response.getResult().getPlatformInfo();
					if(platformInfo != null)
						checkUpdate(platformInfo, forceCheck);
				} else {
					platformInfo = null;
				}
			} else {
				platformInfo = null;
			}
		}

	}

	/**
	 * Fetches the gift list off the main thread and hands each image URL to ImageLoader.
	 * onPostExecute publishes the animations to App.giftAnimations only when the code is 200.
	 */
	class GiftLoadTask extends AsyncTask<Void, Void, ResultModel<GiftListModel>>{

		protected ResultModel<GiftListModel> doInBackground(Void... params) {
			ResultModel<GiftListModel> response = null;
			try {
				response = ServerApi.fetchGiftList();
				List<GiftModel> list = response.getResult().getGiftlist();
				for(int i = 0; i < list.size(); i++){
					// loadImage returns at once; each completed bitmap is saved to the disk cache
					// under its full URL in the callback.
					ImageLoader.getInstance().loadImage(App.currentServer.getImg_server() + list.get(i).getImg_url(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							try {
								ImageLoader.getInstance().getDiskCache().save(imageUri, bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(ResultModel<GiftListModel> response) {
			super.onPostExecute(response);
			if (response != null) {
				if (response.getErrorCode() == 200) {
					App.giftAnimations = response.getResult().getAni();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so Umeng can time the page's sessions.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
