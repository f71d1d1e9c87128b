package com.vellavik.dwzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.LoginActivity;
import com.vellavik.dwzb.activity.MainActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.fragment.LiveFragment2_4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

// in room 104 (not a portrait phone stream): LiveGroupActivity shows one LiveFragment2_4
@RunWith(RobolectricTestRunner.class)
public class Room24Test {
    Host host = new Host();
    LiveGroupActivity room;
    LiveFragment2_4 live;

    @Before
    public void setUp() {
        Backend.reset();
    }

    // leaving stops the room's timers, which would otherwise reach into later tests
    @After
    public void leave() {
        host.finishAll();
    }

    // the app started as the user of phone (null: a guest), then a tap on room 104 in the home page's hot rooms
    void enter(String phone) throws Exception {
        host.launch(phone);
        room = host.enter("月月的夜话");
        // Kept from entering. The later checks on live assume the room keeps showing this same
        // fragment.
        live = room.currentFragment24;
        // the room's first refresh (it sets the fan count too) replaces the list's viewer count (0)
        assertTrue(host.idleUntil(() -> !((TextView) host.find("livecount")).getText().toString().equals("0"), 5000));
    }

    void see(String text) {
        // The screen text is the failure message, so a failed wait prints what was shown.
        assertTrue(host.screen(), host.shows(text));
    }

    // the room's data, the notice in the chat, the guest's suns; the close button leaves
    @Test
    public void enterWatchAndLeave() throws Exception {
        enter(null);
        // A guest here starts with 5 suns.
        see("聊天 | 排行 | 嘉宾 | 主播 | 关注 | 0 | 我们倡导绿色直播，封面和直播内容含吸烟、低俗、引诱、暴露等都将被封停账号。 | 5 | ");
        host.tap("主播");
        see("月月 | 月月的夜话 | ID:104 | 0 | 0 | 6000/12000 | 0/32 | 开通守护");
        host.tap("bt_close");
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 3000));
    }

    // the anchor tab's hot count is the server's, from the enter reply and from each refresh
    @Test
    public void hotCount() throws Exception {
        // A refresh interval of 1 lets the gift sent after entering reach the anchor tab within
        // see()'s wait.
        Backend.conf("refresh_time", 1);
        Member jing = new Member("104");
        // Sent before entering, so the enter reply already carries it. Each gift 4 adds 50 to the
        // hot count: 2 give 100, and the one sent later brings it to 150.
        jing.backend("/live/sendGift_3x.shtml", "room_id=104&gift_id=4&gift_count=2");
        enter(null);
        host.tap("主播");
        see("ID:104 | 0 | 100 | ");
        jing.backend("/live/sendGift_3x.shtml", "room_id=104&gift_id=4&gift_count=1");
        see("ID:104 | 0 | 150 | ");
    }

    // the rank tab lists this show's givers, the guests tab who is in the room
    @Test
    public void rankTabAndOnlineList() throws Exception {
        Member jing = new Member("104");
        // Entering on the backend puts the member in the online list. The gift, sent with
        // anchor_id, counts in this show's rank: 2 of gift 4 give 1000.
        jing.backend("/live/enterAnchorRoom.shtml", "room_id=104");
        jing.backend("/live/sendGift_3x.shtml", "room_id=104&gift_id=4&gift_count=2&anchor_id=20004");
        enter(null);
        host.tap("排行");
        see("七日榜 | 总榜 | 本场榜 | 1 | 静静 | 1000 | ");
        host.tap("总榜");
        see("本场榜 | 1 | 静静 | 1000 | ");
        host.tap("嘉宾");
        // 游客900001 is this test's own guest, listed after the member.
        see("静静 | 游客900001 | ");
    }

    // a message sent shows in the chat list; another viewer's, a text message of this room's chat (one without its text too), arrives there too
    @Test
    public void chatSendAndReceive() throws Exception {
        Member jing = new Member("104");
        enter("13800000001");
        see("* 小明来了");
        host.tap("bt_chat");
        host.type("edit_input", "大家好");
        host.tap("bt_send");
        see("* 小明来了 | * 小明:大家好 | ");
        jing.say(1, "{\"isLuck\":0,\"message\":\"你好\"}");
        see("* 小明:大家好 | * 静静:你好 | ");
        // "null" as obj leaves the message without a text. Its line still shows, with nothing
        // after the colon.
        jing.say(1, "null");
        see("* 静静:你好 | * 静静: | ");
    }

    // a guest's sends count against guset_chat (3), those the cooldown refuses too; the 4th opens the login prompt
    @Test
    public void guestChatLimit() throws Exception {
        enter(null);
        host.tap("bt_chat");
        // The 2nd and 3rd sends fall inside the cooldown and are refused, but they still count
        // toward the limit of 3.
        for (String m : new String[]{"一", "二", "三"}) {
            host.type("edit_input", m);
            host.tap("bt_send");
        }
        assertTrue(host.toast("发送冷却时间内"));
        // Only the first send reached the chat.
        see("游客900001:一 | ");
        assertFalse(host.screen().contains("游客900001:二"));
        host.type("edit_input", "四");
        host.tap("bt_send");
        see("登录 | 注册");
    }

    // follow, then unfollow after the confirmation; the fan count follows, on the anchor's card too
    @Test
    public void followAndUnfollow() throws Exception {
        enter("13800000001");
        host.tap("guanzhu_ev");
        see("主播 | 已关注 | 1 | ");
        host.tap("主播");
        host.tap("anchoricon");
        see("月月 | 房间号：104    粉丝：1");
        host.tap("name");
        host.tap("guanzhu_ev");
        see("确定取消对该主播的关注吗? | 取消 | 确定");
        host.tap("确定");
        see("主播 | 关注 | 0 | ");
        // The unfollow also reached the backend.
        assertEquals(0, ServerApi.enterAnchorRoom("104").getResult().getHasFollowing());
    }

    // a sun goes to the anchor; a gift from GiftDialog takes gold and shows its bubble and chat line
    @Test
    public void sunAndGift() throws Exception {
        enter("13800000001");
        host.tap("bt_sun");
        see("* 小明来了 | 4 | ");
        host.tap("主播");
        // After one sun, the anchor tab's sun count is 1 and the hot count stays 0.
        see("ID:104 | 1 | 0 | ");
        host.tap("聊天");
        host.tap("bt_gift");
        see("余额：5000");
        see("棒棒糖");
        host.tap("棒棒糖");
        host.tap("bt_give");
        // One 棒棒糖 costs 10: 5000 - 10 = 4990.
        see("余额：4990");
        see("小明 | 送出1个棒棒糖 | ");
        see("* 小明:送出礼物1个 | ");
        assertEquals(4990, App.currentUser.getRed_joker_money());
    }

    // a gift picked while one is on its way does not change what the room is told was sent
    @Test
    public void giftPickedWhileSending() throws Exception {
        enter("13800000001");
        host.tap("bt_gift");
        see("棒棒糖");
        host.tap("棒棒糖");
        host.tap("bt_give");
        // Thread.sleep does not run the main thread, so the gift's answer stays pending while 玫瑰
        // is picked. The 5-second bound ends the loop if the gold never drops.
        long end = System.currentTimeMillis() + 5000; // the backend has taken the gold; its answer waits on the main thread
        while (Backend.user(10001).get("red_joker_money").getAsLong() == 5000 && System.currentTimeMillis() < end) Thread.sleep(20);
        host.tap("玫瑰");
        // The bubble still names the gift that was sent, not the one picked later.
        see("小明 | 送出1个棒棒糖 | ");
    }

    // a gift beyond the gold (505) offers recharging
    @Test
    public void giftWithoutGoldLeadsToRecharge() throws Exception {
        enter("13800000001");
        host.tap("bt_gift");
        see("城堡");
        host.tap("城堡");
        host.tap("bt_give");
        see("提示 | 您的金币不足，请充值！ | 取消 | 确定");
        host.tap("确定");
        assertTrue(host.idleUntil(() -> host.top() instanceof PayListActivity, 3000));
    }

    // GuardPriceDialog (it opens on the year guard with its rights), ConfirmDialog2, the congratulation and the guard grid
    @Test
    public void buyGuard() throws Exception {
        enter("13800000001");
        host.tap("主播");
        host.tap("开通守护");
        see("年守护勋章");
        see("月守护 | 年守护");
        host.tap("月守护");
        see("3000金币 | 开通");
        host.tap("开通");
        see("您将消费3000金币购买本直播间的月守护守护权! | 取消 | 确定");
        host.tap("确定");
        see("您已经成为\"月月\"的守护者\n您将享受守护专属特权");
        see("1/32 | 开通守护 | 小明 | ");
        // A month guard costs 3000: 5000 - 3000 = 2000. The guard count goes from 0/32 to 1/32.
        assertEquals(2000, App.currentUser.getRed_joker_money());
    }

    // a seat costs its price and then the next one is dearer
    @Test
    public void grabSofa() throws Exception {
        enter("13800000001");
        host.tap("主播");
        host.tap("sofa1");
        see("现在花费100金币抢到此沙发!");
        host.tap("确定");
        assertTrue(host.toast("成功抢到沙发!"));
        // 5000 - 100 = 4900. The seat's next price doubles to 200.
        assertEquals(4900, App.currentUser.getRed_joker_money());
        host.tap("sofa1");
        see("现在花费200金币抢到此沙发!");
    }

    // the top menu's report (ConfirmDialog), share (stops the room, shares its link) and effects switch
    @Test
    public void reportShareAndEffects() throws Exception {
        enter("13800000001");
        host.tap("jubao_iv");
        see("举报 | 确定举报该直播间吗? | 取消 | 确定");
        host.tap("确定");
        assertTrue(host.toast("举报成功,我们会尽快处理"));
        host.tap("texiao_iv");
        assertEquals(View.GONE, room.mGLSurfaceView.getVisibility());
        host.tap("texiao_iv");
        assertEquals(View.VISIBLE, room.mGLSurfaceView.getVisibility());
        host.tap("share_iv");
        see("WEIXIN | WEIXIN_CIRCLE");
        host.tap("WEIXIN");
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("快来看月月的精彩直播 " + System.getProperty("dwzb.server") + "/share/room.shtml?room_id=104", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    // fullscreen turns the phone; a tap on the video opens LiveLandscapeDialog with the definition,
    // more (LandMoreDialog), gift (LandGiftDialog) and rank (RankDialog) panels and the follow button; its back button returns to portrait
    // with the fan count still a count
    @Test
    public void fullscreenAndBack() throws Exception {
        enter("13800000001");
        host.tap("fulls_iv");
        assertTrue(host.idleUntil(() -> !live.isPortrait(), 3000));
        host.tap("mask");
        see("月月的夜话 | 关注 | 5 | 发送");
        host.tap("definition");
        host.tap("标清");
        assertTrue(host.find("标清").isSelected());
        // Picking 标清 sets the fragment's streamQuality to "h".
        assertEquals("h", live.streamQuality);
        // A tap on rootview closes the panel; mask reopens the overlay for the next button.
        host.tap("rootview");
        host.tap("mask");
        host.tap("set");
        host.tap("bt_report");
        see("确定举报该直播间吗?");
        host.tap("取消");
        host.tap("mask");
        host.tap("bt_gift");
        see("金币：5000");
        host.tap("bt_give");
        // The landscape give sends the default gift at 1 gold, 5000 - 1 = 4999. That 1 then makes
        // the user first in the rank.
        see("金币：4999");
        host.tap("giftparent");
        host.tap("mask");
        host.tap("bt_rank");
        see("七日榜 | 总榜 | 本场榜 | 1 | 小明 | 1 | ");
        host.tap("close");
        host.tap("mask");
        host.tap("follow");
        assertTrue(host.idleUntil(() -> host.find("follow").isSelected(), 3000));
        host.tap("back");
        assertTrue(host.idleUntil(() -> live.isPortrait(), 3000));
        see("聊天 | 排行 | 嘉宾 | 主播 | 已关注 | 1 | ");
    }

    // in fullscreen: on a slow network, the anchor's head not kept yet, the share goes out at once (the share service fetches the head itself)
    @Test
    public void fullscreenShareOnASlowNetwork() throws Exception {
        // With the disk cache cleared and images delayed by 8 seconds, the anchor's head cannot be
        // at hand. The share must start within 2 seconds without it.
        ImageLoader.getInstance().clearDiskCache();
        Backend.slowImages(8000);
        enter("13800000001");
        host.tap("fulls_iv");
        assertTrue(host.idleUntil(() -> !live.isPortrait(), 3000));
        host.tap("mask");
        host.tap("share");
        see("WEIXIN");
        long start = System.currentTimeMillis();
        host.tap("WEIXIN");
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // a guest's follow opens LoginDialog; its login button leads to LoginActivity and back into the room
    @Test
    public void loginPrompt() throws Exception {
        enter(null);
        host.tap("guanzhu_ev");
        see("登录 | 注册");
        host.tap("登录");
        assertTrue(host.idleUntil(() -> host.top() instanceof LoginActivity, 3000));
        host.type("login_username", "13800000001");
        host.type("login_password", "123456");
        host.tap("login_submit");
        // The same room activity comes back; it is not a new instance.
        assertTrue(host.idleUntil(() -> host.top() == room, 5000));
        see("* 小明来了");
    }
}
