package com.vellavik.dwzb.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.AnimationTool;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.dialog.FullScreenDialog;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.view.CircleImageView;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.LinkedHashMap;
import java.util.List;
import master.flame.danmaku.controller.IDanmakuView;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {

	public long giftTotal = 0L;

	private TextView sunCountText;
	private TextView redJokerText;

	Handler handler;
	public float downX;
	public float chatHeight;
	TextView giftCountText;

	View bottomBar;
	View bottomView;

	private LiveGroupActivity liveActivity;

	public boolean hasPrizes;
	public BridgeWebView webView;
	public FloatingActionsMenu actionMenu;
	public RelativeLayout topLayout;
	public RelativeLayout bottomLayout2;
	public FullScreenDialog confirmDialog;
	public RelativeLayout animationView;
	public IjkVideoView videoView;
	public RelativeLayout bannedLayout;
	public RelativeLayout giftLayout;
	public RelativeLayout chatContainer;
	public RelativeLayout floatLayout;
	public long anchorId;
	public ListView chatList;
	public IDanmakuView danmakuView;
	public int blackUserType;
	public List<GiftModel> giftList;

	private List<MessageModel<GiftMessageModel>> giftQueue;
	private boolean giftAnimating;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			floatLayout.setVisibility(View.GONE);

			WindowManager.LayoutParams lp = liveActivity.getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			liveActivity.getWindow().setAttributes(lp);
			liveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			liveActivity.viewPager.setTouch(false);

			RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			videoView.setLayoutParams(par);
			videoView.setAspectRatio(5);
			videoView.b();

			// 设置聊天列表高度
			int wm = getActivity().getWindowManager().getDefaultDisplay().getHeight();

			RelativeLayout.LayoutParams ps4 = (RelativeLayout.LayoutParams) bannedLayout.getLayoutParams();
			ps4.height = wm;
			bannedLayout.setLayoutParams(ps4);

			RelativeLayout.LayoutParams ps3 = (RelativeLayout.LayoutParams) chatContainer.getLayoutParams();
			ps3.height = wm;
			chatContainer.setLayoutParams(ps3);

			// 显示弹幕
			danmakuView.setVisibility(View.VISIBLE);
			chatList.setVisibility(View.GONE);
			giftAnimating = false;
			if (null != bottomBar) {
				bottomBar.setVisibility(View.GONE);
			}
			if (null != bottomView) {
				bottomView.setVisibility(View.GONE);
			}
			giftLayout.setVisibility(View.VISIBLE);
			giftQueue.clear();

			if (null != webView) {
				webView.clearHistory();
				webView.clearCache(true);
				webView.loadUrl("about:blank");
				webView.setVisibility(View.INVISIBLE);
				if (null != confirmDialog) {
					confirmDialog.dismiss();
				}
				if (null != animationView) {
					animationView.setVisibility(View.VISIBLE);
				}
			}

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			floatLayout.setVisibility(View.VISIBLE);

			WindowManager.LayoutParams lp = liveActivity.getWindow().getAttributes();
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			liveActivity.getWindow().setAttributes(lp);
			liveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			liveActivity.viewPager.setTouch(true);

			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			par.height = (int) downX;
			videoView.setLayoutParams(par);
			videoView.setAspectRatio(5);
			videoView.b();

			giftAnimating = false;
			if (null != bottomBar) {
				bottomBar.setVisibility(View.VISIBLE);
			}

			danmakuView.setVisibility(View.GONE);
			if(null != bottomView){
				bottomView.setVisibility(View.VISIBLE);
			}
			chatList.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.GONE);
			if (Constant.isLogin()) {
				sunCountText.setText("" + App.currentUser.getSun_num());
			} else {
				sunCountText.setText("" + (App.pendingRequests - Constant.getGuestSun()));
			}

			giftQueue.clear();
			RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) bannedLayout.getLayoutParams();
			ps.height = (int) downX;
			bannedLayout.setLayoutParams(ps);

			RelativeLayout.LayoutParams ps2 = (RelativeLayout.LayoutParams) chatContainer.getLayoutParams();
			ps2.height = (int) downX;
			chatContainer.setLayoutParams(ps2);
			if (hasPrizes) {
				actionMenu.setVisibility(View.VISIBLE);
			}
		}
		AnimationTool.onAnimationConfigurationChanged(newConfig);
	}

	public String buildGiftKey(MessageModel<GiftMessageModel> obj2) {
		return obj2.getUserID() + obj2.getObj().getGiftID() + obj2.getObj().getGiftCount();
	}

	class ComboHideThread extends Thread {
		View targetView;

		public ComboHideThread(View view) {
			this.targetView = view;
		}

		@Override
		public void run() {
			Message m = new Message();
			m.obj = targetView;
			m.what = 1002;
			handler.sendMessage(m);
		}
	}

	private LinkedHashMap<View, ComboHideThread> comboTasks;

	class ViewMessageThread extends Thread {
		View view;

		public ViewMessageThread(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			Message m = new Message();
			m.obj = view;
			m.what = 1003;
			handler.sendMessage(m);
		}
	}

	private LinkedHashMap<View, ViewMessageThread> giftTasks;

	private void moveOffScreen(View v) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.setMargins(-lp.width, lp.topMargin, -lp.width, lp.bottomMargin);
		v.setLayoutParams(lp);
	}

	private void bindGiftView(View addViewContent, MessageModel<GiftMessageModel> gift) {
		CircleImageView userHead = (CircleImageView) addViewContent.findViewWithTag("head");
		TextView giftName = (TextView) addViewContent.findViewWithTag("content");
		TextView userName = (TextView) addViewContent.findViewWithTag("name");
		ImageView giftImage = (ImageView) addViewContent.findViewWithTag("image");
		LinearLayout comCount = (LinearLayout) addViewContent.findViewWithTag("combCount");
		comCount.removeAllViews();

		if (gift.getSmall_head_url() != null)
			ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + gift.getSmall_head_url(),
					userHead, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
		else
			userHead.setImageResource(R.drawable.img_head_def);

		userName.setText(gift.getNickname());
		giftName.setText("送出" + gift.getObj().getGiftCount() + "个" + findGiftById(gift.getObj().getGiftID()).getName());

		ImageLoader.getInstance().displayImage(
				App.currentServer.getImg_server() + findGiftById(gift.getObj().getGiftID()).getImg_url(), giftImage);


		if(this.getContext() != null){

			ImageView imgX = new ImageView(this.getContext());
			LinearLayout.LayoutParams xp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imgX.setImageResource(R.drawable.combo_x);
			comCount.addView(imgX, xp);

			String strCount = gift.getObj().getGiftAccCount();
			String tempS;

			// one digit image per character of the accumulated count
			for (int i = 0; i < strCount.length(); i++) {
				tempS = strCount.charAt(i) + "";
				ImageView tempImage = new ImageView(this.getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if ("0".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_0);
				} else if ("1".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_1);
				} else if ("2".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_2);
				} else if ("3".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_3);
				} else if ("4".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_4);
				} else if ("5".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_5);
				} else if ("6".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_6);
				} else if ("7".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_7);
				} else if ("8".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_8);
				} else if ("9".equals(tempS)) {
					tempImage.setImageResource(R.drawable.combo_9);
				}

				comCount.addView(tempImage, lp);
			}
		}
	}

	private void slideInGift(View vGift, MessageModel<GiftMessageModel> gift) {
		bindGiftView(vGift, gift);
		vGift.setVisibility(View.VISIBLE);
		ObjectAnimator oneAnimator = ObjectAnimator.ofFloat(vGift, "translationX", 0f, vGift.getWidth());

		oneAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animateComboPulse(vGift, gift);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		oneAnimator.setDuration(300).start();
	}

	private void animateComboPulse(View vGift, MessageModel<GiftMessageModel> gift) {
		PropertyValuesHolder scaleXVH = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4f, 1f);
		PropertyValuesHolder scaleYVH = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f, 1f);

		ObjectAnimator twoAnimator = ObjectAnimator.ofPropertyValuesHolder(
				vGift.findViewWithTag("combCount"), scaleXVH, scaleYVH);

		twoAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (comboTasks.containsKey(vGift)) {
					ComboHideThread task = comboTasks.get(vGift);
					handler.removeCallbacks(task);
					comboTasks.remove(vGift);
				}
				ComboHideThread task = new ComboHideThread(vGift);
				comboTasks.put(vGift, task);
				handler.postDelayed(task, 2000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		twoAnimator.setDuration(500).start();
	}

	private void slideInLargeGift(View vGift, MessageModel<GiftMessageModel> gift) {
		bindGiftView(vGift, gift);
		vGift.setVisibility(View.VISIBLE);
		ObjectAnimator oneAnimator = ObjectAnimator.ofFloat(vGift, "translationX", 0f, vGift.getWidth());

		oneAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animateRecentComboPulse(vGift, gift);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		oneAnimator.setDuration(500).start();
	}

	private void animateRecentComboPulse(final View vGift, final MessageModel<GiftMessageModel> gift) {
		PropertyValuesHolder scaleXVH = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4f, 1f);
		PropertyValuesHolder scaleYVH = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f, 1f);

		ObjectAnimator twoAnimator = ObjectAnimator.ofPropertyValuesHolder(
				vGift.findViewWithTag("combCount"), scaleXVH, scaleYVH);

		twoAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (giftTasks.containsKey(vGift)) {
					ViewMessageThread task = giftTasks.get(vGift);
					handler.removeCallbacks(task);
					giftTasks.remove(vGift);
				}
				ViewMessageThread task = new ViewMessageThread(vGift);
				giftTasks.put(vGift, task);
				handler.postDelayed(task, 2000);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		twoAnimator.setDuration(500).start();
	}

	private void showBuyConfirm(String price, int sofaId) {
		View popupView = liveActivity.getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
		final PopupWindow pop = BaseActivity.createPopupWindow4panel(popupView, true);
		TextView title = (TextView) popupView.findViewById(R.id.pop_title);
		TextView content = (TextView) popupView.findViewById(R.id.pop_content);
		Button canel = (Button) popupView.findViewById(R.id.pop_cancle);
		Button submit = (Button) popupView.findViewById(R.id.pop_submit);

		title.setText("提示");
		content.setText("现在花费" + price + "金币抢到此沙发!");

		canel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				new BuySofaTask().execute(new String[]{"" + sofaId});
			}
		});
		pop.showAtLocation(liveActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {
		@Override
		protected ResultModel<SunModel> doInBackground(Void... voids) {
			return fetchSunInfo(voids);
		}

		@Override
		protected void onPostExecute(final ResultModel<SunModel> resultModel) {
			applySun(resultModel);
		}

		protected ResultModel<SunModel> fetchSunInfo(Void... voids) {
			ResultModel<SunModel> resultModel = null;
			try {
				resultModel = ServerApi.fetchSun();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultModel;
		}

		protected void applySun(ResultModel<SunModel> resultModel) {
			super.onPostExecute(resultModel);
			if (resultModel != null && resultModel.getResult() != null
					&& resultModel.getResult().getUser() != null) {
				if (resultModel.getErrorCode() == 200
						|| resultModel.getErrorCode() == 508) {

					App.currentUser.setSun_num(resultModel.getResult().getUser().getSun_num());
					sunCountText.setText(""+App.currentUser.getSun_num());

				}
			}
		}


	}

	// reports how long the room has been watched, in seconds
	class WatchTimeTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				ServerApi.reportWatchTime("" + anchorRoom.getId(),
						(System.currentTimeMillis() - startTime) / 1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private void addRedJokerMoney(GiftModel gift, int giftCount) {
		long total = gift.getRed_joker_money() * giftCount;
		long ret = total / 10;
		long fo = Long.parseLong(redJokerText.getText().toString());
		redJokerText.setText("" + (ret + fo));
	}

	private void addGiftCount(int giftCount) {
		giftTotal += giftCount;
		giftCountText.setText("" + giftTotal);
	}

	private float displayWidth;
	private float landscapeDisplayWidth;

	private float containerWidth;
	private float landscapeContainerWidth;

	private void onDestroyHook() {
	}

	private void initPortraitSizes() {
		displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		containerWidth = displayWidth;

		downX = 9.0f * containerWidth / 16.0f;

	}

	private void initLandscapeSizes() {
		landscapeDisplayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		landscapeContainerWidth = landscapeDisplayWidth;
		chatHeight = 67.0f * landscapeContainerWidth / 75.0f;
	}
}
