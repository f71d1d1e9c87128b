package com.vellavik.dwzb.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.GroupChatAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.dialog.ConfirmDialog2;
import com.vellavik.dwzb.dialog.FullScreenDialog;
import com.vellavik.dwzb.model.AllRankModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.FullServGiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GiftTypeInfo;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.view.FloatingActionButton;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.vellavik.dwzb.view.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMCallBack;
import com.tencent.TIMUserStatusListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    public List<GiftTypeInfo> giftTypes;
    public boolean hasFollowing;
    public BridgeWebView webView;
    TextView messageText;
    LinearLayout leftPanel;
    LinearLayout messageLayoutExtra;
    TextView labelText;
    public FloatingActionsMenu actionMenu;
    LinearLayout bottomPanel;
    ImageView closeImage;
    TextView nameText;
    TextView followText;
    public RelativeLayout animationView;
    private TextView sunCountText;
    private ProgressWheel progressWheel;
    private GroupChatAdapter messageAdapter;
    private LiveGroupActivity liveActivity;
    TextView rankText;
    TextView scoreText;
    TextView levelText;
    AllRankModel allRank;
    List<UserModel> localUsers;
    RankAdapter rankAdapter;
    ListView rankList;
    OnlineAdapter onlineAdapter;
    PullToRefreshListView onlineRefreshList;
    ListView onlineList;
    public String chatText;
    public String giftText;
    public FullScreenDialog confirmDialog;
    private ImageButton sendButton;
    private ImageButton closeButton;
    private ImageButton backButton;
    public RelativeLayout contentLayout;
    private ImageButton expandButton;
    private boolean drawMenuLoaded;
    private boolean isAnimating;
    private String drawName;
    private String roomNotice;
    private float displayWidth;
    public RelativeLayout bottomLayout2;
    public IjkVideoView videoView;
    public Button actionButton;
    public RelativeLayout topLayout;
    public TextView countText;
    public long anchorId;
    public ListView chatList;
    public boolean isFirstLoad;
    private List<MessageModel> messageQueue = new ArrayList<MessageModel>();
    public List<GiftModel> giftList;
    Handler handler;
    TIMUserStatusListener userStatusListener;
    TIMCallBack joinGroupCallBack;
    TIMCallBack quitGroupCallBack;
    ArrayList<FloatingActionButton> menuButtons;
    int pageIndex;
    LinkedList<CharSequence> messageTexts;

    class GuardListTask extends AsyncTask<Void, Integer, ResultModel<BuyGuardModel>> {

        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... params) {
            return fetchGuards(params);
        }

        @Override
        protected void onPostExecute(ResultModel<BuyGuardModel> model) {
            applyGuards(model);
        }

        protected ResultModel<BuyGuardModel> fetchGuards(Void... params) {
            ResultModel model = null;
            try {
                model = ServerApi.fetchGuardList("" + anchorRoom.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        protected void applyGuards(ResultModel<BuyGuardModel> model) {
            super.onPostExecute(model);
            if (model != null && model.getErrorCode() == 200) {
                updateGuardList(model.getResult().getGuardList());
            }
        }
    }

    class SunInfoTask extends AsyncTask<Void, Integer, ResultModel<SunModel>> {

        @Override
        protected ResultModel<SunModel> doInBackground(Void... params) {
            return fetchSunInfo(params);
        }

        @Override
        protected void onPostExecute(ResultModel<SunModel> model) {
            applySun(model);
        }

        protected ResultModel<SunModel> fetchSunInfo(Void... params) {
            ResultModel<SunModel> model = null;
            try {
                model = ServerApi.fetchSun();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        protected void applySun(ResultModel<SunModel> model) {
            super.onPostExecute(model);
            if (model != null && model.getResult() != null && model.getResult().getUser() != null
                    && (model.getErrorCode() == 200 || model.getErrorCode() == 508)) {
                App.currentUser.setSun_num(model.getResult().getUser().getSun_num());
                sunCountText.setText("" + App.currentUser.getSun_num());
            }
        }

    }

    // Hands the view to the handler so it can be removed on the UI thread
    class RemoveViewThread extends Thread {
        View view;

        public RemoveViewThread(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.obj = view;
            message.what = 1002;
            handler.sendMessage(message);
        }
    }

    class WatchTimeTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return reportWatchTime(params);
        }

        protected Void reportWatchTime(Void... params) {
            try {
                ServerApi.reportWatchDuration("" + anchorRoom.getId(),
                        Long.valueOf((System.currentTimeMillis() - startTime) / 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Builds one floating button per draw type, only once
    private void refreshDrawMenu() {
        if (giftTypes != null && !drawMenuLoaded) {
            for (FloatingActionButton button : menuButtons) {
                actionMenu.removeButton(button);
            }
            menuButtons.clear();
            for (final GiftTypeInfo info : giftTypes) {
                final FloatingActionButton drawButton = new FloatingActionButton(getActivity());
                drawButton.setSize(1);
                drawButton.setBackgroundResource(R.drawable.anchoricon);
                ImageLoader.getInstance().loadImage(App.currentServer.getImg_server() + info.icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        drawButton.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
                drawButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constant.isLogin()) {
                            if (info != null) {
                                drawName = info.draw_name;
                                roomNotice = info.id;
                                new LuckDrawTask().execute(new Void[0]);
                                if (confirmDialog != null) {
                                    confirmDialog.show();
                                }
                                webView.setVisibility(View.VISIBLE);
                                loadGameUrl(info.link_url);
                                actionMenu.setVisibility(View.INVISIBLE);
                                if (bottomLayout2 != null) {
                                    bottomLayout2.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                webView.setVisibility(View.INVISIBLE);
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                                if (bottomLayout2 != null) {
                                    bottomLayout2.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            liveActivity.showShareDialog();
                        }
                    }
                });
                actionMenu.addButton(drawButton);
                menuButtons.add(drawButton);
                drawMenuLoaded = true;
            }
        }
    }

    private void bindActionViews(View view) {
        actionMenu = (FloatingActionsMenu) view.findViewById(R.id.bt_luckdraw);
        actionMenu.toggleIcon.setImageResource(R.drawable.bt_luckdraw);
        chatList = (ListView) view.findViewById(R.id.imlistview);
        messageAdapter = new GroupChatAdapter(liveActivity, messageQueue, chatList);
        chatList.setAdapter(messageAdapter);
        sendButton = (ImageButton) view.findViewById(R.id.bt_chat);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatInput(0);
            }
        });

        expandButton = (ImageButton) view.findViewById(R.id.edit_input);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatInput(1);
            }
        });
        sunCountText = (TextView) view.findViewById(R.id.suncount);
        progressWheel = (ProgressWheel) view.findViewById(R.id.sunprogress);
        closeButton = (ImageButton) view.findViewById(R.id.bt_sun);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSunClick();
            }
        });
        backButton = (ImageButton) view.findViewById(R.id.bt_gift);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftPanel();
            }
        });
    }

    private void openChatInput(int flag) {
        MobclickAgent.onEvent(getContext(), "vertical_talk_click");
        if (Constant.isLogin()) {
            liveActivity.showChatInputDialog(flag);
        } else {
            if (Constant.getGuestChat() < App.errorCount) {
                liveActivity.showChatInputDialog(flag);
            } else {
                liveActivity.showShareDialog();
            }
        }
    }

    private void openGiftPanel() {
        MobclickAgent.onEvent(getContext(), "vertica_gift_click");
        if (Constant.isLogin())
            liveActivity.showGiftBagDialog();
        else
            liveActivity.showShareDialog();
    }

    private void onSunClick() {
        MobclickAgent.onEvent(getContext(), "vertica_sun_click");

        if (Constant.isLogin()) {
            if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
                new GiftTokenTask().execute(new Void[0]);
            }
        } else {
            if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
                new GiftTokenTask().execute(new Void[0]);
            } else {
                liveActivity.showShareDialog();
            }
        }
    }

    private void bindFollowViews(View view) {
        bottomPanel = (LinearLayout) view.findViewById(R.id.guanzhu_ev);
        closeImage = (ImageView) view.findViewById(R.id.guanzhu_iv);
        nameText = (TextView) view.findViewById(R.id.tvLable5);
        followText = (TextView) view.findViewById(R.id.tvLable6);
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "vertical_follow_click");

                if (Constant.isLogin()) {
                    if (!hasFollowing) {
                        followAnchor(closeImage, nameText, followText, bottomPanel);
                    } else {
                        confirmUnfollow();
                    }
                } else {
                    liveActivity.showShareDialog();
                }
            }
        });
    }

    private void confirmUnfollow() {
        new ConfirmDialog2.Builder(getActivity())
                .setMessage("确定取消对该主播的关注吗?")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unfollowAnchor(closeImage, nameText, followText, bottomPanel);
                dialog.dismiss();
            }
        }).create().show();
    }

    private void updateFollowState(boolean change) {
        if (hasFollowing) {
            closeImage.setVisibility(View.GONE);
            bottomPanel.setBackgroundColor(Color.parseColor("#ADADAD"));
            nameText.setText("已关注");
            if (change) {
                anchorId++;
            }
            followText.setText("" + formatLargeNumber(anchorId));
        } else {
            nameText.setText("关注");
            closeImage.setVisibility(View.VISIBLE);
            bottomPanel.setBackgroundColor(Color.parseColor("#FFB90F"));
            if (change) {
                anchorId--;
            }
            if (anchorId < 0) {
                anchorId = 0;
            }
            followText.setText("" + formatLargeNumber(anchorId));
        }
    }

    private void bindRankViews(View view) {
        rankText = (TextView) view.findViewById(R.id.rank7);
        rankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankText.setBackgroundResource(R.drawable.title_rank_shape);
                levelText.setBackgroundResource(R.color.transparent);
                scoreText.setBackgroundResource(R.color.transparent);
                rankText.setTextColor(Color.parseColor("#ffffff"));
                levelText.setTextColor(Color.parseColor("#505050"));
                scoreText.setTextColor(Color.parseColor("#505050"));
                if (allRank != null && allRank.getSeven() != null) {
                    localUsers = allRank.getSeven();
                } else {
                    localUsers = new ArrayList<UserModel>();
                }
                rankAdapter.notifyDataSetChanged();
            }
        });
        scoreText = (TextView) view.findViewById(R.id.rankall);
        scoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankText.setBackgroundResource(R.color.transparent);
                levelText.setBackgroundResource(R.color.transparent);
                scoreText.setBackgroundResource(R.drawable.title_rank_shape);
                rankText.setTextColor(Color.parseColor("#505050"));
                levelText.setTextColor(Color.parseColor("#505050"));
                scoreText.setTextColor(Color.parseColor("#ffffff"));
                if (allRank != null && allRank.getAll() != null) {
                    localUsers = allRank.getAll();
                } else {
                    localUsers = new ArrayList<UserModel>();
                }
                rankAdapter.notifyDataSetChanged();
            }
        });
        levelText = (TextView) view.findViewById(R.id.localrank);
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankText.setBackgroundResource(R.color.transparent);
                levelText.setBackgroundResource(R.drawable.title_rank_shape);
                scoreText.setBackgroundResource(R.color.transparent);
                rankText.setTextColor(Color.parseColor("#505050"));
                levelText.setTextColor(Color.parseColor("#ffffff"));
                scoreText.setTextColor(Color.parseColor("#505050"));
                if (allRank != null && allRank.getLocal() != null) {
                    localUsers = allRank.getLocal();
                } else {
                    localUsers = new ArrayList<UserModel>();
                }
                rankAdapter.notifyDataSetChanged();
            }
        });
        rankList = (ListView) view.findViewById(R.id.view_listview);
        localUsers = new ArrayList<UserModel>();
        rankAdapter = new RankAdapter();
        rankList.setAdapter(rankAdapter);
    }

    private void bindOnlineViews(View view) {
        onlineRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        onlineRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        onlineRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageIndex = 1;
                new ChatHistoryTask().execute(new String[]{chatText, giftText, "" + pageIndex, "20"});
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pageIndex++;
                new ChatHistoryTask().execute(new String[]{chatText, giftText, "" + pageIndex, "20"});
            }
        });
        onlineList = (ListView) onlineRefreshList.getRefreshableView();
        onlineAdapter = new OnlineAdapter();
        onlineList.setAdapter(onlineAdapter);
    }

    // Scrolls the next queued message across the screen, one at a time
    private void showNextMessage() {
        if (!isAnimating) {
            CharSequence cs = messageTexts.poll();
            if (!TextUtils.isEmpty(cs)) {
                messageText.setText(cs);

                float tranX = displayWidth + leftPanel.getWidth();
                Animation animation = new TranslateAnimation(Animation.ABSOLUTE, displayWidth, Animation.ABSOLUTE, -tranX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                animation.setDuration(10000);

                animation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator));

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        messageLayoutExtra.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.VISIBLE);
                        leftPanel.setVisibility(View.VISIBLE);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        messageText.setVisibility(View.INVISIBLE);
                        isAnimating = false;
                        if (messageTexts.size() > 0) {
                            showNextMessage();
                        } else {
                            messageLayoutExtra.setVisibility(View.GONE);
                            leftPanel.setVisibility(View.GONE);
                        }
                    }
                });

                leftPanel.startAnimation(animation);
            }
        }
    }

    /**
     * 二级礼物(中奖礼物)弹幕
     *
     * @param model
     * @return
     */
    private SpannableString buildGiftBroadcast(
            MessageModel<FullServGiftMessageModel> model) {

        SpannableString ss = null;
        if (TextUtils.isEmpty(model.getObj().getGift_name())) {
            return ss;
        }
        String giftName = model.getObj().getGift_name() == null ?
                "" : model.getObj().getGift_name();
        String showStr = model.getNickname() + " 送给 " +
                model.getObj().getAnchor_nickname()
                + model.getObj().getGift_acount() + "个"
                + giftName + "礼物";
        final String giftUrl = App.currentServer.getImg_server() + model.getObj().getImg_url();

        if (ImageLoader.getInstance().getDiskCache().get(giftUrl).exists()) {
            File fileFromDiskCache = ImageLoader.getInstance().getDiskCache().get(giftUrl);
            final BitmapDrawable db = new BitmapDrawable(fileFromDiskCache.getPath());
            db.setBounds(0, 0, (int) App.appContext.getResources()
                            .getDimension(R.dimen.giftwidth),
                    (int) App.appContext.getResources().getDimension(
                            R.dimen.giftheight));
            ss = new SpannableString(showStr);
            int start2 = showStr.indexOf("礼物");
            ImageSpan is = new ImageSpan(db);
            ss.setSpan(is, start2, start2 + 2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            int start = showStr.indexOf(model.getObj().getAnchor_nickname());

            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")),
                    0, model.getNickname().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")),
                    start, start + model.getObj().getAnchor_nickname().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            ss = new SpannableString(showStr);

            int start = showStr.indexOf(model.getObj().getAnchor_nickname());

            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")),
                    0, model.getNickname().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")),
                    start, start + model.getObj().getAnchor_nickname().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
