/*
 * Shows a translucent control overlay for a live room viewed in landscape, acting on the
 * activity's currentFragment24. It covers chat, danmaku toggling, follow, definition, share,
 * settings, ranking, gifts and a free "sun" gift. show() copies the fragment's current state into
 * the buttons each time the overlay appears. onClick sends each button to the fragment, to other
 * dialogs or to the login dialog. SunGiftTask calls the server off the main thread and then
 * updates the sun count and the fragment. Leaving by back returns the activity to portrait
 * orientation.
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

public class LiveLandscapeDialog extends Dialog implements View.OnClickListener {
	private TextView sendButton;
	private EditText editInput;
	/**
	 * Public and shows the remaining sun count. The bt_sun handler parses this text, so it must
	 * always hold a plain integer.
	 */
	public TextView sunCountText;
	private ImageButton danmaButton;
	private ImageButton definitionButton;
	private ImageButton setButton;
	private ImageButton shareButton;
	private ImageButton rankButton;
	private ImageButton sunButton;

	private TextView nameText;
	private ImageButton backButton;
	private ImageButton giftButton;
	private Button followButton;
	private LiveGroupActivity activity;
	private RelativeLayout rootView;
	InputMethodManager inputMethodManager;

	public LiveLandscapeDialog(LiveGroupActivity activity) {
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
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		rootView = (RelativeLayout) this.findViewById(R.id.rootview);
		rootView.setOnClickListener(this);
		editInput = (EditText) this.findViewById(R.id.edit_input);
		nameText = (TextView) this.findViewById(R.id.name);
		sendButton = (TextView) this.findViewById(R.id.bt_send);
		sendButton.setOnClickListener(this);
		danmaButton = (ImageButton) this.findViewById(R.id.danma);
		danmaButton.setOnClickListener(this);
		followButton = (Button) findViewById(R.id.follow);
		followButton.setOnClickListener(this);
		definitionButton = (ImageButton) findViewById(R.id.definition);
		definitionButton.setOnClickListener(this);
		setButton = (ImageButton) findViewById(R.id.set);
		setButton.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.share);
		shareButton.setOnClickListener(this);
		rankButton = (ImageButton) findViewById(R.id.bt_rank);
		rankButton.setOnClickListener(this);
		sunButton = (ImageButton) findViewById(R.id.bt_sun);
		sunButton.setOnClickListener(this);
		sunCountText = (TextView) findViewById(R.id.suncount);
		sunCountText.setText(App.currentUser.getSun_num() + "");
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		giftButton = (ImageButton) findViewById(R.id.bt_gift);
		giftButton.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		// The danmaku button's selected state is inverted: selected means danmaku are hidden.
		if (activity.currentFragment24.danmakuView.isShown()) {
			danmaButton.setSelected(false);
		} else {
			danmaButton.setSelected(true);
		}
		if (activity.currentFragment24.hasFollowing) {
			followButton.setSelected(true);
		} else {
			followButton.setSelected(false);
		}

		// Only the qualities "h", "hh" and "hhh" change the icon; any other value leaves the
		// previous icon in place.
		if ("h".equals(activity.currentFragment24.streamQuality)) {
			definitionButton.setImageResource(R.drawable.definition_h);
		} else if ("hh".equals(activity.currentFragment24.streamQuality)) {
			definitionButton.setImageResource(R.drawable.definition_hh);
		} else if ("hhh".equals(activity.currentFragment24.streamQuality)) {
			definitionButton.setImageResource(R.drawable.definition_hhh);
		}
		nameText.setText(activity.currentFragment24.anchorRoom.getTitle());
		// Logged-in users see their account's sun count. Guests see what is left of their
		// allowance: with a limit of 5 and 2 used, "3" is shown.
		if (Constant.isLogin()) {
			sunCountText.setText(App.currentUser.getSun_num() + "");
		} else {
			sunCountText.setText((App.guestSunLimit - Constant.getGuestSun()) + "");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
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
			// Chat needs a login, and blank input is ignored. A successful send hides the
			// keyboard, clears the field and closes the overlay.
			if (Constant.isLogin()) {
				if (editInput.getText().toString().trim().length() > 0) {
					activity.currentFragment24.sendChatMessage(this.editInput.getText().toString()
							.trim());
					inputMethodManager.hideSoftInputFromWindow(
							editInput.getWindowToken(), 0);
					this.editInput.setText("");
					dismiss();
				}
			} else {
				activity.showLoginDialog();
			}

			break;
		case R.id.back:
			this.dismiss();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.share:
			// The overlay closes before the share board opens. The board lists only the two
			// platforms given here, and the choice goes to shareListener.
			this.dismiss();
			MobclickAgent.onEvent(getContext(), "Live_Room_Share_Click");
			SHARE_MEDIA.getDefaultPlatform();
			new ShareAction(activity)
					.setDisplayList(
							SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE
					).setShareboardclickCallback(shareListener).open();
			break;
		case R.id.set:
			new LandMoreDialog(activity).show();
			this.dismiss();
			break;

		case R.id.definition:
			new LiveDefinitionDialog(activity).show();
			this.dismiss();
			break;
		case R.id.follow:
			MobclickAgent.onEvent(getContext(), "Live_Room_Follow_Click");
			if (Constant.isLogin()) {
				// Follow only acts when the button is not already selected; this handler never
				// unfollows.
				if (!followButton.isSelected()) {
					activity.currentFragment24.follow(followButton, true, "");
				}
			} else {
				activity.showLoginDialog();
			}
			break;
		case R.id.danma:
			// Toggles danmaku and keeps the inverted selected state that show() uses.
			if (activity.currentFragment24.danmakuView.isShown()) {
				activity.currentFragment24.danmakuView.hide();
				danmaButton.setSelected(true);
			} else {
				activity.currentFragment24.danmakuView.show();
				danmaButton.setSelected(false);
			}
			break;
		case R.id.bt_sun:
			if (Constant.isLogin()) {
				// The count is read back from sunCountText. Logged-in users with 0 left get
				// nothing, while guests with 0 left are asked to log in.
				if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
					new SunGiftTask().execute();
				}
			} else {
				if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
					new SunGiftTask().execute();
				} else {
					activity.showLoginDialog();
				}
			}
			break;
		case R.id.bt_gift:
			// The overlay is dismissed before the login check, so it closes in both branches.
			this.dismiss();
			if (Constant.isLogin()) {
				activity.showLandGiftDialog();
			} else {
				activity.showLoginDialog();
			}
			break;
		case R.id.bt_rank:
			activity.showContributionRankDialog();
			this.dismiss();
			break;
		}
	}

	/**
	 * Sends one sun gift: the request runs in doInBackground and the result is handled on the main
	 * thread.
	 */
	class SunGiftTask extends AsyncTask<Void, Void, ResultModel<GiftTokenModel>> {
		@Override
		protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
			return fetchGift(params);
		}

		@Override
		protected void onPostExecute(ResultModel<GiftTokenModel> result) {
			showGiftResult(result);
		}

		protected ResultModel<GiftTokenModel> fetchGift(Void... params) {
			ResultModel<GiftTokenModel> result = null;
			// Any exception is printed and turned into a null result, which showGiftResult treats
			// as a failure.
			try {
				result = ServerApi
						.sendGift(activity.currentFragment24.anchorRoom.getId() + "", "0", "1",
								activity.currentFragment24.anchorRoom.getAnchor_id() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showGiftResult(ResultModel<GiftTokenModel> result) {
			super.onPostExecute(result);
			// Only errorCode 200 with a non-null result counts as success. For a logged-in user,
			// the server's sun count replaces the local one. For a guest, the stored used-count
			// goes up by one and the remaining allowance is shown.
			if (result != null && result.getErrorCode() == 200) {
				if (Constant.isLogin()) {
					App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
					sunCountText.setText(result.getResult().getUser().getSun_num() + "");
				} else {
					Constant.setGuestSun(Constant.getGuestSun() + 1);
					sunCountText.setText((App.guestSunLimit - Constant.getGuestSun()) + "");
				}
				// The fragment is told about the gift using the token and the accumulated count
				// from the server response.
				activity.currentFragment24.sendGift(0, result.getResult().getToken(), 1, result
						.getResult().getGiftAccCount());
			} else {
				// On failure, the server's error message is shown, or a fixed fallback text when
				// there was no result at all.
				CommonUtil.alert(result != null ? result.getErrorMessage() : "获取数据失败");
			}
		}
	}

	private ShareBoardlistener shareListener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// The live playback is stopped before sharing starts. In the text and title "#####" is
			// replaced by the anchor's nickname, and in the URL by the room id.
			activity.currentFragment24.stopLive();
			// The SINA branch shares text, title and link without an image. Every other platform
			// also gets the anchor's small head image, built from the image server prefix.
			if (share_media == SHARE_MEDIA.SINA) {
				new ShareAction(activity).setPlatform(share_media)
						.withText(App.shareContent.replace("#####",activity.currentFragment24.anchorRoom.getNickname()))
						.withTitle(App.shareTitle.replace("#####",activity.currentFragment24.anchorRoom.getNickname()))
						.withTargetUrl(App.shareUrl.replace("#####",activity.currentFragment24.anchorRoom.getId()+""))
						.share();
			} else {
				new ShareAction(activity).setPlatform(share_media)
						.withMedia(new UMImage(activity, App.currentServer.getImg_server()
								+ activity.currentFragment24.anchorRoom.getSmall_head_url()))
						.withText(App.shareContent.replace("#####",activity.currentFragment24.anchorRoom.getNickname()))
						.withTitle(App.shareTitle.replace("#####",activity.currentFragment24.anchorRoom.getNickname()))
						.withTargetUrl(App.shareUrl.replace("#####",activity.currentFragment24.anchorRoom.getId()+""))
						.share();
			}
		}
	};
}
