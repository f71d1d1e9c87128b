package com.vellavik.dwzb.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.util.AnimationTool;
import com.common.util.AnimationTool.AnimationCallback;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.google.gson.reflect.TypeToken;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.GroupChatAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.JsonUtil;
import com.vellavik.dwzb.util.MessageTypes;
import com.vellavik.dwzb.dialog.AnchorInfoDialog;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.ComeMessageModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.FullServGiftMessageModel;
import com.vellavik.dwzb.model.FullServGuardMessageModel;
import com.vellavik.dwzb.model.FullServMessageModel;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.NormalMessageModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SofaModel;
import com.vellavik.dwzb.model.SunModel;
import com.tencent.TIMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    public TextView hotText;
    public Button actionButton;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout floatLayout;
    public EnterAnchorRoomModel enterRoomModel;
    public long anchorId;
    public RelativeLayout buyGuardLayout;
    public RelativeLayout textMessageLayout;

    public IjkVideoView videoView;
    private GroupChatAdapter messageAdapter;

    private LiveGroupActivity liveActivity;

    private TextView sunCountText;

    private SofaModel sofa;

    private ShareBoardlistener shareListener;

    private LinkedHashMap<View, String> giftViewOwners;
    private LinkedHashMap<String, MessageModel<GiftMessageModel>> pendingGiftMap;

    private List<MessageModel<GiftMessageModel>> giftQueue;
    private boolean giftAnimating;

    private LinkedHashMap<View, String> queuedGiftViewOwners;
    private LinkedHashMap<String, MessageModel<GiftMessageModel>> pendingComeMap;

    TIMCallBack imCallback;

    Handler handler;
    LinkedList<CharSequence> messageTexts;

    class SunInfoTask extends AsyncTask<Void, Void, ResultModel<SunModel>> {

        protected ResultModel<SunModel> fetchSunInfo(Void... params) {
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
            if (result != null) {
                if (result.getResult() != null && result.getResult().getUser() != null) {
                    if (result.getErrorCode() == 200 || result.getErrorCode() == 508) {
                        App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                        sunCountText.setText("" + App.currentUser.getSun_num());
                    }
                }
            }
        }

        @Override
        protected ResultModel<SunModel> doInBackground(Void... params) {
            return fetchSunInfo(params);
        }

        @Override
        protected void onPostExecute(ResultModel<SunModel> result) {
            applySun(result);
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


        protected ResultModel<BuyGuardModel> fetchGuardList(Void... params) {
            ResultModel<BuyGuardModel> model = null;
            try {
                model = ServerApi.fetchGuard("" + anchorRoom.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        protected void applyBuyGuard(ResultModel<BuyGuardModel> model) {
            super.onPostExecute(model);
            if (model != null && model.getErrorCode() == 200) {
                updateGuardList(model.getResult().getGuardList());
            }
        }
    }

    class WatchTimeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return reportWatchTime(params);
        }

        protected Void reportWatchTime(Void... params) {
            try {
                ServerApi.leaveAnchorRoom("" + anchorRoom.getId(), (System.currentTimeMillis() - startTime) / 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    private BaseDanmakuParser createParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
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

    private void dispatchLiteMessage(String raw) throws Exception {
        switch (MessageTypes.getType(raw)) {
            case 1:
                final MessageModel<NormalMessageModel> msg100 = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(raw, new TypeToken<MessageModel<NormalMessageModel>>() {
                }.getType());
                if (msg100.getNickname().length() > 10) {
                    msg100.setNickname(msg100.getNickname().substring(0, 10));
                }
                if (!isPortrait()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 添加文字弹幕
                            addRankedChatDanmaku(msg100);
                        }
                    });
                }
                messageAdapter.addMessage(msg100);
                break;
            case 2:
                final MessageModel<GiftMessageModel> msg101 = (MessageModel<GiftMessageModel>) JsonUtil.fromJson(raw, new TypeToken<MessageModel<GiftMessageModel>>() {
                }.getType());
                if (msg101.getNickname().length() > 10) {
                    msg101.setNickname(msg101.getNickname().substring(0, 10));
                }
                if (msg101.getObj().getGiftID() == 0) {
                    // 添加阳光币
                    addGiftCount(1);
                    // 播放动画
                    AnimationTool.playSunAnimation("0");
                } else {
                    if (msg101.getObj().getIsLuck() == 0) {
                        if (queuedGiftViewOwners.containsValue(buildGiftKey(msg101))) {
                            Iterator<View> keys = queuedGiftViewOwners.keySet().iterator();
                            while (keys.hasNext()) {
                                View iterator = keys.next();
                                String id = queuedGiftViewOwners.get(iterator);
                                if (buildGiftKey(msg101).equals(id)) {
                                    bindGiftView(iterator, msg101);
                                    queuedGiftViewOwners.put(iterator, buildGiftKey(msg101));
                                    animateRecentComboPulse(iterator, msg101);
                                    break;
                                }
                            }
                        } else {
                            boolean bindFlag = false;
                            Iterator<View> keys = queuedGiftViewOwners.keySet().iterator();
                            while (keys.hasNext()) {
                                View iterator = keys.next();
                                String id = queuedGiftViewOwners.get(iterator);
                                if ("".equals(id)) {
                                    queuedGiftViewOwners.put(iterator, buildGiftKey(msg101));
                                    slideInLargeGift(iterator, msg101);
                                    bindFlag = true;
                                    break;
                                }
                            }

                            if (!bindFlag) {
                                pendingComeMap.put(buildGiftKey(msg101), msg101);
                            }
                        }
                    }

                    if (giftAnimating) {
                        if (liveActivity.isMessageCached(msg101)) {
                            giftQueue.add(0, msg101);
                        }
                    } else {
                        if (liveActivity.isMessageCached(msg101)) {
                            giftQueue.add(0, msg101);
                            playGiftQueue(msg101);
                        }
                    }
                    if (!isPortrait()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 添加礼物弹幕
                                addGiftDanmaku(msg101);
                            }
                        });
                    }
                    messageAdapter.addMessage(msg101);
                    // 添加奖池
                    addRedJokerMoney(findGiftById(msg101
                            .getObj().getGiftID()), msg101
                            .getObj().getGiftCount());
                }
                break;
            case 3:
                final MessageModel<NormalMessageModel> msg102 = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(
                        raw, new TypeToken<MessageModel<NormalMessageModel>>() {
                        }.getType());
                if (msg102.getNickname().length() > 10) {
                    msg102.setNickname(msg102.getNickname().substring(0, 10));
                }

                if (!isPortrait()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 添加弹幕
                            addRedChatDanmaku(msg102);
                        }
                    });
                }
                messageAdapter.addMessage(msg102);
                break;
            case 4:
                final MessageModel<ComeMessageModel> msg103 = (MessageModel<ComeMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<ComeMessageModel>>() {
                        }.getType());
                if (msg103.getNickname().length() > 10) {
                    msg103.setNickname(msg103.getNickname().substring(0, 10));
                }
                if (msg103.getObj().getAction().equals("come")) {
                    // 入场动画
                    if (liveActivity.isMessageCached(msg103)) {
                        AnimationTool.playEffectAnimation(
                                new AnimationCallback() {

                                    @Override
                                    public void animationFinished(String tag,
                                                                  int score) {
                                    }

                                }, "come_" + msg103.getObj().getEffectID() + "_0");
                    }
                }
                // 添加入场弹幕
                if (!isPortrait()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addEnterDanmaku(msg103);
                        }
                    });
                }
                messageAdapter.addMessage(msg103);
                break;
            default:
                break;
        }
    }

    private void dispatchMessage2(String raw) throws Exception {
        if (MessageTypes.shouldIgnore(App.currentUser.getId()
                , App.currentUser.getNickname()
                , raw)) {
            return;
        }

        switch (MessageTypes.getType(raw)) {
            case 1: {
                final MessageModel<NormalMessageModel> msg1 = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(raw, new TypeToken<MessageModel<NormalMessageModel>>() {
                }.getType());
                if (msg1.getNickname().length() > 10) {
                    msg1.setNickname(msg1.getNickname().substring(0, 10));
                }
                if (msg1.getStatus() == 1) {
                    if (!isPortrait()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 添加文字弹幕
                                addChatDanmaku(msg1);
                            }
                        });
                    }
                    messageAdapter.addMessage(msg1);
                }
            }
            break;
            case 3: {
                final MessageModel<NormalMessageModel> msg2 = (MessageModel<NormalMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<NormalMessageModel>>() {
                        }.getType());
                if (msg2.getNickname().length() > 10) {
                    msg2.setNickname(msg2.getNickname().substring(0, 10));
                }
                if (msg2.getStatus() == 1) {
                    if (!isPortrait()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 添加弹幕
                                addRedChatDanmaku(msg2);
                            }
                        });
                    }
                    messageAdapter.addMessage(msg2);
                }
            }
            break;
            case 4: {
                final MessageModel<ComeMessageModel> msg3 = (MessageModel<ComeMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<ComeMessageModel>>() {
                        }.getType());
                if (msg3.getNickname().length() > 10) {
                    msg3.setNickname(msg3.getNickname().substring(0, 10));
                }
                if (msg3.getStatus() == 1) {
                    if (msg3.getObj().getAction().equals("come")) {
                        // 入场动画
                        if (liveActivity.isMessageCached(msg3)) {
                            AnimationTool.playEffectAnimation(
                                    new AnimationCallback() {

                                        @Override
                                        public void animationFinished(String tag,
                                                                      int score) {
                                        }

                                    }, "come_" + msg3.getObj().getEffectID() + "_0");
                        }
                    }
                    // 添加入场弹幕
                    if (!isPortrait()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addEnterDanmaku(msg3);
                            }
                        });
                    }
                    // 刷新列表
                    messageAdapter.addMessage(msg3);
                }
            }
            break;
            case 2: {
                final MessageModel<GiftMessageModel> msg4 = (MessageModel<GiftMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<GiftMessageModel>>() {
                        }.getType());
                if (msg4.getNickname().length() > 10) {
                    msg4.setNickname(msg4.getNickname().substring(0, 10));
                }
                if (msg4.getStatus() != 0) {
                    if (msg4.getObj().getGiftID() == 0) {
                        // 添加阳光币
                        addGiftCount(1);
                        // 播放动画
                        AnimationTool.playSunAnimation("0");
                    } else {
                        if (msg4.getObj().getIsLuck() == 0) {
                            if (giftViewOwners.containsValue(buildGiftKey(msg4))) {
                                Iterator<View> keys = giftViewOwners.keySet().iterator();
                                while (keys.hasNext()) {
                                    View iterator = keys.next();
                                    String id = giftViewOwners.get(iterator);
                                    if (buildGiftKey(msg4).equals(id)) {
                                        bindGiftView(iterator, msg4);
                                        giftViewOwners.put(iterator, buildGiftKey(msg4));
                                        animateComboPulse(iterator, msg4);
                                        break;
                                    }
                                }
                            } else {
                                boolean bindFlag = false;
                                Iterator<View> keys = giftViewOwners.keySet().iterator();
                                while (keys.hasNext()) {
                                    View iterator = keys.next();
                                    String id = giftViewOwners.get(iterator);
                                    if ("".equals(id)) {
                                        giftViewOwners.put(iterator, buildGiftKey(msg4));
                                        slideInGift(iterator, msg4);
                                        bindFlag = true;
                                        break;
                                    }
                                }

                                if (!bindFlag) {
                                    pendingGiftMap.put(buildGiftKey(msg4), msg4);
                                }
                            }
                        }

                        if (giftAnimating) {
                            if (liveActivity.isMessageCached(msg4)) {
                                giftQueue.add(msg4);
                            }
                        } else {
                            if (liveActivity.isMessageCached(msg4)) {
                                giftQueue.add(msg4);
                                playGiftQueue(msg4);
                            }
                        }
                        if (!isPortrait()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 添加礼物弹幕
                                    addGiftDanmaku(msg4);
                                }
                            });
                        }
                        messageAdapter.addMessage(msg4);
                        // 添加奖池
                        addRedJokerMoney(findGiftById(msg4
                                .getObj().getGiftID()), msg4
                                .getObj().getGiftCount());
                    }
                }
            }
            break;
            case 5: {
                new SofaLoadTask().execute();
            }
            break;
            case 6: {
                // 更新守护列表
                new GuardListTask().execute();
            }
            break;
            case 100: {
                final MessageModel<FullServGiftMessageModel> msg6 = (MessageModel<FullServGiftMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<FullServGiftMessageModel>>() {
                        }.getType());
                if (msg6.getNickname().length() > 10) {
                    msg6.setNickname(msg6.getNickname().substring(0, 10));
                }
                SpannableString hintMsg = null;
                try {
                    hintMsg = buildFullServGiftBroadcast(msg6);
                    if (hintMsg == null) {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }

                if (hintMsg != null) {
                    // 添加到消息队列
                    messageTexts.add(hintMsg);
                    refreshMessageTexts();
                }
            }
            break;
            case 200: {
                final MessageModel<FullServGuardMessageModel> msg7 = (MessageModel<FullServGuardMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<FullServGuardMessageModel>>() {
                        }.getType());
                if (msg7.getNickname().length() > 10) {
                    msg7.setNickname(msg7.getNickname().substring(0, 10));
                }
                SpannableString hintMsg = null;
                try {
                    hintMsg = buildGuardBroadcast(msg7);
                } catch (Exception e) {
                    break;
                }
                if (hintMsg != null) {
                    // 添加到消息队列
                    messageTexts.add(hintMsg);
                    refreshMessageTexts();
                }
            }
            break;
            case 300: {
                final MessageModel<FullServMessageModel> msg8 = (MessageModel<FullServMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<FullServMessageModel>>() {
                        }.getType());
                if (msg8.getNickname().length() > 10) {
                    msg8.setNickname(msg8.getNickname().substring(0, 10));
                }
                SpannableString hintMsg = null;
                try {
                    hintMsg = buildLuckyDrawBroadcast(msg8);
                } catch (Exception e) {
                    break;
                }
                if (hintMsg != null) {
                    // 添加到消息队列
                    messageTexts.add(hintMsg);
                    refreshMessageTexts();
                }
            }
            break;
            case 400: {
                final MessageModel<FullServGiftMessageModel> msg11 = (MessageModel<FullServGiftMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<FullServGiftMessageModel>>() {
                        }.getType());
                if (msg11.getNickname().length() > 10) {
                    msg11.setNickname(msg11.getNickname().substring(0, 10));
                }
                SpannableString hintMsg = null;
                try {
                    hintMsg = buildGiftDrawBroadcast(msg11);
                    if (hintMsg == null) {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
                if (hintMsg != null) {
                    // 添加到消息队列
                    messageTexts.add(hintMsg);
                    refreshMessageTexts();
                }
            }
            break;
            case 500: {
                final MessageModel<FullServGuardMessageModel> msg9 = (MessageModel<FullServGuardMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<FullServGuardMessageModel>>() {
                        }.getType());
                if (msg9.getNickname().length() > 10) {
                    msg9.setNickname(msg9.getNickname().substring(0, 10));
                }
                SpannableString hintMsg = null;
                try {
                    hintMsg = buildGuardDrawBroadcast(msg9);
                } catch (Exception e) {
                    break;
                }
                if (hintMsg != null) {
                    // 添加到消息队列
                    messageTexts.add(hintMsg);
                    refreshMessageTexts();
                }
            }
            break;
            case 600: {
                final MessageModel<FullServMessageModel> msg10 = (MessageModel<FullServMessageModel>) JsonUtil.fromJson(raw,
                        new TypeToken<MessageModel<FullServMessageModel>>() {
                        }.getType());
                if (msg10.getNickname().length() > 10) {
                    msg10.setNickname(msg10.getNickname().substring(0, 10));
                }
                SpannableString hintMsg = null;
                try {
                    hintMsg = buildFullServBroadcast(msg10);
                } catch (Exception e) {
                    break;
                }
                if (hintMsg != null) {
                    // 添加到消息队列
                    messageTexts.add(hintMsg);
                    refreshMessageTexts();
                }
            }
            break;
            default:
                break;
        }
    }

    private void playGiftQueue(MessageModel<GiftMessageModel> msg) {
        giftAnimating = true;
        // 队首即当前播放的消息
        giftQueue.remove(0);
        AnimationTool.playGiftAnimation(new AnimationCallback() {
            @Override
            public void animationFinished(String tag, int index) {
                giftAnimating = false;
                if (giftQueue.size() > 0) {
                    playGiftQueue(giftQueue.get(0));
                }
            }
        }, "gift_" + msg.getObj().getGiftID() + "_" + msg.getObj().getGiftCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                MobclickAgent.onEvent(getContext(), "vertical_close_click");
                getActivity().finish();
                break;
            case R.id.bt_closeclose:
                MobclickAgent.onEvent(getContext(), "vertical_close_click");
                getActivity().finish();
                break;
            case R.id.bt_more:
                MobclickAgent.onEvent(getContext(), "vertical_more_click");
                liveActivity.showMoreDialog();
                break;
            case R.id.bt_share:
                MobclickAgent.onEvent(getContext(), "vertical_share_click");
                new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setShareboardclickCallback(shareListener)
                        .open();
                break;
            case R.id.bt_chat:
                MobclickAgent.onEvent(getContext(), "vertical_talk_click");
                break;
            case R.id.bt_switch:
                MobclickAgent.onEvent(getContext(), "vertica_transverse_click");
                if (isPortrait()) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.sofa1:
                if (Constant.isLogin()) {
                    showBuyConfirm("" + sofa.getSofa_1_money(), 1);
                } else {
                    liveActivity.showShareDialog();
                }
                break;
            case R.id.sofa2:
                if (Constant.isLogin()) {
                    showBuyConfirm("" + sofa.getSofa_2_money(), 2);
                } else {
                    liveActivity.showShareDialog();
                }
                break;
            case R.id.sofa3:
                if (Constant.isLogin()) {
                    showBuyConfirm("" + sofa.getSofa_3_money(), 3);
                } else {
                    liveActivity.showShareDialog();
                }
                break;
            case R.id.sofa4:
                if (Constant.isLogin()) {
                    showBuyConfirm("" + sofa.getSofa_4_money(), 4);
                } else {
                    liveActivity.showShareDialog();
                }

                break;
            case R.id.bt_rank:
                liveActivity.showRankDialog();
                break;
            case R.id.bt_gift:

                MobclickAgent.onEvent(getContext(), "vertica_gift_click");

                if (Constant.isLogin()) {
                    liveActivity.showGiftPanelDialog();
                } else {
                    liveActivity.showShareDialog();
                }

                break;
            case R.id.bt_sun:

                MobclickAgent.onEvent(getContext(), "vertica_sun_click");

                if (Constant.isLogin()) {
                    if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
                        new GiftTokenTask().execute();
                    }
                } else {
                    if (Integer.parseInt(sunCountText.getText().toString()) > 0) {
                        new GiftTokenTask().execute();
                    } else {
                        liveActivity.showShareDialog();
                    }
                }
                break;
            case R.id.buyguard:
                if (Constant.isLogin()) {
                    liveActivity.showGuardList();
                } else {
                    liveActivity.showShareDialog();
                }
                break;
            case R.id.anchoricon:
                MobclickAgent.onEvent(getContext(), "vertical_head_click");
                new AnchorInfoDialog(liveActivity).show();
                break;
            case R.id.livecount:
                new AnchorInfoDialog(liveActivity).show();
                break;
            case R.id.mask:
                if (!isPortrait()) {
                    liveActivity.onMaskClick();
                }
                break;
            case R.id.hotparent:

                MobclickAgent.onEvent(getContext(), "vertical_rank_click");

                liveActivity.showRankDialog();
                break;
            default:
                break;
        }
    }

}
