package com.vellavik.dwzb.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import com.dawang.live.tank.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.view.CircleImageView;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import master.flame.danmaku.controller.IDanmakuView;

import me.library.view.viewpagerindicator.UnderlinePageIndicator;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {
    
    public AnchorRoomModel anchorRoom;
    public IDanmakuView danmakuView;// 弹幕显示view
    TextView giftCountText; //金鲁班数量
    View bottomView,bottomBar; //centerView
    TextView guardCountText;
    GridView guardGrid;
    TextView emptyGuardText;
    TextView expText;// 经验文字显示
    ProgressBar expProgress;// 经验条显示
    private RelativeLayout sunLayout,guardLayout,giftEffectLayout1;
    ImageView anchorRankView;//排行榜显示

    private Handler hideHandler;


    public EnterAnchorRoomModel enterRoomModel;// 主播详细模型

    private LiveGroupActivity liveActivity;// 直播界面activity
    private TextView onlineCountView;
    private Runnable hideControlsRunnable;


    private ViewPager giftPager;
    private UnderlinePageIndicator pageIndicator;
    ArrayList<View> pageViews;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
   public RelativeLayout bottomLayout2;


    /**
     * 礼物list
     */
    public List<GiftModel> giftList;

    private TextView giftNameText, giftPriceText, giftCountText2, giftTimeText;

    public FloatingActionsMenu actionMenu;


    public RelativeLayout floatLayout;//漂浮界面
    public int blackUserType;
    public boolean hasPrizes;
    public Button actionButton;

    public BridgeWebView webView;
    public float downX;
    public float chatHeight;
    TextView messageText;
    LinearLayout leftPanel;
    LinearLayout messageLayoutExtra;
    public IjkVideoView videoView;
    public Bitmap bitmap;
    TIMCallBack timCallBack;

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



    private ShareBoardlistener shareListener;



    class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {

        @Override
        protected ResultModel<SunModel> doInBackground(Void... arg0) {
            ResultModel<SunModel> model = null;
            try {
                model = ServerApi.fetchSun();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onPostExecute(ResultModel<SunModel> model) {
            applySun(model);
        }

        protected void applySun(ResultModel<SunModel> model) {
            super.onPostExecute(model);
                if (model != null && model.getResult() != null && model.getResult().getUser() != null) {
                    if (model.getErrorCode() == 200 || model.getErrorCode() == 508) {

                        App.currentUser.setSun_num(model.getResult().getUser().getSun_num());
                        sunCountText.setText("" + App.currentUser.getSun_num());

                    }
                }
            }

    }


    class GuardListTask extends AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... arg0) {
            ResultModel<BuyGuardModel> model = null;
            try {
                model = ServerApi.fetchGuard(anchorRoom.getId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onPostExecute(ResultModel<BuyGuardModel> model) {
            applyBuyGuard(model);
        }

        protected void applyBuyGuard(ResultModel<BuyGuardModel> model) {
            super.onPostExecute(model);
            if (model != null) {
                if (model.getErrorCode() == 200) {
                    updateGuardList(model.getResult().getGuardList());
                }
            }

        }

    }

    private void setupUpMenu() {
        hideHandler = new Handler();
        bottomView = LayoutInflater.from(getActivity()).inflate(
                R.layout.act_upmenu_live, null);
        topLayout.addView(bottomView);
        LayoutParams layoutParams = (LayoutParams) bottomView
                .getLayoutParams();
        layoutParams.height = (int) downX;
        bottomView.setLayoutParams(layoutParams);

        onlineCountView = (TextView) bottomView
                .findViewById(R.id.livecount);
        if (!TextUtils.isEmpty(anchorRoom.getVariable_online_num())) {
            onlineCountView.setText(""
                    + formatCount(anchorRoom
                    .getVariable_online_num()));
        }

        bottomView.findViewById(R.id.bt_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),
                                "vertical_close_click");
                        getActivity().finish();
                    }
                });
        bottomView.findViewById(R.id.jubao_iv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),
                                "Live_Room_Report_Click");
                        liveActivity.showConfirmDialog();
                    }
                });
        bottomView.findViewById(R.id.share_iv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),
                                "vertical_share_click");
                        new ShareAction(getActivity())
                                .setDisplayList(SHARE_MEDIA.WEIXIN,
                                        SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setShareboardclickCallback(shareListener)
                                .open();

                    }
                });
        bottomView.findViewById(R.id.texiao_iv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (LiveGroupActivity.current.mGLSurfaceView
                                .getVisibility() == View.VISIBLE) {
                            LiveGroupActivity.current.mGLSurfaceView
                                    .setVisibility(View.GONE);
                            floatLayout.setVisibility(View.GONE);
                            bottomView.findViewById(R.id.texiao_iv)
                                    .setBackgroundResource(R.drawable.teiao_closed_menu_ic);
                        } else {
                            floatLayout.setVisibility(View.VISIBLE);
                            LiveGroupActivity.current.mGLSurfaceView
                                    .setVisibility(View.VISIBLE);
                            bottomView.findViewById(R.id.texiao_iv)
                                    .setBackgroundResource(R.drawable.texiao_menu_ic);
                        }
                    }
                });
        bottomView.findViewById(R.id.center_r).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (hideHandler != null) {
                            hideHandler
                                    .removeCallbacks(hideControlsRunnable);
                        }
                        if (bottomView.findViewById(R.id.left_r)
                                .getVisibility() == View.VISIBLE) {
                            bottomView.findViewById(R.id.left_r)
                                    .setVisibility(View.GONE);
                            bottomView.findViewById(R.id.right_r)
                                    .setVisibility(View.GONE);
                        } else {
                            bottomView.findViewById(R.id.left_r)
                                    .setVisibility(View.VISIBLE);
                            bottomView.findViewById(R.id.right_r)
                                    .setVisibility(View.VISIBLE);
                            if (hideHandler != null) {
                                hideHandler
                                        .postDelayed(
                                                hideControlsRunnable, 5000);
                            }
                        }
                    }
                });
        bottomView.findViewById(R.id.fulls_iv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),
                                "vertica_transverse_click");
                        if (isPortrait()) {
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
        if (hideHandler != null) {
            hideHandler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    /**
     * 格式化 在线人数
     */
    private String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        int i = 0;
        try {
            i = Integer.valueOf(count);
        } catch (Exception e) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("#.#");
        String string = "";
        if (i < 10000) {
            string = String.valueOf(i);
        } else {
            string = df.format(i / 10000.0) + "w";
        }
        return string;
    }


    /**
     * 格式化数字，万以上显示为 w
     */
    private String formatNumber(long number) {
        int i = (int) number;
        // 格式化为#.0 万
        DecimalFormat df = new DecimalFormat("#.#");
        String string = "";
        if (i < 10000d) {
            string = String.valueOf(i);
        } else {
            string = df.format(i / 10000d) + "w";
        }
        return string;
    }

    /**
     * 格式化数字，万以上显示为 w
     */
    private String formatLargeNumber(long number) {
        int i = (int) number;
        // 格式化为#.0 万
        DecimalFormat df = new DecimalFormat("#.#");
        String string = "";
        if (i >= 10000) {
            string = df.format(i / 10000d) + "w";
        } else if (i >= 100000) {
            df = new DecimalFormat("#");
            string = df.format(i / 10000d) + "w";
        } else {
            string = String.valueOf(i);
        }
        return string;
    }

    private void setupCenterTab() {
        bottomBar = LayoutInflater.from(getActivity()).inflate(
                R.layout.live_port_center_tab, topLayout, false);
        bottomBar.setTag("portui");
        giftNameText = (TextView) bottomBar.findViewById(R.id.tvLable1);
        giftNameText.setTextColor(Color.parseColor("#FDB106"));
        giftPriceText = (TextView) bottomBar.findViewById(R.id.tvLable2);
        giftCountText2 = (TextView) bottomBar.findViewById(R.id.tvLable3);
        giftTimeText = (TextView) bottomBar.findViewById(R.id.tvLable4);
        pageIndicator = (UnderlinePageIndicator) bottomBar.findViewById(R.id.indicator);
        giftPager = (ViewPager) bottomBar.findViewById(R.id.pager);
        View imTab = LayoutInflater.from(getActivity()).inflate(
                R.layout.act_im_tab, null);
        View rankTab = LayoutInflater.from(getActivity()).inflate(
                R.layout.live_twopfour_rank, null);
        View authorTab = LayoutInflater.from(getActivity()).inflate(
                R.layout.live_twopfour_author, null);
        View guardTab = LayoutInflater.from(getActivity()).inflate(
                R.layout.live_jiapin_tab, null);
        LayoutInflater.from(getActivity()).inflate(
                R.layout.app_main, null);
        pageViews.add(imTab);
        pageViews.add(rankTab);
        pageViews.add(guardTab);
        pageViews.add(authorTab);
        actionMenu = (FloatingActionsMenu) imTab.findViewById(R.id.bt_luckdraw);

        giftPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return super.getPageTitle(position);
            }
        });
        giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        giftNameText.setTextColor(Color.parseColor("#FDB106"));
                        giftPriceText.setTextColor(Color.parseColor("#000000"));
                        giftCountText2.setTextColor(Color.parseColor("#000000"));
                        giftTimeText.setTextColor(Color.parseColor("#000000"));
                        break;
                    case 3:
                        giftNameText.setTextColor(Color.parseColor("#000000"));
                        giftPriceText.setTextColor(Color.parseColor("#000000"));
                        giftCountText2.setTextColor(Color.parseColor("#000000"));
                        giftTimeText.setTextColor(Color.parseColor("#FDB106"));
                        break;
                    case 1:
                        giftNameText.setTextColor(Color.parseColor("#000000"));
                        giftPriceText.setTextColor(Color.parseColor("#FDB106"));
                        giftCountText2.setTextColor(Color.parseColor("#000000"));
                        giftTimeText.setTextColor(Color.parseColor("#000000"));
                        break;
                    case 2:
                        giftNameText.setTextColor(Color.parseColor("#000000"));
                        giftPriceText.setTextColor(Color.parseColor("#000000"));
                        giftCountText2.setTextColor(Color.parseColor("#FDB106"));
                        giftTimeText.setTextColor(Color.parseColor("#000000"));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // init viewpager
        giftPager.setOffscreenPageLimit(4);
        pageIndicator.setViewPager(giftPager);
        pageIndicator.setFades(false);
        giftPager.setCurrentItem(0);

        topLayout.addView(bottomBar);
        LayoutParams layoutParams = (LayoutParams) bottomBar
                .getLayoutParams();
        layoutParams.setMargins(0, (int) downX, 0, 0);
        bottomBar.setLayoutParams(layoutParams);

        bindTabClicks(bottomBar);
        bindTabBar(bottomBar);
        bindGiftEffectViews();
        bindMessageViews(imTab);
        bindBottomBar(imTab);
        bindRankTab(rankTab);
        bindGuardTab(guardTab);
        bindRoomInfo(authorTab);
        initTabContent();
    }

    /**
     * 重置webview 高度
     */
    private void resizeWebView() {
        LayoutParams layoutParams = (LayoutParams) webView
                .getLayoutParams();
        layoutParams.height = (int) chatHeight;
        webView.setLayoutParams(layoutParams);
    }

    private void bindTabClicks(View tabView) {
        TextView tab1 = (TextView) tabView.findViewById(R.id.tvLable1);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftPager != null) {
                    giftPager.setCurrentItem(0);
                }
            }
        });
        TextView tab2 = (TextView) tabView.findViewById(R.id.tvLable2);
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftPager != null) {
                    giftPager.setCurrentItem(1);
                }
            }
        });
        TextView tab3 = (TextView) tabView.findViewById(R.id.tvLable3);
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftPager != null) {
                    giftPager.setCurrentItem(2);
                }
            }
        });
        TextView tab4 = (TextView) tabView.findViewById(R.id.tvLable4);
        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftPager != null) {
                    giftPager.setCurrentItem(3);
                }
            }
        });
    }

    private void bindMessageViews(View imTab) {
        messageText = (TextView) imTab.findViewById(R.id.messTv);
        leftPanel = (LinearLayout) imTab.findViewById(R.id.messl);
        messageLayoutExtra = (LinearLayout) imTab.findViewById(R.id.messll);
    }

    private void bindGiftEffectViews() {
        floatLayout = (RelativeLayout) topLayout
                .findViewById(R.id.gifteffectparent);
        giftEffectLayout1 = (RelativeLayout) topLayout
                .findViewById(R.id.gifteffect1);
        guardLayout = (RelativeLayout) topLayout
                .findViewById(R.id.gifteffect2);
        sunLayout = (RelativeLayout) topLayout
                .findViewById(R.id.gifteffect0);
    }

    private void bindRoomInfo(View roomInfo) {
        emptyGuardText = (TextView) roomInfo
                .findViewById(R.id.guardTip);
        CircleImageView anchorIcon = (CircleImageView) roomInfo
                .findViewById(R.id.anchoricon);
        ImageLoader.getInstance().displayImage(
                App.currentServer.getImg_server()
                        + anchorRoom.getSmall_head_url(),
                anchorIcon, DisplayOptions.defaultOptions());
        anchorRankView = (ImageView) roomInfo
                .findViewById(R.id.anchorrank);
        ((TextView) roomInfo.findViewById(R.id.roomname))
                .setText(anchorRoom.getTitle());
        ((TextView) roomInfo.findViewById(R.id.nickname))
                .setText(anchorRoom.getNickname());
        giftCountText = (TextView) roomInfo.findViewById(R.id.suncount);
        ((TextView) roomInfo.findViewById(R.id.roomid))
                .setText("ID:" + anchorRoom.getId());
        ((TextView) roomInfo.findViewById(R.id.notice))
                .setText(anchorRoom.getNotice());
        guardGrid = (GridView) roomInfo
                .findViewById(R.id.guardGrid);
        guardCountText = (TextView) roomInfo
                .findViewById(R.id.guardcount);
        expText = (TextView) roomInfo.findViewById(R.id.progresstext);
        expProgress = (ProgressBar) roomInfo
                .findViewById(R.id.level_progress);
        ((Button) roomInfo.findViewById(R.id.bt_buygurad)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        liveActivity.showGuardRank();
                    }
                });
    }

    class WatchTimeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ServerApi.leaveAnchorRoom(anchorRoom.getId() + "",
                        (System.currentTimeMillis() - startTime) / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
