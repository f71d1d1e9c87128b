package com.vellavik.dwzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.api.ServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

// what a viewer does in a portrait room (LiveFragment and its dialogs), room 101 of anchor 糖糖
@RunWith(RobolectricTestRunner.class)
public class RoomActionsTest {
    Host host = new Host();
    LiveGroupActivity room;

    @Before
    public void setUp() {
        Backend.reset();
    }

    // the app started as the user of phone (null: a guest), then a tap on room 101 (or another of the home page's hot rooms)
    void enter(String phone) throws Exception {
        // The default title is room 101's.
        enter(phone, "糖糖的甜蜜时光");
    }

    void enter(String phone, String title) throws Exception {
        host.launch(phone);
        room = host.enter(title);
    }

    // leave the room: its timers stop
    @After
    public void leave() {
        host.finishAll();
    }

    String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    long gold(int user) {
        return Backend.user(user).get("red_joker_money").getAsLong();
    }

    String stream() throws Exception {
        // getDeclaredField finds only fields declared on videoView's own runtime class, not on its
        // superclasses. A renamed field fails with NoSuchFieldException.
        java.lang.reflect.Field f = room.currentFragment.videoView.getClass().getDeclaredField("videoPath");
        f.setAccessible(true);
        return (String) f.get(room.currentFragment.videoView);
    }

    /**
     * Turns the room to landscape, then taps mask to open the overlay whose buttons the callers
     * tap next.
     */
    void turn() {
        host.tap("bt_switch");
        assertTrue(host.idleUntil(() -> !room.currentFragment.isPortrait(), 3000));
        host.tap("mask");
    }

    @Test // a tap gives a sun to the anchor; suns grow back on the room's timer up to the cap
    public void freeSun() throws Exception {
        // A regrowth time of 2 and a cap of 5 let the used sun come back within the 5-second wait.
        Backend.conf("refresh_sun_time", 2);
        Backend.conf("sun_top_limit", 5);
        enter("13800000001");
        assertEquals("5", text("suncount"));
        host.tap("bt_sun");
        assertTrue(host.idleUntil(() -> text("suncount").equals("4"), 5000));
        assertEquals(4, Backend.user(10001).get("sun_num").getAsInt());
        assertTrue(host.idleUntil(() -> text("suncount").equals("5"), 5000));
    }

    @Test // guests spend their sun quota, then get the login prompt; gifts, follow, guard and sofa ask them to log in
    public void guestsGetTheLoginPrompt() throws Exception {
        // With 4 already given, the room shows 1 sun, and one tap brings it to 0.
        Constant.setGuestSun(4); // four of the guest's five suns given on an earlier visit
        enter(null);
        host.tap("bt_sun");
        assertTrue(host.idleUntil(() -> text("suncount").equals("0"), 5000));
        // Giving the last sun does not prompt; only the next tap on bt_sun does.
        assertFalse(room.loginPanelDialog.isShowing());
        for (String b : new String[]{"bt_sun", "bt_gift", "bt_follow", "buyguard", "sofa1"}) {
            host.tap(b);
            assertTrue(b, room.loginPanelDialog.isShowing());
            // Each button's prompt is dismissed, so the next isShowing check reflects only that
            // button's tap.
            room.loginPanelDialog.dismiss();
        }
    }

    @Test // ten roses from the gift panel: the new balance, the gift bubble and the hot count
    public void paidGift() throws Exception {
        enter("13800000001");
        host.tap("bt_gift");
        assertTrue(host.shows("热门 | 豪华 | 玫瑰 | 1 | 棒棒糖 | 10 | "));
        host.tap("giftcount");
        // Ten roses at 1 gold each: 5000 - 10 = 4990.
        host.tap("giftcount10");
        host.tap("赠送");
        assertTrue(host.shows("金币：4990"));
        assertEquals(4990, gold(10001));
        assertTrue(host.screen().contains("小明 | 送出10个玫瑰"));
        assertEquals("1", text("hotcount"));
    }

    @Test // the guard button tapped before the room has the guard prices: a notice
    public void guardButtonBeforeThePricesCome() throws Exception {
        host.launch("13800000001");
        // Both taps stay inside the block, so the guard button is tapped before the room's replies
        // arrive.
        synchronized (Backend.class) { // the server answers after the taps
            host.tap("糖糖的甜蜜时光");
            host.tap("buyguard");
        }
        assertTrue(host.toast("无法获取守护数据"));
        host.entered(); // the room's replies come before it is left
    }

    @Test // 505 from a gift or a guard: the not-enough-gold popup leads to recharge
    public void notEnoughGoldLeadsToRecharge() throws Exception {
        // This user has 100 gold, which is too little for both the guard and the ring. The balance
        // stays 100 at the end.
        enter("13800000004");
        host.tap("buyguard");
        host.tap("开通");
        host.tap("确定");
        assertTrue(host.shows("您的金币不足，请充值！"));
        host.tap("取消");
        host.tap("bt_gift");
        assertTrue(host.shows("钻戒"));
        host.tap("钻戒");
        host.tap("赠送");
        assertTrue(host.shows("您的金币不足，请充值！"));
        host.tap("确定");
        assertTrue(host.idleUntil(() -> host.top() instanceof PayListActivity, 5000));
        assertEquals(100, gold(10004));
    }

    @Test // following needs a login; the button goes and the backend keeps the follow; the landscape overlay's button unfollows (room 102, second in the list: the shown page's buttons)
    public void follow() throws Exception {
        // Room 102 is entered by its title, so the buttons are the page shown for 102.
        enter("13800000001", "小鱼唱歌");
        host.tap("bt_follow");
        assertFalse(room.currentFragment.followButton.isShown());
        // The backend check may throw while the follow is still in flight. That counts as not
        // followed yet and is retried for up to 3 seconds.
        assertTrue(host.idleUntil(() -> {
            try {
                return ServerApi.enterAnchorRoom("102").getResult().getHasFollowing() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        turn();
        // Held as a reference, so the wait after the tap watches this same overlay button.
        android.view.View overlayFollow = room.liveLandDialog.findViewById(R.id.follow);
        assertTrue(overlayFollow.isSelected());
        host.tap("follow");
        assertTrue(host.idleUntil(() -> !overlayFollow.isSelected(), 3000));
        assertEquals(0, ServerApi.enterAnchorRoom("102").getResult().getHasFollowing());
        host.tap("back");
        assertTrue(host.idleUntil(() -> room.currentFragment.followButton.isShown(), 3000));
    }

    @Test // the panel opens on the year guard with its rights; a month guard: confirm, success, the strip shows the new guard and the face opens the guard card
    public void buyGuard() throws Exception {
        enter("13800000001");
        host.tap("buyguard");
        assertTrue(host.shows("年守护勋章"));
        host.tap("月守护");
        assertTrue(host.shows("3000金币"));
        host.tap("开通");
        assertTrue(host.shows("您将消费3000金币购买本直播间的月守护守护权!"));
        host.tap("确定");
        assertTrue(host.shows("您已经成为\"糖糖\"的守护者"));
        assertEquals(2000, gold(10001));
        host.tap("pop_content");
        AdapterView<?> strip = (AdapterView<?>) host.find("guardlist");
        // After the purchase the strip has two children. Position 1 is the guard just bought, and
        // it opens that guard's card.
        assertTrue(host.idleUntil(() -> strip.getChildCount() == 2, 3000));
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        assertTrue(host.shows("小明 | 月守护"));
    }

    @Test // a guard and a seat as the others see them: another viewer's guard reaches the strip and the marquee, the sofa's new price the seats
    public void othersGuardAndSofaReachTheRoom() throws Exception {
        // Created before entering, so the member is already in the room's group when its guard and
        // seat go out.
        Member jing = new Member("101");
        enter("13800000001");
        jing.backend("/live/buyGuard.shtml", "room_id=101&guard_id=1");
        TextView marquee = (TextView) room.currentFragment.rootLayout.findViewById(R.id.messTv);
        assertTrue(host.idleUntil(() -> marquee.getText().toString().equals("静静 为主播 糖糖开通了1月守护 点击火速围观"), 5000));
        assertTrue(host.idleUntil(() -> ((AdapterView<?>) host.find("guardlist")).getAdapter().getCount() == 2, 5000));
        jing.backend("/live/seatSofa.shtml", "room_id=101&index=2");
        // Waiting for the seat's head ensures the room has taken in the grab before the price is
        // checked: 100 becomes 200.
        assertTrue(host.idleUntil(() -> ((ImageView) host.find("sofahead2")).getDrawable() != null, 5000)); // the seat shows its new guest
        host.tap("sofa2");
        assertTrue(host.shows("现在花费200金币抢到此沙发!"));
    }

    @Test // a sofa seat for its price; the next grab costs more; in a room whose enter failed a seat has no price and asks nothing
    public void sofa() throws Exception {
        host.launch("13800000001");
        // Only the next enterAnchorRoom fails, so the second entry below succeeds.
        Backend.failNext("/live/enterAnchorRoom.shtml");
        host.tap("糖糖的甜蜜时光");
        assertTrue(host.toast("服务器错误"));
        host.tap("sofa1");
        // Without an enter reply the seat has no price, and the tap shows no confirmation.
        assertFalse(host.screen().contains("抢到此沙发"));
        host.tap("bt_close");
        room = host.enter("糖糖的甜蜜时光");
        host.tap("sofa1");
        assertTrue(host.shows("现在花费100金币抢到此沙发!"));
        host.tap("确定");
        assertTrue(host.toast("成功抢到沙发!"));
        assertEquals(4900, gold(10001));
        host.tap("sofa1");
        assertTrue(host.shows("现在花费200金币抢到此沙发!"));
    }

    @Test // the room's contribution rank from 排行 and from the hot count
    public void contributionRank() throws Exception {
        // One of gift 4 counts 500 in the rank.
        new Member("101").backend("/live/sendGift_3x.shtml", "room_id=101&gift_id=4&gift_count=1");
        enter("13800000001");
        host.tap("bt_rank");
        assertTrue(host.shows("1 | 静静 | 500"));
        host.tap("总榜");
        assertTrue(host.shows("1 | 静静 | 500"));
        host.tap("close");
        host.tap("hotparent");
        assertTrue(room.rechargeDialog.isShowing());
    }

    @Test // the online list, 20 a page; pulling up loads the next page
    public void onlineList() throws Exception {
        // Distinct client identities give 24 more viewers. With the user that makes 25: a first
        // page of 20, then 5 more.
        for (int i = 0; i < 24; i++) Member.http("/live/enterAnchorRoom.shtml", "room_id=101&client_identity=viewer" + i);
        enter("13800000001");
        host.tap("bt_more");
        host.tap("bt_guest");
        PullToRefreshListView list = (PullToRefreshListView) host.find("pull_refresh_list");
        // The list's adapter counts two more rows than it has viewers, hence the - 2.
        assertTrue(host.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() - 2 == 20, 5000));
        ListView rows = list.getRefreshableView();
        // The pull-up only loads once the last row is in view, so the test scrolls there first.
        rows.setSelection(19);
        assertTrue(host.idleUntil(() -> rows.getLastVisiblePosition() == rows.getCount() - 1, 3000)); // scrolled to the end
        host.swipe("pull_refresh_list", "up");
        assertTrue(host.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() - 2 == 25, 5000));
    }

    @Test // a failed load ends the list's refreshing, so a pull down loads it again
    public void onlineListAfterAFailure() throws Exception {
        enter("13800000001");
        // Set after entering, so the enter itself succeeds and only the list load fails.
        Backend.failNext("/live/onlinelist.shtml");
        host.tap("bt_more");
        host.tap("bt_guest");
        assertTrue(host.toast("获取数据失败"));
        PullToRefreshListView list = (PullToRefreshListView) host.find("pull_refresh_list");
        host.swipe("pull_refresh_list", "down");
        // The reload lists only the user.
        assertTrue(host.idleUntil(() -> list.getRefreshableView().getAdapter().getCount() - 2 == 1, 5000));
    }

    @Test // the anchor's card from the head and from the viewer count; its fan count is the room's, a follow counted
    public void anchorCard() throws Exception {
        enter("13800000001");
        host.tap("anchoricon");
        assertTrue(host.shows("糖糖 | 房间号：101    粉丝：0"));
        host.tap("name");
        host.tap("bt_follow");
        assertTrue(host.idleUntil(() -> room.currentFragment.followButton.getText().toString().equals("+关注"), 3000));
        host.tap("livecount");
        assertTrue(host.shows("房间号：101    粉丝：1"));
    }

    @Test // share to WeChat: the templates' ##### become the anchor's nickname and the room id
    public void share() throws Exception {
        enter("13800000001");
        host.tap("bt_share");
        assertTrue(host.shows("WEIXIN"));
        host.tap("WEIXIN");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("糖糖正在直播", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来看糖糖的精彩直播 " + System.getProperty("dwzb.server") + "/share/room.shtml?room_id=101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test // in landscape: on a slow network, the anchor's head not kept yet, the overlay's share goes out at once (the share service fetches the head itself)
    public void landscapeShareOnASlowNetwork() throws Exception {
        ImageLoader.getInstance().clearDiskCache();
        Backend.slowImages(8000);
        enter("13800000001");
        turn();
        host.tap("share");
        assertTrue(host.shows("WEIXIN"));
        long start = System.currentTimeMillis();
        host.tap("WEIXIN");
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test // quality from the more panel (portrait) and the definition panel (landscape) switches the stream
    public void videoQuality() throws Exception {
        enter("13800000001");
        // The stream path ends _raw by default, _low after 标清 and _high after definition_hh.
        assertTrue(stream().endsWith("/stream/101_raw.flv"));
        host.tap("bt_more");
        host.tap("标清");
        assertTrue(stream().endsWith("/stream/101_low.flv"));
        host.tap("rootview");
        turn();
        host.tap("definition");
        host.tap("definition_hh");
        assertTrue(stream().endsWith("/stream/101_high.flv"));
    }

    @Test // in landscape: turning the room shows danmaku instead of the chat; the overlay toggles danmaku, gives gifts and turns back
    public void landscape() throws Exception {
        enter("13800000001");
        turn();
        assertTrue(room.currentFragment.danmakuView.isShown());
        assertFalse(room.currentFragment.chatList.isShown());
        assertTrue(room.liveLandDialog.isShowing());
        assertTrue(host.screen().contains("糖糖的甜蜜时光"));
        host.tap("danma");
        assertFalse(room.currentFragment.danmakuView.isShown());
        host.tap("danma");
        assertTrue(room.currentFragment.danmakuView.isShown());
        host.tap("bt_gift");
        host.tap("bt_give");
        assertTrue(host.shows("金币：4999"));
        host.tap("giftparent");
        host.tap("mask");
        host.tap("back");
        assertTrue(host.idleUntil(() -> room.currentFragment.isPortrait() && room.currentFragment.chatList.isShown(), 3000));
    }

    @Test // brightness (0-255) and effects from the more panel; the landscape settings keep the brightness and set the volume
    public void brightnessVolumeEffects() throws Exception {
        enter("13800000001");
        // The brightness bar goes up to 255, its highest setting.
        host.tap("bt_more");
        ((SeekBar) host.find("seekbar")).setProgress(255);
        assertEquals(255, Settings.System.getInt(room.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        host.tap("bt_closeeffect");
        assertTrue(host.shows("开启特效"));
        assertEquals(View.GONE, room.mGLSurfaceView.getVisibility());
        host.tap("bt_closeeffect");
        assertTrue(host.shows("关闭特效"));
        host.tap("rootview");
        turn();
        host.tap("set");
        // The landscape settings keep the brightness set in portrait.
        assertEquals(255, Settings.System.getInt(room.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        ((SeekBar) host.find("soundseekbar")).setProgress(3);
        // The sound bar sets the music stream's volume directly.
        assertEquals(3, ((AudioManager) room.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test // report the room from the more panel: the reason goes to the backend
    public void report() throws Exception {
        enter("13800000001");
        host.tap("bt_more");
        host.tap("bt_report");
        host.tap("广告骚扰");
        assertTrue(host.toast("举报成功,我们会尽快处理"));
        JsonObject note = Backend.suggestions().get(0); // the backend keeps reports with the feedback
        // The user ids print through toString, so they stay unquoted; reason uses getAsString to
        // drop its quotes. 20001 is room 101's anchor.
        assertEquals("10001 20001 广告骚扰", note.get("user_id") + " " + note.get("to_user_id") + " " + note.get("reason").getAsString());
    }
}
