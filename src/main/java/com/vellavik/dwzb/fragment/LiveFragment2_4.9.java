package com.vellavik.dwzb.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AllRankModel;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.GiftInfo;
import com.vellavik.dwzb.model.GiftTypeInfo;
import com.vellavik.dwzb.model.OnlinelistModel;
import com.vellavik.dwzb.model.PrizesResult;
import com.vellavik.dwzb.model.PrizesSuperResult;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.view.CircleImageView;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMUserStatusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import master.flame.danmaku.controller.IDanmakuView;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	public List<GiftTypeInfo> giftTypes;
	public boolean hasPrizes;
	AllRankModel allRank;
	public TextView countText;

	public EnterAnchorRoomModel enterRoomModel;

	PullToRefreshListView onlineRefreshList;

	OnlinelistModel onlineList2;
	OnlineAdapter onlineAdapter;
	
	public String streamQuality;
	public boolean isFirstLoad;
	public AnchorRoomModel anchorRoom;
	public long giftTotal = 0;

	final Property<View, Integer> alphaProperty;

	public RelativeLayout topLayout;

	public ListView chatList;

	private LiveGroupActivity liveActivity;

	public RelativeLayout animationView;

	class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {

		@Override
		protected ResultModel<SunModel> doInBackground(Void... tokens) {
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
				App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
				sunCountText.setText(App.currentUser.getSun_num() + "");
			}
		}

	};

	class WatchTimeTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... tokens) {
			try {
				ServerApi.leaveAnchorRoom(anchorRoom.getId() + "", (System.currentTimeMillis() - startTime) / 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class EnterRoomTask2 extends AsyncTask<Void, Void, ResultModel<EnterAnchorRoomModel>> {
		@Override
		protected ResultModel<EnterAnchorRoomModel> doInBackground(Void... tokens) {
			ResultModel<EnterAnchorRoomModel> result = null;
			try {
				result = ServerApi.fetchPrizeTypeList(String
						.valueOf(anchorRoom.getId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(
				ResultModel<EnterAnchorRoomModel> result) {
			applyEnterRoom(result);
		}

		protected void applyEnterRoom(
				ResultModel<EnterAnchorRoomModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 200) {
					enterLoading = false;
					EnterAnchorRoomModel model = result.getResult();

					giftTypes = model.prizesList;
					if (giftTypes != null && giftTypes.size() > 0) {
						hasPrizes = true;
						actionMenu.setVisibility(View.VISIBLE);
						for (GiftTypeInfo gif : giftTypes) {
						}
					} else {
						hasPrizes = false;
						actionMenu.setVisibility(View.INVISIBLE);
					}
					onPrizeTypesLoaded();
				}
			}
		}
	}

	private class PrizeTask extends AsyncTask<Void, Void, ResultModel<PrizesResult>> {
		@Override
		protected ResultModel<PrizesResult> doInBackground(Void... tokens) {
			ResultModel<PrizesResult> result = null;
			try {
				result = ServerApi.fetchPrizeList(
						String.valueOf(anchorRoom.getId()), roomNotice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ResultModel<PrizesResult> result) {
			applyPrizes(result);
		}

		protected void applyPrizes(ResultModel<PrizesResult> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 200) {
					giftCountMap.clear();
					PrizesResult prize = result.getResult();
					prize.golds = prize.draw_price;
					List<GiftInfo> prizes = prize.prizesList;
					int index = 1;
					for (GiftInfo prizeInfo : prizes) {
						giftCountMap.put(prizeInfo.id, index);

						prizeInfo.texture = "prize" + prizeInfo.id;
						prizeInfo.id = String.valueOf(index);
						prizeInfo.count = 0;
						index++;
					}
					prize.prizes = prizes;
					prizesResult = prize;
				}
			}
		}
	}

	private class PrizeSuperTask extends
			AsyncTask<Void, Void, ResultModel<PrizesSuperResult>> {
		@Override
		protected ResultModel<PrizesSuperResult> doInBackground(Void... tokens) {
			ResultModel<PrizesSuperResult> result = null;
			try {
				result = ServerApi.drawLottery(
						String.valueOf(anchorRoom.getId()), gameTimes,
						roomNotice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ResultModel<PrizesSuperResult> result) {
			applyPrizeSuper(result);
		}

		protected void applyPrizeSuper(ResultModel<PrizesSuperResult> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 200) {
					gameResults.clear();
					List<List<GiftInfo>> lists = result.getResult().prizesList;
					giftLists = lists;
					for (int i = 0; i < lists.size(); i++) {
						List<GiftInfo> sublist = lists.get(i);
						GiftInfo gold = sublist.get(0);
						GiftInfo giftInfo = sublist.get(1);
						if (giftInfo != null) {
							GiftInfo roomInfo = new GiftInfo();
							roomInfo.zone = giftCountMap.get(giftInfo.giftID) - 1;
							roomInfo.prize_id = String.valueOf(roomInfo.zone + 1);
							roomInfo.prize_count = giftInfo.count;
							roomInfo.type = giftInfo.reward_animate_type;
							roomInfo.sun_count = gold.count;
							gameResults.add(roomInfo);
						}
					}
					long red_joker_money = result.getResult().red_joker_money;
					Log.e("devlog", "result.getResult().red_joker_money :" + result.getResult().red_joker_money);
					App.currentUser.setRed_joker_money(red_joker_money);
					sendGameResult();
				} else if (result.getErrorCode() == 520) {
					showConfirmAndResetDialog(result.getErrorMessage());
					sendAbandonGame();
				} else if (result.getErrorCode() == 505) {
					showRechargeDialog("余额不足");
					sendAbandonGame();
				} else {
					showConfirmDialog(result.getErrorMessage());
					sendAbandonGame();
				}
			}
		}
	}

	class ChatHistoryTask extends
			AsyncTask<String, Void, ResultModel<OnlinelistModel>> {

		@Override
		protected ResultModel<OnlinelistModel> doInBackground(
				String... tokens) {
			ResultModel<OnlinelistModel> result = null;
			try {
				result = ServerApi.fetchOnlineList(tokens[0], tokens[1],
						tokens[2], tokens[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onlineRefreshList.l();
		}

		@Override
		protected void onPostExecute(ResultModel<OnlinelistModel> result) {
			applyOnlineList(result);
		}

		protected void applyOnlineList(ResultModel<OnlinelistModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 200) {
					onlineRefreshList.k();

					onlineList2 = result.getResult();
					if (pageIndex == 1) {
						rankUsers.clear();
					}
					if (onlineList2 != null && onlineList2.getRankList() != null) {
						rankUsers.addAll(onlineList2.getRankList());
					}
					onlineAdapter.notifyDataSetChanged();
				}
			}

		}

	}

	List<UserModel> rankUsers;

	class OnlineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rankUsers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return rankUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View conView, ViewGroup arg2) {
			View view;
			if (conView != null) {
				view = conView;
			} else {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.item_tfonline, null);
			}
			CircleImageView head = (CircleImageView) view
					.findViewById(R.id.head);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView rank = (ImageView) view.findViewById(R.id.rank);
			ImageView room = (ImageView) view.findViewById(R.id.roommanager);
			ImageView guard = (ImageView) view.findViewById(R.id.guard);
			UserModel user = rankUsers.get(arg0);
			rank.setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + user.getUser_rank()));

			if (user.getUser_type() == 3) {
				room.setVisibility(View.VISIBLE);
			} else {
				room.setVisibility(View.GONE);
			}

			if (user.getGuard_type() == 2) {
				guard.setImageResource(R.drawable.guard_yeard);
			} else if (user.getGuard_type() == 1) {
				guard.setImageResource(R.drawable.guard_month);
			} else {
				guard.setImageDrawable(null);
			}

			ImageLoader.getInstance().displayImage(
					App.currentServer.getImg_server()
					+ user.getSmall_head_url(), head,
					DisplayOptions.withDefaultImage(R.drawable.img_head_def));

			name.setText(user.getNickname());

			return view;
		}

	}

	class AllRankTask extends
			AsyncTask<Void, Void, ResultModel<AllRankModel>> {

		@Override
		protected ResultModel<AllRankModel> doInBackground(Void... tokens) {
			ResultModel result = null;
			try {
				result = ServerApi.fetchAllRank("" + anchorRoom.getId(), "" + enterRoomModel.getPlay_record_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<AllRankModel> result) {
			applyAllRank(result);
		}

		protected void applyAllRank(ResultModel<AllRankModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 200) {
					allRank = result.getResult();
					localUsers = allRank.getLocal();
					if (localUsers == null) {
						localUsers = new ArrayList<UserModel>();
					}
					rankAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localUsers.size();
		}

		@Override
		public Object getItem(int arg0) {
			return localUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View conView, ViewGroup arg2) {
			View view;
			if (conView != null) {
				view = conView;
			} else {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.item_tfrank, null);
			}
			TextView no = (TextView) view.findViewById(R.id.rank);
			CircleImageView head = (CircleImageView) view
					.findViewById(R.id.head);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView contribution = (TextView) view.findViewById(R.id.gongxian);
			ImageView crown = (ImageView) view.findViewById(R.id.crown);
			UserModel user = localUsers.get(arg0);

			switch (arg0) {
				case 0:
					no.setText("" + (arg0 + 1));
					no.setTextColor(Color.parseColor("#F32100"));
					crown.setVisibility(View.VISIBLE);
					crown.setImageResource(R.drawable.img_head_top_1);
					break;
				case 1:
					no.setText("" + (arg0 + 1));
					no.setTextColor(Color.parseColor("#FF8D28"));
					crown.setVisibility(View.VISIBLE);
					crown.setImageResource(R.drawable.img_head_top_2);
					break;
				case 2:
					no.setText("" + (arg0 + 1));
					no.setTextColor(Color.parseColor("#FFDA09"));
					crown.setVisibility(View.VISIBLE);
					crown.setImageResource(R.drawable.img_head_top_3);
					break;
				default:
					no.setText("" + (arg0 + 1));
					no.setTextColor(Color.parseColor("#505050"));
					crown.setVisibility(View.GONE);
					no.setBackgroundColor(Color.parseColor("#00000000"));
					break;
			}


			ImageView rank = (ImageView) view.findViewById(R.id.rankiv);

			ImageView room = (ImageView) view.findViewById(R.id.roommanager);
			ImageView guard = (ImageView) view.findViewById(R.id.guard);


			rank.setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + user.getUser_rank()));

			if (user.getUser_type() == 3) {
				room.setVisibility(View.VISIBLE);
			} else {
				room.setVisibility(View.GONE);
			}

			if (user.getGuard_type() == 2) {
				guard.setImageResource(R.drawable.guard_yeard);
			} else if (user.getGuard_type() == 1) {
				guard.setImageResource(R.drawable.guard_month);
			} else {
				guard.setImageDrawable(null);
			}

			ImageLoader.getInstance().displayImage(
					App.currentServer.getImg_server()
					+ user.getSmall_head_url(), head,
					DisplayOptions.withDefaultImage(R.drawable.img_head_def));

			name.setText(user.getNickname());
			contribution.setText("" + user.getContribution());

			return view;
		}

	}

	List<UserModel> localUsers;
	/**
	 * 荣耀榜
	 */
	RankAdapter rankAdapter;

	class GuardAdapter extends BaseAdapter {

		List<UserModel> users;

		public GuardAdapter(List<UserModel> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int arg0) {
			return users.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View conView, ViewGroup arg2) {
			View view;
			if (conView != null) {
				view = conView;
			} else {
				view = liveActivity.getLayoutInflater().inflate(
						R.layout.item_guard2_4, null);
			}
			CircleImageView head = (CircleImageView) view
					.findViewById(R.id.head);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView nickname = (TextView) view.findViewById(R.id.nickname);
			UserModel user = users.get(arg0);
			nickname.setText(user.getNickname());
			if ("2".equals(user.getType())) {
				image.setImageResource(R.drawable.guard_yeard);
			} else if ("1".equals(user.getType())) {
				image.setImageResource(R.drawable.guard_month);
			} else {
				image.setImageDrawable(null);
			}

			ImageLoader.getInstance().displayImage(
					App.currentServer.getImg_server()
					+ user.getSmall_head_url(), head,
					DisplayOptions.withDefaultImage(R.drawable.default_image));
			return view;
		}

	}

	class GuardListTask extends
			AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

		@Override
		protected ResultModel<BuyGuardModel> doInBackground(
				Void... tokens) {
			ResultModel result = null;
			try {
				result = ServerApi.fetchGuard("" + anchorRoom.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultModel<BuyGuardModel> result) {
			applyBuyGuard(result);
		}

		protected void applyBuyGuard(ResultModel<BuyGuardModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getErrorCode() == 200) {
					BuyGuardModel guard = result.getResult();
					List<UserModel> users = guard.getGuardList();
					updateGuardList(users);
				}
			}
		}
	};

	public RelativeLayout floatLayout;
	public Button actionButton;
	public FloatingActionsMenu actionMenu;

	private boolean enterLoading;

	TIMUserStatusListener userStatusListener;

	private String roomNotice;
	public RelativeLayout bottomLayout2;
	private String gameTimes;
	ArrayList<GiftInfo> gameResults;
	List<List<GiftInfo>> giftLists;
	HashMap<String, Integer> giftCountMap;
	int pageIndex;
	public RelativeLayout bannedLayout;
	PrizesResult prizesResult;
	TextView titleText;
	public IDanmakuView danmakuView;
	public IjkVideoView videoView;

}
