/*
 * Runs the settings screen: the push toggle, cache clearing, feedback, the about page, the version
 * check and logout. Each slow operation runs in an AsyncTask or a thread, and its result is
 * applied back on the UI thread. Opening the screen starts CacheSizeTask, and every cache-size
 * result starts a silent CheckUpdateTask, so the update badge refreshes on open and after each
 * cache clear. The clearingCache and checkingUpdate flags block a second clear or check while one
 * is running. latestPlatformInfo keeps the last server answer so a manual tap can reuse it. Logout
 * drops the local identity, fetches login server data again and reopens MainActivity with the
 * returned channel list.
 */
package com.vellavik.dwzb.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.common.util.MyObjectSerializable;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ApiUrls;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.LoginServerModel;
import com.vellavik.dwzb.model.PlatformCheckResponse;
import com.vellavik.dwzb.model.PlatformInfo;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.service.DownLoadUpdateService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Self reference, used as the Context and click listener inside anonymous classes and inner
	 * tasks, where plain this would mean the anonymous class.
	 */
	private SettingActivity activity;

	private View backButton;
	private CheckBox pushSwitchAlt;
	private CheckBox pushSwitch;
	/**
	 * The push update in flight, if any; the task sets this back to null itself when it finishes
	 * or is cancelled, so the next toggle can tell nothing is pending.
	 */
	private PushSettingTask pushTask;
	private View clearCacheButton;
	private TextView cacheSizeText;

	private View feedbackButton;
	private View aboutButton;
	private View appVersionButton;
	private View logoutButton;
	private View hasUpdateView;
	private TextView currentVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		activity = this;
		initViews();

		// Measures the cache off the UI thread; its completion also starts the first silent update
		// check.
		new CacheSizeTask().execute();
	}

	private void initViews() {
		// back button
		backButton = findViewById(R.id.view_btn_back);
		backButton.setOnClickListener(activity);
		// push settings
		pushSwitch = (CheckBox) findViewById(R.id.setting_push_switch);
		pushSwitchAlt = (CheckBox) findViewById(R.id.setting_push_switch);

		// A guest with no currentUser sees push off; only a stored flag of 1 shows it on.
		if (App.currentUser != null && App.currentUser.getIf_receive_push() == 1) {
			pushSwitch.setChecked(true);
		} else {
			pushSwitch.setChecked(false);
		}

		// The listener is attached only after the initial setChecked, so restoring the stored
		// state sends no request.
		pushSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A quick second toggle cancels the earlier request, so only the latest state is
				// applied; for example, on then off cancels the task sending 1 and sends 0, and
				// the cancelled task's onPostExecute never runs.
				if (null != pushTask && !pushTask.isCancelled()) {
					pushTask.cancel(true);
					pushTask = null;
				}

				pushTask = new PushSettingTask(isChecked ? 1 : 0);
				pushTask.execute();
			}
		});

		// clear cache
		clearCacheButton = findViewById(R.id.setting_clear_cache);
		clearCacheButton.setOnClickListener(activity);
		cacheSizeText = (TextView) findViewById(R.id.setting_filesize);
		// feedback
		feedbackButton = findViewById(R.id.setting_feedback);
		feedbackButton.setOnClickListener(activity);

		aboutButton = findViewById(R.id.setting_about);
		aboutButton.setOnClickListener(activity);

		// logout
		logoutButton = findViewById(R.id.setting_logout);
		logoutButton.setOnClickListener(activity);

		// The logout row is shown only while an identity is logged in.
		if (Constant.isLogin()) {
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
		}

		// app version
		appVersionButton = findViewById(R.id.setting_app_version);
		appVersionButton.setOnClickListener(activity);
		hasUpdateView = findViewById(R.id.setting_app_hasupdate);
		// 透明度动画
		AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
		alpha.setDuration(1000);// 设置动画持续时间
		alpha.setRepeatCount(Animation.INFINITE);// 设置重复次数
		alpha.setRepeatMode(Animation.REVERSE);
		hasUpdateView.setAnimation(alpha);
		alpha.start();
		hasUpdateView.setVisibility(View.GONE);// 默认隐藏
		currentVersionText = (TextView) findViewById(R.id.setting_app_currversion);
		PackageInfo packageInfo = CommonUtil.getPackageInfo(activity);

		if (packageInfo != null) {
			// The version name gets a v prefix, so 1.2.0 shows as v1.2.0; without package info the
			// layout's text stays.
			currentVersionText.setText("v" + packageInfo.versionName);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.view_btn_back:
			back(activity);
			break;
		case R.id.setting_clear_cache: {
			// While a clear is running (flag set in clearCache, reset when the size refresh
			// lands), a tap only shows a notice instead of a second dialog.
			if (!clearingCache) {
				showClearCacheDialog();
			} else {
				CommonUtil.alert("\u6b63\u5728\u4e3a\u60a8\u6e05\u9664\u7f13\u5b58...");
			}
		}
			break;
		case R.id.setting_feedback: {
			MobclickAgent.onEvent(this, "Mine_Feedback_Click");
			Intent intent = new Intent(activity, FeedbackActivity.class);
			next(intent);
		}
			break;
		case R.id.setting_app_version: {
			// A manual tap reuses the cached server answer when there is one and queries the
			// server only when nothing is cached; a tap during a running check only shows a
			// notice.
			if (!checkingUpdate) {
				if (latestPlatformInfo == null) {
					new CheckUpdateTask(true).execute();
				} else {
					handleUpdateInfo(latestPlatformInfo, true);
				}
			} else {
				CommonUtil.alert("\u6b63\u5728\u68c0\u67e5\u7248\u672c\u4fe1\u606f,\u8bf7\u7a0d\u540e...");
			}
		}
			break;
		case R.id.setting_about: {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "\u5173\u4e8e\u6211\u4eec");
			// The about page is HTML served by the backend and shown in WebActivity, with type=1
			// in the query.
			intent.putExtra("url", ApiUrls.serverAddress + "/home/getProtocolHtml.shtml?" + "type=1");
			next(intent);
		}
			break;
		case R.id.setting_logout: {
			showLogoutDialog();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a centred confirm popup; only the submit button starts clearCache, and it dismisses
	 * the popup first.
	 */
	private void showClearCacheDialog() {
		View view = activity.getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
		final PopupWindow popup = BaseActivity.createPopupWindow4panel(view, true);
		TextView titleTextView = (TextView) view.findViewById(R.id.pop_title);
		TextView contentTextView = (TextView) view.findViewById(R.id.pop_content);
		Button cancelBtn = (Button) view.findViewById(R.id.pop_cancle);
		Button submitBtn = (Button) view.findViewById(R.id.pop_submit);

		titleTextView.setText("\u63d0\u793a");
		contentTextView.setText("\u60a8 \u786e\u5b9a \u6e05\u9664\u7f13\u5b58?");
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				clearCache();
			}
		});
		popup.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private PopupWindow updatePopup;

	/**
	 * Builds the update popup from one server answer. With strategy 2, the branch the existing
	 * comments mark as a forced update, cancel only shows a notice and submit starts the download
	 * but leaves the popup open, so the user cannot get past it. With any other strategy both
	 * buttons close it.
	 */
	private void showUpdateDialog(final PlatformInfo info) {
		final int strategy = info.getStrategy();

		View view = activity.getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
		updatePopup = BaseActivity.createPopupWindow4panel(view, strategy != 2);

		TextView titleTextView = (TextView) view.findViewById(R.id.pop_title);
		TextView contentTextView = (TextView) view.findViewById(R.id.pop_content);
		Button cancelBtn = (Button) view.findViewById(R.id.pop_cancle);
		Button submitBtn = (Button) view.findViewById(R.id.pop_submit);

		if (strategy == 2) {
			titleTextView.setText("\u5f3a\u5236\u66f4\u65b0");
		} else {
			titleTextView.setText("\u7248\u672c\u66f4\u65b0");
		}

		// The server's tips text is appended on a new line after the fixed message.
		String content = "\u53d1\u73b0\u65b0\u7248\u672c,,\u8bf7\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c?\r\n" + info.getTips();
		contentTextView.setText(content);
		submitBtn.setText("\u66f4\u65b0");
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (strategy == 2) {
					// 强制更新
					CommonUtil.alert("\u5f3a\u5236\u66f4\u65b0,\u8bf7\u5347\u7ea7\u6700\u65b0\u7248\u672c\u54e6!~");
				} else {
					updatePopup.dismiss();
				}

			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (strategy == 2) {
					// 强制更新
					CommonUtil.alert("\u901a\u77e5\u680f\u4e0b\u8f7d\u4e2d,\u8bf7\u7a0d\u540e!");
				} else {
					CommonUtil.alert("\u901a\u77e5\u680f\u4e0b\u8f7d\u4e2d,\u8bf7\u7a0d\u540e!");
					updatePopup.dismiss();
				}
				// 启动服务
				Intent intent = new Intent(activity, DownLoadUpdateService.class);
				intent.putExtra("url", info.getLink_address());
				startService(intent);// 启动服务
			}
		});
		updatePopup.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void showLogoutDialog() {

		View view = activity.getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
		final PopupWindow popup = BaseActivity.createPopupWindow4panel(view, true);
		TextView titleTextView = (TextView) view.findViewById(R.id.pop_title);
		TextView contentTextView = (TextView) view.findViewById(R.id.pop_content);
		Button cancelBtn = (Button) view.findViewById(R.id.pop_cancle);
		Button submitBtn = (Button) view.findViewById(R.id.pop_submit);

		titleTextView.setText("\u63d0\u793a");
		contentTextView.setText("\u60a8 \u786e\u5b9a \u8981\u9000\u51fa\u767b\u5f55?");
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				MobclickAgent.onEvent(SettingActivity.this, "Mine_Logout_Click");
				logout();
			}
		});
		popup.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Drops the stored identity and the in-memory user before asking the server for login server
	 * data again; LogoutTask starts counting attempts at 1.
	 */
	private void logout() {
		Constant.removeIdentity();
		App.currentUser = null;
		new LogoutTask(1).execute();
	}

	/**
	 * Last server answer that named a newer build. It is set to null whenever a check fails,
	 * returns nothing, or finds the installed build current, so the next manual tap queries again.
	 */
	private PlatformInfo latestPlatformInfo;

	/**
	 * Compares the server's sys_version_code with the installed version code. Server 12 against
	 * installed 11 shows the badge and, on a manual check, the update dialog. Server 11 or lower
	 * hides the badge, clears latestPlatformInfo, and on a manual check shows a notice.
	 */
	private void handleUpdateInfo(PlatformInfo info, boolean manual) {
		// project version_code
		int version_code = info.getSys_version_code();

		if (version_code > CommonUtil.getAppVersionCode(activity)) {
			hasUpdateView.setVisibility(View.VISIBLE);
			if (manual) {
				// 手动检查可弹出对话
				showUpdateDialog(info);
			}
		} else {
			
			hasUpdateView.setVisibility(View.GONE);
			if (manual) {
				// 手动检查可弹出对话
				CommonUtil.alert("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c\u54e6~");
			}
			latestPlatformInfo = null;
		}
	}

	/**
	 * Asks the server for the latest build for this install's channel; manual decides whether the
	 * outcome brings up dialogs and notices or only updates the badge silently.
	 */
	private class CheckUpdateTask extends AsyncTask<String, Integer, ResultModel<PlatformCheckResponse>> {

		private boolean manual = false;

		public CheckUpdateTask(boolean manual) {
			this.manual = manual;
		}

		private int channelId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work starts, so a tap during the request
			// already sees it.
			checkingUpdate = true;

			try {
				// channel_id comes from the manifest's application meta-data; any failure, such as
				// missing meta-data, leaves channelId at 0 and the check still runs.
				ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA);
				channelId = appInfo.metaData.getInt("channel_id");

				System.out.println(channelId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ResultModel<PlatformCheckResponse> doInBackground(String... params) {

			ResultModel<PlatformCheckResponse> resultModel = null;

			try {
				// Errors are swallowed here and come out as a null result, which onPostExecute
				// handles as a failed connection.
				resultModel = ServerApi.checkVersion(channelId + "");
			} catch (Exception e) {
			}
			return resultModel;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Reset on cancel too; otherwise version taps would stay blocked for the rest of the
			// activity's life.
			checkingUpdate = false;
		}

		@Override
		protected void onPostExecute(ResultModel<PlatformCheckResponse> resultModel) {
			super.onPostExecute(resultModel);
			checkingUpdate = false;

			if (resultModel == null) {
				hasUpdateView.setVisibility(View.GONE);
				latestPlatformInfo = null;
				if (manual) {
					CommonUtil.alert("\u7f51\u7edc\u4e0d\u7545,\u8bf7\u68c0\u67e5~");
				}
				return;
			}

			// Only code 200 carries platform info; any other code gives a manual tap the same
			// message as handleUpdateInfo's up-to-date branch.
			if (resultModel.getErrorCode() == 200) {
				latestPlatformInfo = resultModel.getResult().getPlatformInfo();

				// A 200 answer without platform info hides the badge and, on a manual check, shows
				// the server's error message.
				if (latestPlatformInfo == null) {
					hasUpdateView.setVisibility(View.GONE);
					if (manual) {
						CommonUtil.alert("" + resultModel.getErrorMessage());
					}
					return;
				}
				handleUpdateInfo(latestPlatformInfo, manual);
			} else {
				hasUpdateView.setVisibility(View.GONE);
				latestPlatformInfo = null;
				if (manual)
					CommonUtil.alert("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c\u54e6~");
			}
		}
	}

	/**
	 * True from onPreExecute until the check finishes or is cancelled.
	 */
	private boolean checkingUpdate = false;

	/**
	 * Sets clearingCache, then deletes the cache on a plain thread. The hop back to the UI thread
	 * starts CacheSizeTask, whose onPostExecute resets the flag, so the flag covers both the
	 * deletion and the re-measuring.
	 */
	private void clearCache() {
		clearingCache = true;
		CommonUtil.alert("\u6b63\u5728\u4e3a\u60a8\u6e05\u9664\u7f13\u5b58...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// clear all cache
				App.clearCache();
				// clear success
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// refresh cache size - UI
						new CacheSizeTask().execute();
					}
				});
			}
		}).start();
	}

	private boolean clearingCache = false;

	/**
	 * After logout, fetches login server data again, keeps the returned server and user in App,
	 * writes both to user.obj and server.obj, then reopens MainActivity with the new channel list;
	 * retryCount counts attempts.
	 */
	class LogoutTask extends AsyncTask<Void, Integer, ResultModel<LoginServerModel>> {

		private int retryCount;

		public LogoutTask(int retryCount) {
			this.retryCount = retryCount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("\u6b63\u5728\u9000\u51fa\u767b\u5f55,\u8bf7\u7a0d\u540e...", false);
		}

		@Override
		protected ResultModel<LoginServerModel> doInBackground(Void... params) {
			ResultModel<LoginServerModel> result = null;
			try {
				result = ServerApi.fetchLoginServer(activity);
				// A non-200 answer is returned unchanged so onPostExecute can check its code;
				// exceptions turn into null.
				if (result == null || result.getErrorCode() != 200) {
					return result;
				}

				App.currentServer = result.getResult().getServer();
				App.currentUser = result.getResult().getUser();

				if (App.currentUser != null) {
					MyObjectSerializable.writeObjectToFile(App.currentUser, App.cacheDir + "user.obj");
				}

				if (App.currentServer != null) {
					MyObjectSerializable.writeObjectToFile(App.currentServer, App.cacheDir + "server.obj");
				}
			} catch (Exception e) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<LoginServerModel> result) {
			super.onPostExecute(result);
			closeWaitDialog();
			if (result == null || result.getErrorCode() != 200) {
				// A 501 answer retries while retryCount is at most 2, so starting from 1 there are
				// up to three requests in all; any other failure leaves the screen.
				if (result != null && result.getErrorCode() == 501) {
					if (retryCount <= 2) {
						new LogoutTask(retryCount + 1).execute();
					}
					return;
				}
				back(activity);
				return;
			}

			// On success the settings screen finishes and MainActivity opens with the fresh
			// channel list.
			SettingActivity.this.finish();
			next(new Intent(activity, MainActivity.class).putExtra("channelList", (ArrayList) result.getResult().getChannelList()));
			back(activity);
		}
	}

	/**************** 
	 * Calculate cache size
	 **************/
	class CacheSizeTask extends AsyncTask<Void, Integer, Long> {
		/**
		 * Adds the cache directory's own length to the lengths of the plain files directly inside
		 * it; files in subdirectories are not counted. If listing fails, the exception is
		 * swallowed and null comes back, which is shown as 0.
		 */
		@Override
		protected Long doInBackground(Void... params) {
			Long cacheSize = null;
			try {
				File cacheDir = new File(App.cacheDir);
				long size = cacheDir.length();
				File[] files = cacheDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						size += files[i].length();
					}
				}
				cacheSize = size;
			} catch (Exception e) {
			}
			return cacheSize;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			// Runs after the first measurement and after every clear, so it ends the clearingCache
			// window and starts a silent update check each time.
			clearingCache = false;

			new CheckUpdateTask(false).execute();

			String filesize = CommonUtil.formatFileSize(result == null ? 0 : result);
			cacheSizeText.setText(filesize);
		}
	}

	/**
	 * Sends the push preference (1 for on, 0 for off) to the server; only a 200 answer copies it
	 * into App.currentUser.
	 */
	private class PushSettingTask extends AsyncTask<Void, Integer, ResultModel> {

		private int state = 1;

		public PushSettingTask(int state) {
			this.state = state;
		}

		@Override
		protected ResultModel doInBackground(Void... params) {
			ResultModel r = null;
			try {
				r = ServerApi.setLock(state + "");
			} catch (Exception e) {
			}
			return r;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pushTask = null;
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			pushTask = null;
			// On failure only a message is shown; the stored flag keeps its old value, which
			// initViews reads the next time the screen is built.
			if (null != result) {
				if (result.getErrorCode() == 200) {
					App.currentUser.setIf_receive_push(state);
				} else {
					CommonUtil.alert("\u63a8\u9001\u8bbe\u7f6e\u66f4\u65b0\u5931\u8d25," + result.getErrorMessage());
				}
			} else {
				CommonUtil.alert("\u63a8\u9001\u8bbe\u7f6e\u66f4\u65b0\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc!");
			}
		}
	}

	/**
	 * Back leaves the screen unless a strategy 2 update popup is showing, in which case the key is
	 * consumed and nothing happens; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (latestPlatformInfo == null || latestPlatformInfo.getStrategy() != 2 || updatePopup == null
					|| !updatePopup.isShowing()) {
				back(activity);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
