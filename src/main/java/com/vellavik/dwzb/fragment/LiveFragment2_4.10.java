package com.vellavik.dwzb.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.GroupChatAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.dialog.GuardInfoDialog;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuySofaModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.GiftTypeInfo;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.RefreshAnchorRoomModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SofaModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.view.CircleImageView;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private static int minuteMillis = 60000;
	private static int chatCooldownMillis = 1000;
	public List<GiftTypeInfo> giftTypes;
	public boolean hasPrizes;
	public boolean hasFollowing;
	ImageView anchorRankView;
	// ------------------------------------------------------------ guard
	TextView emptyGuardText;
	GridView guardGrid;
	TextView guardCountText;
	// ------------------------------------------------------------ level
	TextView expText;
	ProgressBar expProgress;

	public FloatingActionsMenu actionMenu;
	public RelativeLayout topLayout;

	// ------------------------------------------------------------ sofa
	private TextView sunCountText;
	private TextView blackText;
	private CircleImageView sofa1Image, sofa2Image, sofa3Image, sofa4Image;
	private SofaModel sofa;

	// ------------------------------------------------------------ guard
	private List<UserModel> guardList;
	private GuardAdapter guardAdapter;
	private GroupChatAdapter messageAdapter;
	private LiveGroupActivity liveActivity;

	public String chatText;
	public String giftText;
	public RelativeLayout bottomLayout2;

	Handler handler;
	private Timer heartTimer;
	public  RelativeLayout animationView;

	public AnchorRoomModel anchorRoom;
	public IjkVideoView videoView;
	public RelativeLayout bannedLayout;
	public RelativeLayout chatContainer;
	public TextView countText;
	public long lastUpdateTime;
	public boolean isRunning;

	private ResultModel<EnterAnchorRoomModel> enterRoomResult = null;
	public EnterAnchorRoomModel enterRoomModel;


	private long startTime = 0;

	private int maxSunNum;

	public int blackUserType;
	private String noticeContent;
	public List<GiftModel> giftList;
	int pageIndex;

	public RelativeLayout floatLayout;

	class SofaLoadTask extends AsyncTask<String, Void, ResultModel<BuySofaModel>> {

		@Override
		protected ResultModel<BuySofaModel> doInBackground(
				String... params) {
			return fetchSofa(params);
		}

		protected ResultModel<BuySofaModel> fetchSofa(
				String... params) {
			ResultModel<BuySofaModel> result = null;
			try {
				result = ServerApi.fetchSofa("" + anchorRoom.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<BuySofaModel> result) {
			applySofa(result);
		}

		protected void applySofa(ResultModel<BuySofaModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getErrorCode() == 200) {
				sofa = result.getResult().getSofa();

				if (sofa.getSofa_1_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_1_user().getSmall_head_url(),
							sofa1Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

				if (sofa.getSofa_2_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_2_user().getSmall_head_url(),
							sofa2Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

				if (sofa.getSofa_3_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_3_user().getSmall_head_url(),
							sofa3Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

				if (sofa.getSofa_4_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_4_user().getSmall_head_url(),
							sofa4Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}
			}
		}

	}

	// ------------------------------------------------------------ buy sofa
	class BuySofaTask extends AsyncTask<String, Void, ResultModel<BuySofaModel>> {

		@Override
		protected ResultModel<BuySofaModel> doInBackground(
				String... params) {
			return buySofa(params);
		}

		protected ResultModel<BuySofaModel> buySofa(String... params) {

			ResultModel<BuySofaModel> result = null;
			try {
				result = ServerApi.seatSofa("" + anchorRoom.getId(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<BuySofaModel> result) {
			applyBuySofa(result);
		}

		protected void applyBuySofa(ResultModel<BuySofaModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getErrorCode() == 200) {
				CommonUtil.alert("成功抢到沙发!");
				App.currentUser.setRed_joker_money(result
						.getResult().getUser().getRed_joker_money());

				sofa = result.getResult().getSofa();

				if (sofa.getSofa_1_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_1_user().getSmall_head_url(),
							sofa1Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

				if (sofa.getSofa_2_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_2_user().getSmall_head_url(),
							sofa2Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

				if (sofa.getSofa_3_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_3_user().getSmall_head_url(),
							sofa3Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

				if (sofa.getSofa_4_user() != null) {
					ImageLoader.getInstance().displayImage(
							App.currentServer.getImg_server()
									+ sofa.getSofa_4_user().getSmall_head_url(),
							sofa4Image,
							DisplayOptions.withDefaultImage(R.drawable.default_image));
				}

			} else if (result != null && result.getErrorMessage() != null) {
				CommonUtil.alert(result.getErrorMessage());
			}
		}

	}

	// ------------------------------------------------------------ sun number

	class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {

		@Override
		protected ResultModel<SunModel> doInBackground(
				Void... params) {
			return fetchSunInfo(params);
		}

		protected ResultModel<SunModel> fetchSunInfo(Void... params) {
			ResultModel<SunModel> result = null;
			try {
				result = ServerApi.fetchSun();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<SunModel> result) {
			applySun(result);
		}

		protected void applySun(ResultModel<SunModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getResult() != null
					&& result.getResult().getUser() != null
					&& (result.getErrorCode() == 200 || result.getErrorCode() == 508)) {
				App.currentUser.setSun_num(result.getResult().getUser()
						.getSun_num());
				sunCountText.setText("" + App.currentUser.getSun_num());
			}
		}

	}

	// ------------------------------------------------------------ gift token

	class GiftTokenTask extends
			AsyncTask<Void, Void, ResultModel<GiftTokenModel>> {

		@Override
		protected ResultModel<GiftTokenModel> doInBackground(
				Void... params) {
			return fetchGiftToken(params);
		}

		protected ResultModel<GiftTokenModel> fetchGiftToken(Void... params) {
			ResultModel<GiftTokenModel> result = null;
			try {
				result = ServerApi.sendGift("" + anchorRoom.getId(), "0", "1",
						"" + anchorRoom.getAnchor_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<GiftTokenModel> result) {
			applyGiftToken(result);
		}

		protected void applyGiftToken(ResultModel<GiftTokenModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getErrorCode() == 200) {
				if (Constant.isLogin()) {
					App.currentUser.setSun_num(result.getResult().getUser()
							.getSun_num());
					sunCountText.setText(""
							+ result.getResult().getUser().getSun_num());
				} else {
					Constant.setGuestSun(Constant.getGuestSun() + 1);
					sunCountText.setText(""
							+ (App.pendingRequests - Constant.getGuestSun()));
				}

				sendGift(0, result.getResult().getToken(), 1, result
						.getResult().getGiftAccCount());
			} else {
				if (result != null) {
					CommonUtil.alert(result.getErrorMessage());
				}
			}

		}

	}

	class ComboHideThread extends Thread {

		View targetView;

		public ComboHideThread(View view) {
			this.targetView = view;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = targetView;
			msg.what = 1003;
			handler.sendMessage(msg);
		}
	}

	class ViewMessageThread extends Thread {

		View view;

		public ViewMessageThread(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = view;
			msg.what = 1002;
			handler.sendMessage(msg);
		}
	}

	class WatchTimeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return reportWatchTime(params);
		}

		protected Void reportWatchTime(Void... params) {
			try {
				ServerApi.leaveAnchorRoom("" + anchorRoom.getId(),
						Long.valueOf((System.currentTimeMillis() - startTime) / 1000L));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class EnterRoomTask extends
			AsyncTask<Void, Void, ResultModel<EnterAnchorRoomModel>> {

		@Override
		protected ResultModel<EnterAnchorRoomModel> doInBackground(
				Void... params) {
			return fetchRoom(params);
		}

		protected ResultModel<EnterAnchorRoomModel> fetchRoom(Void... params) {
			ResultModel<EnterAnchorRoomModel> result = null;
			try {
				result = ServerApi.enterAnchorRoom("" + anchorRoom.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<EnterAnchorRoomModel> result) {
			applyRoom(result);
		}

		protected void applyRoom(ResultModel<EnterAnchorRoomModel> result) {
			super.onPostExecute(result);
			if (result != null && result.getErrorCode() == 200) {
				enterRoomModel = result.getResult();

				String isShowFruit = enterRoomModel.show_fruit == null ? "0"
						: enterRoomModel.show_fruit;
				giftTypes = enterRoomModel.prizesList;
				if (giftTypes != null && giftTypes.size() > 0
						&& "1".equals(isShowFruit)) {
					
					hasPrizes = true;

					actionMenu.setVisibility(View.VISIBLE);
				} else {
					hasPrizes = false;
					actionMenu.setVisibility(View.INVISIBLE);
				}

					try {
					initPrizeMenu();
				} catch (Exception ex) {
				}

				List<GiftModel> giftModels = enterRoomModel.getGiftList();
				giftList = giftModels;
				// preload gift images into the disk cache
				for (int i = 0; i < giftModels.size(); i++) {
					ImageLoader.getInstance().loadImage(
							App.currentServer.getImg_server()
									+ giftModels.get(i).getImg_url(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									try {
										ImageLoader.getInstance()
												.getDiskCache().save(imageUri, loadedImage);
									} catch (IOException e) {

										e.printStackTrace();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
				if (enterRoomModel.getRoom().getRoom_status() == 0) {
					countText.setText(getResources().getText(
							R.string.hit_noplay));
					chatContainer.setVisibility(View.VISIBLE);
				} else {
					countText.setText(getResources().getText(
							R.string.hit_loading));
					chatContainer.setVisibility(View.VISIBLE);
				}
				
				

				maxSunNum = enterRoomModel.getSun_top_limit();
				if (enterRoomModel.getRefresh_sun_time() != 0)
					minuteMillis = enterRoomModel.getRefresh_sun_time() * 1000;
				if (enterRoomModel.getRefresh_chat_time() != 0)
					chatCooldownMillis = enterRoomModel.getRefresh_chat_time() * 1000;
				
				
				if (Constant.isLogin()) {
					sunCountText.setText("" + result.getResult().getUser().getSun_num());
					if(liveActivity.rankDialog.sunText != null)
						liveActivity.rankDialog.sunText.setText(""
								+ App.currentUser.getSun_num());
				} else {
					sunCountText.setText(""
							+ (App.pendingRequests - Constant.getGuestSun()));
					if(liveActivity.rankDialog.sunText != null)
					liveActivity.rankDialog.sunText.setText(""
							+ (App.pendingRequests - Constant.getGuestSun()));
				}

				noticeContent = enterRoomModel.getTip();
				MessageModel noticeModel = new MessageModel<>();
				noticeModel.setNickname(noticeContent);
				messageAdapter.messages.add(noticeModel);
				messageAdapter.notifyDataSetChanged();

				App.currentUser.setSun_num(result.getResult().getUser()
						.getSun_num());

				// 封禁用户处理
				blackUserType = result.getResult().getBlackUserType();

				if (blackUserType == 2) {
					bannedLayout.setVisibility(View.VISIBLE);
					blackText.setVisibility(View.VISIBLE);
				}

				if (result.getResult().getHasFollowing() == 1) {
					hasFollowing = true;
				} else {
					hasFollowing = false;
				}

				updateFollowState(false);

				enterRoomResult = result;
				heartTimer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						try {
							ResultModel<RefreshAnchorRoomModel> result = ServerApi
									.refreshAnchorRoom("" + anchorRoom.getId());
							if (result.getErrorCode() == 200
									&& result.getResult() != null) {
								Message msg = new Message();
								msg.what = 1001;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				heartTimer.schedule(task, 0, enterRoomResult.getResult()
						.getRefresh_time() * 1000);

				sofa = result.getResult().getSofa();

				setupPlayer();

				loginIm();

				new AllRankTask().execute();

				chatText = "" + anchorRoom.getId();
				giftText = "" + enterRoomModel.getPlay_record_id();
				pageIndex = 1;
				new ChatHistoryTask().execute(chatText, giftText, "" + pageIndex,
						"20");

				anchorRankView.setImageBitmap(EmojiManager.getInstance().getRankBitmap(
						"" + enterRoomModel.getAnchor_rank()));

				guardList = result.getResult().getGuardList();

				guardCountText.setText(guardList.size() + "/32");

				if (guardList.size() > 0)
					emptyGuardText.setVisibility(View.GONE);

				guardAdapter = new GuardAdapter(guardList);
				guardGrid.setAdapter(guardAdapter);
				guardGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								// an empty slot has no user id
								if (guardList.get(position).getId() == null) {
									MobclickAgent.onEvent(getContext(),
											"verticalguard_click");
									if (Constant.isLogin()) {
										liveActivity.showGuardList();
									} else {
										liveActivity.showShareDialog();
									}
								} else {
									MobclickAgent.onEvent(getContext(),
											"vertical_guardlist_click");
									new GuardInfoDialog(
											liveActivity,
											guardList.get(position)).show();
								}

							}
						});

				expText.setText(enterRoomModel.getAnchor_current_exp() + "/"
						+ enterRoomModel.getAnchor_next_exp());
				if (enterRoomModel.getAnchor_current_exp() == 0
						|| enterRoomModel.getAnchor_next_exp() == 0)
					expProgress.setProgress(0);
				else
					expProgress
							.setProgress((int) (enterRoomModel
									.getAnchor_current_exp() * 100L / enterRoomModel
									.getAnchor_next_exp()));

			} else {
				if (result != null)
					Toast.makeText(getActivity(), result.getErrorMessage(),
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), "获取数据失败",
							Toast.LENGTH_LONG).show();
				enterRoomModel = new EnterAnchorRoomModel();
			}
		}

	}

}
