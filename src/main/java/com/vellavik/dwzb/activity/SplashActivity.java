/*
 * Shows the splash screen and loads the session before opening the main screen. On a first launch
 * WelComeActivity comes first, and its return marks the welcome as seen; later launches go
 * straight to InitTask. InitTask waits two seconds, fetches login server data, stores the user,
 * server and share fields in App, caches the user and server to files, then opens MainActivity
 * with the channel list. When the server cannot be reached, the cached user and server are loaded
 * instead; without both, the fetch is retried.
 */
package com.vellavik.dwzb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.common.util.MyObjectSerializable;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.model.LoginServerModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.ServerModel;
import com.vellavik.dwzb.model.UserModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

	Context context;

	private final String tag = "SplashActivity";

	int code = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		context = this;

		checkFirstLaunch();

		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	private void checkFirstLaunch() {
		// isFirst defaults to true, so only an install that has already returned from the welcome
		// screen loads directly.
		if (!DisplayOptions.getBoolean("isFirst", true, context)) {
			new InitTask(1).execute();
		} else {
			Intent intent = new Intent(this, WelComeActivity.class);
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	/**
	 * Any return from the welcome screen, whatever its request or result code, marks the welcome
	 * as seen and starts loading.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DisplayOptions.putBoolean("isFirst", false, context);
		new InitTask(1).execute();

	}

	/**
	 * Set once a 501 or 502 retry has dropped the stored identity; passed to MainActivity as
	 * is2Login.
	 */
	private boolean needLogin = false;

	class InitTask extends AsyncTask<Void, Integer, ResultModel<LoginServerModel>> {

		private int retryCount;

		public InitTask(int retryCount) {
			this.retryCount = retryCount;
		}

		@Override
		protected ResultModel<LoginServerModel> doInBackground(Void... params) {
			ResultModel<LoginServerModel> r = null;
			try {
				// Every attempt, retries included, waits two seconds before its request, so the
				// splash stays up at least that long.
				Thread.sleep(2000);
				r = ServerApi.fetchLoginServer(context);
				if (r == null || r.getErrorCode() != 200) {
					return r;
				}
				App.currentServer = r.getResult().getServer();
				App.currentUser = r.getResult().getUser();
				App.shareContent = r.getResult().getShare_content();
				App.shareTitle = r.getResult().getShare_title();
				App.shareUrl = r.getResult().getShare_url();

				if (App.currentUser != null) {
					MyObjectSerializable.writeObjectToFile(App.currentUser, App.cacheDir + "user.obj");
				}

				if (App.currentServer != null) {
					MyObjectSerializable.writeObjectToFile(App.currentServer, App.cacheDir + "server.obj");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return r;
		}

		@Override
		protected void onPostExecute(ResultModel<LoginServerModel> result) {
			if (result == null || result.getErrorCode() != 200) {

				// 501 and 502 are handled the same way: drop the identity and retry while
				// retryCount is at most 5. Starting from 1, that allows up to six requests before
				// falling through to the cache fallback.
				if (result != null && result.getErrorCode() == 502 && retryCount <= 5) {
					if (retryCount <= 5) {
						needLogin = true;
						Constant.removeIdentity();
						new InitTask(retryCount + 1).execute();
					}
				} else if (result != null && result.getErrorCode() == 501 && retryCount <= 5) {
					if (retryCount <= 5) {
						needLogin = true;
						Constant.removeIdentity();
						new InitTask(retryCount + 1).execute();
					}
				} else {

					CommonUtil.alert("\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
					try {
						// Reads the files written on the last successful start; a missing or
						// unreadable file leaves the App field unchanged.
						Object object = MyObjectSerializable.readObjectFromFile(App.cacheDir + "user.obj");
						if (object != null) {
							App.currentUser = (UserModel) object;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Object object = MyObjectSerializable.readObjectFromFile(App.cacheDir + "server.obj");
						if (object != null) {
							App.currentServer = (ServerModel) object;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Going on offline needs both cached objects; MainActivity is told there is no
					// network.
					if (App.currentUser != null && App.currentServer != null) {
						SplashActivity.this.finish();
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.putExtra("is2Login", needLogin);
						intent.putExtra("isNetwork", false);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					} else if (!isFinishing()) {
						// 没有缓存,重新初始化直到连上服务器(不占 501/502 的重试次数)
						new InitTask(retryCount).execute();
					}
				}
				return;
			} else {
				// On success the guest limits from the answer are stored, and the channel list
				// goes into the intent as a serializable ArrayList.
				SplashActivity.this.finish();

				App.guestSunLimit = result.getResult().getGuset_sun();
				App.guestChatLimit = result.getResult().getGuset_chat();

				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("channelList", (ArrayList) result.getResult().getChannelList());
				intent.putExtra("is2Login", needLogin);
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
