package com.vellavik.dwzb.fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.ComeMessageModel;
import com.vellavik.dwzb.model.EnterAnchorRoomModel;
import com.vellavik.dwzb.model.GiftMessageModel;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.MessageModel;
import com.vellavik.dwzb.model.NormalMessageModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.SunModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tcking.github.com.giraffeplayer.IjkVideoView;

/**
 * 直播主界面
 *
 */
public class LiveFragment2_4 extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * 两次发送聊天消息之间的冷却毫秒数
     */
    private static int chatCooldownMillis = 1000;

    public boolean hasFollowing;

    TextView emptyGuardText;
    GridView guardGrid;
    TextView guardCountText;

    public RelativeLayout floatLayout;

    /**
     * 守护列表
     */
    private List<UserModel> guardList;

    /**
     * 守护适配器
     */
    private GuardAdapter guardAdapter;

    //弹幕上下文
    private DanmakuContext danmakuContext;

    private BaseDanmakuParser danmakuParser;

    private LiveGroupActivity liveActivity;

    public RelativeLayout topLayout;

    private Timer guardTimer;

    public RelativeLayout bottomLayout;

    public AnchorRoomModel anchorRoom;

    /**
     * 直播视频播放器
     */
    public IjkVideoView videoView;

    public Button actionButton;

    public RelativeLayout garageLayout;

    public TextView countText;

    public RelativeLayout bannedLayout;

    /**
     * 房间基本信息模型
     */
    public EnterAnchorRoomModel model;

    /**
     * 显示弹幕的组件
     */
    public IDanmakuView danmakuView;

    private boolean canSend = true;

    /**
     * 当前禁言状态
     */
    public int blackUserType;

    /**
     * 礼物列表
     */
    public List<GiftModel> giftList;

    class GuardListTask extends AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... voids) {

            ResultModel<BuyGuardModel> result = null;

            try {
                result = ServerApi.fetchGuardList("" + anchorRoom.getId());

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
            if (result!= null && result.getErrorCode() == 200) {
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
            if ( result != null && result.getResult()!=null &&result.getResult().getUser()!=null && (result.getErrorCode() == 200||result.getErrorCode()==508) ) {
                App.currentUser.setSun_num(result.getResult().getUser().getSun_num());
                sunCountText.setText("" + App.currentUser.getSun_num());
            }
        }
    }

    class ViewMessageThread extends Thread {
        View textcontent;
        public ViewMessageThread(View view) {
            textcontent = view;
        }
        @Override
        public void run() {
            Message msg = new Message();
            msg.obj = textcontent;
            msg.what = 1003;
            myHandler.sendMessage(msg);
        }
    }

    class WatchTimeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Long watchTime = (System.currentTimeMillis() - startTime) / 1000;
                ServerApi.reportWatchTime("" + anchorRoom.getId(), watchTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 加一个聊天弹幕
     */
    private void addChatDanmaku(final MessageModel<NormalMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory
                .createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku != null && danmakuView != null) {

            SpannableString spannableString = EmojiManager.getInstance().parseEmoji(getActivity(), model.getNickname()+":"+model.getObj().getMessage());

            //昵称设置为灰色，冒号设置为白色，内容按等级设置为橙色或白色

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0, model.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length(), model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (model.getUserRank() >= 11) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {//白色
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }


            danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
            danmaku.padding = 15;
            danmaku.priority = 0;
            danmaku.isLive = false;
            danmaku.time = danmakuView.getCurrentTime() + 1200;
            danmaku.textSize = 15 * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * 加一个进入房间的弹幕
     */
    private void addEnterDanmaku(final MessageModel<ComeMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory
                .createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku != null && danmakuView != null) {
            String name = "欢迎" + model.getNickname() + "进入房间";
            SpannableString spannableString = new SpannableString(name);

            danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
            danmaku.padding = 15;
            danmaku.priority = 0;
            danmaku.isLive = false;
            danmaku.time = danmakuView.getCurrentTime() + 1200;
            danmaku.textSize = 15 * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.WHITE;
            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * 加一个红色聊天弹幕
     */
    private void addRedChatDanmaku(final MessageModel<NormalMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory
                .createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku != null && danmakuView != null) {
            SpannableString spannableString = EmojiManager.getInstance().parseEmoji(getActivity(), model.getNickname() + ":" + model.getObj().getMessage());
            danmaku.text = spannableString;
            danmaku.padding = 15;
            danmaku.priority = 0;
            danmaku.isLive = false;
            danmaku.time = danmakuView.getCurrentTime() + 1200;
            danmaku.textSize = 15 * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.RED;
            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * 加一个聊天弹幕
     */
    private void addRankedChatDanmaku(final MessageModel<NormalMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory
                .createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku != null && danmakuView != null) {
            SpannableString spannableString = EmojiManager.getInstance().parseEmoji(getActivity(), model.getNickname() + ":" + model.getObj().getMessage());
            //昵称设置为灰色，冒号设置为白色，内容按等级设置为橙色或白色
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c3c3")), 0, model.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length(), model.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (model.getUserRank() >= 11) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {//白色
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), model.getNickname().length() + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
            danmaku.padding = 15;
            danmaku.priority = 0;
            danmaku.isLive = false;
            danmaku.time = danmakuView.getCurrentTime() + 1200;
            danmaku.textSize = 15 * (danmakuParser.getDisplayer().getDensity() - 0.6f);


            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * 加礼物弹幕
     */
    private void addGiftDanmaku(final MessageModel<GiftMessageModel> model) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku != null && danmakuView != null) {
            final GiftModel gift = findGiftById(model.getObj().getGiftID());
            String name = model.getNickname() + ":" + "送出礼物" + model.getObj().getGiftCount() + "个";
            danmaku.gifUrl = App.currentServer.getImg_server() + gift.getImg_url();

            if(ImageLoader.getInstance().getDiskCache().get(danmaku.gifUrl).exists()) {
                File file = ImageLoader.getInstance().getDiskCache().get(danmaku.gifUrl);

                BitmapDrawable d = new BitmapDrawable(file.getPath());
                d.setBounds(0,0,(int)App.appContext.getResources().getDimension(R.dimen.giftwidth), (int)App.appContext.getResources().getDimension(R.dimen.giftheight));

                SpannableString spannableString = new SpannableString(name);
                // 用礼物图片替换“礼物”两个字
                int gift_idx=name.indexOf("礼物");
                ImageSpan imageSpan = new ImageSpan(d);
                danmaku.bitmapDrawableCache.add(d);
                spannableString.setSpan(imageSpan, gift_idx, gift_idx +  2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku, spannableString, "" + model.getUserRank(), model.getUserType(), model.getGuardType());
            }else{
                SpannableString spannableString = new SpannableString(name);
                danmaku.text = EmojiManager.getInstance().decorateDanmaku(danmaku,spannableString,""+model.getUserRank(),model.getUserType(),model.getGuardType());
            }

            danmaku.padding = 15;
            danmaku.priority = 0;
            danmaku.isLive = false;
            danmaku.time = danmakuView.getCurrentTime() + 1200;
            danmaku.textSize = 15 * (danmakuParser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.parseColor("#FFF000");
            danmakuView.addDanmaku(danmaku);
        }

    }

    public void sendChatMessage(String sendMessage) {


        MessageModel<NormalMessageModel> message = new MessageModel();
        message.setMessageType(1);
        message.setRoomID(anchorRoom.getId());
        message.setAnchorID(anchorRoom.getAnchor_id());
        message.setUserID(App.currentUser.getId());
        message.setUserType(model.getUserType());
        message.setUserRank(App.currentUser.getUser_rank());
        message.setUserRole(0);
        message.setGuardType(model.getGuard_type());
        message.setNickname(App.currentUser.getNickname());
        message.setStatus(0);

        NormalMessageModel msgModel = new NormalMessageModel();
        msgModel.setMessage(sendMessage);
        message.setObj(msgModel);

        String content = JsonUtil.toJson(message);

        if (!Constant.isLogin()) {
            if (Constant.getGuestChat() >= App.errorCount){
                liveActivity.showShareDialog();
                return;
            }else{
                Constant.setGuestChat(Constant.getGuestChat()+1);
            }
        }

        if (blackUserType>0) {

            CommonUtil.alert("您已被房管禁言");

        }else if(canSend){

            sendChatText(content, true);
            canSend = false;

            // 冷却结束后允许再次发送
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    canSend = true;
                }
            };

            guardTimer.schedule(timerTask, chatCooldownMillis);

        } else {
            Toast.makeText(getContext(),"发送冷却时间内",Toast.LENGTH_SHORT).show();
        }


    }

    public void sendGift(int giftId, String giftToken, int giftCount, int accCount) {


        MessageModel<GiftMessageModel> message = new MessageModel<GiftMessageModel>();
        message.setMessageType(2);
        message.setRoomID(anchorRoom.getId());
        message.setAnchorID(anchorRoom.getAnchor_id());

        message.setUserID(App.currentUser.getId());
        message.setUserType(model.getUserType());
        message.setUserRank(App.currentUser.getUser_rank());
        message.setUserRole(0);
        message.setGuardType(model.getGuard_type());
        message.setNickname(App.currentUser.getNickname());
        message.setStatus(0);
        message.setSmall_head_url(App.currentUser.getSmall_head_url());




        GiftMessageModel gift = new GiftMessageModel();
        gift.setGiftID(giftId);
        gift.setGiftToken(giftToken);
        gift.setGiftCount(giftCount);
        gift.setGiftAccCount("" + accCount);

        message.setObj(gift);

        String content = JsonUtil.toJson(message);

        sendChatText(content, true);
    }

    private void sendEnterRoomMessage(String enterString, int effectId) {

        MessageModel<ComeMessageModel> message = new MessageModel();
        message.setMessageType(4);
        message.setRoomID(anchorRoom.getId());
        message.setAnchorID(anchorRoom.getAnchor_id());
        message.setUserID(App.currentUser.getId());
        message.setUserType(model.getUserType());
        message.setUserRank(App.currentUser.getUser_rank());
        message.setUserRole(0);
        message.setGuardType(model.getGuard_type());
        message.setNickname(App.currentUser.getNickname());
        message.setStatus(0);

        ComeMessageModel comeModel = new ComeMessageModel();
        comeModel.setAction(enterString);
        comeModel.setEffectID(effectId);
        comeModel.setNickname(App.currentUser.getNickname());
        comeModel.setUserID(App.currentUser.getId());
        message.setObj(comeModel);

        String content = JsonUtil.toJson(message);
        sendChatText(content, true);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        return false;
    }

    public void updateGuardList(List<UserModel> guardList) {
        this.guardList = guardList;
        if(this.guardList.size()>0){
            emptyGuardText.setVisibility(View.GONE);
        }
        guardAdapter = new GuardAdapter(this.guardList);
        guardGrid.setAdapter(guardAdapter);
        guardCountText.setText(this.guardList.size() + "/32");
    }

    public void setFollowButton(final Button button, final boolean selected, String tag) {

        Thread addFollowThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final ResultModel result = ServerApi.addFollowing("" + anchorRoom.getAnchor_id());
                    if (!liveActivity.isFinishing()) {
                        liveActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    if (result.getErrorCode() == 200) {
                                        button.setSelected(selected);
                                        hasFollowing=true;
                                        refreshFollowView(true);


                                    } else {
                                        CommonUtil.alert(result.getErrorMessage());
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
        }, "addFollowing-Thread");
        addFollowThread.start();
    }

    public boolean followAnchor(ImageView imgView, TextView txtView, final TextView fansCountText, LinearLayout followLayout) {

        Thread addFollowThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final ResultModel result = ServerApi.addFollowing("" + anchorRoom.getAnchor_id());
                    if (!liveActivity.isFinishing()) {
                        liveActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    if (result.getErrorCode() == 200) {
                                        hasFollowing = true;
                                        refreshFollowView(true);
                                    } else {
                                        CommonUtil.alert(result.getErrorMessage());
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
        }, "addFollowing-Thread");
        addFollowThread.start();
        return false;
    }

    public void unfollowAnchor(ImageView imgView, TextView txtView, final TextView fansCountText, LinearLayout followLayout) {

        Thread cancelFollowThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    final ResultModel result = ServerApi.cancelFollowing("" + anchorRoom.getAnchor_id());

                    if (!liveActivity.isFinishing()) {
                        liveActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (result != null) {
                                    if (result.getErrorCode() == 200) {
                                        hasFollowing = false;
                                        refreshFollowView(true);

                                    } else {
                                        CommonUtil.alert(result.getErrorMessage());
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
        }, "addFollowing-Thread");
        cancelFollowThread.start();

    }

    public GiftModel findGiftById(int giftId){
        if(giftList != null){
            for(int i=0;i<giftList.size();i++){
                GiftModel model=giftList.get(i);
                if(model.getId() == giftId){
                    return model;
                }
            }
            return null;
        }
        return null;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
