package com.vellavik.dwzb.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.util.AnimationTool;
import com.dawang.live.tank.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.GroupChatAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.dialog.FullScreenDialog;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.view.ProgressWheel;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    public float downX;

    public BridgeWebView webView;

    TextView titleText;

    public RelativeLayout topLayout;

    private RelativeLayout guardLayout;

    private RelativeLayout sunLayout;

    private TextView sunCountText;

    private TextView blackText;

    private ProgressWheel progressWheel;

    private ImageView avatarImage;

    private GroupChatAdapter messageAdapter;

    private RelativeLayout.LayoutParams danmakuParams;

    private DanmakuContext danmakuContext;

    private BaseDanmakuParser danmakuParser;

    private LiveGroupActivity liveActivity;

    private TIMConversation groupConversation;

    // webView
    public FullScreenDialog confirmDialog;

    private LinearLayout bottomLayout;

    private RelativeLayout giftEffectLayout1;

    public RelativeLayout floatLayout;

    private Timer heartTimer;

    private Timer sunTimer;

    private Timer guardTimer;

    private Timer retryTimer;

    public RelativeLayout animationView;

    public AnchorRoomModel anchorRoom;

    public IjkVideoView videoView;

    public Button actionButton;

    public RelativeLayout bannedLayout;

    public RelativeLayout chatContainer;

    public RelativeLayout giftLayout;

    public TextView countText;

    public RelativeLayout bottomLayout2;

    public EnterAnchorRoomModel enterRoomModel;

    public long roomId;

    public ListView chatList;

    public IDanmakuView danmakuView;

    public boolean isFirstLoad;

    public long giftTotal = 0L;

    private int danmakuBottomMargin = 0;

    private boolean isDanmakuOn = false;

    private long startTime = 0L;

    private LinkedHashMap<View, String> giftViewOwners;

    private LinkedHashMap<String, MessageModel<GiftMessageModel>> pendingGiftMap;

    private List<MessageModel<GiftMessageModel>> giftQueue;

    private LinkedHashMap<View, String> queuedGiftViewOwners;

    private LinkedHashMap<String, MessageModel<GiftMessageModel>> pendingComeMap;

    public int blackUserType;

    private int playCount;

    public List<GiftModel> giftList;

    Handler handler;

    TIMUserStatusListener userStatusListener;

    TIMCallBack joinGroupCallback;

    TIMMessageListener messageListener;

    public String streamQuality;

    private BaseCacheStuffer.Proxy cacheStuffer;


    public static LiveFragment2_4 newInstance(Serializable mAnchorRoomModel, boolean isStart) {
        LiveFragment2_4 fragment = new LiveFragment2_4();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mAnchorRoomModel", mAnchorRoomModel);
        bundle.putBoolean("isStart", isStart);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAnchorRoomModel", anchorRoom);
        outState.putBoolean("isStart", isDanmakuOn);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivity = (LiveGroupActivity) getActivity();
        Bundle bundle = getArguments();
        anchorRoom = (AnchorRoomModel) bundle.getSerializable("mAnchorRoomModel");
        isDanmakuOn = bundle.getBoolean("isStart");
        if (savedInstanceState != null) {
            anchorRoom = (AnchorRoomModel) savedInstanceState.getSerializable("mAnchorRoomModel");
            isDanmakuOn = savedInstanceState.getBoolean("isStart");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        topLayout = (RelativeLayout) inflater.inflate(R.layout.acitivty_twopfour_live, container, false);
        initPortraitSizes();
        initLandscapeSizes();
        initViews();
        setupUpMenu();
        setupCenterTab();
        onDestroyHook();
        showGame();
        if (isDanmakuOn) {
            startLive();
        }
        return topLayout;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Keeps a comma separated list of recently visited rooms, newest first.
    private void saveHistory() {
        String history = DisplayOptions.getString("history", "", getContext());
        String[] h = history.split(",");
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, h);
        if (list.size() > 0) {
            if (list.size() < 10) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(anchorRoom.getId() + "")) {
                        list.remove(i);
                        break;
                    }
                }
                history = anchorRoom.getId() + ",";
                for (int i = 0; i < list.size(); i++) {
                    history += list.get(i) + ",";
                }
            } else {
                boolean b = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(anchorRoom.getId() + "")) {
                        list.remove(i);
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    list.remove(list.size() - 1);
                }
                history = anchorRoom.getId() + ",";
                for (int i = 0; i < list.size(); i++) {
                    history += list.get(i) + ",";
                }
            }
            DisplayOptions.putString("history", history, getContext());
        } else {
            DisplayOptions.putString("history", anchorRoom.getId() + ",", getContext());
        }
    }

    private void initViews() {
        bottomLayout = (LinearLayout) topLayout.findViewById(R.id.uibottom);

        animationView = (RelativeLayout) topLayout.findViewById(R.id.animationView);
        animationView.setVisibility(View.INVISIBLE);

        avatarImage = (ImageView) topLayout.findViewById(R.id.blurbg);

        chatContainer = (RelativeLayout) topLayout.findViewById(R.id.mask);
        chatContainer.setOnClickListener(this);
        chatContainer.setVisibility(View.GONE);

        bannedLayout = (RelativeLayout) topLayout.findViewById(R.id.loading_bg);
        blackText = (TextView) topLayout.findViewById(R.id.blacktext);
        countText = (TextView) topLayout.findViewById(R.id.tiptext);

        videoView = (IjkVideoView) topLayout.findViewById(R.id.videoview);

        danmakuView = (IDanmakuView) topLayout.findViewById(R.id.sv_danmaku);

        giftLayout = (RelativeLayout) topLayout.findViewById(R.id.tipparent);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannedLayout.getLayoutParams();
        layoutParams.height = (int) downX;
        bannedLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams tiplayoutParams = (RelativeLayout.LayoutParams) giftLayout.getLayoutParams();
        tiplayoutParams.height = (int) downX;
        giftLayout.setLayoutParams(tiplayoutParams);
    }

    public void loginIm() {
        TIMUser user = new TIMUser();
        user.setAccountType(DisplayOptions.accountType + "");
        user.setAppIdAt3rd(DisplayOptions.sdkAppId + "");
        if (App.currentUser != null && App.currentUser.getLogin_name() != null) {
            user.setIdentifier(App.currentUser.getLogin_name());
        } else {
            user.setIdentifier("");
        }

        TIMManager.getInstance().login(
                DisplayOptions.sdkAppId, user, App.currentUser.getUser_sign(), joinGroupCallback
        );
        TIMManager.getInstance().setUserStatusListener(userStatusListener);
    }


    private void sendChatText(String msg, boolean isSent) {
        TIMMessage timMessage = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);
        //将elem添加到消息
        if (timMessage.addElement(elem) != 0) {
            return;
        }
        if (groupConversation == null) {
            return;
        }
        if (isSent) {
            groupConversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onSuccess(TIMMessage sent) {
                    onSent(sent);
                }

                @Override
                public void onError(int code, String desc) {
                }

                public void onSent(TIMMessage timMessage) {

                }
            });
        }

        try {
            dispatchLiteMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startLive() {
        saveHistory();
        liveActivity.viewPager.setTouch(false);
        startTime = System.currentTimeMillis();
        moveOffScreen(giftEffectLayout1);
        moveOffScreen(guardLayout);
        giftViewOwners.put(giftEffectLayout1, "");
        giftViewOwners.put(guardLayout, "");
        pendingGiftMap.clear();
        moveOffScreen(sunLayout);
        queuedGiftViewOwners.put(sunLayout, "");
        pendingComeMap.clear();
        sunCountText.setText("" + App.currentUser.getSun_num());
        if (liveActivity.settingDialog.sunNumText != null) {
            liveActivity.settingDialog.sunNumText.setText("" + App.currentUser.getSun_num());
        }
        progressWheel.spin();
        sunTimer = new Timer();
        // Posts message 1004 to the handler once a second
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1004;
                handler.sendMessage(message);
            }
        };

        sunTimer.schedule(task, 0, 1000);
        guardTimer = new Timer();
        retryTimer = new Timer();
        initDanmaku();
        new EnterRoomTask().execute();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                liveActivity.viewPager.setTouch(true);
            }
        }, 1000);
        messageAdapter.messages.clear();
        AnimationTool.createAnimationView(animationView);
    }

    public void stopLive() {
        giftLayout.setVisibility(View.VISIBLE);
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.setVisibility(View.INVISIBLE);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            if (animationView != null) {
                animationView.setVisibility(View.VISIBLE);
            }
        }

        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        if (sunTimer != null) {
            sunTimer.cancel();
            sunTimer = null;
        }
        if (guardTimer != null) {
            guardTimer.cancel();
            guardTimer = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        giftQueue.clear();
        danmakuView.release();
        videoView.a(true);
        TIMManager.getInstance().removeMessageListener(messageListener);
        TIMGroupManager.getInstance().quitGroup(anchorRoom.getId() + "", new TIMCallBack() {
            @Override
            public void onSuccess() {
                TIMManager.getInstance().logout();
                new WatchTimeTask().execute();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });

        AnimationTool.removeAnimationView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeGame();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setupPlayer() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams vlayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(vlayoutParams);
            WindowManager wm = this.getActivity().getWindowManager();
            int height = wm.getDefaultDisplay().getHeight();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannedLayout.getLayoutParams();
            layoutParams.height = height;
            bannedLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams tiplayoutParams = (RelativeLayout.LayoutParams) giftLayout.getLayoutParams();
            tiplayoutParams.height = height;
            giftLayout.setLayoutParams(tiplayoutParams);


        } else {
            RelativeLayout.LayoutParams vlayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            vlayoutParams.height = (int) downX;
            videoView.setLayoutParams(vlayoutParams);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannedLayout.getLayoutParams();
            layoutParams.height = (int) downX;
            bannedLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams tiplayoutParams = (RelativeLayout.LayoutParams) giftLayout.getLayoutParams();
            tiplayoutParams.height = (int) downX;
            giftLayout.setLayoutParams(tiplayoutParams);


        }
        videoView.setAspectRatio(5);
        videoView.b();
        videoView.setBackgroundResource(R.drawable.live_bg);
        videoView.setVideoPath(enterRoomModel.getRoom().getPlay_url().getFlv_play_url_raw());
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                playCount = 0;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // 3: video rendering started
                if (what == 3) {
                    isFirstLoad = true;
                    giftLayout.setVisibility(View.GONE);
                }

                return false;
            }
        });


        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {

                if (what == -10000) {
                    countText.setText(getResources().getText(R.string.hit_noplay));
                    giftLayout.setVisibility(View.VISIBLE);
                    // Asks the handler to retry playback after ten seconds
                    if (playCount < 4) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1005;
                                handler.sendMessage(message);
                            }
                        };

                        if (retryTimer != null) {
                            retryTimer.schedule(task, 10000);
                        }
                    }
                } else {
                    giftLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                countText.setText(getResources().getText(R.string.hit_noplay));
                giftLayout.setVisibility(View.VISIBLE);
                if (playCount < 4) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1005;
                            handler.sendMessage(message);
                        }
                    };

                    if (retryTimer != null) {
                        retryTimer.schedule(task, 10000);
                    }
                }
            }
        });
        videoView.start();

    }

    public void switchQuality(String quality) {
        if ("h".equals(quality)) {
            videoView.setVideoPath(enterRoomModel.getRoom().getPlay_url().getFlv_play_url_low());
            streamQuality = "h";
        } else if ("hh".equals(quality)) {
            videoView.setVideoPath(enterRoomModel.getRoom().getPlay_url().getFlv_play_url_high());
            streamQuality = "hh";
        } else if ("hhh".equals(quality)) {
            videoView.setVideoPath(enterRoomModel.getRoom().getPlay_url().getFlv_play_url_raw());
            streamQuality = "hhh";
        }
        videoView.start();
    }

    private void initDanmaku() {

        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 4); // 滚动弹幕最大显示4行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_DEFAULT, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.0f)
                .setCacheStuffer(new SpannedCacheStuffer(), cacheStuffer)  // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        danmakuParams = (RelativeLayout.LayoutParams) danmakuView.getView().getLayoutParams();
        danmakuBottomMargin = danmakuParams.bottomMargin;

        if (danmakuView != null) {

            danmakuParser = createParser((InputStream) null);

            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    danmakuView.start();
                }
            });
            danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                    Log.d("DFM", "onDanmakuClick text:" + latest.text);
                }

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick danmakus size:" + danmakus.size());
                }
            });
            danmakuView.prepare(danmakuParser, danmakuContext);
            danmakuView.showFPS(false);
            danmakuView.enableDanmakuDrawingCache(true);
            ((View) danmakuView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            danmakuView.setVisibility(View.GONE);
        }
    }

    class ViewMessageThread extends Thread {
        View view;

        public ViewMessageThread(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.obj = view;
            message.what = 1003;
            handler.sendMessage(message);
        }
    }

    class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {

        @Override
        protected ResultModel<SunModel> doInBackground(Void... params) {
            return fetchSunInfo(params);
        }

        @Override
        protected void onPostExecute(ResultModel<SunModel> result) {
            applySun(result);
        }

        protected ResultModel<SunModel> fetchSunInfo(Void... arg0) {
            ResultModel<SunModel> result = null;

            try {
                result = ServerApi.fetchSun();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void applySun(ResultModel<SunModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getResult() != null && result.getResult().getUser() != null) {
                if (result.getErrorCode() == 200 || result.getErrorCode() == 508) {
                    App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                    sunCountText.setText("" + App.currentUser.getSun_num());
                }
            }
        }
    }

    class GuardListTask extends AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... params) {
            return fetchGuardList(params);
        }

        @Override
        protected void onPostExecute(ResultModel<BuyGuardModel> result) {
            applyBuyGuard(result);
        }

        protected ResultModel<BuyGuardModel> fetchGuardList(Void... arg0) {
            ResultModel<BuyGuardModel> result = null;

            try {
                result = ServerApi.fetchGuard(anchorRoom.getId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void applyBuyGuard(ResultModel<BuyGuardModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getErrorCode() == 200) {
                    updateGuardList(result.getResult().getGuardList());
                }
            }
        }
    }


    class WatchTimeTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            return reportWatchTime(params);
        }

        // Reports the seconds spent in the room since startLive()
        protected Void reportWatchTime(Void... param) {
            try {
                long startTime1 = (System.currentTimeMillis() - startTime) / 1000;
                ServerApi.leaveAnchorRoom(anchorRoom.getId() + "", Long.valueOf(startTime1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
