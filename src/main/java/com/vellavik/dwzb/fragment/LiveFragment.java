/*
 * Runs one live room page inside a pager: it plays the room's video stream, joins the room's
 * instant-messaging group, and turns incoming JSON messages into chat rows, scrolling comments,
 * gift bubbles, gift animations and server-wide marquee notices. startLive must run after
 * onCreateView has bound the views. It starts the once-a-second sun timer, prepares the comment
 * layer and fires EnterRoomTask, whose success path sets enterRoom and enterResult, schedules the
 * room refresh poll, starts the player and only then logs in to IM. Timers and background tasks
 * hand work back to the UI through uiHandler using message codes 1001 to 1005. stopLive cancels
 * the timers, quits the group, logs out and reports the length of the stay to the server, while a
 * web view in a full-screen dialog runs a lucky-draw game that calls back through named bridge
 * handlers.
 */
package com.vellavik.dwzb.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.util.AnimationTool;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.adapter.DarkGroupChatAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.dialog.AnchorInfoDialog;
import com.vellavik.dwzb.dialog.ConfirmDialog2;
import com.vellavik.dwzb.dialog.FullScreenDialog;
import com.vellavik.dwzb.dialog.GuardInfoDialog2;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.BuySofaModel;
import com.vellavik.dwzb.model.ComeMessageModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.FullServGiftMessageModel;
import com.vellavik.dwzb.model.FullServGuardMessageModel;
import com.vellavik.dwzb.model.FullServMessageModel;
import com.vellavik.dwzb.model.GiftInfo;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.GiftTypeInfo;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.NormalMessageModel;
import com.vellavik.dwzb.model.PrizesResult;
import com.vellavik.dwzb.model.PrizesSuperResult;
import com.vellavik.dwzb.model.PrizesTimes;
import com.vellavik.dwzb.model.RefreshAnchorRoomModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SofaModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.util.JsonUtil;
import com.vellavik.dwzb.util.MessageTypes;
import com.vellavik.dwzb.view.CircleImageView;
import com.vellavik.dwzb.view.FloatingActionButton;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.vellavik.dwzb.view.HorizontalListView;
import com.vellavik.dwzb.view.MoveLayout;
import com.vellavik.dwzb.view.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the click listener for the controls bound in initViews, dispatching on view id, and as
 * the touch listener of the root view, so the UI layer can be dragged sideways off the video.
 */
public class LiveFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Room data from a successful EnterRoomTask. It is null until that task finishes and an empty
     * model after a failed enter, so sendChat, the gift senders and the 1005 reconnect all depend
     * on a successful enter having happened first.
     */
    public EnterAnchorRoomModel enterRoom;

    /**
     * The whole enter response, kept so joinGroupCallback can read the come-effect id. It is
     * assigned before loginIm runs, so it is always set by the time the join callback fires.
     */
    private ResultModel<EnterAnchorRoomModel> enterResult = null;

    /**
     * Host activity, cast in onCreate; the fragment only works inside LiveGroupActivity, whose
     * view pager, dialogs and message cache it uses throughout.
     */
    private LiveGroupActivity liveActivity;

    private RelativeLayout tipParent;
    private LinearLayout hotParent;

    private TextView liveCountText;
    private TextView anchorNameText;

    private ImageButton chatButton;
    public Button followButton;
    private ImageButton sunButton;
    private ImageButton giftButton;
    private ImageButton switchButton;
    private ImageButton moreButton;
    private ImageButton closeButton;

    private ImageButton buyGuardButton;
    private ImageButton shareButton;
    private ImageButton closeCloseButton;
    private CircleImageView anchorIcon;

    private TextView rankButton;
    private ImageView anchorRankImage;
    private ImageView sofaButton1;
    private ImageView sofaButton2;
    private ImageView sofaButton3;
    private ImageView sofaButton4;
    private CircleImageView sofaHead1;
    private CircleImageView sofaHead2;
    private CircleImageView sofaHead3;
    private CircleImageView sofaHead4;
    /**
     * Seat prices and occupants, replaced by each successful enter, LoadSofaTask or BuySofaTask;
     * the four sofa click cases read their prices from it.
     */
    private SofaModel sofa;

    private ImageView blurBackground;

    private RelativeLayout uiParent;

    public IjkVideoView videoView;
    private TextView sunCountText;
    private TextView blackText;
    private TextView hotCountText;
    private HorizontalListView guardList;
    /**
     * Guards shown in guardList. With fewer than 32 users a blank entry sits at index 0 and serves
     * as the buy-guard slot.
     */
    private List<UserModel> guardUsers;

    private GuardListAdapter guardAdapter;
    public RelativeLayout bottomParent;
    public TextView tipTextView;
    private ProgressWheel sunProgress;
    private RelativeLayout loadingBg;
    public RelativeLayout chatParent;
    public ListView chatList;
    private DarkGroupChatAdapter chatAdapter;
    /**
     * Layout params of the comment view, captured in setupDanmaku so onConfigurationChanged can
     * zero its bottom margin in landscape and restore chatBottomMargin in portrait.
     */
    private RelativeLayout.LayoutParams danmakuLayoutParams;

    /**
     * Milliseconds for one full sun-progress cycle. It is static, so a server override applied in
     * EnterRoomTask stays in effect for every later fragment in the process. The 1004 tick adds
     * 360000 / this value degrees per second: 60000 gives 6, so the wheel fills after 60 ticks.
     */
    private static int sunRefreshInterval = 60000;
    /**
     * Minimum gap in milliseconds between sent chat lines, enforced through canSendChat. It is
     * static and overridden by refresh_chat_time in the same way as the sun interval.
     */
    private static int chatCooldown = 1000;

    /**
     * Follower count of the anchor, replaced on every refresh and nudged up or down by follow and
     * unfollow.
     */
    public long followNum;

    /**
     * Keeps a comma-separated, most-recent-first list of visited room ids under the preference key
     * "history". The current room always moves to the front. Once ten or more ids are stored, a
     * new id pushes out the last one, so the count stays the same. Example: stored "5,3,7," and
     * room 3 gives [5,3,7]; 3 is removed and "3,5,7," is written back. The trailing comma is
     * dropped by String.split on the next read.
     */
    private void saveHistory() {
        String[] roomIds = DisplayOptions.getString("history", "", getContext()).split(",");
        ArrayList<String> data = new ArrayList<String>();
        Collections.addAll(data, roomIds);
        if (data.size() > 0) {
            // Below ten entries nothing is evicted: a repeat visit only moves its id forward, and
            // a new id makes the list one longer.
            if (data.size() < 10) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).equals("" + anchorRoom.getId())) {
                        data.remove(i);
                        break;
                    }
                }
                String history = anchorRoom.getId() + ",";
                for (int i = 0; i < data.size(); i++) {
                    history += data.get(i) + ",";
                }
                DisplayOptions.putString("history", history, getContext());
            } else {
                // The list is full here. A repeat visit removes the old position of its id; a new
                // id needs room, so the entry at the end, the least recent, is dropped before the
                // id is prepended.
                boolean found = false;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).equals("" + anchorRoom.getId())) {
                        data.remove(i);
                        found = true;
                        break;
                    }
                }
                if (false == found) {
                    data.remove(data.size() - 1);
                }

                String history = anchorRoom.getId() + ",";
                for (int i = 0; i < data.size(); i++) {
                    history += data.get(i) + ",";
                }
                DisplayOptions.putString("history", history, getContext());
            }
        } else {
            DisplayOptions.putString("history", anchorRoom.getId() + ",", getContext());
        }

    }

    /**
     * Must run after initViews, because it touches the bubble layouts, the progress wheel and the
     * chat adapter. Timers are created afresh on every call because stopLive cancels them, and a
     * cancelled java.util.Timer cannot schedule again.
     */
    public void startLive() {
        saveHistory();
        // Pager swiping is turned off while the room starts up and switched back on by the delayed
        // runnable one second later.
        liveActivity.viewPager.setTouch(false);
        enterTime = System.currentTimeMillis();

        // Moves both bubble views off-screen and marks their slots free with the empty key, so
        // handleMessage finds no stale bubble or waiting combo left from a previous visit.
        hideBubble(giftEffectLayout1);
        hideBubble(giftEffectLayout2);
        this.bubbleSlot1.put(giftEffectLayout1, "");
        this.bubbleSlot1.put(giftEffectLayout2, "");
        this.pendingBubbles1.clear();

        hideBubble(giftEffectLayout0);
        this.bubbleSlot2.put(giftEffectLayout0, "");
        this.pendingBubbles2.clear();

        sunProgress.resetProgress();
        // Fires immediately and then every second; each tick posts 1004, where the sun wheel
        // advances and a sun fetch starts when the wheel would complete.
        sunTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1004;
                uiHandler.sendMessage(msg);
            }
        };
        sunTimer.schedule(task, 0, 1000);

        chatTimer = new Timer();
        canSendChat = true; // 上次离开时冷却计时已取消
        // The player's error and completion listeners skip the reconnect when this timer is null,
        // so it must exist before setupPlayer runs.
        retryTimer = new Timer();
        setupDanmaku();
        // Everything that needs the server's room data, including the player and the IM login,
        // continues from this task's onPostExecute.
        new EnterRoomTask().execute();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                liveActivity.viewPager.setTouch(true);
            }
        }, 1000);
        // This clear runs on the main thread before EnterRoomTask can reach onPostExecute, so the
        // tip line that task adds stays at the head of the list.
        chatAdapter.messages.clear();

        // Paired with removeAnimationView in stopLive.
        AnimationTool.createAnimationView(rootLayout);
    }

    /**
     * Undoes startLive: closes the game page, shows the tip cover again and cancels all four
     * timers. Each timer is also set to null, so delayed callbacks that check these fields do
     * nothing afterwards.
     */
    public void stopLive() {
        if (gameWebView != null) {
            gameWebView.loadUrl("about:blank");
            gameWebView.setVisibility(View.INVISIBLE);
            if (gameDialog != null) {
                gameDialog.dismiss();
            }
        }
        tipParent.setVisibility(View.VISIBLE);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (sunTimer != null) {
            sunTimer.cancel();
            sunTimer = null;
        }

        if (chatTimer != null) {
            chatTimer.cancel();
            chatTimer = null;
        }

        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        // Gift animations still waiting from this room are dropped so they cannot play after the
        // next enter.
        giftQueue.clear();
        danmakuView.release();
        videoView.a(true);

        // The listener is removed before quitting, so no more group messages reach handleMessage
        // while the room is being left.
        TIMManager.getInstance().removeMessageListener(messageListener);
        TIMGroupManager.getInstance().quitGroup("" + anchorRoom.getId(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                onSuccess(); // 退群失败也要登出并从服务端退房
            }

            @Override
            public void onSuccess() {
                // Logout happens only after the quit completes, and the server leave report
                // follows it.
                TIMManager.getInstance().logout();
                // 从服务端退房
                new LeaveRoomTask().execute();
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
        releaseWebView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the arguments written by newInstance, so onCreate reads either
        // source the same way.
        outState.putSerializable("mAnchorRoomModel", anchorRoom);
        outState.putBoolean("isStart", started);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivity = (LiveGroupActivity) getActivity();
        Bundle args = getArguments();
        anchorRoom = (AnchorRoomModel) args.getSerializable("mAnchorRoomModel");
        started = args.getBoolean("isStart");
        // The arguments are read first and a saved state, when present, overrides both values.
        if (savedInstanceState != null) {
            anchorRoom = (AnchorRoomModel) savedInstanceState.getSerializable("mAnchorRoomModel");
            started = savedInstanceState.getBoolean("isStart");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The portrait UI layer is inflated separately, tagged "portui" and added on top of the
        // root layout.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.acitivty_live, container, false);
        View portUi = inflater.inflate(R.layout.liveui_port, rootLayout, false);
        portUi.setTag("portui");
        rootLayout.addView(portUi);
        // initScreenSize must come before initViews: initViews builds the game dialog, and
        // resizeWebView sizes its web view from webViewHeight.
        initScreenSize();
        initViews(portUi);
        // A fragment created with start set to true plays as soon as its views exist; any other
        // fragment waits for an outside call to startLive.
        if (started) {
            startLive();
        }
        return rootLayout;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private int maxDanmakuLines = 20;
    private BaseDanmakuParser danmakuParser;
    public IDanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private int chatBottomMargin = 0;

    private boolean started = false;

    private boolean canSendChat = true;
    private Timer chatTimer;

    private Timer sunTimer;
    private List<MessageModel> chatMessages = new ArrayList<MessageModel>();
    private Timer refreshTimer;
    public AnchorRoomModel anchorRoom;

    public long sunTotal = 0;
    private int sunLimit = 99;
    private final int maxVisibleMessages = 20;

    private long enterTime = 0;

    private HashMap<String, TIMMessage> receivedMessages = new HashMap<String, TIMMessage>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_closeclose:
                Log.e("bt_closeclose", "bt_closeclose");
                MobclickAgent.onEvent(getContext(), "vertical_close_click");
                getActivity().finish();

                break;
            case R.id.bt_close:
                MobclickAgent.onEvent(getContext(), "vertical_close_click");

                getActivity().finish();

                break;
            case R.id.anchoricon:
                MobclickAgent.onEvent(getContext(), "vertical_head_click");
                new AnchorInfoDialog(liveActivity).show();

                break;
            case R.id.livecount:
                new AnchorInfoDialog(liveActivity).show();
                break;
            case R.id.bt_follow:
                MobclickAgent.onEvent(getContext(), "vertical_follow_click");
                // The button is hidden at once, before the server answers; follow runs on its own
                // thread and only reports failures.
                if (Constant.isLogin()) {
                    follow(followButton, false, "+关注");
                    followButton.setVisibility(View.GONE);
                } else {
                    liveActivity.showLoginPanelDialog();
                }
                break;
            case R.id.bt_sun:
                MobclickAgent.onEvent(getContext(), "vertica_sun_click");
                if (Constant.isLogin()) {
                    // The shown sun count decides: anyone with suns left sends one, and only a
                    // guest with none gets the login panel. A logged-in user with zero suns gets
                    // no response.
                    if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
                        new SendSunGiftTask().execute();
                    }
                } else {
                    if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
                        new SendSunGiftTask().execute();
                    } else {
                        liveActivity.showLoginPanelDialog();
                    }
                }
                break;
            case R.id.bt_gift:
                MobclickAgent.onEvent(getContext(), "vertica_gift_click");
                if (Constant.isLogin()) {
                    liveActivity.showGiftPanelDialog();
                } else {
                    liveActivity.showLoginPanelDialog();
                }
                break;
            case R.id.bt_rank:
                liveActivity.showRechargeDialog();
                break;
            case R.id.buyguard:
                if (Constant.isLogin()) {
                    liveActivity.showGuardPriceDialog2();
                } else {
                    liveActivity.showLoginPanelDialog();
                }

                break;
            case R.id.sofa1:
                if (Constant.isLogin()) {
                    if (sofa != null) showBuySofaDialog("" + sofa.getSofa_1_money(), 1); // 进房未成功时还没有沙发价
                } else {
                    liveActivity.showLoginPanelDialog();
                }

                break;
            case R.id.sofa2:
                if (Constant.isLogin()) {
                    if (sofa != null) showBuySofaDialog("" + sofa.getSofa_2_money(), 2);
                } else {
                    liveActivity.showLoginPanelDialog();
                }
                break;
            case R.id.sofa3:
                if (Constant.isLogin()) {
                    if (sofa != null) showBuySofaDialog("" + sofa.getSofa_3_money(), 3);
                } else {
                    liveActivity.showLoginPanelDialog();
                }
                break;
            case R.id.sofa4:
                if (Constant.isLogin()) {
                    if (sofa != null) showBuySofaDialog("" + sofa.getSofa_4_money(), 4);
                } else {
                    liveActivity.showLoginPanelDialog();
                }
                break;
            case R.id.bt_chat:
                MobclickAgent.onEvent(getContext(), "vertical_talk_click");
                if (Constant.isLogin()) {
                    liveActivity.showLiveInputDialog();
                } else {
                    // Guests may open the input until their stored chat count reaches
                    // App.guestChatLimit; sendChat counts the lines they send.
                    if (Constant.getGuestChat() < App.guestChatLimit) {
                        liveActivity.showLiveInputDialog();
                    } else {
                        liveActivity.showLoginPanelDialog();
                    }
                }

                break;
            case R.id.bt_share:
                MobclickAgent.onEvent(getContext(), "vertical_share_click");
                new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setShareboardclickCallback(shareListener).open();

                break;
            case R.id.bt_more:
                MobclickAgent.onEvent(getContext(), "vertical_more_click");
                liveActivity.showMoreDialog();
                break;
            case R.id.bt_switch:
                MobclickAgent.onEvent(getContext(), "vertica_transverse_click");
                // Only requests the new orientation; the layout switch itself happens in
                // onConfigurationChanged.
                if (isPortrait()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.rootview:
                Log.e("rootview", "rootview");
                break;
            case R.id.hotparent:
                MobclickAgent.onEvent(getContext(), "vertical_rank_click");
                liveActivity.showRechargeDialog();
                break;
            case R.id.mask:
                // The mask is visible only in landscape, where a tap on it opens the landscape
                // control dialog.
                if (!isPortrait()) {
                    liveActivity.showLiveLandDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                touchWidth = moveLayout.getWidth();
                touchHeight = moveLayout.getHeight();
                break;
            case MotionEvent.ACTION_UP:
                settleUiLayout(moveLayout);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored while a settle animation runs, so the finger and the animator
                // do not both set the margins.
                if (slideAnimator != null && slideAnimator.isRunning()) {
                    break;
                }
                // dx is measured from the previous event, not from the press, because touchX is
                // updated at the end of every move. Example: previous x 300, current x 340 and
                // left edge 100 give a new left of 140.
                int dx = (int) event.getRawX() - touchX;
                int left = moveLayout.getLeft() + dx;
                int right = dx + moveLayout.getRight();
                // The layer cannot pass the left edge: a negative left is clamped to 0 and right
                // becomes one layer width.
                if (left < 0) {
                    right = moveLayout.getWidth();
                    left = 0;
                }
                // touchWidth is the layer width at the press; when the right edge would pass twice
                // that, left is pinned to touchWidth minus the current width.
                if (right > touchWidth * 2) {
                    left = touchWidth - moveLayout.getWidth();
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
                params.leftMargin = left;
                params.rightMargin = -left;
                moveLayout.setLayoutParams(params);
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                break;
            }
            default:
                break;
        }
        return false;
    }

    // 松手后把界面层滑回原位或完全滑出屏幕
    private void settleUiLayout(View view) {
        // Half the display width is the threshold. On a 1080-pixel display a left margin of 600
        // slides on to 1080, fully out of view, while 400 slides back to 0. The animation lasts
        // 500 ms with deceleration.
        int width = liveActivity.getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
        if (params.leftMargin > width / 2) {
            slideAnimator = ObjectAnimator.ofInt(view, translationProperty, params.leftMargin, width);
        } else {
            slideAnimator = ObjectAnimator.ofInt(view, translationProperty, params.leftMargin, 0);
        }
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The extra close button is shown only while the layer rests out of view, and
                // hidden again when it has come back.
                int width = liveActivity.getWindowManager().getDefaultDisplay().getWidth();
                if (((RelativeLayout.LayoutParams) moveLayout.getLayoutParams()).leftMargin > width / 2) {
                    closeCloseButton.setVisibility(View.VISIBLE);
                } else {
                    closeCloseButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        slideAnimator.setDuration(500L).start();
    }

    /**
     * Lets ObjectAnimator drive the layer's left margin as an int. Setting the right margin to the
     * negative of the left keeps the layer's width unchanged while it moves. The view argument is
     * ignored: both accessors act on moveLayout.
     */
    final Property<View, Integer> translationProperty = new Property<View, Integer>(Integer.class, "translation") {
        @Override
        public Integer get(View view) {
            return ((RelativeLayout.LayoutParams) moveLayout.getLayoutParams()).leftMargin;
        }

        @Override
        public void set(View view, Integer value) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
            params.leftMargin = value;
            params.rightMargin = -value;
            moveLayout.setLayoutParams(params);
        }
    };

    /**
     * Binds the controls of the inflated layout and points their click listeners at this fragment.
     * initLuckDraw runs first and builds the game dialog. All lookups go through rootLayout, which
     * already holds the portrait layer added in onCreateView.
     */
    private void initViews(View portUi) {
        initLuckDraw();
        bindMessageViews(portUi);

        blurBackground = (ImageView) rootLayout.findViewById(R.id.blurbg);
        // The anchor's head image is blurred with radius 20 into the page background. A head whose
        // URL ends in "gif" is not blurred; the bundled live_bg image is used instead, and live_bg
        // is also the fallback when blurring throws. A failed load leaves the background
        // unchanged.
        ImageLoader.getInstance().loadImage(App.currentServer.getImg_server() + anchorRoom.getSmall_head_url(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap bg = bitmap;
                    if (anchorRoom.getSmall_head_url().endsWith("gif")) {
                        bg = BitmapFactory.decodeResource(liveActivity.getResources(), R.drawable.live_bg);
                    }
                    try {
                        blurBitmap = blurBitmap(bg, 20);
                    } catch (Exception e) {
                        Bitmap bmp = BitmapFactory.decodeResource(liveActivity.getResources(), R.drawable.live_bg);
                        blurBitmap = blurBitmap(bmp, 20);
                    }
                    blurBackground.setImageBitmap(blurBitmap);

                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        hotParent = (LinearLayout) rootLayout.findViewById(R.id.hotparent);
        hotParent.setOnClickListener(this);

        bottomParent = (RelativeLayout) rootLayout.findViewById(R.id.uibottomparent);
        bottomParent.setOnClickListener(this);

        maskLayout = (RelativeLayout) rootLayout.findViewById(R.id.mask);
        maskLayout.setOnClickListener(this);
        maskLayout.setVisibility(View.GONE);

        uiParent = (RelativeLayout) rootLayout.findViewById(R.id.uiparent);

        moveLayout = (MoveLayout) rootLayout.findViewById(R.id.uirootview);

        rootView = (RelativeLayout) rootLayout.findViewById(R.id.rootview);
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);

        loadingBg = (RelativeLayout) rootLayout.findViewById(R.id.loading_bg);

        giftEffectParent = (RelativeLayout) rootLayout.findViewById(R.id.gifteffectparent);

        shareButton = (ImageButton) rootLayout.findViewById(R.id.bt_share);
        shareButton.setOnClickListener(this);

        chatButton = (ImageButton) rootLayout.findViewById(R.id.bt_chat);
        chatButton.setOnClickListener(this);

        giftButton = (ImageButton) rootLayout.findViewById(R.id.bt_gift);
        giftButton.setOnClickListener(this);

        sunButton = (ImageButton) rootLayout.findViewById(R.id.bt_sun);
        sunButton.setOnClickListener(this);

        switchButton = (ImageButton) rootLayout.findViewById(R.id.bt_switch);
        switchButton.setOnClickListener(this);

        moreButton = (ImageButton) rootLayout.findViewById(R.id.bt_more);
        moreButton.setOnClickListener(this);

        closeButton = (ImageButton) rootLayout.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(this);

        closeCloseButton = (ImageButton) rootLayout.findViewById(R.id.bt_closeclose);
        closeCloseButton.setOnClickListener(this);

        followButton = (Button) rootLayout.findViewById(R.id.bt_follow);
        followButton.setOnClickListener(this);

        rankButton = (TextView) rootLayout.findViewById(R.id.bt_rank);
        rankButton.setOnClickListener(this);

        anchorIcon = (CircleImageView) rootLayout.findViewById(R.id.anchoricon);
        anchorIcon.setOnClickListener(this);

        anchorNameText = (TextView) rootLayout.findViewById(R.id.anchorname);
        blackText = (TextView) rootLayout.findViewById(R.id.blacktext);
        tipTextView = (TextView) rootLayout.findViewById(R.id.tiptext);

        liveCountText = (TextView) rootLayout.findViewById(R.id.livecount);
        liveCountText.setOnClickListener(this);
        sunCountText = (TextView) rootLayout.findViewById(R.id.suncount);
        anchorNameText.setText(anchorRoom.getNickname());
        hotCountText = (TextView) rootLayout.findViewById(R.id.hotcount);
        liveCountText.setText(anchorRoom.getVariable_online_num() + "人");
        ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + anchorRoom.getSmall_head_url(), anchorIcon, DisplayOptions.defaultOptions());

        videoView = (IjkVideoView) rootLayout.findViewById(R.id.videoview);
        videoView.setOnClickListener(this);
        danmakuView = (IDanmakuView) rootLayout.findViewById(R.id.sv_danmaku);
        giftEffectLayout1 = (RelativeLayout) rootLayout.findViewById(R.id.gifteffect1);
        giftEffectLayout2 = (RelativeLayout) rootLayout.findViewById(R.id.gifteffect2);
        giftEffectLayout0 = (RelativeLayout) rootLayout.findViewById(R.id.gifteffect0);
        sunProgress = (ProgressWheel) rootLayout.findViewById(R.id.sunprogress);
        buyGuardButton = (ImageButton) rootLayout.findViewById(R.id.buyguard);
        buyGuardButton.setOnClickListener(this);
        sofaButton1 = (ImageView) rootLayout.findViewById(R.id.sofa1);
        sofaButton1.setOnClickListener(this);
        sofaButton2 = (ImageView) rootLayout.findViewById(R.id.sofa2);
        sofaButton2.setOnClickListener(this);
        sofaButton3 = (ImageView) rootLayout.findViewById(R.id.sofa3);
        sofaButton3.setOnClickListener(this);
        sofaButton4 = (ImageView) rootLayout.findViewById(R.id.sofa4);
        sofaButton4.setOnClickListener(this);
        sofaHead1 = (CircleImageView) rootLayout.findViewById(R.id.sofahead1);
        sofaHead2 = (CircleImageView) rootLayout.findViewById(R.id.sofahead2);
        sofaHead3 = (CircleImageView) rootLayout.findViewById(R.id.sofahead3);
        sofaHead4 = (CircleImageView) rootLayout.findViewById(R.id.sofahead4);
        tipParent = (RelativeLayout) rootLayout.findViewById(R.id.tipparent);
        guardList = (HorizontalListView) rootLayout.findViewById(R.id.guardlist);

        anchorRankImage = (ImageView) rootLayout.findViewById(R.id.anchorrank);

        chatList = (ListView) rootLayout.findViewById(R.id.imlistview);
        chatAdapter = new DarkGroupChatAdapter(liveActivity, chatMessages, chatList);
        chatList.setAdapter(chatAdapter);
        chatParent = (RelativeLayout) rootLayout.findViewById(R.id.imparent);
        // The chat area height comes from a dimension resource here, again in setupPlayer and in
        // portrait onConfigurationChanged; the room_style 2 branch there is the only one that
        // computes a different height.
        RelativeLayout.LayoutParams imParams = (RelativeLayout.LayoutParams) chatParent.getLayoutParams();
        imParams.height = (int) getContext().getResources().getDimension(R.dimen.imparentheight);
        chatParent.setLayoutParams(imParams);

    }

    /**
     * Replaces the guard list and its adapter. The list passed in is changed in place: with fewer
     * than 32 users a blank UserModel is inserted at index 0. The adapter and the item click
     * listener set in EnterRoomTask treat an entry with a null id as the buy-guard slot; that
     * listener reads this field, so it follows the new list.
     */
    public void setGuardUsers(List<UserModel> guardUsers) {
        this.guardUsers = guardUsers;
        if (this.guardUsers.size() < 32) {
            this.guardUsers.add(0, new UserModel());
        }
        guardAdapter = new GuardListAdapter(this.guardUsers);
        this.guardList.setAdapter(guardAdapter);
    }

    /**
     * Logs in to the IM service with the current user's login name and signature; a missing login
     * name gives an empty identifier. The join continues in loginCallback and then
     * joinGroupCallback, and the status listener handles being signed out from elsewhere.
     */
    public void loginIm() {
        TIMUser loginUser = new TIMUser();
        loginUser.setAccountType("" + DisplayOptions.accountType);
        loginUser.setAppIdAt3rd("" + DisplayOptions.sdkAppId);
        if (App.currentUser != null && App.currentUser.getLogin_name() != null) {
            loginUser.setIdentifier(App.currentUser.getLogin_name());
        } else {
            loginUser.setIdentifier("");
        }

        TIMManager.getInstance().login(DisplayOptions.sdkAppId, loginUser, App.currentUser.getUser_sign(), loginCallback);
        TIMManager.getInstance().setUserStatusListener(userStatusListener);
    }

    /**
     * Group conversation for this room, set when the join succeeds or fails with code 10013.
     * sendTextMessage sends and shows nothing while it is null, and messageListener uses its peer
     * to skip text messages addressed to other groups.
     */
    private TIMConversation conversation;

    TIMUserStatusListener userStatusListener = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            // 被其他终端踢下线
            App.showOfflineDialog();
        }

        @Override
        public void onUserSigExpired() {
        }
    };
    /**
     * Login errors are ignored, which leaves the room without chat. On success the message
     * listener is registered before the join request is made.
     */
    TIMCallBack loginCallback = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
            TIMManager.getInstance().addMessageListener(messageListener);
            TIMGroupManager.getInstance().applyJoinGroup("" + anchorRoom.getId(), "申请组", joinGroupCallback);
        }
    };

    /**
     * Error code 10013 is handled exactly like success: the conversation is opened and, for a
     * logged-in user, the entry message with the come-effect id from enterResult is sent.
     */
    TIMCallBack joinGroupCallback = new TIMCallBack() {
        @Override
        public void onError(int code, String s) {
            if (10013 == code) {
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, "" + anchorRoom.getId());
                if (Constant.isLogin()) {
                    sendComeMessage("come", enterResult.getResult().getEffect_id_for_come());
                }
            }
        }

        @Override
        public void onSuccess() {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, "" + anchorRoom.getId());
            if (Constant.isLogin()) {
                sendComeMessage("come", enterResult.getResult().getEffect_id_for_come());
            }
        }
    };
    /**
     * Looks only at the first element of each message. Group-system elements carry the JSON
     * payload in their user data, and text elements carry it in their text. Text messages whose
     * conversation peer differs from this room's are skipped, and duplicates are skipped by
     * message id.
     */
    TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            for (int i = 0; i < list.size(); i++) {
                TIMMessage message = list.get(i);// 获取消息内容
                TIMElemType type = message.getElement(0).getType();// 获取消息类型
                if (type == TIMElemType.Text) {
                    if (conversation != null) {
                        if (!conversation.getPeer().equals(message.getConversation().getPeer())) {// 判断消息是不是发给这个房间
                            continue;
                        }
                    }
                }
                // The duplicate check is bounded: once more than 500 ids are stored, the whole map
                // is cleared, so a message seen before the clear is handled again if it is
                // delivered again.
                if (receivedMessages.containsKey(message.getMsgId())) {
                    continue;
                } else if (receivedMessages.size() > 500) {
                    receivedMessages.clear();
                }
                receivedMessages.put(message.getMsgId(), message);
                if (type == TIMElemType.GroupSystem) {
                    TIMGroupSystemElem entry = (TIMGroupSystemElem) message.getElement(0);
                    // The user-data bytes are decoded with the platform's default charset.
                    String data = new String(entry.getUserData());
                    try {
                        // Exceptions from one payload are swallowed, so a malformed message does
                        // not stop the rest of the batch.
                        handleMessage(data);// 处理消息
                    } catch (Exception e) {
                    }
                } else if (type == TIMElemType.Text) {
                    TIMTextElem entry = (TIMTextElem) message.getElement(0);// 获取tim群聊消息的内容
                    String data = entry.getText();
                    try {
                        handleMessage(data);// 处理消息
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        }
    };

    /**
     * Wraps a JSON string in one IM text element and, when sendToOthers is true, sends it to the
     * room group. The same JSON is also fed to handleOwnMessage right away, whatever the send
     * result, so a failed send shows an alert while the local line stays. Every caller in this
     * class passes true.
     */
    private void sendTextMessage(String message, boolean sendToOthers) {
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();// 这里构造的是tim群聊的文本消息
        elem.setText(message);
        if (timMessage.addElement(elem) != 0) {
            return;
        }
        // Before the group join completes there is no conversation, so the message is neither sent
        // nor echoed locally.
        if (conversation == null) {
            return;
        }
        // 发送消息
        if (sendToOthers) {
            conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    CommonUtil.alert("消息发送失败");
                }

                @Override
                public void onSuccess(TIMMessage msg) {

                }
            });
        }
        try {
            handleOwnMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Current stream choice: "h" selects the low URL, "hh" the high one and "hhh" the raw one. The
     * 1005 reconnect reads it to pick the matching HLS URL.
     */
    public String playQuality = "hhh";

    /**
     * Starts playback on the raw FLV URL and installs listeners that hide the tip cover when
     * rendering starts and schedule reconnects after errors or the end of the stream.
     * EnterRoomTask calls it once per successful enter.
     */
    private void setupPlayer() {
        RelativeLayout.LayoutParams imParams = (RelativeLayout.LayoutParams) chatParent.getLayoutParams();
        imParams.height = (int) getContext().getResources().getDimension(R.dimen.imparentheight);
        chatParent.setLayoutParams(imParams);
        videoView.setAspectRatio(0);

        videoView.b();
        videoView.setBackgroundResource(R.drawable.live_bg);

        videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getFlv_play_url_raw());

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // A successful prepare resets the reconnect budget.
                videoRetryCount = 0;
            }

        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    tipParent.setVisibility(View.GONE);
                }
                return false;
            }

        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Only error code -10000 shows the not-live tip and may schedule a reconnect; any
                // other error hides the tip cover. Returning true reports the error as handled.
                if (what == -10000) {
                    tipTextView.setText("主播暂时未开播，去其他直播间逛逛吧");

                    tipParent.setVisibility(View.VISIBLE);
                    // Each reconnect is scheduled 10 seconds later through message 1005, which
                    // raises videoRetryCount. With counts 0 to 3 a reconnect is scheduled, so four
                    // in a row at most; a later successful prepare resets the count.
                    if (videoRetryCount < 4) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1005;
                                uiHandler.sendMessage(msg);
                            }
                        };
                        if (retryTimer != null) {
                            retryTimer.schedule(task, 1000 * 10);
                        }
                    }

                } else {
                    tipParent.setVisibility(View.GONE);
                }
                return true;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // End of stream is treated like error -10000: the not-live tip shows and a
                // reconnect is scheduled under the same four-attempt limit.
                tipTextView.setText("主播暂时未开播，去其他直播间逛逛吧");
                tipParent.setVisibility(View.VISIBLE);

                if (videoRetryCount < 4) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1005;
                            uiHandler.sendMessage(msg);
                        }
                    };
                    if (retryTimer != null) {
                        retryTimer.schedule(task, 1000 * 10);
                    }
                }
            }
        });
        videoView.start();
    }

    /**
     * Switches between the FLV URLs by quality key and restarts playback. An unknown key keeps the
     * current path and playQuality but still calls start.
     */
    public void switchQuality(String url) {
        if ("h".equals(url)) {
            videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getFlv_play_url_low());
            this.playQuality = "h";
        } else if ("hh".equals(url)) {
            videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getFlv_play_url_high());
            this.playQuality = "hh";
        } else if ("hhh".equals(url)) {
            videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getFlv_play_url_raw());
            this.playQuality = "hhh";
        }
        videoView.start();
    }

    /**
     * Hooks into the comment renderer's cache. releaseResource recycles every bitmap that
     * addGiftDanmaku stored on the comment, so those bitmaps must not be used anywhere else.
     */
    private BaseCacheStuffer.Proxy danmakuStuffer = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku baseDanmaku, boolean b) {
            if (baseDanmaku.gifUrl != null) {
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            for (int i = 0; i < danmaku.bitmapDrawableCache.size(); i++) {
                BitmapDrawable bitmapDrawable = danmaku.bitmapDrawableCache.get(i);
                bitmapDrawable.getBitmap().recycle();
            }
        }
    };

    /**
     * Configures the comment layer for live use: right-to-left scrolling comments on 4 lines at
     * most, overlap prevention for scrolling and top-fixed comments, no merging of duplicates, and
     * a scroll speed factor of 1.2. It is prepared with an empty parser, so every comment comes
     * from the add*Danmaku methods, and it stays hidden until landscape shows it.
     */
    private void setupDanmaku() {
        HashMap<Integer, Integer> maxLines = new HashMap<Integer, Integer>();
        maxLines.put(BaseDanmaku.TYPE_SCROLL_RL, 4);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_DEFAULT, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.0f)
                .setCacheStuffer(new SpannedCacheStuffer(), danmakuStuffer).setMaximumLines(maxLines).preventOverlapping(overlappingEnablePair);
        danmakuLayoutParams = (RelativeLayout.LayoutParams) danmakuView.getView().getLayoutParams();
        // The portrait bottom margin is saved once so the orientation switch can restore it.
        chatBottomMargin = danmakuLayoutParams.bottomMargin;
        if (danmakuView != null) {
            danmakuParser = createDanmakuParser(null);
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
                    // Drawing starts only when the view's asynchronous prepare reports back.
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
            // Hidden in portrait; onConfigurationChanged makes it visible in landscape.
            danmakuView.setVisibility(View.GONE);

        }
    }

    /**
     * Called only with null in this class, which yields a parser producing an empty set. With a
     * stream, the data is loaded through the loader tagged TAG_BILI and parsed by
     * BiliDanmukuParser; a load failure is only logged, and the parser still gets the loader's
     * data source.
     */
    private BaseDanmakuParser createDanmakuParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return emptyDanmakus();
                }

                protected Danmakus emptyDanmakus() {
                    return new Danmakus();
                }
            };
        }
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;
    }

    /**
     * Stores the room and the start flag under the keys that onCreate and onSaveInstanceState use.
     */
    public static LiveFragment newInstance(Serializable room, boolean start) {
        LiveFragment fragment = new LiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mAnchorRoomModel", room);
        bundle.putBoolean("isStart", start);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RelativeLayout maskLayout;

    private RelativeLayout giftEffectLayout1;
    private RelativeLayout giftEffectLayout2;
    private RelativeLayout giftEffectLayout0;
    private RelativeLayout rootView;
    public RelativeLayout giftEffectParent;
    private MoveLayout moveLayout;
    public RelativeLayout rootLayout;

    /**
     * Dispatches one received JSON payload by MessageTypes.getType, unless
     * MessageTypes.shouldIgnore rejects it given the current user's id and nickname. Types 1 to 4
     * are chat, gift, notice and entry messages shown only when their status allows; 5 and 6
     * reload seats and guards; 100 to 600 become marquee notices. Exceptions propagate to
     * messageListener, which swallows them.
     */
    private void handleMessage(String json) throws Exception {
        SpannableString notice = null;
        if (!MessageTypes.shouldIgnore(App.currentUser.getId(), App.currentUser.getNickname(), json)) {
            switch (MessageTypes.getType(json)) {
                case 1: {
                    final MessageModel<NormalMessageModel> message = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<NormalMessageModel>>() {
                            }.getType());
                    // Every parsed nickname is cut to its first 10 characters, so a 12-character
                    // name keeps 10.
                    if (message.getNickname().length() > 10) {
                        message.setNickname(message.getNickname().substring(0, 10));
                    }
                    // Only status 1 chat is shown. This device's own lines are built with status 0
                    // and are shown through handleOwnMessage.
                    if (message.getStatus() == 1) {
                        // Scrolling comments are added only in landscape, and always through
                        // uiHandler; the chat list gets the message in both orientations.
                        if (!isPortrait()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addChatDanmaku(message);
                                }
                            });
                        }
                        chatAdapter.addMessage(message);
                    }
                    break;
                }
                case 2: {
                    final MessageModel<GiftMessageModel> message = (MessageModel<GiftMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<GiftMessageModel>>() {
                            }.getType());
                    if (message.getNickname().length() > 10) {
                        message.setNickname(message.getNickname().substring(0, 10));
                    }
                    if (message.getStatus() != 0) {
                        // Gift id 0 is the sun sent by SendSunGiftTask: it only raises sunTotal
                        // and plays the sun animation, with no bubble, queue, comment, chat row or
                        // heat.
                        if (message.getObj().getGiftID() == 0) {
                            Log.e("!!!!!!", "太阳");
                            addSun(1);
                            AnimationTool.playSunAnimation("0");
                            break;
                        }
                        // Gifts with isLuck set skip the bubbles but still animate, add a comment
                        // and a chat row, and count toward heat.
                        if (message.getObj().getIsLuck() == 0) {
                            // Bubble slots map each bubble view to the giftKey it shows, and the
                            // empty string means free. A repeat of a key already on screen rebinds
                            // that bubble and restarts its removal timer. Otherwise the first free
                            // slot in insertion order takes the message; with both busy it waits
                            // in pendingBubbles1, where a later message with the same key replaces
                            // the waiting one.
                            if (bubbleSlot1.containsValue(giftKey(message))) {
                                // 同一用户连送同一礼物时刷新已显示的气泡
                                for (View bubble : bubbleSlot1.keySet()) {
                                    if (giftKey(message).equals(bubbleSlot1.get(bubble))) {
                                        bindGiftBubble(bubble, message);
                                        bubbleSlot1.put(bubble, giftKey(message));
                                        scheduleBubbleRemoval(bubble, message);
                                        break;
                                    }
                                }
                            } else {
                                boolean placed = false;
                                for (View bubble : bubbleSlot1.keySet()) {
                                    if ("".equals(bubbleSlot1.get(bubble))) {
                                        bubbleSlot1.put(bubble, giftKey(message));
                                        showBubble(bubble, message);
                                        placed = true;
                                        break;
                                    }
                                }
                                if (!placed) {
                                    pendingBubbles1.put(giftKey(message), message);
                                }
                            }
                        }
                        // Only messages that LiveGroupActivity reports as cached are animated.
                        // While an animation plays the message just joins the end of giftQueue;
                        // otherwise it is queued and playGiftAnimation starts at once and takes
                        // the head off the queue.
                        if (gifting) {
                            if (liveActivity.isMessageCached(message)) {
                                giftQueue.add(message);
                            }
                        } else if (liveActivity.isMessageCached(message)) {
                            giftQueue.add(message);
                            playGiftAnimation(message);
                        }
                        if (!isPortrait()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addGiftDanmaku(message);
                                }
                            });
                        }
                        chatAdapter.addMessage(message);
                        // Heat is raised locally at once; the next refresh poll replaces it with
                        // the server value.
                        addHotCount(findGiftById(message.getObj().getGiftID()), message.getObj().getGiftCount());
                    }
                    break;
                }
                case 3: {
                    final MessageModel<NormalMessageModel> message = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<NormalMessageModel>>() {
                            }.getType());
                    if (message.getNickname().length() > 10) {
                        message.setNickname(message.getNickname().substring(0, 10));
                    }
                    if (message.getStatus() == 1) {
                        if (!isPortrait()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addNoticeDanmaku(message);
                                }
                            });
                        }
                        chatAdapter.addMessage(message);
                    }
                    break;
                }
                case 4: {
                    final MessageModel<ComeMessageModel> message = (MessageModel<ComeMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<ComeMessageModel>>() {
                            }.getType());
                    if (message.getNickname().length() > 10) {
                        message.setNickname(message.getNickname().substring(0, 10));
                    }
                    if (message.getStatus() == 1) {
                        // The entry effect plays only for the "come" action when the activity
                        // reports the message cached; its animation id is "come_<effectID>_0".
                        if (message.getObj().getAction().equals("come") && liveActivity.isMessageCached(message)) {
                            AnimationTool.playEffectAnimation(new AnimationTool.AnimationCallback() {
                                @Override
                                public void animationFinished(String id, int level) {
                                }
                            }, "come_" + message.getObj().getEffectID() + "_0");
                        }
                        if (!isPortrait()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    addComeDanmaku(message);
                                }
                            });
                        }
                        chatAdapter.addMessage(message);
                    }
                    break;
                }
                case 5: {
                    // Seat and guard messages carry no data that is used; the current lists are
                    // fetched again from the server.
                    new LoadSofaTask().execute();
                    break;
                }
                case 6: {
                    new LoadGuardTask().execute();
                    break;
                }
                case 100: {
                    MessageModel<FullServGiftMessageModel> model = (MessageModel<FullServGiftMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<FullServGiftMessageModel>>() {
                            }.getType());
                    if (model.getNickname().length() > 10) {
                        model.setNickname(model.getNickname().substring(0, 10));
                    }
                    // A gift notice with an empty gift name yields null and is dropped. A builder
                    // exception also leaves notice null, so nothing is queued.
                    try {
                        notice = buildGiftNotice(model);
                        if (notice == null) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                    if (notice != null) {
                        marqueeQueue.add(notice);
                        showNextMarquee();
                    }
                    break;
                }
                case 200: {
                    MessageModel<FullServGuardMessageModel> model = (MessageModel<FullServGuardMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<FullServGuardMessageModel>>() {
                            }.getType());
                    if (model.getNickname().length() > 10) {
                        model.setNickname(model.getNickname().substring(0, 10));
                    }
                    try {
                        // Guard notices throw when effect_time is not a number; the catch leaves
                        // notice null and nothing is queued.
                        notice = buildGuardNotice(model);
                    } catch (Exception e) {
                    }
                    if (notice != null) {
                        marqueeQueue.add(notice);
                        showNextMarquee();
                    }
                    break;
                }
                case 300: {
                    MessageModel<FullServMessageModel> model = (MessageModel<FullServMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<FullServMessageModel>>() {
                            }.getType());
                    if (model.getNickname().length() > 10) {
                        model.setNickname(model.getNickname().substring(0, 10));
                    }
                    try {
                        notice = buildServerNotice(model);
                    } catch (Exception e) {
                    }
                    if (notice != null) {
                        marqueeQueue.add(notice);
                        showNextMarquee();
                    }
                    break;
                }
                case 400: {
                    MessageModel<FullServGiftMessageModel> model = (MessageModel<FullServGiftMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<FullServGiftMessageModel>>() {
                            }.getType());
                    if (model.getNickname().length() > 10) {
                        model.setNickname(model.getNickname().substring(0, 10));
                    }
                    try {
                        notice = buildLuckGiftNotice(model);
                        if (notice == null) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                    if (notice != null) {
                        marqueeQueue.add(notice);
                        showNextMarquee();
                    }
                    break;
                }
                case 500: {
                    MessageModel<FullServGuardMessageModel> model = (MessageModel<FullServGuardMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<FullServGuardMessageModel>>() {
                            }.getType());
                    if (model.getNickname().length() > 10) {
                        model.setNickname(model.getNickname().substring(0, 10));
                    }
                    try {
                        notice = buildLuckGuardNotice(model);
                    } catch (Exception e) {
                    }
                    if (notice != null) {
                        marqueeQueue.add(notice);
                        showNextMarquee();
                    }
                    break;
                }
                case 600: {
                    MessageModel<FullServMessageModel> model = (MessageModel<FullServMessageModel>) JsonUtil.fromJson(json,
                            new TypeToken<MessageModel<FullServMessageModel>>() {
                            }.getType());
                    if (model.getNickname().length() > 10) {
                        model.setNickname(model.getNickname().substring(0, 10));
                    }
                    // Lucky-draw notices use their own local so they never reuse text from another
                    // case.
                    SpannableString luckNotice = null;
                    try {
                        luckNotice = buildLuckNotice(model);
                    } catch (Exception e) {
                    }
                    if (luckNotice != null) {
                        marqueeQueue.add(luckNotice);
                        showNextMarquee();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // 处理自己发出的消息
    private void handleOwnMessage(String json) throws Exception {
        // Unlike handleMessage there is no ignore filter and no status check, since locally built
        // messages carry status 0. Types 5, 6 and the server-wide types produce nothing here.
        switch (MessageTypes.getType(json)) {
            case 1: {
                final MessageModel<NormalMessageModel> message = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(json,
                        new TypeToken<MessageModel<NormalMessageModel>>() {
                        }.getType());
                if (message.getNickname().length() > 10) {
                    message.setNickname(message.getNickname().substring(0, 10));
                }
                if (!isPortrait()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addOwnChatDanmaku(message);
                        }
                    });
                }
                chatAdapter.addMessage(message);
                break;
            }
            case 2: {
                final MessageModel<GiftMessageModel> message = (MessageModel<GiftMessageModel>) JsonUtil.fromJson(json,
                        new TypeToken<MessageModel<GiftMessageModel>>() {
                        }.getType());
                if (message.getNickname().length() > 10) {
                    message.setNickname(message.getNickname().substring(0, 10));
                }
                if (message.getObj().getGiftID() == 0) {
                    Log.e("my!!!!!", "太阳");
                    addSun(1);
                    AnimationTool.playSunAnimation("0");
                    break;
                }
                if (message.getObj().getIsLuck() == 0) {
                    // The sender's own gifts use the separate bubbleSlot2 set, which holds only
                    // giftEffectLayout0, with its own timers and waiting queue and message 1003.
                    if (bubbleSlot2.containsValue(giftKey(message))) {
                        for (View bubble : bubbleSlot2.keySet()) {
                            if (giftKey(message).equals(bubbleSlot2.get(bubble))) {
                                bindGiftBubble(bubble, message);
                                bubbleSlot2.put(bubble, giftKey(message));
                                scheduleSecondBubbleRemoval(bubble, message);
                                break;
                            }
                        }
                    } else {
                        boolean placed = false;
                        for (View bubble : bubbleSlot2.keySet()) {
                            if ("".equals(bubbleSlot2.get(bubble))) {
                                bubbleSlot2.put(bubble, giftKey(message));
                                showSecondBubble(bubble, message);
                                placed = true;
                                break;
                            }
                        }
                        if (!placed) {
                            pendingBubbles2.put(giftKey(message), message);
                        }
                    }
                }
                if (gifting) {
                    if (liveActivity.isMessageCached(message)) {
                        // Own gifts go to the front of giftQueue, so they play before gifts from
                        // others that are still waiting.
                        giftQueue.add(0, message);
                    }
                } else if (liveActivity.isMessageCached(message)) {
                    giftQueue.add(0, message);
                    playGiftAnimation(message);
                }
                if (!isPortrait()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addGiftDanmaku(message);
                        }
                    });
                }
                chatAdapter.addMessage(message);
                addHotCount(findGiftById(message.getObj().getGiftID()), message.getObj().getGiftCount());
                break;
            }
            case 3: {
                final MessageModel<NormalMessageModel> message = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(json,
                        new TypeToken<MessageModel<NormalMessageModel>>() {
                        }.getType());
                if (message.getNickname().length() > 10) {
                    message.setNickname(message.getNickname().substring(0, 10));
                }
                if (!isPortrait()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addNoticeDanmaku(message);
                        }
                    });
                }
                chatAdapter.addMessage(message);
                break;
            }
            case 4: {
                final MessageModel<ComeMessageModel> message = (MessageModel<ComeMessageModel>) JsonUtil.fromJson(json,
                        new TypeToken<MessageModel<ComeMessageModel>>() {
                        }.getType());
                if (message.getNickname().length() > 10) {
                    message.setNickname(message.getNickname().substring(0, 10));
                }
                if (message.getObj().getAction().equals("come") && liveActivity.isMessageCached(message)) {
                    AnimationTool.playEffectAnimation(new AnimationTool.AnimationCallback() {
                        @Override
                        public void animationFinished(String id, int level) {
                        }
                    }, "come_" + message.getObj().getEffectID() + "_0");
                }
                if (!isPortrait()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addComeDanmaku(message);
                        }
                    });
                }
                chatAdapter.addMessage(message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a scrolling "nickname:message" comment: the nickname grey, the colon white, and the
     * message orange for user rank 11 and up, white below. Example: nickname "abc" and message
     * "hi" colour indexes 0-3 grey, 3-4 white and 4 to the end by rank. A missing message body
     * leaves just "nickname:".
     */
    private void addChatDanmaku(MessageModel<NormalMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if ((danmaku == null) || (danmakuView == null)) {
            return;
        }
        SpannableString spannableString = EmojiManager.getInstance().parseEmoji(getActivity(), model.getNickname() + ":" + (model.getObj() == null ? "" : model.getObj().getMessage()));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0, model.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length(), model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (model.getUserRank() >= 11) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
        danmaku.padding = 15;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // Each comment appears 1.2 seconds after the view's current time. Its text size is 15 ×
        // (density − 0.6): on a 3.0-density screen that is 36.
        danmaku.time = (danmakuView.getCurrentTime() + 1200L);
        danmaku.textSize = (15.0F * (danmakuParser.getDisplayer().getDensity() - 0.6F));
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * White welcome comment built around the nickname; there is no message body to colour.
     */
    private void addComeDanmaku(MessageModel<ComeMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if ((danmaku == null) || (danmakuView == null)) {
            return;
        }
        String str = "欢迎" + model.getNickname() + "进入房间";
        SpannableString spannableString = new SpannableString(str);
        danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
        danmaku.padding = 15;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.time = (danmakuView.getCurrentTime() + 1200L);
        danmaku.textSize = (15.0F * (danmakuParser.getDisplayer().getDensity() - 0.6F));
        danmaku.textColor = Color.WHITE;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Notice comments are red text with emoji parsing and, unlike the other comment builders, no
     * rank or guard decoration.
     */
    private void addNoticeDanmaku(MessageModel<NormalMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if ((danmaku == null) || (danmakuView == null)) {
            return;
        }
        danmaku.text = EmojiManager.getInstance().parseEmoji(getActivity(), model.getNickname() + ":" + model.getObj().getMessage());
        danmaku.padding = 15;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.time = (danmakuView.getCurrentTime() + 1200L);
        danmaku.textSize = (15.0F * (danmakuParser.getDisplayer().getDensity() - 0.6F));
        danmaku.textColor = Color.RED;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Same layout as addChatDanmaku for the sender's own lines, except the message body is read
     * without a null fallback.
     */
    private void addOwnChatDanmaku(MessageModel<NormalMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if ((danmaku == null) || (danmakuView == null)) {
            return;
        }
        SpannableString spannableString = EmojiManager.getInstance().parseEmoji(getActivity(), model.getNickname() + ":" + model.getObj().getMessage());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0, model.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length(), model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (model.getUserRank() >= 11) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());

        danmaku.padding = 15;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.time = (danmakuView.getCurrentTime() + 1200L);
        danmaku.textSize = (15.0F * (danmakuParser.getDisplayer().getDensity() - 0.6F));
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Yellow "nickname: N gifts" comment. If the gift image is already in the image loader's disk
     * cache, which EnterRoomTask fills in advance, the two characters 礼物 are replaced by the image
     * at giftwidth × giftheight; otherwise the text stays plain. The drawable is recorded in
     * bitmapDrawableCache so danmakuStuffer can recycle it.
     */
    private void addGiftDanmaku(MessageModel<GiftMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if ((danmaku == null) || (danmakuView == null)) {
            return;
        }
        final GiftModel giftModel = findGiftById(model.getObj().getGiftID());
        String str = model.getNickname() + ":送出礼物" + model.getObj().getGiftCount() + "个";
        danmaku.gifUrl = App.currentServer.getImg_server() + giftModel.getImg_url();
        if (ImageLoader.getInstance().getDiskCache().get(danmaku.gifUrl).exists()) {
            File file = ImageLoader.getInstance().getDiskCache().get(danmaku.gifUrl);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(file.getPath());
            bitmapDrawable.setBounds(0, 0, (int) App.appContext.getResources().getDimension(R.dimen.giftwidth), (int) App.appContext.getResources().getDimension(R.dimen.giftheight));
            SpannableString spannableString = new SpannableString(str);
            int pos = str.indexOf("礼物");
            ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
            danmaku.bitmapDrawableCache.add(bitmapDrawable);
            spannableString.setSpan(imageSpan, pos, pos + "礼物".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
        } else {
            danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, new SpannableString(str), "" + model.getUserRank(), model.getUserType(), model.getGuardType());
        }

        danmaku.padding = 15;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.time = (danmakuView.getCurrentTime() + 1200L);
        danmaku.textSize = (15.0F * (danmakuParser.getDisplayer().getDensity() - 0.6F));
        danmaku.textColor = Color.parseColor("#FFF000");
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * AnimationTool calls this when a gift animation ends: it clears gifting and plays the next
     * queued gift if there is one, so one gift animation is on screen at a time.
     */
    AnimationTool.AnimationCallback animationCallback = new AnimationTool.AnimationCallback() {
        @Override
        public void animationFinished(String id, int level) {
            gifting = false;
            if (giftQueue.size() > 0) {
                MessageModel<GiftMessageModel> message = giftQueue.get(0);
                playGiftAnimation(message);
            }
        }
    };

    /**
     * Marks an animation as running, removes the queue head and plays "gift_<giftID>_<count>",
     * e.g. gift 12 sent 10 times plays "gift_12_10". Callers add to giftQueue first, since
     * remove(0) on an empty list throws.
     */
    private void playGiftAnimation(MessageModel<GiftMessageModel> message) {
        gifting = true;
        giftQueue.remove(0);
        AnimationTool.playGiftAnimation(animationCallback, "gift_" + message.getObj().getGiftID() + "_" + message.getObj().getGiftCount());
    }

    /**
     * True from the start of a marquee animation until its end; showNextMarquee starts nothing
     * while it is set.
     */
    private boolean messageScrolling;

    /**
     * Sends a chat line as type-1 JSON with the sender's rank, guard type and status 0. Checks run
     * in order: guest limit, then mute, then cooldown. A guest's counter is raised before the mute
     * and cooldown checks, so a line blocked by either still counts against the limit.
     */
    public void sendChat(String message) {
        MessageModel<NormalMessageModel> chatMessage = new MessageModel<NormalMessageModel>();
        chatMessage.setMessageType(1);
        chatMessage.setRoomID(anchorRoom.getId());
        chatMessage.setAnchorID(anchorRoom.getAnchor_id());
        chatMessage.setUserID(App.currentUser.getId());
        chatMessage.setUserType(enterRoom.getUserType());
        chatMessage.setUserRank(App.currentUser.getUser_rank());
        chatMessage.setUserRole(0);
        chatMessage.setGuardType(enterRoom.getGuard_type());
        chatMessage.setNickname(App.currentUser.getNickname());
        chatMessage.setStatus(0);
        NormalMessageModel obj = new NormalMessageModel();
        obj.setMessage(message);
        chatMessage.setObj(obj);
        String messageJson = JsonUtil.toJson(chatMessage);
        // 未登录游客可聊天次数限制
        if (!Constant.isLogin()) {
            if (Constant.getGuestChat() >= App.guestChatLimit) {
                liveActivity.showLoginPanelDialog();
                return;
            } else {
                Constant.setGuestChat(Constant.getGuestChat() + 1);
            }
        }
        if (blackUserType > 0) {
            CommonUtil.alert("您已被房管禁言");
        } else {
            // The flag is cleared when a line goes out and set again by a chatTimer task after
            // chatCooldown milliseconds; that task runs on the timer's thread.
            if (canSendChat) {
                sendTextMessage(messageJson, true);
                canSendChat = false;
                // 防止用户短时间内输入多条信息
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        canSendChat = true;
                    }
                };
                chatTimer.schedule(task, chatCooldown);
            } else {
                Toast.makeText(getContext(), "发送冷却时间内", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Broadcasts a type-2 gift message carrying the server's gift token. sunCount travels as the
     * accumulated count string that bindGiftBubble renders as combo digits.
     */
    public void sendGift(int giftId, String token, int count, int sunCount) {
        MessageModel<GiftMessageModel> chatMessage = new MessageModel<GiftMessageModel>();
        chatMessage.setMessageType(2);
        chatMessage.setRoomID(anchorRoom.getId());
        chatMessage.setAnchorID(anchorRoom.getAnchor_id());
        chatMessage.setUserID(App.currentUser.getId());
        chatMessage.setUserType(enterRoom.getUserType());
        chatMessage.setUserRank(App.currentUser.getUser_rank());
        chatMessage.setUserRole(0);
        chatMessage.setGuardType(enterRoom.getGuard_type());
        chatMessage.setNickname(App.currentUser.getNickname());
        chatMessage.setStatus(0);
        chatMessage.setSmall_head_url(App.currentUser.getSmall_head_url());
        GiftMessageModel obj = new GiftMessageModel();
        obj.setGiftID(giftId);
        obj.setGiftToken(token);
        obj.setGiftCount(count);
        obj.setGiftAccCount("" + sunCount);
        chatMessage.setObj(obj);
        String messageJson = JsonUtil.toJson(chatMessage);
        sendTextMessage(messageJson, true);
    }

    /**
     * Announces the user's entry as a type-4 message; joinGroupCallback sends it with the "come"
     * action and the effect id from the enter response.
     */
    private void sendComeMessage(String action, int effectId) {
        MessageModel<ComeMessageModel> chatMessage = new MessageModel<ComeMessageModel>();
        chatMessage.setMessageType(4);
        chatMessage.setRoomID(anchorRoom.getId());
        chatMessage.setAnchorID(anchorRoom.getAnchor_id());
        chatMessage.setUserID(App.currentUser.getId());
        chatMessage.setUserType(enterRoom.getUserType());
        chatMessage.setUserRank(App.currentUser.getUser_rank());
        chatMessage.setUserRole(0);
        chatMessage.setGuardType(enterRoom.getGuard_type());
        chatMessage.setNickname(App.currentUser.getNickname());
        chatMessage.setStatus(0);
        ComeMessageModel obj = new ComeMessageModel();
        obj.setAction(action);
        obj.setEffectID(effectId);
        obj.setNickname(App.currentUser.getNickname());
        obj.setUserID(App.currentUser.getId());
        chatMessage.setObj(obj);
        String messageJson = JsonUtil.toJson(chatMessage);
        sendTextMessage(messageJson, true);
    }

    /**
     * Reads the current resource configuration, so it reflects the orientation already applied.
     */
    public boolean isPortrait() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True while a gift animation plays; both orientation branches reset it together with clearing
     * giftQueue.
     */
    private boolean gifting = false;

    /**
     * Rearranges the page for the new orientation. Landscape hides the portrait UI layer, chat
     * list and gift effects, goes full screen, blocks pager swiping, shows scrolling comments and
     * the tap mask, and fills the view with the video. Portrait restores all of that, recomputes
     * the video and chat layout from the room's orientation, screen_mode and room_style, and
     * refreshes the sun count. Both branches drop waiting gift animations.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            giftEffectParent.setVisibility(View.GONE);

            final WindowManager.LayoutParams attrs = liveActivity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            liveActivity.getWindow().setAttributes(attrs);
            liveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            liveActivity.viewPager.setTouch(false);
            if (danmakuLayoutParams != null) {
                danmakuLayoutParams.bottomMargin = 0;
                danmakuView.getView().setLayoutParams(danmakuLayoutParams);
            }

            RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(imParams);
            // In landscape the aspect mode depends only on the room's orientation value, and is
            // set only once room data exists.
            if (enterRoom != null && enterRoom.getRoom() != null) {
                if (enterRoom.getRoom().getOrientation() == 0) {
                    videoView.setAspectRatio(0);
                } else {
                    videoView.setAspectRatio(1);
                }
                videoView.b();
            }

            danmakuView.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.GONE);
            gifting = false;
            uiParent.setVisibility(View.GONE);

            maskLayout.setVisibility(View.VISIBLE);

            giftQueue.clear();

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            giftEffectParent.setVisibility(View.VISIBLE);

            final WindowManager.LayoutParams attrs = liveActivity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            liveActivity.getWindow().setAttributes(attrs);
            liveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            liveActivity.viewPager.setTouch(true);
            if (enterRoom != null) {
                RelativeLayout.LayoutParams imParams = (RelativeLayout.LayoutParams) chatParent.getLayoutParams();
                imParams.height = (int) getContext().getResources().getDimension(R.dimen.imparentheight);
                chatParent.setLayoutParams(imParams);
                // Portrait cases, checked in order: orientation 0 with screen_mode 0 and
                // room_style 1, or orientation 1 with screen_mode 0, use mode 0. Orientation 0
                // with room_style 2 uses mode 1 and a fixed-height video below a top margin. Every
                // other combination uses mode 1.
                if ((enterRoom.getRoom().getOrientation() == 0) && (enterRoom.getRoom().getScreen_mode() == 0) && anchorRoom.getRoom_style() == 1) {
                    videoView.setAspectRatio(0);
                } else if (enterRoom.getRoom().getOrientation() == 1 && enterRoom.getRoom().getScreen_mode() == 0) {
                    videoView.setAspectRatio(0);
                } else if ((enterRoom.getRoom().getOrientation() == 0) && (anchorRoom.getRoom_style() == 2)) {
                    videoView.setAspectRatio(1);
                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    videoParams.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.videomargintop), 0, 0);
                    videoParams.height = (int) getContext().getResources().getDimension(R.dimen.videoheight);
                    int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                    RelativeLayout.LayoutParams imListParams = (RelativeLayout.LayoutParams) chatParent.getLayoutParams();
                    // The chat area takes the height left under the video: e.g. a 1920-pixel
                    // screen, a 600 video, a 200 top margin and a 100 bottom margin leave 1020.
                    imListParams.height = screenHeight - (int) getContext().getResources().getDimension(R.dimen.videoheight) - (int) getContext().getResources().getDimension(R.dimen.videomargintop)
                            - (int) getContext().getResources().getDimension(R.dimen.imbottommargin);
                    chatParent.setLayoutParams(imListParams);

                    videoView.setLayoutParams(videoParams);

                } else {
                    videoView.setAspectRatio(1);
                }
                videoView.b();
            }

            if (danmakuLayoutParams != null) {
                danmakuLayoutParams.bottomMargin = chatBottomMargin;
                danmakuView.getView().setLayoutParams(danmakuLayoutParams);
            }

            gifting = false;
            uiParent.setVisibility(View.VISIBLE);
            danmakuView.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
            maskLayout.setVisibility(View.GONE);

            // Guests see their remaining allowance, App.guestSunLimit minus the suns already sent:
            // a limit of 10 with 3 sent shows 7.
            if (Constant.isLogin()) {
                sunCountText.setText("" + App.currentUser.getSun_num());
            } else {
                sunCountText.setText("" + (App.guestSunLimit - Constant.getGuestSun()));
            }
            giftQueue.clear();

        }
        AnimationTool.onAnimationConfigurationChanged(newConfig);
    }

    /**
     * Identifies a combo run: the same sender sending the same gift in the same count gets the
     * same key, which is how a repeat finds the bubble already showing it.
     */
    public String giftKey(MessageModel<GiftMessageModel> message) {
        return message.getUserID() + message.getObj().getGiftID() + message.getObj().getGiftCount();
    }

    /**
     * Sets both horizontal margins to minus the bubble's layout width, placing it one full width
     * left of its slot; the translationX animation from 0 to the width in showBubble then brings
     * it back into place.
     */
    private void hideBubble(View bubble) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
        lp.setMargins(-lp.width, lp.topMargin, -lp.width, lp.bottomMargin);
        bubble.setLayoutParams(lp);
    }

    /**
     * Fills a bubble through child views found by tag: head, name, gift text, gift image, and a
     * combo row holding a combo_x image followed by one digit image per character of giftAccCount.
     * Example: "25" adds combo_x, combo_2 and combo_5. A character other than 0 to 9 still adds an
     * empty image view. The combo row is rebuilt from scratch on every call.
     */
    private void bindGiftBubble(View bubble, MessageModel<GiftMessageModel> message) {
        CircleImageView headView = (CircleImageView) bubble.findViewWithTag("head");
        TextView contentView = (TextView) bubble.findViewWithTag("content");
        TextView nameView = (TextView) bubble.findViewWithTag("name");
        ImageView imgView = (ImageView) bubble.findViewWithTag("image");
        LinearLayout combCount = (LinearLayout) bubble.findViewWithTag("combCount");
        combCount.removeAllViews();
        if (message.getSmall_head_url() != null) {
            ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + message.getSmall_head_url(), headView, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
        } else {
            headView.setImageResource(R.drawable.img_head_def);
        }
        nameView.setText(message.getNickname());
        contentView.setText("送出" + message.getObj().getGiftCount() + "个" + findGiftById(message.getObj().getGiftID()).getName());

        ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + findGiftById(message.getObj().getGiftID()).getImg_url(), imgView);
        // The digit views need a context, so a fragment without one skips the combo row.
        if (getContext() != null) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setImageResource(R.drawable.combo_x);

            combCount.addView(imageView, imageParams);

            String count = message.getObj().getGiftAccCount();
            for (int i = 0; i < count.length(); i++) {
                String character = "" + count.charAt(i);
                ImageView digitImage = new ImageView(getContext());
                LinearLayout.LayoutParams digitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if ("0".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_0);
                } else if ("1".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_1);
                } else if ("2".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_2);
                } else if ("3".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_3);
                } else if ("4".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_4);
                } else if ("5".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_5);
                } else if ("6".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_6);
                } else if ("7".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_7);
                } else if ("8".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_8);
                } else if ("9".equals(character)) {
                    digitImage.setImageResource(R.drawable.combo_9);
                }

                combCount.addView(digitImage, digitParams);
            }
        }
    }

    /**
     * Binds and shows a bubble of slot set 1, slides it in over 300 ms and then hands it to
     * scheduleBubbleRemoval.
     */
    private void showBubble(final View bubble, final MessageModel<GiftMessageModel> message) {
        bindGiftBubble(bubble, message);
        bubble.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bubble, "translationX", new float[]{0.0F, bubble.getWidth()});
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                LiveFragment.this.scheduleBubbleRemoval(bubble, message);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animator.setDuration(300L).start();
    }

    /**
     * Pulses the combo row to 1.4× and back over 500 ms, then replaces any pending removal for
     * this bubble with a new one posted 2 seconds later. Each repeat of the combo therefore pushes
     * the removal further out: the bubble goes 2 seconds after the last pulse ends.
     */
    private void scheduleBubbleRemoval(final View bubble, final MessageModel<GiftMessageModel> message) {
        PropertyValuesHolder scaleXVH = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0F, 1.4F, 1.0F});
        PropertyValuesHolder scaleYVH = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0F, 1.4F, 1.0F});
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bubble.findViewWithTag("combCount"), new PropertyValuesHolder[]{scaleXVH, scaleYVH});
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (LiveFragment.this.bubbleTimers.containsKey(bubble)) {
                    LiveFragment.RemoveBubbleThread oldThread = LiveFragment.this.bubbleTimers.get(bubble);
                    LiveFragment.this.uiHandler.removeCallbacks(oldThread);
                    LiveFragment.this.bubbleTimers.remove(bubble);
                }
                // RemoveBubbleThread is only posted to uiHandler as a Runnable and never started
                // as a thread, so its run happens on the handler's thread.
                LiveFragment.RemoveBubbleThread thread = new LiveFragment.RemoveBubbleThread(bubble);
                LiveFragment.this.bubbleTimers.put(bubble, thread);
                LiveFragment.this.uiHandler.postDelayed(thread, 2000L);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animator.setDuration(500L).start();
    }

    /**
     * Slot set 2 counterpart of showBubble for the sender's own gifts, with a 500 ms slide.
     */
    private void showSecondBubble(final View bubble, final MessageModel<GiftMessageModel> message) {
        bindGiftBubble(bubble, message);
        bubble.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bubble, "translationX", new float[]{0.0F, bubble.getWidth()});
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                LiveFragment.this.scheduleSecondBubbleRemoval(bubble, message);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animator.setDuration(500L).start();
    }

    /**
     * Slot set 2 counterpart of scheduleBubbleRemoval, using bubbleTimers2 and message 1003.
     */
    private void scheduleSecondBubbleRemoval(final View bubble, final MessageModel<GiftMessageModel> message) {
        PropertyValuesHolder scaleXVH = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0F, 1.4F, 1.0F});
        PropertyValuesHolder scaleYVH = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0F, 1.4F, 1.0F});
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(bubble.findViewWithTag("combCount"), new PropertyValuesHolder[]{scaleXVH, scaleYVH});
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (LiveFragment.this.bubbleTimers2.containsKey(bubble)) {
                    LiveFragment.RemoveSecondBubbleThread oldThread = LiveFragment.this.bubbleTimers2.get(bubble);
                    LiveFragment.this.uiHandler.removeCallbacks(oldThread);
                    LiveFragment.this.bubbleTimers2.remove(bubble);
                }
                LiveFragment.RemoveSecondBubbleThread thread = new LiveFragment.RemoveSecondBubbleThread(bubble);
                LiveFragment.this.bubbleTimers2.put(bubble, thread);
                LiveFragment.this.uiHandler.postDelayed(thread, 2000L);
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        animator.setDuration(500L).start();
    }

    /**
     * Asks the user to confirm a seat purchase at the given price in a popup centred on the
     * window; confirming runs BuySofaTask with the seat number 1 to 4 as its only parameter.
     */
    private void showBuySofaDialog(String price, final int sofaIndex) {
        View contentView = liveActivity.getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
        final PopupWindow popup = BaseActivity.createPopupWindow4panel(contentView, true);
        TextView titleView = (TextView) contentView.findViewById(R.id.pop_title);
        TextView messageView = (TextView) contentView.findViewById(R.id.pop_content);
        Button cancelButton = (Button) contentView.findViewById(R.id.pop_cancle);
        Button submitButton = (Button) contentView.findViewById(R.id.pop_submit);
        titleView.setText("提示");
        messageView.setText("现在花费" + price + "金币抢到此沙发!");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                new BuySofaTask().execute("" + sofaIndex);
            }
        });
        popup.showAtLocation(liveActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Adds a gift's heat to the shown heat figure: red_joker_money × count / 10 with integer
     * division, so a 100 gift sent 3 times adds 30. The current figure is parsed from the text
     * view, which must hold a plain number; an unknown gift id gives a null gift and throws.
     */
    private void addHotCount(GiftModel gift, int count) {
        long hot = gift.getRed_joker_money() * count / 10L;
        long current = Long.parseLong(hotCountText.getText().toString());
        hotCountText.setText("" + (hot + current));
    }

    /**
     * Only the local sun total grows here; the 1001 refresh replaces it when the server figure is
     * larger.
     */
    private void addSun(int count) {
        sunTotal += count;
    }

    // 对图片做半径为 radius 的堆栈模糊，radius 小于 1 时返回 null
    public Bitmap blurBitmap(Bitmap source, int radius) {
        // Works on a mutable copy, so the source bitmap is left untouched. A horizontal pass
        // writes blurred channels into reds, greens and blues, then a vertical pass over those
        // writes back into pixels with each pixel's original alpha.
        Bitmap result = source.copy(source.getConfig(), true);
        if (radius < 1) {
            result = null;
        } else {
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            int maxX = width - 1;
            int maxY = height - 1;
            int pixelCount = width * height;
            int size = radius + radius + 1;
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            int[] limits = new int[Math.max(width, height)];
            // Weights run from radius + 1 at the centre down to 1 at the edges, so they add up to
            // (radius + 1)². With radius 20 that is 441, and divideTable[i] = i / 441 turns a
            // weighted sum into an average by lookup. The table has 441 × 256 entries, so the
            // largest possible sum, 255 × 441, stays inside it.
            int half = size + 1 >> 1;
            int halfSquare = half * half;
            int tableLength = halfSquare * 256;
            int[] divideTable = new int[tableLength];
            for (int i = 0; i < tableLength; i++) {
                divideTable[i] = i / halfSquare;
            }
            // Circular window of 2 × radius + 1 entries holding the channel values currently under
            // the kernel.
            int[][] stack = new int[size][3];
            int weightBase = radius + 1;
            int rowOffset = 0;
            int index = 0;
            for (int y = 0; y < height; y++) {
                int redIn = 0;
                int greenIn = 0;
                int blueIn = 0;
                int redOut = 0;
                int greenOut = 0;
                int blueOut = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                // Seeds the row window, repeating the first pixel for positions left of column 0.
                // The sums weight each entry by its distance from the centre; the In totals hold
                // the entries right of centre and the Out totals the centre and left side.
                for (int i = -radius; i <= radius; i++) {
                    int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                    int[] entry = stack[i + radius];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    int weight = weightBase - Math.abs(i);
                    redSum += entry[0] * weight;
                    greenSum += entry[1] * weight;
                    blueSum += weight * entry[2];
                    if (i > 0) {
                        redIn += entry[0];
                        greenIn += entry[1];
                        blueIn += entry[2];
                    } else {
                        redOut += entry[0];
                        greenOut += entry[1];
                        blueOut += entry[2];
                    }
                }
                int stackPointer = radius;
                // Slides the window one pixel right per step: write the average, subtract the
                // trailing half, swap the oldest entry for the pixel radius + 1 to the right,
                // clamped to the last column, add the new leading half, then move the new centre
                // from the In totals to the Out totals.
                for (int x = 0; x < width; x++) {
                    reds[index] = divideTable[redSum];
                    greens[index] = divideTable[greenSum];
                    blues[index] = divideTable[blueSum];
                    redSum -= redOut;
                    greenSum -= greenOut;
                    blueSum -= blueOut;
                    int[] entry = stack[(stackPointer - radius + size) % size];
                    redOut -= entry[0];
                    greenOut -= entry[1];
                    blueOut -= entry[2];
                    // Clamped source columns are computed during the first row and reused for
                    // every later row.
                    if (y == 0) {
                        limits[x] = Math.min(x + radius + 1, maxX);
                    }
                    int pixel = pixels[limits[x] + rowOffset];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                    redSum += redIn;
                    greenSum += greenIn;
                    blueSum += blueIn;
                    stackPointer = (stackPointer + 1) % size;
                    int[] next = stack[stackPointer];
                    redOut += next[0];
                    greenOut += next[1];
                    blueOut += next[2];
                    redIn -= next[0];
                    greenIn -= next[1];
                    blueIn -= next[2];
                    index++;
                }
                rowOffset += width;
            }
            for (int x = 0; x < width; x++) {
                int redIn = 0;
                int greenIn = 0;
                int blueIn = 0;
                int redOut = 0;
                int greenOut = 0;
                int blueOut = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                // Seeds the column window from the blurred rows, with rowStart beginning radius
                // rows above and clamped to row 0.
                int rowStart = -radius * width;
                for (int i = -radius; i <= radius; i++) {
                    int position = Math.max(0, rowStart) + x;
                    int[] entry = stack[i + radius];
                    entry[0] = reds[position];
                    entry[1] = greens[position];
                    entry[2] = blues[position];
                    int weight = weightBase - Math.abs(i);
                    redSum = reds[position] * weight + redSum;
                    greenSum = greens[position] * weight + greenSum;
                    blueSum = blues[position] * weight + blueSum;
                    if (i > 0) {
                        redIn += entry[0];
                        greenIn += entry[1];
                        blueIn += entry[2];
                    } else {
                        redOut += entry[0];
                        greenOut += entry[1];
                        blueOut += entry[2];
                    }
                    if (i < maxY) {
                        rowStart += width;
                    }
                }
                int position = x;
                int stackPointer = radius;
                for (int y = 0; y < height; y++) {
                    // Keeps the original alpha byte and replaces red, green and blue with the
                    // averaged values.
                    pixels[position] = (0xff000000 & pixels[position]) | (divideTable[redSum] << 16) | (divideTable[greenSum] << 8) | divideTable[blueSum];
                    redSum -= redOut;
                    greenSum -= greenOut;
                    blueSum -= blueOut;
                    int[] entry = stack[(stackPointer - radius + size) % size];
                    redOut -= entry[0];
                    greenOut -= entry[1];
                    blueOut -= entry[2];
                    if (x == 0) {
                        // Clamped row offsets of the incoming pixel are computed during the first
                        // column and reused for the others.
                        limits[y] = Math.min(y + weightBase, maxY) * width;
                    }
                    int source2 = limits[y] + x;
                    entry[0] = reds[source2];
                    entry[1] = greens[source2];
                    entry[2] = blues[source2];
                    redIn += entry[0];
                    greenIn += entry[1];
                    blueIn += entry[2];
                    redSum += redIn;
                    greenSum += greenIn;
                    blueSum += blueIn;
                    stackPointer = (stackPointer + 1) % size;
                    int[] next = stack[stackPointer];
                    redOut += next[0];
                    greenOut += next[1];
                    blueOut += next[2];
                    redIn -= next[0];
                    greenIn -= next[1];
                    blueIn -= next[2];
                    position += width;
                }
            }
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return result;
    }

    /**
     * Enters the room on the server in the background; a null result means the call threw.
     */
    private class EnterRoomTask extends AsyncTask<Void, Void, ResultModel<EnterAnchorRoomModel>> {
        @Override
        protected ResultModel<EnterAnchorRoomModel> doInBackground(Void... params) {
            ResultModel<EnterAnchorRoomModel> resultModel = null;
            try {
                resultModel = ServerApi.enterAnchorRoom("" + anchorRoom.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<EnterAnchorRoomModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {
                enterRoom = result.getResult();
                prizeTypes = enterRoom.prizesList;
                // A missing show_fruit counts as "0"; the prize menu appears only with a non-empty
                // prize list and show_fruit "1".
                String showFruit = enterRoom.show_fruit;
                if (showFruit == null) {
                    showFruit = "0";
                }
                if (prizeTypes != null && prizeTypes.size() > 0 && "1".equals(showFruit)) {
                    hasPrizes = true;
                    luckDrawMenu.setVisibility(View.VISIBLE);
                } else {
                    hasPrizes = false;
                    luckDrawMenu.setVisibility(View.INVISIBLE);
                }
                try {
                    addPrizeButtons();
                } catch (Exception e) {
                }
                giftModels = enterRoom.getGiftList();

                for (int i = 0; i < giftModels.size(); i++) {
                    // Gift images are saved to the disk cache, because addGiftDanmaku and the
                    // marquee builders only inline an image that is already there.
                    ImageLoader.getInstance().loadImage(App.currentServer.getImg_server() + giftModels.get(i).getImg_url(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            try {
                                ImageLoader.getInstance().getDiskCache().save(s, bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                // Both branches show the tip cover, and the player's rendering-start callback
                // hides it; a room with status 0 gets the not-live text.
                if (enterRoom.getRoom().getRoom_status() == 0) {
                    tipTextView.setText("主播暂时未开播，去其他直播间逛逛吧");
                    tipParent.setVisibility(View.VISIBLE);
                } else {
                    tipTextView.setText("内容即将呈现.莫急~");
                    tipParent.setVisibility(View.VISIBLE);
                }
                tip = enterRoom.getTip();
                // The room tip becomes the first chat row, as a message whose nickname holds the
                // whole text.
                MessageModel<NormalMessageModel> message = new MessageModel<NormalMessageModel>();
                message.setNickname(tip);
                chatAdapter.messages.add(message);
                chatAdapter.notifyDataSetChanged();
                sunLimit = enterRoom.getSun_top_limit();
                // Server intervals arrive in seconds, and 0 keeps the current value: 30 becomes
                // 30000 ms.
                if (enterRoom.getRefresh_sun_time() != 0) {
                    sunRefreshInterval = enterRoom.getRefresh_sun_time() * 1000;
                }

                if (enterRoom.getRefresh_chat_time() != 0) {
                    chatCooldown = enterRoom.getRefresh_chat_time() * 1000;
                }

                if (Constant.isLogin()) {
                    sunCountText.setText("" + result.getResult().getUser().getSun_num());
                    if (liveActivity.liveLandDialog.sunCount != null)
                        liveActivity.liveLandDialog.sunCount.setText("" + App.currentUser.getSun_num());
                } else {
                    sunCountText.setText("" + (App.guestSunLimit - Constant.getGuestSun()));
                    if (liveActivity.liveLandDialog.sunCount != null)
                        liveActivity.liveLandDialog.sunCount.setText("" + (App.guestSunLimit - Constant.getGuestSun()));
                }
                hotCountText.setText("" + result.getResult().getHot_num());
                App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                // Any value above 0 blocks chat in sendChat and sendLuckChat; 2 also covers the
                // page with the loading background and the blocked notice.
                blackUserType = result.getResult().getBlackUserType();
                if (blackUserType == 2) {
                    loadingBg.setVisibility(View.VISIBLE);
                    blackText.setVisibility(View.VISIBLE);
                }

                anchorRankImage.setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + enterRoom.getAnchor_rank()));
                // hasFollowing 1 hides the follow button; any other value shows it.
                if (result.getResult().getHasFollowing() == 1) {
                    followButton.setVisibility(View.GONE);
                    followButton.setText("已关注");
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setText("关注");
                }

                enterResult = result;
                // Polls the refresh endpoint on the timer's thread immediately and then every
                // refresh_time seconds; only a 200 with a result is posted to uiHandler as 1001.
                // refresh_time must be positive, as Timer.schedule rejects a non-positive period.
                refreshTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            ResultModel<RefreshAnchorRoomModel> refreshAnchorRoomModel = ServerApi.refreshAnchorRoom("" + anchorRoom.getId());
                            if (refreshAnchorRoomModel.getErrorCode() == 200 && refreshAnchorRoomModel.getResult() != null) {
                                Message msg = new Message();
                                msg.what = 1001;
                                msg.obj = refreshAnchorRoomModel;
                                uiHandler.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                refreshTimer.schedule(task, 0, enterResult.getResult().getRefresh_time() * 1000);
                sofa = result.getResult().getSofa();
                // A seat without a user leaves its head view as it is.
                if (sofa.getSofa_1_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_1_user().getSmall_head_url(), sofaHead1, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_2_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_2_user().getSmall_head_url(), sofaHead2, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_3_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_3_user().getSmall_head_url(), sofaHead3, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_4_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_4_user().getSmall_head_url(), sofaHead4, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                // Same placeholder rule as setGuardUsers: fewer than 32 guards puts a blank entry
                // at index 0.
                guardUsers = result.getResult().getGuardList();
                if (guardUsers.size() < 32) {
                    guardUsers.add(0, new UserModel());
                }
                guardAdapter = new GuardListAdapter(guardUsers);
                guardList.setAdapter(guardAdapter);
                guardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A null id marks the placeholder and opens guard purchase, or the login
                        // panel for guests; any other entry opens that guard's info dialog.
                        if (guardUsers.get(position).getId() == null) {
                            MobclickAgent.onEvent(getContext(), "verticalguard_click");
                            if (Constant.isLogin()) {
                                liveActivity.showGuardPriceDialog2();
                            } else {
                                liveActivity.showLoginPanelDialog();
                            }
                        } else {
                            MobclickAgent.onEvent(getContext(), "vertical_guardlist_click");
                            new GuardInfoDialog2(liveActivity, guardUsers.get(position)).show();
                        }
                    }
                });

                // Player and IM login come last, once enterRoom and enterResult are set, because
                // the player listeners and joinGroupCallback read them.
                setupPlayer();
                loginIm();
            } else {
                if (result != null) {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
                }
                enterRoom = new EnterAnchorRoomModel();
            }
        }
    }

    /**
     * Calls the follow endpoint on a new thread and applies the result on the UI thread if the
     * activity is not finishing. On 200 followNum rises and the given button takes the given
     * selected state and title; otherwise an alert shows. Exceptions are only logged.
     */
    public void follow(final Button btn, final Boolean selected, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultModel resultModel = ServerApi.addFollowing("" + anchorRoom.getAnchor_id());
                    if (!liveActivity.isFinishing()) {
                        liveActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultModel != null) {
                                    if (resultModel.getErrorCode() == 200) {
                                        followNum++;
                                        btn.setSelected(selected);
                                        btn.setText(title);
                                    } else {
                                        CommonUtil.alert(resultModel.getErrorMessage());
                                    }
                                } else {
                                    CommonUtil.alert("关注失败,请检查网络!");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "addFollowing-Thread").start();
    }

    /**
     * Mirror of follow for the unfollow endpoint: on 200 followNum falls and the button is
     * updated.
     */
    public void unfollow(final Button btn, final Boolean selected, final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultModel resultModel = ServerApi.delFollowing("" + anchorRoom.getAnchor_id());
                    if (!liveActivity.isFinishing()) {
                        liveActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultModel != null) {
                                    if (resultModel.getErrorCode() == 200) {
                                        followNum--;
                                        btn.setSelected(selected);
                                        btn.setText(title);
                                    } else {
                                        CommonUtil.alert(resultModel.getErrorMessage());
                                    }
                                } else {
                                    CommonUtil.alert("关注失败,请检查网络!");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "addFollowing-Thread").start();
    }

    /**
     * Gift catalogue from the enter response; findGiftById searches it in order.
     */
    public List<GiftModel> giftModels = new ArrayList<GiftModel>();
    /**
     * Gift messages waiting for their animation; the head is removed when an animation starts, and
     * orientation changes and stopLive clear the list.
     */
    private List<MessageModel<GiftMessageModel>> giftQueue = new ArrayList<MessageModel<GiftMessageModel>>();
    /**
     * Reconnects made since the last successful prepare; scheduling stops once it reaches 4.
     */
    private int videoRetryCount = 0;
    private Timer retryTimer;
    /**
     * Insertion order, gifteffect1 then gifteffect2 as put in startLive, decides which free bubble
     * is filled first.
     */
    private LinkedHashMap<View, String> bubbleSlot1 = new LinkedHashMap<View, String>();
    /**
     * Pending removal runnable for each bubble, kept so a new pulse can cancel it before posting a
     * fresh one.
     */
    private LinkedHashMap<View, RemoveBubbleThread> bubbleTimers = new LinkedHashMap<View, RemoveBubbleThread>();
    /**
     * Messages waiting for a free bubble, keyed by giftKey; the oldest key is served first when a
     * bubble frees up.
     */
    private LinkedHashMap<String, MessageModel<GiftMessageModel>> pendingBubbles1 = new LinkedHashMap<String, MessageModel<GiftMessageModel>>();

    /**
     * Holds only giftEffectLayout0, used for the sender's own gifts.
     */
    private LinkedHashMap<View, String> bubbleSlot2 = new LinkedHashMap<View, String>();
    private LinkedHashMap<View, RemoveSecondBubbleThread> bubbleTimers2 = new LinkedHashMap<View, RemoveSecondBubbleThread>();
    private LinkedHashMap<String, MessageModel<GiftMessageModel>> pendingBubbles2 = new LinkedHashMap<String, MessageModel<GiftMessageModel>>();
    /**
     * Default tip text, replaced by the server's tip on a successful enter.
     */
    private String tip = "我们倡导绿色直播，对直播内容24小时在线巡查，请大家文明发言，和谐直播环境，我们一起努力。";

    /**
     * Mute state from the enter response and every refresh: 0 lets chat through, and any higher
     * value blocks it.
     */
    public int blackUserType = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. Timer tasks and the bubble
     * removal runnables post numbered messages here: 1001 refresh result, 1002 and 1003 bubble
     * removal for slot sets 1 and 2, 1004 sun tick, 1005 stream reconnect. The work runs after
     * super.dispatchMessage in this override.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);

            switch (message.what) {
                // Reconnects use the HLS URL for the current quality, whereas setupPlayer and
                // switchQuality use FLV; an unknown playQuality keeps the old path.
                case 1005:
                    if ("h".equals(playQuality)) {
                        videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getHls_play_url_low());
                    } else if ("hh".equals(playQuality)) {
                        videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getHls_play_url_high());
                    } else if ("hhh".equals(playQuality)) {
                        videoView.setVideoPath(enterRoom.getRoom().getPlay_url().getHls_play_url_raw());
                    }
                    videoView.start();
                    videoRetryCount++;
                    break;
                case 1001:
                    ResultModel<RefreshAnchorRoomModel> refreshAnchorRoomModel = (ResultModel<RefreshAnchorRoomModel>) message.obj;
                    if (refreshAnchorRoomModel != null && refreshAnchorRoomModel.getResult() != null) {
                        liveCountText.setText(refreshAnchorRoomModel.getResult().getCurr_online_num() + "人");
                        hotCountText.setText("" + refreshAnchorRoomModel.getResult().getHot_num());
                        blackUserType = refreshAnchorRoomModel.getResult().getBlackUserType();
                        followNum = refreshAnchorRoomModel.getResult().getFollow_num();
                        // sunTotal only grows: a server figure smaller than the local one is
                        // ignored.
                        if (sunTotal < refreshAnchorRoomModel.getResult().getSun_num()) {
                            sunTotal = refreshAnchorRoomModel.getResult().getSun_num();
                        }
                        App.currentUser.setSun_num(refreshAnchorRoomModel.getResult().getUser_sun());
                        if (Constant.isLogin()) {
                            sunCountText.setText("" + App.currentUser.getSun_num());
                        } else {
                            sunCountText.setText("" + (App.guestSunLimit - Constant.getGuestSun()));
                        }
                    }
                    if (blackUserType == 2) {
                        loadingBg.setVisibility(View.VISIBLE);
                        blackText.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1002:
                    // Frees the bubble, then fills it at once with the oldest waiting message, if
                    // any; with nothing waiting the method returns early.
                    View bubble = (View) message.obj;
                    bubble.setVisibility(View.GONE);
                    hideBubble(bubble);
                    bubbleSlot1.put(bubble, "");
                    bubbleTimers.remove(bubble);
                    Iterator keys = pendingBubbles1.keySet().iterator();

                    if (!keys.hasNext()) {
                        return;
                    }
                    String key = (String) keys.next();
                    MessageModel model = pendingBubbles1.get(key);
                    pendingBubbles1.remove(key);
                    bubbleSlot1.put(bubble, key);
                    showBubble(bubble, model);

                    break;
                case 1004:
                    // Each second adds 360000 / sunRefreshInterval degrees, but only for logged-in
                    // users below sunLimit; when the next step would reach 360 a sun fetch starts.
                    // With the default 60000 the step is 6 and the fetch comes on the 60th tick;
                    // an interval above 360000 gives a step of 0 by integer division.
                    if ((sunProgress.getProgress() + 360000 / sunRefreshInterval) >= 360) {
                        new LoadSunTask().execute();
                    }
                    int sun = Integer.parseInt(sunCountText.getText().toString());
                    if (sun < sunLimit && Constant.isLogin()) {
                        sunProgress.incrementProgress(360000 / sunRefreshInterval);
                    }
                    break;
                case 1003:
                    View secondBubble = (View) message.obj;
                    secondBubble.setVisibility(View.GONE);
                    hideBubble(secondBubble);
                    bubbleSlot2.put(secondBubble, "");
                    bubbleTimers2.remove(secondBubble);
                    Iterator secondKeys = pendingBubbles2.keySet().iterator();
                    if (!secondKeys.hasNext()) {
                        return;
                    }
                    String secondKey = (String) secondKeys.next();
                    MessageModel secondModel = pendingBubbles2.get(secondKey);
                    pendingBubbles2.remove(secondKey);
                    bubbleSlot2.put(secondBubble, secondKey);
                    showSecondBubble(secondBubble, secondModel);
                    break;
                default:
                    break;
            }
        }
    };

    TextView messageText;
    LinearLayout messageLayout;

    /**
     * The marquee views come from the portrait layer passed in, not from rootLayout.
     */
    private void bindMessageViews(View ui) {
        messageText = (TextView) ui.findViewById(R.id.messTv);
        messageLayout = (LinearLayout) ui.findViewById(R.id.messl);
    }

    /**
     * Blurred page background, kept after initViews sets it on blurBackground.
     */
    public Bitmap blurBitmap;

    /**
     * stopLive runs before sharing, so the room is left whichever platform is picked. The "#####"
     * marker in the shared text, title and link is replaced by the anchor's nickname or the room
     * id. Every platform except the SINA constant also gets the anchor's head image.
     */
    private ShareBoardlistener shareListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            stopLive();
            if (share_media == SHARE_MEDIA.SINA) {
                new ShareAction(getActivity()).setPlatform(share_media).withText(App.shareContent.replace("#####", anchorRoom.getNickname())).withTitle(App.shareTitle.replace("#####", anchorRoom.getNickname()))
                        .withTargetUrl(App.shareUrl.replace("#####", "" + anchorRoom.getId())).share();
            } else {
                new ShareAction(getActivity()).setPlatform(share_media).withMedia(new UMImage(getActivity(), App.currentServer.getImg_server() + anchorRoom.getSmall_head_url()))
                        .withText(App.shareContent.replace("#####", anchorRoom.getNickname())).withTitle(App.shareTitle.replace("#####", anchorRoom.getNickname()))
                        .withTargetUrl(App.shareUrl.replace("#####", "" + anchorRoom.getId())).share();
            }

        }
    };

    /**
     * webViewHeight is 67/75 of the screen width: 1080 gives 964.8, which resizeWebView truncates
     * to 964.
     */
    private void initScreenSize() {
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenWidthFloat = screenWidth;
        webViewHeight = 67.0F * screenWidthFloat / 75.0F;
    }

    /**
     * Adapter for the horizontal guard strip. It reuses convertView without a holder, so each call
     * resets the frame image and the buy label of the row it binds.
     */
    class GuardListAdapter extends BaseAdapter {
        List<UserModel> users;

        public GuardListAdapter(List<UserModel> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = liveActivity.getLayoutInflater().inflate(R.layout.item_guard, null);
            }

            CircleImageView img = (CircleImageView) convertView.findViewById(R.id.head);
            ImageView fg = (ImageView) convertView.findViewById(R.id.image);
            TextView buy = (TextView) convertView.findViewById(R.id.buytext);

            UserModel userModel = users.get(position);
            // Type "2" and "1" pick the guard_yeard and guard_month frames; any other type clears
            // the frame.
            if ("2".equals(userModel.getType())) {
                fg.setImageResource(R.drawable.guard_yeard);
            } else if ("1".equals(userModel.getType())) {
                fg.setImageResource(R.drawable.guard_month);
            } else {
                fg.setImageDrawable(null);
            }

            // Only the first row can be the placeholder: with a null id it shows the anchoricon
            // image and the buy label.
            if (position == 0) {
                if (userModel.getId() == null) {
                    img.setImageResource(R.drawable.anchoricon);
                    buy.setVisibility(View.VISIBLE);
                } else {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + userModel.getSmall_head_url(), img, DisplayOptions.withDefaultImage(R.drawable.default_image));
                    buy.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + userModel.getSmall_head_url(), img, DisplayOptions.withDefaultImage(R.drawable.default_image));
                buy.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Applies webViewHeight to the game web view; initScreenSize must have run first.
     */
    private void resizeWebView() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) gameWebView.getLayoutParams();
        p.height = (int) webViewHeight;
        gameWebView.setLayoutParams(p);
    }

    /**
     * Linear search by id; returns null for an unknown id or a null catalogue.
     */
    public GiftModel findGiftById(int id) {
        if (giftModels != null) {
            for (int i = 0; i < giftModels.size(); i++) {
                GiftModel gift = giftModels.get(i);
                if (gift.getId() == id) {
                    return gift;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Runnable posted by scheduleBubbleRemoval; when it runs it sends 1002 carrying its bubble, so
     * uiHandler frees it in slot set 1.
     */
    class RemoveBubbleThread extends Thread {
        View bubble;

        public RemoveBubbleThread(View bubble) {
            this.bubble = bubble;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.obj = bubble;
            msg.what = 1002;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Slot set 2 counterpart of RemoveBubbleThread, sending 1003.
     */
    class RemoveSecondBubbleThread extends Thread {
        View bubble;

        public RemoveSecondBubbleThread(View bubble) {
            this.bubble = bubble;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.obj = bubble;
            msg.what = 1003;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Reports the room exit with the stay in whole seconds since startLive: 95,400 ms gives 95.
     * Failures are only logged.
     */
    class LeaveRoomTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ServerApi.leaveAnchorRoom("" + anchorRoom.getId(), (System.currentTimeMillis() - enterTime) / 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the user's sun balance. Codes 200 and 508 are both applied when the result contains
     * a user, updating App.currentUser and the shown count.
     */
    class LoadSunTask extends AsyncTask<Object, Void, ResultModel<SunModel>> {
        @Override
        protected ResultModel<SunModel> doInBackground(Object... params) {
            ResultModel<SunModel> resultModel = null;
            try {
                resultModel = ServerApi.fetchSun();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<SunModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getResult() != null && result.getResult().getUser() != null && (result.getErrorCode() == 200 || result.getErrorCode() == 508)) {
                App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                sunCountText.setText("" + App.currentUser.getSun_num());
            }
        }
    }

    /**
     * Reloads seats after a type-5 message and updates the heads the same way EnterRoomTask does.
     */
    class LoadSofaTask extends AsyncTask<String, Void, ResultModel<BuySofaModel>> {
        @Override
        protected ResultModel<BuySofaModel> doInBackground(String... params) {
            ResultModel<BuySofaModel> resultModel = null;
            try {
                resultModel = ServerApi.fetchSofa("" + anchorRoom.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<BuySofaModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {
                sofa = result.getResult().getSofa();
                if (sofa.getSofa_1_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_1_user().getSmall_head_url(), sofaHead1, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_2_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_2_user().getSmall_head_url(), sofaHead2, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_3_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_3_user().getSmall_head_url(), sofaHead3, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_4_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_4_user().getSmall_head_url(), sofaHead4, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

            }
        }
    }

    /**
     * Reloads guards after a type-6 message and applies them through setGuardUsers.
     */
    class LoadGuardTask extends AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... params) {
            ResultModel<BuyGuardModel> resultModel = null;
            try {
                resultModel = ServerApi.fetchGuard("" + anchorRoom.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<BuyGuardModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {
                setGuardUsers(result.getResult().getGuardList());
            }
        }
    }

    /**
     * params[0] is the seat number as a string. On 200 it reports success, stores the user's new
     * money and redraws the seat heads; on failure it shows the server message when there is one.
     */
    class BuySofaTask extends AsyncTask<String, Void, ResultModel<BuySofaModel>> {

        @Override
        protected ResultModel<BuySofaModel> doInBackground(String... params) {
            ResultModel<BuySofaModel> resultModel = null;
            try {
                resultModel = ServerApi.seatSofa("" + anchorRoom.getId(), params[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<BuySofaModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {
                CommonUtil.alert("成功抢到沙发!");
                App.currentUser.setRed_joker_money(result.getResult().getUser().getRed_joker_money());
                sofa = result.getResult().getSofa();
                if (sofa.getSofa_1_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_1_user().getSmall_head_url(), sofaHead1, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_2_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_2_user().getSmall_head_url(), sofaHead2, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_3_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_3_user().getSmall_head_url(), sofaHead3, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

                if (sofa.getSofa_4_user() != null) {
                    ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + sofa.getSofa_4_user().getSmall_head_url(), sofaHead4, DisplayOptions.withDefaultImage(R.drawable.default_image));
                }

            } else {
                if (result != null && result.getErrorMessage() != null) {
                    CommonUtil.alert(result.getErrorMessage());
                }
            }
        }
    }

    /**
     * Asks the server to send one sun, as gift id "0" and count "1", to the anchor. On 200 a
     * logged-in user's count comes from the server, while a guest's local counter rises by one.
     * The gift is then broadcast with the returned token, so every client, this one included
     * through handleOwnMessage, takes the sun path.
     */
    class SendSunGiftTask extends AsyncTask<Void, Void, ResultModel<GiftTokenModel>> {

        @Override
        protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
            ResultModel<GiftTokenModel> resultModel = null;
            try {
                resultModel = ServerApi.sendGift("" + anchorRoom.getId(), "0", "1", "" + anchorRoom.getAnchor_id());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<GiftTokenModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {

                if (Constant.isLogin()) {
                    App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                    sunCountText.setText("" + result.getResult().getUser().getSun_num());
                } else {
                    Constant.setGuestSun(Constant.getGuestSun() + 1);
                    sunCountText.setText("" + (App.guestSunLimit - Constant.getGuestSun()));
                }

                sendGift(0, result.getResult().getToken(), 1, result.getResult().getGiftAccCount());
            } else {
                if (result != null) {
                    CommonUtil.alert(result.getErrorMessage());
                }
            }
        }
    }

    private float screenWidth;

    /**
     * Raw pointer position at the last down or move event, the base for the next move's dx.
     */
    int touchX;
    int touchY;
    /**
     * Layer size captured at the press, used to limit how far right the layer can be dragged.
     */
    int touchWidth;
    int touchHeight;

    /**
     * Floating menu that holds one button per prize type; hidden while the game dialog is open.
     */
    public FloatingActionsMenu luckDrawMenu;
    public List<GiftTypeInfo> prizeTypes;// 奖品数组
    /**
     * Whether the prize menu should reappear when the game dialog closes.
     */
    public boolean hasPrizes;

    public float webViewHeight;

    public FullScreenDialog gameDialog;
    public BridgeWebView gameWebView;
    /**
     * Prize list from the last DrawPrizeTask, pushed to the game page on GameLoaded; it is null
     * until the first such task succeeds.
     */
    PrizesResult prizesResult;

    /**
     * Set once buttons exist, so addPrizeButtons does nothing on later calls; LoadPrizesTask
     * clears it to force a rebuild.
     */
    private boolean prizeMenuReady = false;

    ArrayList<FloatingActionButton> prizeButtons = new ArrayList<FloatingActionButton>();

    /**
     * Binds the floating prize menu and builds the game dialog; initViews calls it before any
     * prize data exists.
     */
    private void initLuckDraw() {
        luckDrawMenu = (FloatingActionsMenu) rootLayout.findViewById(R.id.bt_luckdraw);
        luckDrawMenu.mainButton.setImageResource(R.drawable.bt_luckdraw);

        initGameDialog();
    }

    /**
     * Rebuilds one mini button per prize type, removing the previous buttons first; each icon
     * loads asynchronously over the default background. A tap by a logged-in user records the draw
     * name and id, starts DrawPrizeTask, opens the game dialog on the type's link and hides the
     * menu; guests get the login panel. An empty list makes no button and leaves the flag unset.
     */
    private void addPrizeButtons() {
        if (prizeTypes != null && !prizeMenuReady) {
            for (FloatingActionButton button : prizeButtons) {
                luckDrawMenu.removeButton(button);
            }
            prizeButtons.clear();
            for (final GiftTypeInfo info : prizeTypes) {
                final FloatingActionButton button = new FloatingActionButton(getActivity());
                button.setSize(FloatingActionButton.SIZE_MINI);
                button.setBackgroundResource(R.drawable.anchoricon);
                ImageLoader.getInstance().loadImage(App.currentServer.getImg_server() + info.icon, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        button.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constant.isLogin()) {
                            if (info != null) {

                                drawName = info.draw_name;
                                drawId = info.id;
                                new DrawPrizeTask().execute();
                                if (gameDialog != null) {
                                    gameDialog.show();
                                }
                                gameWebView.setVisibility(View.VISIBLE);
                                loadGameUrl(info.link_url);
                                luckDrawMenu.setVisibility(View.INVISIBLE);
                            } else {
                                gameWebView.setVisibility(View.INVISIBLE);
                                if (gameDialog != null) {
                                    gameDialog.dismiss();
                                }
                            }
                        } else {
                            liveActivity.showLoginPanelDialog();
                        }
                    }
                });
                luckDrawMenu.addButton(button);
                prizeButtons.add(button);
                prizeMenuReady = true;
            }
        }
    }

    /**
     * Builds the full-screen dialog hosting the bridge web view and registers the four handlers
     * the game page calls: GameLoaded, StartGame, CloseGame and EndGame. Closing the dialog by any
     * path blanks the page and brings the prize menu back when prizes exist.
     */
    void initGameDialog() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.act_webview, null);
        gameDialog = new FullScreenDialog(getActivity());
        gameDialog.setCanceledOnTouchOutside(true);
        gameDialog.setContentView(contentView);
        gameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (gameWebView != null) {
                    gameWebView.loadUrl("about:blank");
                    gameWebView.setVisibility(View.INVISIBLE);
                }
                if (hasPrizes && luckDrawMenu != null) {
                    luckDrawMenu.setVisibility(View.VISIBLE);
                }
            }
        });
        gameWebView = (BridgeWebView) contentView.findViewById(R.id.webView);
        resizeWebView();
        gameWebView.setDefaultHandler(new DefaultHandler());
        gameWebView.setScrollContainer(false);
        // Move events are consumed so the page cannot be scrolled or dragged; taps still reach it.
        gameWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        gameWebView.registerHandler("GameLoaded", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction function) {
                // DrawPrizeTask and the page load both start on a prize tap, so the page receives
                // the current list only if that task has returned before the page reports loaded.
                updatePrizes();
            }
        });

        gameWebView.registerHandler("StartGame", new BridgeHandler() {
            @Override
            public void handler(final String s, CallBackFunction function) {
                // The page sends JSON with the number of draws; the draw itself runs in
                // StartGameTask.
                PrizesTimes times = new Gson().fromJson(s, PrizesTimes.class);
                prizeTimes = times.times;
                new StartGameTask().execute();
            }
        });

        gameWebView.registerHandler("CloseGame", new BridgeHandler() {
            @Override
            public void handler(final String s, CallBackFunction function) {
                if (gameWebView != null) {
                    gameWebView.loadUrl("about:blank");
                    gameWebView.setVisibility(View.INVISIBLE);
                    if (gameDialog != null) {
                        gameDialog.dismiss();
                    }
                    if (hasPrizes) {
                        luckDrawMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        gameWebView.registerHandler("EndGame", new BridgeHandler() {
            @Override
            public void handler(final String s, CallBackFunction function) {
                // currentTimes indexes the result zones from the last StartGameTask. Rewards other
                // than "common" and "sun" are announced as a chat line, with a fixed default draw
                // name when none is set; "common" and "sun" rewards are broadcast as lucky gifts.
                PrizesTimes times = new Gson().fromJson(s, PrizesTimes.class);
                prizeIndex = times.currentTimes;
                List<GiftInfo> zone = prizeZones.get(prizeIndex);
                for (GiftInfo giftInfo : zone) {
                    if (!("common".equals(giftInfo.gift_enum) || "sun".equals(giftInfo.gift_enum))) {
                        if (TextUtils.isEmpty(drawName)) {
                            drawName = "大抽奖";
                        }
                        sendLuckChat("在" + drawName + " 抽到" + giftInfo.name, 1);
                    } else {
                        sendPrizeGift(Integer.valueOf(giftInfo.giftID), giftInfo.token, giftInfo.count, giftInfo.name, 1, giftInfo.img_url);
                    }
                }
            }
        });
    }

    /**
     * Broadcasts a won reward as a type-2 gift with isLuck 1, so receivers skip the combo bubble
     * but still animate it, add a comment and a chat row, and count its heat. Unlike sendLuckChat
     * it does no guest, mute or cooldown check.
     */
    public void sendPrizeGift(int giftId, String token, int count, String giftName, int sunCount, String imgUrl) {
        MessageModel<GiftMessageModel> chatMessage = new MessageModel<GiftMessageModel>();
        chatMessage.setMessageType(2);
        chatMessage.setRoomID(anchorRoom.getId());
        chatMessage.setAnchorID(anchorRoom.getAnchor_id());
        chatMessage.setUserID(App.currentUser.getId());
        chatMessage.setUserType(enterRoom.getUserType());
        chatMessage.setUserRank(App.currentUser.getUser_rank());
        chatMessage.setUserRole(0);
        chatMessage.setGuardType(enterRoom.getGuard_type());
        chatMessage.setNickname(App.currentUser.getNickname());
        chatMessage.setStatus(0);
        chatMessage.setSmall_head_url(App.currentUser.getSmall_head_url());
        GiftMessageModel obj = new GiftMessageModel();
        obj.setGiftID(giftId);
        obj.setGiftToken(token);
        obj.setGiftCount(count);
        obj.setName(giftName);
        obj.setGiftName(giftName);
        obj.setGiftAccCount("" + sunCount);
        obj.setIsLuck(1);
        obj.setImgUrl(imgUrl);
        obj.setDrawName(drawName);
        chatMessage.setObj(obj);
        String messageJson = JsonUtil.toJson(chatMessage);
        Log.e("LiveDebug", "messageJson -----------------");
        sendTextMessage(messageJson, true);
    }

    /**
     * sendChat with an isLuck flag on the body. The same guest limit, mute and cooldown rules
     * apply, so a second call within chatCooldown of the first shows the cooldown toast instead of
     * sending.
     */
    public void sendLuckChat(String message, int isLuck) {
        MessageModel<NormalMessageModel> chatMessage = new MessageModel<NormalMessageModel>();
        chatMessage.setMessageType(1);
        chatMessage.setRoomID(anchorRoom.getId());
        chatMessage.setAnchorID(anchorRoom.getAnchor_id());
        chatMessage.setUserID(App.currentUser.getId());
        chatMessage.setUserType(enterRoom.getUserType());
        chatMessage.setUserRank(App.currentUser.getUser_rank());
        chatMessage.setUserRole(0);
        chatMessage.setGuardType(enterRoom.getGuard_type());
        chatMessage.setNickname(App.currentUser.getNickname());
        chatMessage.setStatus(0);
        NormalMessageModel obj = new NormalMessageModel();
        obj.setMessage(message);
        obj.setIsLuck(isLuck);
        chatMessage.setObj(obj);
        String messageJson = JsonUtil.toJson(chatMessage);
        // 未登录游客可聊天次数限制
        if (!Constant.isLogin()) {
            if (Constant.getGuestChat() >= App.guestChatLimit) {
                liveActivity.showLoginPanelDialog();
                return;
            } else {
                Constant.setGuestChat(Constant.getGuestChat() + 1);
            }
        }
        if (blackUserType > 0) {
            CommonUtil.alert("您已被房管禁言");
        } else {
            if (canSendChat) {
                sendTextMessage(messageJson, true);
                canSendChat = false;
                // 防止用户短时间内输入多条信息
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        canSendChat = true;
                    }
                };
                chatTimer.schedule(task, chatCooldown);
            } else {
                Toast.makeText(getContext(), "发送冷却时间内", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps server prize ids to their 1-based position in the last prize list; StartGameTask turns
     * draw results into zones with it.
     */
    HashMap<String, Integer> prizeIndexMap = new HashMap<String, Integer>();
    /**
     * Number of draws requested by the page, passed to the lottery call as received.
     */
    private String prizeTimes = "1";
    /**
     * Draw chosen by the last prize button tap; DrawPrizeTask, StartGameTask and the lucky
     * messages read these.
     */
    private String drawId;
    private String drawName;
    /**
     * Result zone the page reported as finished in its last EndGame call.
     */
    private int prizeIndex;

    /**
     * Runs the lottery on the server for the chosen draw and count, then reports the outcome to
     * the page through SetGameResult, or through AbandonGame after an error dialog.
     */
    private class StartGameTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            ResultModel<PrizesSuperResult> prizesSuperResultModel = null;
            try {
                prizesSuperResultModel = ServerApi.drawLottery(String.valueOf(anchorRoom.getId()), prizeTimes, drawId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return prizesSuperResultModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            ResultModel<PrizesSuperResult> prizesSuperResultModel = (ResultModel<PrizesSuperResult>) o;
            if (prizesSuperResultModel != null) {
                if (prizesSuperResultModel.getErrorCode() == 200) {
                    gameResults.clear();
                    List<List<GiftInfo>> lists = prizesSuperResultModel.getResult().prizesList;
                    prizeZones = lists;
                    // Each zone list holds the coin reward first and the prize second, so it needs
                    // at least two entries. Example: prize list ids a, b, c map to 1, 2, 3; a
                    // prize whose giftID is b becomes zone 1 with prize_id "2". A giftID missing
                    // from prizeIndexMap throws on intValue.
                    for (int i = 0; i < lists.size(); i++) {
                        List<GiftInfo> list = lists.get(i);
                        GiftInfo gold = list.get(0);
                        GiftInfo prize = list.get(1);
                        if (prize != null) {
                            GiftInfo gameResult = new GiftInfo();
                            gameResult.zone = prizeIndexMap.get(prize.giftID).intValue() - 1;
                            gameResult.prize_id = String.valueOf(gameResult.zone + 1);
                            gameResult.prize_count = prize.count;
                            gameResult.type = prize.reward_animate_type;
                            gameResult.sun_count = gold.count;
                            gameResults.add(gameResult);
                        }
                    }
                    // The user's money after the draw comes from the server and replaces the local
                    // value.
                    long money = prizesSuperResultModel.getResult().red_joker_money;
                    App.currentUser.setRed_joker_money(money);
                    setGameResult();
                } else if (prizesSuperResultModel.getErrorCode() == 520) {
                    showGameErrorDialog(prizesSuperResultModel.getErrorMessage());
                    abandonGame();
                } else if (prizesSuperResultModel.getErrorCode() == 505) {// 余额不足
                    showRechargeDialog("余额不足");
                    abandonGame();
                } else {
                    showAlertDialog(prizesSuperResultModel.getErrorMessage());
                    abandonGame();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Replaced by each successful StartGameTask; EndGame indexes it by the page's currentTimes.
     */
    List<List<GiftInfo>> prizeZones = new ArrayList<List<GiftInfo>>();// 中奖区域

    /**
     * Serializes prizesResult with Gson and pushes it to the page's UpdatePrizes handler; the
     * reply is ignored.
     */
    private void updatePrizes() {
        gameWebView.callHandler("UpdatePrizes", new Gson().toJson(prizesResult), new CallBackFunction() {
            @Override
            public void onCallBack(String s) {

            }
        });
    }

    ArrayList<GiftInfo> gameResults = new ArrayList<GiftInfo>();

    /**
     * Pushes the zones built by StartGameTask to the page's SetGameResult handler.
     */
    private void setGameResult() {
        gameWebView.callHandler("SetGameResult", new Gson().toJson(gameResults), new CallBackFunction() {
            @Override
            public void onCallBack(String s) {

            }
        });
    }

    /**
     * Tells the page to drop the current game after a failed draw.
     */
    private void abandonGame() {
        gameWebView.callHandler("AbandonGame", "", new CallBackFunction() {
            @Override
            public void onCallBack(String s) {

            }
        });
    }

    /**
     * Fetches the prize list for the chosen draw and rewrites it into the page's format. golds
     * takes draw_price; each prize's server id goes into prizeIndexMap and its texture name
     * "prize<id>", then the prize gets its 1-based position as id and a count of 0. Example: ids
     * 41 and 42 become "1" and "2" with textures "prize41" and "prize42".
     */
    private class DrawPrizeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            ResultModel<PrizesResult> prizesResultModel = null;
            try {
                prizesResultModel = ServerApi.fetchPrizeList(String.valueOf(anchorRoom.getId()), drawId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return prizesResultModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null && ((ResultModel) o).getErrorCode() == 200) {
                prizeIndexMap.clear();
                ResultModel<PrizesResult> prizesResultModel = (ResultModel<PrizesResult>) o;
                PrizesResult result = prizesResultModel.getResult();
                result.golds = result.draw_price;
                List<GiftInfo> prizes = result.prizesList;
                int index = 1;
                for (GiftInfo prize : prizes) {
                    prizeIndexMap.put(prize.id, index);
                    prize.texture = "prize" + prize.id;
                    prize.id = String.valueOf(index);
                    prize.count = 0;
                    index++;
                }
                result.prizes = prizes;
                prizesResult = result;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Called from onDestroy; blanks the page and drops the reference. stopLive and the dismiss and
     * CloseGame handlers check for null and skip the web view afterwards.
     */
    public void releaseWebView() {
        if (gameWebView != null) {
            gameWebView.loadUrl("about:blank");
            gameWebView = null;
        }
    }

    private void showAlertDialog(String message) {
        ConfirmDialog2.Builder dialog = new ConfirmDialog2.Builder(getActivity());
        dialog.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Offers recharging: the confirm button logs an analytics event and opens PayListActivity, the
     * other button just closes.
     */
    private void showRechargeDialog(String message) {
        ConfirmDialog2.Builder dialog = new ConfirmDialog2.Builder(getActivity());
        dialog.setMessage(message).setPositiveButton("去充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MobclickAgent.onEvent(getContext(), "Mine_Recharge_Click");
                Intent intent = new Intent(getActivity(), PayListActivity.class);
                startActivity(intent);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialog.create().show();
    }

    /**
     * The confirm button closes the game and reloads the room's prize types, which rebuilds the
     * prize buttons; the other button only closes the dialog.
     */
    private void showGameErrorDialog(String message) {
        ConfirmDialog2.Builder dialog = new ConfirmDialog2.Builder(getActivity());
        dialog.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (gameWebView != null) {
                    gameWebView.loadUrl("about:blank");
                    gameWebView.setVisibility(View.INVISIBLE);
                    if (gameDialog != null) {
                        gameDialog.dismiss();
                    }
                }
                new LoadPrizesTask().execute();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Re-fetches the room's prize types after a game error and rebuilds the menu. Unlike
     * EnterRoomTask it ignores show_fruit, so any non-empty list shows the menu.
     */
    private class LoadPrizesTask extends AsyncTask<Void, Void, ResultModel<EnterAnchorRoomModel>> {

        @Override
        protected ResultModel<EnterAnchorRoomModel> doInBackground(Void... params) {
            ResultModel<EnterAnchorRoomModel> model;
            try {
                model = ServerApi.fetchPrizeTypeList(String.valueOf(anchorRoom.getId()));
            } catch (Exception ex) {
                ex.printStackTrace();
                model = null;
            }

            return model;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultModel<EnterAnchorRoomModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {
                // Cleared before addPrizeButtons so the old buttons are replaced by the new list.
                prizeMenuReady = false;
                EnterAnchorRoomModel enterAnchorRoomModel = result.getResult();
                prizeTypes = enterAnchorRoomModel.prizesList;
                if (prizeTypes != null && prizeTypes.size() > 0) {
                    hasPrizes = true;
                    luckDrawMenu.setVisibility(View.VISIBLE);
                    for (GiftTypeInfo type : prizeTypes) {
                    }
                } else {
                    hasPrizes = false;
                    luckDrawMenu.setVisibility(View.INVISIBLE);
                }
                addPrizeButtons();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private float screenWidthFloat;

    void loadGameUrl(String url) {
        gameWebView.loadUrl(url);
    }

    /**
     * Last settle animation; onTouch ignores moves while it runs.
     */
    ObjectAnimator slideAnimator;

    /**
     * Server-wide notices waiting to scroll, oldest first.
     */
    LinkedList<CharSequence> marqueeQueue = new LinkedList<CharSequence>();

    // 依次滚动显示全服公告
    private void showNextMarquee() {
        // A call made while a notice is scrolling leaves its item queued, and the end of the
        // running animation starts the next one. Each notice travels from screenWidth to minus
        // (screenWidth + layout width) in 10 seconds: on a 1080 screen with a 600 layout, from
        // 1080 to -1680.
        if (!messageScrolling) {
            CharSequence text = marqueeQueue.poll();
            Log.e("LiveDebug", "a -------------------:" + text);
            // An empty queue polls null, so nothing starts and messageScrolling stays false.
            if (!TextUtils.isEmpty(text)) {
                messageText.setText(text);
                float distance = screenWidth + messageLayout.getWidth();
                Animation animation = new TranslateAnimation(Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, -distance,
                        Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                animation.setDuration(10000L);
                animation.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),
                        android.R.anim.accelerate_decelerate_interpolator));
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        messageText.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        messageScrolling = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        messageText.setVisibility(View.INVISIBLE);
                        messageScrolling = false;
                        if (marqueeQueue.size() > 0) {
                            showNextMarquee();
                        } else {
                            messageLayout.setVisibility(View.GONE);
                        }
                    }
                });
                messageLayout.startAnimation(animation);
            }
        }
    }

    /**
     * Builds the gift notice from the sender, anchor, count and gift name, returning null for an
     * empty gift name, which handleMessage drops. The sender plus the space after it and the first
     * occurrence of the anchor name are coloured #03f0ff. When the gift image is in the disk
     * cache, the first 礼物 in the text is replaced by it.
     */
    private SpannableString buildGiftNotice(MessageModel<FullServGiftMessageModel> model) {
        SpannableString notice;
        if (TextUtils.isEmpty(model.getObj().getGift_name())) {
            notice = null;
        } else {
            String giftName = model.getObj().getGift_name() == null ? "" : model.getObj().getGift_name();
            String text = model.getNickname() + " 送给 " + model.getObj().getAnchor_nickname()
                    + model.getObj().getGift_acount() + "个" + giftName + "礼物";
            String imageUrl = App.currentServer.getImg_server() + model.getObj().getImg_url();
            if (ImageLoader.getInstance().getDiskCache().get(imageUrl).exists()) {
                File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
                BitmapDrawable drawable = new BitmapDrawable(file.getPath());
                drawable.setBounds(0, 0, (int) App.appContext.getResources().getDimension(R.dimen.giftwidth),
                        (int) App.appContext.getResources().getDimension(R.dimen.giftheight));
                notice = new SpannableString(text);
                int giftIndex = text.indexOf("礼物");
                notice.setSpan(new ImageSpan(drawable), giftIndex, giftIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int anchorIndex = text.indexOf(model.getObj().getAnchor_nickname());
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0,
                        model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), anchorIndex,
                        model.getObj().getAnchor_nickname().length() + anchorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                notice = new SpannableString(text);
                int anchorIndex = text.indexOf(model.getObj().getAnchor_nickname());
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0,
                        model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), anchorIndex,
                        model.getObj().getAnchor_nickname().length() + anchorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return notice;
    }

    /**
     * Same as buildGiftNotice with the activity name added to the text; the same null rule,
     * colouring and image replacement apply.
     */
    private SpannableString buildLuckGiftNotice(MessageModel<FullServGiftMessageModel> model) {
        SpannableString notice;
        if (TextUtils.isEmpty(model.getObj().getGift_name())) {
            notice = null;
        } else {
            String giftName = model.getObj().getGift_name() == null ? "" : model.getObj().getGift_name();
            String text = model.getNickname() + " 送给 " + model.getObj().getAnchor_nickname()
                    + model.getObj().getGift_acount() + "个在" + model.getObj().getAct_name()
                    + "中获取的" + giftName + "礼物点击火速围观";
            String imageUrl = App.currentServer.getImg_server() + model.getObj().getImg_url();
            if (ImageLoader.getInstance().getDiskCache().get(imageUrl).exists()) {
                File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
                BitmapDrawable drawable = new BitmapDrawable(file.getPath());
                drawable.setBounds(0, 0, (int) App.appContext.getResources().getDimension(R.dimen.giftwidth),
                        (int) App.appContext.getResources().getDimension(R.dimen.giftheight));
                notice = new SpannableString(text);
                int giftIndex = text.indexOf("礼物");
                notice.setSpan(new ImageSpan(drawable), giftIndex, giftIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int anchorIndex = text.indexOf(model.getObj().getAnchor_nickname());
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0,
                        model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), anchorIndex,
                        model.getObj().getAnchor_nickname().length() + anchorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                notice = new SpannableString(text);
                int anchorIndex = text.indexOf(model.getObj().getAnchor_nickname());
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0,
                        model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), anchorIndex,
                        model.getObj().getAnchor_nickname().length() + anchorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return notice;
    }

    /**
     * effect_time must parse as an integer: Integer.valueOf drops leading zeros, so "03" prints as
     * 3, and a non-numeric value throws, which handleMessage catches, so nothing is queued.
     * Colouring uses the same index ranges as buildGiftNotice.
     */
    private SpannableString buildGuardNotice(MessageModel<FullServGuardMessageModel> model) {
        String effectTime = model.getObj().getEffect_time();
        String text = model.getNickname() + " 为主播 " + model.getObj().getAnchor_nickname()
                + "开通了" + Integer.valueOf(effectTime) + "月守护 点击火速围观";
        SpannableString notice = new SpannableString(text);
        int anchorIndex = text.indexOf(model.getObj().getAnchor_nickname());
        notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0, model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), anchorIndex,
                model.getObj().getAnchor_nickname().length() + anchorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return notice;
    }

    /**
     * Lucky-draw variant of the guard notice, with the activity name; the same effect_time rule
     * and colour ranges apply.
     */
    private SpannableString buildLuckGuardNotice(MessageModel<FullServGuardMessageModel> model) {
        String effectTime = model.getObj().getEffect_time();
        String text = "恭喜" + model.getNickname() + "在" + model.getObj().getAct_name() + "中抽到"
                + model.getObj().getAnchor_nickname() + "的守护" + Integer.valueOf(effectTime)
                + "个月 点击火速围观";
        SpannableString notice = new SpannableString(text);
        int anchorIndex = text.indexOf(model.getObj().getAnchor_nickname());
        notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0, model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notice.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), anchorIndex,
                model.getObj().getAnchor_nickname().length() + anchorIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return notice;
    }

    /**
     * Uses the server's message text unchanged, with no colouring.
     */
    private SpannableString buildServerNotice(MessageModel<FullServMessageModel> model) {
        String message = model.getObj().getMessage();
        return new SpannableString(message);
    }

    /**
     * Builds plain, uncoloured text from the winner, the anchor's room, the draw time and the gift
     * name.
     */
    private SpannableString buildLuckNotice(MessageModel<FullServMessageModel> model) {
        String text = "恭喜" + model.getNickname() + "在" + model.getObj().getAnchor_nickname()
                + "房间" + model.getObj().getDate_time() + "抽中" + model.getObj().getGift_name()
                + "点击火速围观";
        return new SpannableString(text);
    }
}
