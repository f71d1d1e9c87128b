/*
 * Hosts one or more live-room pages in a vertical pager and keeps exactly one page's stream
 * playing. onCreate picks a mode from the chosen room: a pageable list of LiveFragment pages, or a
 * single LiveFragment2_4 page (singleMode). The lifecycle, page-change, back-key and login code
 * each branch on singleMode to reach currentFragment or currentFragment24. The activity also owns
 * the room's dialogs, which fragments open through the show methods, and the third-party login
 * chain. That chain runs UMShareAPI authorisation, then profile fetch, then a background login
 * task that stores the user, or the KZ dialog whose token comes back through onReceiveToken.
 */
package com.vellavik.dwzb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.dialog.ConfirmDialog;
import com.vellavik.dwzb.dialog.EmojiInputDialog;
import com.vellavik.dwzb.dialog.GiftDialog;
import com.vellavik.dwzb.dialog.GiftDialog2;
import com.vellavik.dwzb.dialog.GuardPriceDialog;
import com.vellavik.dwzb.dialog.GuardPriceDialog2;
import com.vellavik.dwzb.dialog.LandGiftDialog;
import com.vellavik.dwzb.dialog.LiveInputDialog;
import com.vellavik.dwzb.dialog.LiveLandDialog;
import com.vellavik.dwzb.dialog.LiveLandscapeDialog;
import com.vellavik.dwzb.dialog.LoginDialog;
import com.vellavik.dwzb.dialog.LoginPanelDialog;
import com.vellavik.dwzb.dialog.MoreDialog;
import com.vellavik.dwzb.dialog.OnlineListDialog;
import com.vellavik.dwzb.dialog.RankDialog;
import com.vellavik.dwzb.dialog.RechargeDialog;
import com.vellavik.dwzb.dialog.RoomSettingsDialog;
import com.vellavik.dwzb.dialog.VipDialog;
import com.vellavik.dwzb.fragment.LiveFragment;
import com.vellavik.dwzb.fragment.LiveFragment2_4;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.ComeMessageModel;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GuardPriceModel;
import com.vellavik.dwzb.model.GuardlistModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.RespLoginInfo;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.view.PagerFragmentAdapter;
import com.vellavik.dwzb.view.VerticalViewPager;
import com.vellavik.othersdk.activity.KZMobGameDialog;
import com.vellavik.othersdk.activity.KZMobGameInstance;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 直播间入口<br>
 * 用 VerticalViewPager 在多个直播间 Fragment 之间切换, 管理 Fragment 生命周期、房间内弹出框及第三方登录
 **/
public class LiveGroupActivity extends Cocos2dxActivity implements KZMobGameDialog.KZMobGameInterface {

    private final String TAG = "LiveGroupActivity";
    /**
     * Chooses which fragment family is live: false means the rooms, fragments and currentFragment
     * fields are in use; true means only fragments24 and currentFragment24 are filled, so each
     * branch on this flag must touch only its own family.
     */
    private boolean singleMode = false;
    /**
     * Page index i shows rooms.get(i) and the fragment at index i of fragments or fragments24;
     * both adapters report rooms.size() as the page count, so the lists must stay the same length.
     */
    private List<AnchorRoomModel> rooms = new ArrayList<AnchorRoomModel>();
    private List<LiveFragment> fragments = new ArrayList<LiveFragment>();
    private List<LiveFragment2_4> fragments24 = new ArrayList<LiveFragment2_4>();
    public VerticalViewPager viewPager;
    private LiveFragmentPagerAdapter liveAdapter;
    private LiveFragment2_4PagerAdapter liveAdapter24;
    /**
     * Index of the page to open first; in singleMode it is forced to 0 because only one room is
     * kept.
     */
    private int currentPosition;

    public LiveFragment currentFragment;
    public LiveFragment2_4 currentFragment24;

    /**
     * Gift quantity chosen in the gift panels; starts at 1 so an untouched panel sends a single
     * gift.
     */
    public int chosenGiftCount = 1;

    public AnchorRoomModel currentRoom;

    /**
     * Set in onCreate so other classes can reach the open live room without a reference being
     * passed to them.
     */
    public static LiveGroupActivity current;

    public List<Fragment> pagerFragments = new ArrayList<Fragment>();

    public LiveInputDialog liveInputDialog;
    public MoreDialog moreDialog;
    public RoomSettingsDialog roomSettingsDialog;
    public ConfirmDialog confirmDialog;

    public RechargeDialog rechargeDialog;
    public LoginPanelDialog loginPanelDialog;
    public EmojiInputDialog chatInputDialog;

    public UMShareAPI shareApi = null;
    public LoginDialog loginDialog;

    public VipDialog vipDialog;
    public RankDialog contributionRankDialog;

    public OnlineListDialog onlineListDialog;

    public LiveLandDialog liveLandDialog;
    public LiveLandscapeDialog liveLandscapeDialog;
    public LandGiftDialog landGiftDialog;
    public GiftDialog2 giftPanelDialog;
    public GiftDialog giftDialog;

    /**
     * Same map object as App.giftAnimations; isMessageCached looks up keys such as
     * "gift_<id>_<count>" in it to decide whether an animation exists locally.
     */
    public Map<String, String> giftKeys;

    public GiftModel currentGift;

    /**
     * Filled only when GuardListTask succeeds; until then it and both guard dialogs stay null.
     */
    public List<GuardPriceModel> guardPrices;

    public GuardPriceDialog2 guardPriceDialog2;
    public GuardPriceDialog guardPriceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_livegroup);

        current = this;

        giftKeys = App.giftAnimations;

        Bundle args = getIntent().getExtras();

        // Expects the launching Intent to carry a serialized room list under "list" and an int
        // under "position" that indexes into that list; a missing Bundle or an out-of-range
        // position throws here.
        List<AnchorRoomModel> needRooms = (List<AnchorRoomModel>) args.getSerializable("list");
        currentPosition = args.getInt("position");

        currentRoom = needRooms.get(currentPosition);

        // Only a room with publish_tool 1 and orientation 1 gets the swipeable multi-room pager;
        // for example publish_tool 1 with orientation 2 falls to the single-room branch below.
        if (currentRoom.getPublish_tool() == 1 && currentRoom.getOrientation() == 1) {
            singleMode = false;
            for (int i = 0; i < needRooms.size(); i++) {
                rooms.add(needRooms.get(i));
                // Only the fragment at the chosen index is built with true, so just the opening
                // page is flagged as the initially selected one.
                fragments.add(LiveFragment.newInstance(needRooms.get(i), (currentPosition) == (i)));
            }
            // indexOf matches by equals and returns the first match, so if an equal room appears
            // earlier in the list the opening page moves to that earlier index.
            currentPosition = rooms.indexOf(currentRoom);

        } else {
            // Other rooms are dropped, so the pager holds one page and swiping never changes
            // rooms.
            singleMode = true;
            currentPosition = 0;
            rooms.add(currentRoom);
            fragments24.add(LiveFragment2_4.newInstance(currentRoom, true));
        }

        shareApi = UMShareAPI.get(LiveGroupActivity.this);
        // Registers this activity as the KZMobGameInterface, so onReceiveToken below receives the
        // result of the "kz" login started in loginWithPlatform.
        KZMobGameInstance.initKZMobGameInstance(LiveGroupActivity.this);
        KZMobGameInstance.setKZMobGameInterface(this);

        // initHelpers must run before any show method is called, because the reused dialogs it
        // builds are dereferenced there without null checks.
        initHelpers();
        initViewPager();

        // Guard prices load in the background; showGuardPriceDialog and showGuardPriceDialog2 show
        // an alert instead of a dialog until this task has built them.
        new GuardListTask().execute(new Void[0]);
    }

    private void initHelpers() {

        // These dialogs are built once and reused on every show; the gift, VIP and landscape gift
        // dialogs are instead created fresh in their show methods.
        liveInputDialog = new LiveInputDialog(this);
        moreDialog = new MoreDialog(this);
        roomSettingsDialog = new RoomSettingsDialog(this);
        rechargeDialog = new RechargeDialog(this);
        onlineListDialog = new OnlineListDialog(this);
        liveLandDialog = new LiveLandDialog(this);
        loginPanelDialog = new LoginPanelDialog(this);
        chatInputDialog = new EmojiInputDialog(this);
        confirmDialog = new ConfirmDialog(this);
        liveLandscapeDialog = new LiveLandscapeDialog(this);
        loginDialog = new LoginDialog(this);
        contributionRankDialog = new RankDialog(this);

        // Prepares the shared EmojiManager before any chat input dialog is shown.
        EmojiManager.getInstance().init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this activity as the app's foreground activity each time it becomes visible
        // again.
        App.currentActivity = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the stream that onStop stopped, on whichever fragment is current for the mode.
        if (!singleMode) {
            currentFragment.startLive();
        } else {
            currentFragment24.startLive();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(LiveGroupActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(LiveGroupActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback whenever the activity leaves the screen; onRestart resumes it.
        if (!singleMode) {
            currentFragment.stopLive();
        } else {
            currentFragment24.stopLive();
        }
    }

    public void showLiveInputDialog() {
        liveInputDialog.show();
    }

    public void showChatInputDialog(int type) {
        // The type is passed through to EmojiInputDialog.showWithMode to pick its input mode.
        chatInputDialog.showWithMode(type);
    }

    public void showLiveLandDialog() {
        liveLandDialog.show();
    }

    public void showLiveLandscapeDialog() {
        liveLandscapeDialog.show();
    }

    public void showGiftPanelDialog() {
        // A new GiftDialog2 is built on every call, so the panel reflects current data each time
        // it opens.
        giftPanelDialog = new GiftDialog2(this);
        if (giftPanelDialog != null) {
            giftPanelDialog.show();
        } else {
            CommonUtil.alert("无法获取礼物数据");
        }
    }

    public void showGiftDialog() {
        // Built anew on each call like the panel dialog above.
        giftDialog = new GiftDialog(this);
        if (giftDialog != null) {
            giftDialog.show();
        } else {
            CommonUtil.alert("无法获取礼物数据");
        }
    }

    public void showVipDialog() {
        // Recreated on each call rather than reused.
        vipDialog = new VipDialog(this);
        vipDialog.show();
    }

    public void showLandGiftDialog() {
        landGiftDialog = new LandGiftDialog(this);
        landGiftDialog.show();
    }

    public void showMoreDialog() {
        moreDialog.show();
    }

    public void showLoginPanelDialog() {
        loginPanelDialog.show();
    }

    public void showLoginDialog() {
        loginDialog.show();
    }

    public void showGuardPriceDialog2() {
        // Non-null only after GuardListTask's handleGuardList received error code 200.
        if (guardPriceDialog2 != null) {
            guardPriceDialog2.show();
        } else {
            CommonUtil.alert("无法获取守护数据");
        }
    }

    public void showGuardPriceDialog() {
        // Same rule as showGuardPriceDialog2: depends on the guard list having loaded.
        if (guardPriceDialog != null) {
            guardPriceDialog.show();
        } else {
            CommonUtil.alert("无法获取守护数据");
        }
    }

    public void showRechargeDialog() {
        rechargeDialog.show();
    }

    public void showContributionRankDialog() {
        contributionRankDialog.show();
    }

    public void showOnlineListDialog(String type, String param) {
        // The query type and parameter are stored on the dialog before show so it can query with
        // them when it opens.
        onlineListDialog.queryType = type;
        onlineListDialog.queryParam = param;
        onlineListDialog.show();
    }

    public void showRoomSettingsDialog() {
        roomSettingsDialog.show();
    }

    public void showConfirmDialog() {
        confirmDialog.show();
    }

    protected void initViewPager() {
        Log.e("initViewPager", "activty initview paget");
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        if (!singleMode) {
            // Multi-room mode: the adapter serves the pre-built LiveFragment list, and the pager
            // jumps to the chosen index before currentFragment is taken from that index.
            liveAdapter = new LiveFragmentPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(liveAdapter);
            viewPager.setCurrentItem(currentPosition);
            currentFragment = liveAdapter.getLiveFragment(currentPosition);
        } else {
            // Single-room mode: one LiveFragment2_4 page at index 0.
            liveAdapter24 = new LiveFragment2_4PagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(liveAdapter24);
            viewPager.setCurrentItem(currentPosition);
            currentFragment24 = liveAdapter24.getLiveFragment24(currentPosition);
        }

        // Only page selection matters here; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // rooms.get(position) is shared by both branches, since the single-room list holds
                // exactly one room.
                Log.e("onPageSelected", position + " " + rooms.get(position).getId());

                if (!singleMode) {
                    // The old page is stopped before currentRoom and the current fragment are
                    // switched, so only one stream plays at a time; swapping the order would stop
                    // the newly selected page instead.
                    currentFragment.stopLive();

                    currentRoom = rooms.get(position);
                    currentFragment = liveAdapter.getLiveFragment(position);

                    currentFragment.startLive();
                } else {
                    currentFragment24.stopLive();

                    currentRoom = rooms.get(position);
                    currentFragment24 = liveAdapter24.getLiveFragment24(position);

                    currentFragment24.startLive();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {

        // In portrait, back first closes an open game web view; only when none is showing does it
        // leave the activity. In landscape, back returns to portrait instead of leaving.
        if (!singleMode) {
            if (currentFragment.isPortrait()) {
                // gameWebView may be null if the fragment never created it, hence the null check
                // before the visibility test.
                if (currentFragment.gameWebView != null && currentFragment.gameWebView.getVisibility() == View.VISIBLE) {
                    currentFragment.gameWebView.setVisibility(View.INVISIBLE);
                    currentFragment.gameWebView.clearHistory();

                    // Loading about:blank after clearing history and cache unloads the game page
                    // so it stops running while hidden.
                    currentFragment.gameWebView.clearCache(true);
                    currentFragment.gameWebView.loadUrl("about:blank");

                    // The lucky-draw menu is shown again only when the room has prizes, restoring
                    // what the game view covered.
                    if (currentFragment.hasPrizes && currentFragment.luckDrawMenu != null) {
                        currentFragment.luckDrawMenu.setVisibility(View.VISIBLE);
                    }
                } else {
                    super.onBackPressed();
                }

            } else {
                // Landscape back switches to portrait and keeps the activity open; a second back
                // press then takes the portrait path.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        } else {
            if (currentFragment24.isPortrait()) {
                // Same unloading as the multi-room branch, plus closing the fragment's game dialog
                // and restoring its action menu and animation view.
                if (currentFragment24.webView != null && currentFragment24.webView.getVisibility() == View.VISIBLE) {
                    currentFragment24.webView.setVisibility(View.INVISIBLE);
                    currentFragment24.webView.clearHistory();

                    currentFragment24.webView.clearCache(true);
                    currentFragment24.webView.loadUrl("about:blank");

                    if (currentFragment24.gameDialog != null) {
                        currentFragment24.gameDialog.dismiss();
                    }
                    if (currentFragment24.hasPrizes && currentFragment24.actionMenu != null) {
                        currentFragment24.actionMenu.setVisibility(View.VISIBLE);
                    }

                    if (currentFragment24.animationView != null) {
                        currentFragment24.animationView.setVisibility(View.VISIBLE);
                    }

                } else {
                    super.onBackPressed();
                }

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        }

    }

    /**
     * Serves the LiveFragment instances built in onCreate rather than creating fragments on
     * demand, so getItem returns the same object for a given position every time.
     */
    class LiveFragmentPagerAdapter extends PagerFragmentAdapter {
        @Override
        public Fragment getItem(int position) {
            return getLiveFragment(position);
        }

        public LiveFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public LiveFragment getLiveFragment(int position) {
            return fragments.get(position);
        }

        /**
         * Left empty, so the base class's removal step does not run when a page scrolls off and
         * the fragment stays in the fragments list for later reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Page count follows rooms, which is valid only because fragments has one entry per
            // room.
            return rooms.size();
        }

    }

    /**
     * Single-room counterpart of the adapter above, backed by fragments24, which holds one
     * fragment.
     */
    class LiveFragment2_4PagerAdapter extends PagerFragmentAdapter {
        @Override
        public Fragment getItem(int position) {
            return getLiveFragment24(position);
        }

        public LiveFragment2_4PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public LiveFragment2_4 getLiveFragment24(int position) {
            return fragments24.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

    }

    /**
     * Builds a lookup key from the message payload and checks it against giftKeys; returns false
     * when giftKeys is null. A gift with id 12 and count 10 gives "gift_12_10", and an entry
     * effect 3 gives "come_3_0".
     */
    public boolean isMessageCached(MessageModel message) {
        boolean result = false;
        String key = "";

        if (giftKeys != null) {
            if (message.getObj() instanceof GiftMessageModel) {
                GiftMessageModel gift = (GiftMessageModel) message.getObj();
                key = "gift_" + gift.getGiftID() + "_" + gift.getGiftCount();
                result = giftKeys.containsKey(key);
            } else {
                // Any payload that is not a GiftMessageModel is cast to ComeMessageModel, so
                // callers must pass only these two kinds.
                ComeMessageModel come = (ComeMessageModel) message.getObj();
                key = "come_" + come.getEffectID() + "_0";
                result = giftKeys.containsKey(key);
            }
        }
        return result;
    }

    /**
     * First step of WeChat login: after authorisation succeeds, it requests the user's profile,
     * which arrives in weixinInfoListener.
     */
    private UMAuthListener weixinAuthListener = new UMAuthListener() {

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LiveGroupActivity.this,
                    "取消登陆",
                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            shareApi.getPlatformInfo(LiveGroupActivity.this, SHARE_MEDIA.WEIXIN,
                    weixinInfoListener);

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LiveGroupActivity.this,
                    "授权失败",
                    Toast.LENGTH_SHORT).show();

        }
    };

    private UMAuthListener weixinInfoListener = new UMAuthListener() {

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LiveGroupActivity.this,
                    "取消登陆",
                    Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onComplete(final SHARE_MEDIA platform, int action,
                               final Map<String, String> data) {
            // The AsyncTask is started from the UI thread, as the platform requires for execute,
            // because this callback's thread is not guaranteed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new WeixinLoginTask().execute(new Map[]{data});
                }
            });

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LiveGroupActivity.this,
                    "获取用户身份失败",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Unknown platform strings do nothing. The "kz" path pauses the stream before opening the KZ
     * dialog, and onReceiveToken resumes it.
     */
    public void loginWithPlatform(String pf) {

        if ("sina".equals(pf)) {
            shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, sinaAuthListener);
        } else if ("qq".equals(pf)) {
            shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, qqAuthListener);
        } else if ("weixin".equals(pf)) {
            shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, weixinAuthListener);
        } else if ("kz".equals(pf)) {
            if (!singleMode) {
                // The stream is stopped while the KZ dialog is open; onReceiveToken or
                // TokenLoginTask starts it again.
                currentFragment.stopLive();
            } else {
                currentFragment24.stopLive();
            }
            KZMobGameInstance.startDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 第三方登录授权结果交给 UMShareAPI 处理
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Weibo chain: authorisation, then profile via sinaInfoListener, then SinaLoginTask.
     */
    private UMAuthListener sinaAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            shareApi.getPlatformInfo(LiveGroupActivity.this, SHARE_MEDIA.SINA, sinaInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LiveGroupActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LiveGroupActivity.this, "取消登陆", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Receives the Weibo profile map and hands it to SinaLoginTask on the UI thread.
     */
    private UMAuthListener sinaInfoListener = new UMAuthListener() {

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "获取用户身份失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SinaLoginTask().execute(new Map[]{data});
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * QQ chain: authorisation, then profile via qqInfoListener, then QqLoginTask.
     */
    private UMAuthListener qqAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            shareApi.getPlatformInfo(LiveGroupActivity.this, SHARE_MEDIA.QQ, qqInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives the QQ profile map and hands it to QqLoginTask on the UI thread.
     */
    private UMAuthListener qqInfoListener = new UMAuthListener() {

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "获取用户身份失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new QqLoginTask().execute(new Map[]{data});
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Logs in with the KZ token and uid, shows a blocking progress dialog while it runs, and
     * restarts the stream once it finishes, whether the login succeeded or not.
     */
    private class TokenLoginTask extends AsyncTask {

        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // params must be {token, uid}, in that order, as onReceiveToken passes them.
            return requestTokenLogin((String[]) params);
        }

        @Override
        protected void onPostExecute(Object resultTop) {
            handleLoginResult((ResultModel) resultTop);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it before the result arrives and
            // handleLoginResult closes it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected ResultModel<RespLoginInfo> requestTokenLogin(String... params) {
            ResultModel<RespLoginInfo> rm = null;
            try {

                // Any exception leaves rm null, which handleLoginResult reports as a network
                // failure.
                rm = ServerApi.loginFromKz(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rm;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleLoginResult(ResultModel<RespLoginInfo> resultTop) {
            super.onPostExecute(resultTop);

            // Error code 200 means success; the identity, uid and App.currentUser are then updated
            // for the rest of the app. Any other code shows the server's message.
            if (resultTop != null) {
                if (resultTop.getErrorCode() == 200) {
                    //更新用户信息到内存
                    Constant.setIdentity(resultTop.getResult().getIdentity());

                    UserModel user = resultTop.getResult().getUser();

                    if (user != null) {
                        // The numeric user id is stored as a string; when the response has no
                        // user, the uid stays as it was while App.currentUser becomes null.
                        Constant.setUid(user.getId() + "");
                    }

                    App.currentUser = user;

                } else {
                    CommonUtil.alert("" + resultTop.getErrorMessage());
                }

            } else {
                CommonUtil.alert("登录失败,请检查网络!");
            }

            // The stream stopped in loginWithPlatform is restarted here on every outcome, so a
            // failed login still returns the user to a playing room.
            if (!singleMode) {
                currentFragment.startLive();
            } else {
                currentFragment24.startLive();
            }
            progressDialog.dismiss();

        }
    }

    /**
     * WeChat login with the profile map from weixinInfoListener; unlike TokenLoginTask it shows no
     * progress dialog and does not touch the stream.
     */
    private class WeixinLoginTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestWeixinLogin((Map<String, String>[]) params);
        }

        @Override
        protected void onPostExecute(Object resultTop) {
            handleLoginResult((ResultModel) resultTop);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ResultModel<RespLoginInfo> requestWeixinLogin(Map<String, String>... maps) {
            ResultModel<RespLoginInfo> rm = null;
            try {

                // Exceptions are swallowed and yield null, reported below as a network failure.
                rm = ServerApi.loginFromWx(maps[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rm;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleLoginResult(ResultModel<RespLoginInfo> resultTop) {
            super.onPostExecute(resultTop);

            if (resultTop != null) {
                // Same success handling as TokenLoginTask: code 200 stores the identity, the uid
                // when a user is present, and App.currentUser.
                if (resultTop.getErrorCode() == 200) {
                    //更新用户信息到内存
                    Constant.setIdentity(resultTop.getResult().getIdentity());
                    UserModel user = resultTop.getResult().getUser();

                    if (user != null) {
                        Constant.setUid(user.getId() + "");
                    }

                    App.currentUser = user;

                } else {
                    CommonUtil.alert("" + resultTop.getErrorMessage());
                }

            } else {
                CommonUtil.alert("登录失败,请检查网络!");
            }

        }
    }

    /**
     * Weibo login with the profile map from sinaInfoListener; same result handling as
     * WeixinLoginTask.
     */
    private class SinaLoginTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSinaLogin((Map<String, String>[]) params);
        }

        @Override
        protected void onPostExecute(Object resultTop) {
            handleLoginResult((ResultModel) resultTop);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ResultModel<RespLoginInfo> requestSinaLogin(Map<String, String>... maps) {
            ResultModel<RespLoginInfo> rm = null;
            try {

                // A thrown exception yields null, shown as a network failure.
                rm = ServerApi.loginFromWeibo(maps[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rm;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleLoginResult(ResultModel<RespLoginInfo> resultTop) {
            super.onPostExecute(resultTop);

            if (resultTop != null) {
                if (resultTop.getErrorCode() == 200) {
                    //更新用户信息到内存
                    Constant.setIdentity(resultTop.getResult().getIdentity());
                    UserModel user = resultTop.getResult().getUser();

                    if (user != null) {
                        Constant.setUid(user.getId() + "");
                    }

                    App.currentUser = user;

                } else {
                    CommonUtil.alert("" + resultTop.getErrorMessage());
                }

            } else {
                CommonUtil.alert("登录失败,请检查网络!");
            }

        }
    }

    /**
     * QQ login with the profile map from qqInfoListener; same result handling as WeixinLoginTask.
     */
    private class QqLoginTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestQqLogin((Map<String, String>[]) params);
        }

        @Override
        protected void onPostExecute(Object resultTop) {
            handleLoginResult((ResultModel) resultTop);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ResultModel<RespLoginInfo> requestQqLogin(Map<String, String>... maps) {
            ResultModel<RespLoginInfo> rm = null;
            try {

                // A thrown exception yields null, shown as a network failure.
                rm = ServerApi.loginFromQq(maps[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rm;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleLoginResult(ResultModel<RespLoginInfo> resultTop) {
            super.onPostExecute(resultTop);

            if (resultTop != null) {
                if (resultTop.getErrorCode() == 200) {
                    //更新用户信息到内存
                    Constant.setIdentity(resultTop.getResult().getIdentity());
                    UserModel user = resultTop.getResult().getUser();

                    if (user != null) {
                        Constant.setUid(user.getId() + "");
                    }

                    App.currentUser = user;

                } else {
                    CommonUtil.alert("" + resultTop.getErrorMessage());
                }

            } else {
                CommonUtil.alert("登录失败,请检查网络!");
            }

        }
    }

    /**
     * Loads the guard price list once per activity and builds both guard price dialogs from it.
     */
    class GuardListTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestGuardList((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleGuardList((ResultModel<GuardlistModel>) result);
        }

        protected ResultModel<GuardlistModel> requestGuardList(Void... voids) {
            ResultModel<GuardlistModel> rm = null;
            try {
                rm = ServerApi.fetchGuardList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rm;
        }

        protected void handleGuardList(ResultModel<GuardlistModel> guardlist) {
            super.onPostExecute(guardlist);

            // On null or a non-200 code nothing is built, so both guard dialogs stay null and
            // their show methods alert instead.
            if (guardlist != null && guardlist.getErrorCode() == 200) {
                guardPrices = guardlist.getResult().getGuardlist();
                guardPriceDialog2 = new GuardPriceDialog2(LiveGroupActivity.this, guardPrices);
                guardPriceDialog = new GuardPriceDialog(LiveGroupActivity.this, guardPrices);
            }


        }
    }

    /**
     * A null token means no KZ login happened, so only the stream paused in loginWithPlatform is
     * resumed. Otherwise TokenLoginTask logs in and resumes it when done.
     */
    @Override
    public void onReceiveToken(String token, String uid) {

        if (token != null) {
            new TokenLoginTask().execute(new String[]{token, uid});
        } else {
            if (!singleMode) {
                currentFragment.startLive();
            } else {
                currentFragment24.startLive();
            }
        }

    }

    /**
     * Shows a full-screen "not enough coins" prompt built from a generic confirm layout nested
     * inside a panel layout; confirming opens PayListActivity.
     */
    public void showNotEnoughCoinPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.view_pop_confirm, null);
        View popupView = LayoutInflater.from(App.appContext).inflate(R.layout.popwin_panel, null);
        ViewGroup content = (ViewGroup) popupView.findViewById(R.id.popwin_panel);
        // The confirm content is placed inside the panel container, so the title, body and button
        // lookups below search popupView, which now contains both.
        content.addView(contentView);
        // Both dimensions are MATCH_PARENT, so the panel covers the whole window and taps outside
        // the confirm box still land on popupView.
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Tapping the backdrop panel anywhere dismisses the popup, as does cancel.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.popupAnimation_alpha);

        TextView title = ((TextView) popupView.findViewById(R.id.pop_title));
        TextView body = ((TextView) popupView.findViewById(R.id.pop_content));
        Button cancel = ((Button) popupView.findViewById(R.id.pop_cancle));
        Button submit = ((Button) popupView.findViewById(R.id.pop_submit));

        title.setText("提示");
        body.setText("您的金币不足，请充值！");


        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The popup is dismissed before the payment screen opens, so it is not left on
                // screen behind PayListActivity.
                Cocos2dxActivity.getContext().startActivity(new Intent(Cocos2dxActivity.getContext(),PayListActivity.class));
            }
        });

        // Anchored to the decor view and centred; the window token comes from this activity's
        // window.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
