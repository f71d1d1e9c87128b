package com.vellavik.dwzb.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.dialog.ConfirmDialog2;
import com.vellavik.dwzb.dialog.FullScreenDialog;
import com.vellavik.dwzb.dialog.LoadingDialog;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.FullServGiftMessageModel;
import com.vellavik.dwzb.model.FullServGuardMessageModel;
import com.vellavik.dwzb.model.FullServMessageModel;
import com.vellavik.dwzb.model.GiftInfo;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.NormalMessageModel;
import com.vellavik.dwzb.model.PrizesResult;
import com.vellavik.dwzb.model.PrizesTimes;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.util.JsonUtil;
import com.vellavik.dwzb.view.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMMessageListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import master.flame.danmaku.controller.IDanmakuView;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {
    ArrayList<GiftInfo> gameResults;
    PrizesResult prizesResult;
    private String gameTimes;
    private int currentGameRound;
    public boolean hasPrizes;
    private static int chatCooldownMillis = 1000;
    private LiveGroupActivity liveActivity;
    TextView infoText;
    private String drawName;
    TIMMessageListener messageListener;
    public Bitmap bitmap;
    private Timer guardTimer;
    private boolean canSend = true;
    public EnterAnchorRoomModel enterRoomModel;
    public IDanmakuView danmakuView;
    public Button actionButton;
    public TextView countText;
    public FloatingActionsMenu actionMenu;
    public RelativeLayout topLayout, bottomLayout2, bannedLayout;
    public RelativeLayout floatLayout, animationView;
    public BridgeWebView webView;
    public FullScreenDialog confirmDialog;
    private LoadingDialog giftHelper;
    public List<GiftModel> giftList;
    List<List<GiftInfo>> giftLists;
    public long giftTotal = 0l;
    public AnchorRoomModel anchorRoom;
    public boolean isFirstLoad;
    public int blackUserType;
    public long anchorId;
    final Property<View, Integer> alphaProperty;

    public IjkVideoView videoView;
    public String streamQuality;

    private SpannableString buildGiftBroadcast(MessageModel<FullServGiftMessageModel> data) {
        SpannableString ss;
        if (TextUtils.isEmpty(data.getObj().getGift_name())) {
            ss = null;
        } else {
            String giftName = data.getObj().getGift_name() == null ? "" : data.getObj().getGift_name();
            String msg = data.getNickname() + " 送给 " + data.getObj().getAnchor_nickname() + data.getObj().getGift_acount() + "个在" + data.getObj().getAct_name() + "中获取的" + giftName + "礼物点击火速围观";
            String imgPath = App.currentServer.getImg_server() + data.getObj().getImg_url();
            if (ImageLoader.getInstance().getDiskCache().get(imgPath).exists()) {
                File file = ImageLoader.getInstance().getDiskCache().get(imgPath);
                BitmapDrawable drawable = new BitmapDrawable(file.getPath());
                drawable.setBounds(0, 0, (int) App.appContext.getResources().getDimension(R.dimen.giftwidth), (int) App.appContext.getResources().getDimension(R.dimen.giftheight));
                ss = new SpannableString(msg);
                int startPos = msg.indexOf("礼物");
                ss.setSpan(new ImageSpan(drawable), startPos, startPos + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                int pos = msg.indexOf(data.getObj().getAnchor_nickname());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0, data.getNickname().length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), pos, pos + data.getObj().getAnchor_nickname().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss = new SpannableString(msg);
                int pos = msg.indexOf(data.getObj().getAnchor_nickname());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0, data.getNickname().length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), pos, pos + data.getObj().getAnchor_nickname().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    private SpannableString buildGuardBroadcast(MessageModel<FullServGuardMessageModel> data) {
        String keeptime = data.getObj().getEffect_time();
        String msg = data.getNickname() + " 为主播 " + data.getObj().getAnchor_nickname() + "开通了" + Integer.valueOf(keeptime) + "月守护 点击火速围观";
        SpannableString ss = new SpannableString(msg);
        int pos = msg.indexOf(data.getObj().getAnchor_nickname());
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0, data.getNickname().length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), pos, pos + data.getObj().getAnchor_nickname().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private SpannableString buildGuardDrawBroadcast(MessageModel<FullServGuardMessageModel> data) {
        String keeptime = data.getObj().getEffect_time();
        String msg = "恭喜" + data.getNickname() + "在" + data.getObj().getAct_name() + "中抽到" + data.getObj().getAnchor_nickname() + "的守护" + Integer.valueOf(keeptime) + "个月 点击火速围观";
        SpannableString ss = new SpannableString(msg);
        int pos = msg.indexOf(data.getObj().getAnchor_nickname());
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), 0, data.getNickname().length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#03f0ff")), pos, pos + data.getObj().getAnchor_nickname().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private SpannableString buildFullServBroadcast(MessageModel<FullServMessageModel> data) {
        String msg = data.getObj().getMessage();
        SpannableString ss = new SpannableString(msg);
        return ss;
    }

    private SpannableString buildLuckyDrawBroadcast(MessageModel<FullServMessageModel> data) {
        String msg = "恭喜" + data.getNickname() + "在" + data.getObj().getAnchor_nickname() + "房间" + data.getObj().getDate_time() + "抽中" + data.getObj().getGift_name() + "点击火速围观";
        SpannableString ss = new SpannableString(msg);
        return ss;
    }

    class ComboHideThread extends Thread {
        View v;

        public ComboHideThread(View v) {
            this.v = v;
        }

        @Override
        public void run() {
            Message m = new Message();
            m.obj = v;
            m.what = 1003;
            handler.sendMessage(m);
        }
    }

    class ViewMessageThread extends Thread {
        View view;

        public ViewMessageThread(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            Message m = new Message();
            m.obj = view;
            m.what = 1002;
            handler.sendMessage(m);
        }
    }

    void showGame() {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.act_webview, null);
        confirmDialog = new FullScreenDialog(getActivity());
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setContentView(contentView);
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webView != null) {
                    webView.loadUrl("about:blank");
                    webView.setVisibility(View.INVISIBLE);
                }
                if (hasPrizes && actionMenu != null)
                    actionMenu.setVisibility(View.VISIBLE);
            }
        });
        webView = (BridgeWebView) contentView.findViewById(R.id.webView);
        resizeWebView();
        webView.bringToFront();
        webView.setDefaultHandler(new DefaultHandler());
        webView.setScrollContainer(false);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
                view.setVisibility(View.INVISIBLE);
                if (animationView != null)
                    animationView.setVisibility(View.VISIBLE);
                hideLoading();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // 禁止网页内滑动
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        webView.registerHandler("GameLoaded", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                sendUpdatePrizes();
            }
        });
        webView.registerHandler("StartGame", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                PrizesTimes times = gson.fromJson(data, PrizesTimes.class);
                gameTimes = times.times;
                try {
                    new PrizeSuperTask().execute();
                } catch (Exception e) {
                }
            }
        });
        webView.registerHandler("CloseGame", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (webView != null) {
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.setVisibility(View.INVISIBLE);
                    if (confirmDialog != null)
                        confirmDialog.dismiss();
                    if (hasPrizes)
                        actionMenu.setVisibility(View.VISIBLE);
                    if (animationView != null)
                        animationView.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.registerHandler("EndGame", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Gson gson = new Gson();
                PrizesTimes times = gson.fromJson(data, PrizesTimes.class);
                currentGameRound = times.currentTimes;
                for (GiftInfo gift : giftLists.get(currentGameRound)) {
                    if ("common".equals(gift.gift_enum)) {
                        sendGiftMessage(Integer.valueOf(gift.giftID), gift.token, gift.count, gift.name, 1, gift.img_url);
                    } else if ("sun".equals(gift.gift_enum)) {
                        sendGiftMessage(Integer.valueOf(gift.giftID), gift.token, gift.count, gift.name, 1, gift.img_url);
                    } else {
                        if (TextUtils.isEmpty(drawName))
                            drawName = "大抽奖";
                        sendChatMessage("在" + drawName + " 抽到" + gift.name, 1);
                    }
                }
            }
        });

    }


    private void sendUpdatePrizes() {
        webView.callHandler("UpdatePrizes", new Gson().toJson(prizesResult), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    private void sendGameResult() {
        webView.callHandler("SetGameResult", new Gson().toJson(gameResults), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    private void sendAbandonGame() {
        webView.callHandler("AbandonGame", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    void loadGameUrl(String url) {
        webView.loadUrl(url);
    }

    public void closeGame() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView = null;
            if (confirmDialog != null)
                confirmDialog.dismiss();
            if (animationView != null)
                animationView.setVisibility(View.VISIBLE);
        }
    }

    private void showConfirmDialog(String msg) {
        new ConfirmDialog2.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showRechargeDialog(String msg) {
        new ConfirmDialog2.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(getContext(), "Mine_Recharge_Click");
                        Intent m = new Intent(getActivity(), PayListActivity.class);
                        startActivity(m);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showConfirmAndResetDialog(String msg) {
        new ConfirmDialog2.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (webView != null) {
                            webView.clearHistory();
                            webView.clearCache(true);
                            webView.loadUrl("about:blank");
                            webView.setVisibility(View.INVISIBLE);
                            if (confirmDialog != null)
                                confirmDialog.dismiss();
                            if (animationView != null)
                                animationView.setVisibility(View.VISIBLE);
                        }
                        new EnterRoomTask2().execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    public void sendGiftMessage(int giftId, String token, int giftCount, String giftName, int giftAccCount, String imgUrl) {
        final MessageModel<GiftMessageModel> model = new MessageModel<GiftMessageModel>();
        model.setMessageType(2);
        model.setRoomID(anchorRoom.getId());
        model.setAnchorID(anchorRoom.getAnchor_id());
        model.setUserID(App.currentUser.getId());
        model.setUserType(enterRoomModel.getUserType());
        model.setUserRank(App.currentUser.getUser_rank());
        model.setUserRole(0);
        model.setGuardType(enterRoomModel.getGuard_type());
        model.setNickname(App.currentUser.getNickname());
        model.setStatus(0);
        model.setSmall_head_url(App.currentUser.getSmall_head_url());


        GiftMessageModel message = new GiftMessageModel();
        message.setGiftID(giftId);
        message.setGiftToken(token);
        message.setGiftCount(giftCount);
        message.setName(giftName);
        message.setGiftName(giftName);
        message.setGiftAccCount(giftAccCount + "");
        message.setIsLuck(1);
        message.setImgUrl(imgUrl);
        message.setDrawName(drawName);

        model.setObj(message);
        String sData = JsonUtil.toJson(model);

        sendChatText(sData, true);
    }

    public void sendChatMessage(String msg, int isLuck) {
        final MessageModel<NormalMessageModel> model = new MessageModel<NormalMessageModel>();
        model.setMessageType(1);
        model.setRoomID(anchorRoom.getId());
        model.setAnchorID(anchorRoom.getAnchor_id());
        model.setUserID(App.currentUser.getId());
        model.setUserType(enterRoomModel.getUserType());
        model.setUserRank(App.currentUser.getUser_rank());
        model.setUserRole(0);
        model.setGuardType(enterRoomModel.getGuard_type());
        model.setNickname(App.currentUser.getNickname());
        model.setStatus(0);

        NormalMessageModel message = new NormalMessageModel();
        message.setMessage(msg);
        message.setIsLuck(isLuck);

        model.setObj(message);
        String sData = JsonUtil.toJson(model);

        if (!Constant.isLogin()) {
            if (Constant.getGuestChat() >= App.errorCount) {
                liveActivity.showShareDialog();
                return;
            }
            Constant.setGuestChat(Constant.getGuestChat() + 1);
        }
        if (blackUserType > 0) {
            CommonUtil.alert("您已被房管禁言");
            return;
        }
        if (canSend) {
            sendChatText(sData, true);
            canSend = false;
            TimerTask tast = new TimerTask() {
                @Override
                public void run() {
                    canSend = true;
                }
            };
            guardTimer.schedule(tast, chatCooldownMillis);
        } else {
            Toast.makeText(getContext(), "发送冷却时间内", Toast.LENGTH_SHORT).show();
        }
    }

    class GuardListTask extends AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {
        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... params) {
            ResultModel<BuyGuardModel> result = null;
            try {
                result = ServerApi.fetchGuard(anchorRoom.getId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<BuyGuardModel> buyGuardModelResultModel) {
            applyBuyGuard(buyGuardModelResultModel);
        }

        protected void applyBuyGuard(ResultModel<BuyGuardModel> result) {
            super.onPostExecute(result);
            if (result != null && result.getErrorCode() == 200) {
                updateGuardList(result.getResult().getGuardList());
            }
        }
    }

    class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {
        @Override
        protected ResultModel<SunModel> doInBackground(Void... params) {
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
            if (result != null && result.getResult() != null && result.getResult().getUser() != null && (result.getErrorCode() == 200 || result.getErrorCode() == 508)) {
                App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                sunCountText.setText(App.currentUser.getSun_num() + "");
            }
        }
    }

    /**
     * 上报观看时间
     */
    class WatchTimeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ServerApi.leaveAnchorRoom(anchorRoom.getId() + "", (System.currentTimeMillis() - startTime) / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 显示loading 动画
     */
    public void showLoading(boolean cancelable) {
        if (giftHelper == null || !giftHelper.isShowing()) {
            giftHelper = new LoadingDialog(getActivity());
            giftHelper.setCancelable(cancelable);
            giftHelper.show();
        }
    }

    /**
     * 关闭loading 动画
     */
    public void hideLoading() {
        if (giftHelper != null && giftHelper.isShowing()) {
            giftHelper.dismiss();
            giftHelper = null;
        }
    }


}
