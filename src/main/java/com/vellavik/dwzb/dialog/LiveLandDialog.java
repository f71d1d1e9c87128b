/*
 * Landscape control overlay for a live room that reads and writes state on the activity's current
 * fragment. show syncs the buttons from that fragment on each display (danmaku shown, follow
 * button visibility, play quality, room title, sun balance), and onStop writes the follow state
 * back to the fragment's follow button. Clicks send chat, follow or unfollow, toggle danmaku, open
 * the share board or other dialogs, or send a sun gift through SunTokenTask; the back button and a
 * back press also force portrait orientation. A tap on the root layout dismisses.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.ResultModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class LiveLandDialog extends Dialog implements View.OnClickListener {
	private LiveGroupActivity activity;
	InputMethodManager inputMethodManager;
	private ImageButton sunButton, rankButton, shareButton, danmaButton, definitionButton, settingsButton, backButton,
			giftButton;

	private Button followButton;

	private EditText inputEdit;
	private TextView nameText, sendText;
	private RelativeLayout rootLayout;

	/**
	 * Shows the sun balance; bt_sun parses this text as an integer, so it must stay a plain
	 * number.
	 */
	public TextView sunCount;

	public LiveLandDialog(LiveGroupActivity activity) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_liveland);
		initViews();

	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		rootLayout = (RelativeLayout) findViewById(R.id.rootview);
		rootLayout.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.edit_input);

		nameText = (TextView) findViewById(R.id.name);

		sendText = (TextView) findViewById(R.id.bt_send);
		sendText.setOnClickListener(this);

		danmaButton = (ImageButton) findViewById(R.id.danma);
		danmaButton.setOnClickListener(this);

		followButton = (Button) findViewById(R.id.follow);
		followButton.setOnClickListener(this);

		definitionButton = (ImageButton) findViewById(R.id.definition);
		definitionButton.setOnClickListener(this);

		settingsButton = (ImageButton) findViewById(R.id.set);
		settingsButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.share);
		shareButton.setOnClickListener(this);
		rankButton = (ImageButton) findViewById(R.id.bt_rank);
		rankButton.setOnClickListener(this);

		sunButton = (ImageButton) findViewById(R.id.bt_sun);
		sunButton.setOnClickListener(this);
		sunCount = (TextView) findViewById(R.id.suncount);
		sunCount.setText(App.currentUser.getSun_num() + "");

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		giftButton = (ImageButton) findViewById(R.id.bt_gift);
		giftButton.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		// Button state mirrors the fragment: danmaku selected means danmaku hidden, and follow
		// selected means the fragment's follow button is gone, i.e. already following.
		if (activity.currentFragment.danmakuView.isShown()) {
			danmaButton.setSelected(false);
		} else {
			danmaButton.setSelected(true);
		}
		if (activity.currentFragment.followButton != null) {
			if (activity.currentFragment.followButton.getVisibility() == View.GONE) {
				followButton.setSelected(true);
			} else {
				followButton.setSelected(false);
			}
		}
		// Only the three known quality keys change the icon; any other value leaves the previous
		// icon.
		if ("h".equals(activity.currentFragment.playQuality)) {
			definitionButton.setImageResource(R.drawable.definition_h);
		} else if ("hh".equals(activity.currentFragment.playQuality)) {
			definitionButton.setImageResource(R.drawable.definition_hh);
		} else if ("hhh".equals(activity.currentFragment.playQuality)) {
			definitionButton.setImageResource(R.drawable.definition_hhh);
		}

		nameText.setText(activity.currentFragment.anchorRoom.getTitle());
		// Logged-out users see a fixed 5.
		if (Constant.isLogin())
			sunCount.setText(App.currentUser.getSun_num() + "");
		else
			sunCount.setText("5");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pushes this dialog's follow state back to the fragment's follow button: selected hides
		// it and sets its unfollow label, otherwise it is shown with the follow label.
		if (activity.currentFragment.followButton != null) {
			if (followButton.isSelected()) {
				activity.currentFragment.followButton.setVisibility(View.GONE);
				activity.currentFragment.followButton.setText("取消关注");
			} else {
				activity.currentFragment.followButton.setVisibility(View.VISIBLE);
				activity.currentFragment.followButton.setText("关注");
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.dismiss();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rootview:
			this.dismiss();
			break;
		case R.id.bt_send:
			if (Constant.isLogin()) {
				// Only non-blank text is sent, trimmed; blank input leaves the dialog open.
				if (inputEdit.getText().toString().trim().length() > 0) {
					activity.currentFragment.sendChat(inputEdit.getText().toString().trim());
					// After sending, the keyboard is hidden and the input cleared before the
					// dialog dismisses.
					inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
					inputEdit.setText("");
					this.dismiss();
				}
			} else {
				activity.showLoginPanelDialog();
			}
			break;
		case R.id.back:
			this.dismiss();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.share:
			dismiss();
			MobclickAgent.onEvent(this.getContext(), "Live_Room_Share_Click");
			// Only the two WeChat targets are listed on the share board; the platform the user
			// picks goes to shareListener.
			new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
					.setShareboardclickCallback(shareListener).open();

			break;
		case R.id.set:
			new LandMoreAltDialog(activity).show();
			this.dismiss();
			break;
		case R.id.definition:
			new DefinitionDialog(activity).show();
			this.dismiss();
			break;
		case R.id.follow:
			MobclickAgent.onEvent(this.getContext(), "Live_Room_Follow_Click");
			if (Constant.isLogin()) {
				// Unselected means not yet following, so a tap follows; this dialog's button is
				// passed to the fragment's follow or unfollow call.
				if (!followButton.isSelected()) {
					activity.currentFragment.follow(followButton, true, "");
				} else {
					activity.currentFragment.unfollow(followButton, false, "");
				}
			} else {
				activity.showLoginPanelDialog();
			}
			break;
		case R.id.danma:
			// Selected marks danmaku as hidden, matching the rule used in show.
			if (activity.currentFragment.danmakuView.isShown()) {
				activity.currentFragment.danmakuView.hide();
				danmaButton.setSelected(true);
			} else {
				activity.currentFragment.danmakuView.show();
				danmaButton.setSelected(false);
			}
			break;
		case R.id.bt_sun:
			if (Constant.isLogin()) {
				// Reached only when logged in, where the text holds the user's sun_num; a zero
				// balance sends nothing.
				if (Integer.parseInt(sunCount.getText().toString()) > 0)
					new SunTokenTask().execute();
			} else {
				activity.showLoginPanelDialog();
			}
			break;
		case R.id.bt_gift:
			this.dismiss();
			if (Constant.isLogin()) {
				activity.showVipDialog();
			} else {
				activity.showLoginPanelDialog();
			}
			break;
		case R.id.bt_rank:
			activity.showRechargeDialog();
			this.dismiss();
			break;
		}
	}

	/**
	 * Sends one sun gift off the UI thread: doInBackground calls the server and onPostExecute
	 * handles the reply on the UI thread.
	 */
	class SunTokenTask extends AsyncTask<Void, String, ResultModel<GiftTokenModel>> {

		@Override
		protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
			return fetchGiftToken(params);
		}

		@Override
		protected void onPostExecute(ResultModel<GiftTokenModel> result) {
			showResult(result);
		}

		protected ResultModel<GiftTokenModel> fetchGiftToken(Void... params) {
			ResultModel<GiftTokenModel> result = null;
			try {
				// Gift id 0 with count 1, for the current room and its anchor; any exception is
				// logged and leaves the result null.
				result = ServerApi.sendGift(activity.currentFragment.anchorRoom.getId() + "", 0 + "", 1 + "", activity.currentFragment.anchorRoom.getAnchor_id()
						+ "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showResult(ResultModel<GiftTokenModel> result) {
			super.onPostExecute(result);
			// Only error code 200 counts as success: the server's sun balance replaces the local
			// one, the fragment is told to show the gift with the returned token and accumulated
			// count, and the label is refreshed. A null result alerts a generic failure text, any
			// other the server's error message.
			if (null != result && result.getErrorCode() == 200) {
				App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
				activity.currentFragment.sendGift(0, result.getResult().getToken(), 1, result.getResult().getGiftAccCount());
				sunCount.setText(App.currentUser.getSun_num() + "");
			} else {
				CommonUtil.alert(result != null ? result.getErrorMessage() : "获取数据失败");
			}
		}
	}

	private ShareBoardlistener shareListener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform platform, SHARE_MEDIA share_media) {
			// Picking a platform stops the fragment's live playback before sharing.
			activity.currentFragment.stopLive();
			// "#####" in the share templates is replaced with the room's nickname or id
			if (share_media == SHARE_MEDIA.SINA) {
				// Sina shares text, title and link only; every other platform also gets the
				// anchor's small head image.
				new ShareAction(activity).setPlatform(share_media)
						.withText(App.shareContent.replace("#####", activity.currentFragment.anchorRoom.getNickname()))
						.withTitle(App.shareTitle.replace("#####", activity.currentFragment.anchorRoom.getNickname()))
						.withTargetUrl(App.shareUrl.replace("#####", activity.currentFragment.anchorRoom.getId() + "")).share();
			} else {
				// The image URL is the image server address followed by the room's small head
				// image path.
				new ShareAction(activity)
						.setPlatform(share_media)
						.withMedia(
								new UMImage(activity,
										App.currentServer.getImg_server() + activity.currentFragment.anchorRoom.getSmall_head_url()))
						.withText(App.shareContent.replace("#####", activity.currentFragment.anchorRoom.getNickname()))
						.withTitle(App.shareTitle.replace("#####", activity.currentFragment.anchorRoom.getNickname()))
						.withTargetUrl(App.shareUrl.replace("#####", activity.currentFragment.anchorRoom.getId() + "")).share();
			}
		}
	};

}
