package com.vellavik.dwzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.google.gson.JsonParser;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.LoginActivity;
import com.vellavik.dwzb.activity.MainActivity;
import com.vellavik.dwzb.fragment.LiveFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import stub.backend.Backend;
import stub.backend.ChatRelay;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    /**
     * JUnit makes a new RoomTest for every test, so each test gets its own Host.
     */
    Host host = new Host();
    LiveGroupActivity room;

    @Before
    public void reset() {
        // Each test starts from a reset stub backend, so checks such as online("101").equals("[]")
        // see only what this test did.
        Backend.reset();
    }

    // the room's timers and chat session stop with it, so they don't reach into the next test
    @After
    public void leave() {
        host.finishAll();
    }

    // the app started as the user of phone (null: a guest), then a tap on room 101, the first of the home page's hot rooms (101, 102, 104)
    LiveFragment enter(String phone) throws Exception {
        host.launch(phone);
        room = host.enter("糖糖的甜蜜时光");
        return room.currentFragment;
    }

    /**
     * Returns the room's rankList as JSON text; an empty room gives "[]", which the tests compare
     * against exactly.
     */
    static String online(String roomId) {
        return JsonParser.parseString(Member.http("/live/onlinelist.shtml", "room_id=" + roomId)).getAsJsonObject().getAsJsonObject("result").get("rankList").toString();
    }

    /**
     * Opens the input, types and sends; the input stays open afterwards, so sending several
     * messages needs only one tap on bt_chat.
     */
    void chat(String text) {
        host.tap("bt_chat");
        host.type("edit_input", text);
        host.tap("bt_send");
    }

    // a room of the home list opens and plays; swiping up opens the next room of the list, its chat joined, and leaves the first; the close button leaves the room
    @Test
    public void enterSwipeLeave() throws Exception {
        enter(null);
        assertTrue(host.screen(), host.shows("内容即将呈现.莫急~ | 糖糖 | 1人 | 关注 | 0 | "));
        assertTrue(online("101").contains("游客900001"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager takes touches a second after the room starts
        host.swipe("viewpager", "up");
        // The join of 102 and the leave of 101 are awaited together, because checking only one of
        // them could pass before the other has happened.
        assertTrue(host.idleUntil(() -> online("102").contains("游客900001") && online("101").equals("[]"), 5000));
        assertEquals(102, room.currentRoom.getId());
        assertTrue(host.idleUntil(() -> ChatRelay.members("102").contains("guest900001"), 5000));
        // Checked right away, since the leave of 101 was already awaited through its online list.
        assertFalse(ChatRelay.members("101").contains("guest900001"));
        new Member("102").say(1, "{\"isLuck\":0,\"message\":\"大家好\"}");
        assertTrue(host.shows("静静:大家好"));
        chat("你好");
        assertTrue(host.shows("游客900001:你好"));

        host.back(); // the chat input closes first
        host.tap("bt_close");
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 3000));
        assertTrue(host.idleUntil(() -> online("102").equals("[]"), 3000));
    }

    // text with an emoji, then a quick phrase; one sent within the cooldown is held back. Others in the room get them approved.
    @Test
    public void chatTextEmojiQuickPhrase() throws Exception {
        Member jing = new Member("101");
        enter("13800000001");
        // The first thing 静静 hears is the entry notice (messageType 4) carrying room 101, anchor
        // 20001 and user 10001.
        assertTrue(jing.heard(host).get(0).contains("\"messageType\":4,\"roomID\":101,\"anchorID\":20001,\"userID\":\"10001\""));

        host.tap("bt_chat");
        host.type("edit_input", "你好");
        host.tap("bt_expression");
        host.tap("[微笑]");
        host.tap("bt_send");
        // kou1 is tapped straight after a send, so it falls inside the cooldown: it gets the toast
        // and is never shown or heard.
        host.tap("kou1");
        assertTrue(host.toast("发送冷却时间内"));
        host.idle(2100); // the app's cooldown (a java.util.Timer) passes
        host.tap("kou2");
        assertTrue(host.screen(), host.shows("小明:你好[微笑] | * 小明:2 | "));
        List<String> heard = new ArrayList<>();
        // Heard messages may arrive over several reads; up to three reads gather the two expected
        // ones, the emoji text first and then "2".
        for (int i = 0; i < 3 && heard.size() < 2; i++) heard.addAll(jing.heard(host));
        assertTrue(heard.toString(), heard.get(0).contains("\"message\":\"你好[微笑]\"") && heard.get(1).contains("\"message\":\"2\""));
    }

    // a member muted in the room (小黑 in 101) gets "您已被房管禁言"; the message is not sent
    @Test
    public void mutedMemberCannotChat() throws Exception {
        enter("13800000004");
        chat("在吗");
        assertTrue(host.toast("您已被房管禁言"));
        // The refused text must not appear anywhere on the screen, not only in the chat list.
        assertFalse(host.screen().contains("在吗"));
    }

    // a guest may chat guset_chat (3) times; the next message opens the login prompt instead
    @Test
    public void guestChatLimit() throws Exception {
        enter(null);
        host.tap("bt_chat"); // the input stays open after a message
        for (String t : new String[]{"一", "二", "三", "四"}) {
            host.type("edit_input", t);
            host.tap("bt_send");
            host.idle(2100); // the app's chat cooldown (a java.util.Timer) passes
        }
        assertTrue(host.shows("登录 | 注册"));
        String s = host.screen();
        // The first three messages show and the fourth brings the login prompt instead; ":一 | * "
        // also checks that another chat line follows the first.
        assertTrue(s, s.contains(":一 | * ") && s.contains(":三 | ") && !s.contains(":四"));
    }

    // in a room: the same account logging in on another device ends the room's chat login, and the room shows the offline notice
    @Test
    public void otherDeviceLoginShowsOfflineNotice() throws Exception {
        enter("13800000001");
        // Logging the same identifier in again through /im/login plays the part of the other
        // device.
        Member.http("/im/login", "{identifier:'13800000001'}");
        assertTrue(host.shows("下线通知"));
    }

    // another member's entering, chat (one without its text too) and gift show in the chat list, in landscape as danmaku too; the backend's full-server
    // notices (an expensive gift, a guard bought) run in the marquee, and the room's guard strip reloads
    @Test
    public void membersMessagesAndServerNotices() throws Exception {
        Member jing = new Member("101");
        LiveFragment f = enter("13800000001");
        jing.heard(host);
        jing.say(4, "{\"action\":\"come\",\"effectID\":0,\"nickname\":\"静静\",\"userID\":\"10003\"}");
        jing.say(1, "{\"isLuck\":0,\"message\":\"大家好\"}");
        // A chat whose payload is "null" still shows a line, with nothing after the colon ("* 静静:
        // | ").
        jing.say(1, "null");
        // The gift message must carry the token returned by this very send, so the gift is first
        // sent through the backend.
        String token = JsonParser.parseString(jing.backend("/live/sendGift_3x.shtml", "room_id=101&gift_id=5&gift_count=1&anchor_id=20001"))
                .getAsJsonObject().getAsJsonObject("result").get("token").getAsString();
        jing.say(2, "{\"giftID\":5,\"giftToken\":\"" + token + "\",\"giftCount\":1,\"giftAccCount\":\"1\"}");
        assertTrue(host.screen(), host.shows("* 静静来了 | * 静静:大家好 | * 静静: | * 静静:送出礼物1个 | "));
        assertEquals("500", ((TextView) f.getView().findViewById(R.id.hotcount)).getText().toString());
        assertEquals("静静 送给 糖糖1个跑车礼物", ((TextView) f.getView().findViewById(R.id.messTv)).getText().toString());

        jing.backend("/live/buyGuard.shtml", "room_id=101&guard_id=1");
        AdapterView<?> guards = f.getView().findViewById(R.id.guardlist);
        // The guard strip reloads after the purchase; two entries are expected once it has.
        assertTrue(host.idleUntil(() -> guards.getAdapter().getCount() == 2, 5000));
        TextView marquee = f.getView().findViewById(R.id.messTv);
        // Each poll moves the main looper on by one second so the marquee can rotate; within 8000
        // ms it must reach the guard notice.
        assertTrue(host.idleUntil(() -> { // the marquee moves on to the next notice every few seconds
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return "静静 为主播 糖糖开通了1月守护 点击火速围观".equals(marquee.getText().toString());
        }, 8000));

        host.tap("bt_switch"); // the phone turns
        assertTrue(host.idleUntil(() -> !f.isPortrait(), 3000));
        jing.say(1, "null");
        jing.say(1, "{\"isLuck\":0,\"message\":\"看弹幕\"}");
        List<BaseDanmaku> danmakus = ((DanmakuView) f.danmakuView).getDanmakus();
        // Two danmaku are expected from the two messages sent in landscape, the last being 看弹幕.
        assertTrue(danmakus.toString(), host.idleUntil(() -> danmakus.size() == 2, 3000));
        assertTrue(danmakus.get(1).text.toString().endsWith("静静:看弹幕"));
    }

    // a guest's tap on the gift button opens the login prompt; 登录 leads to LoginActivity, and once logged in the room is entered as the user
    @Test
    public void loginPromptLeadsToLogin() throws Exception {
        enter(null);
        host.tap("bt_gift");
        host.tap("登录");
        assertTrue(host.idleUntil(() -> host.top() instanceof LoginActivity, 3000));
        host.type("login_username", "13800000001");
        host.type("login_password", "123456");
        host.tap("login_submit");
        // The same room activity must come back to the top, now listed online and in chat under
        // the logged-in user.
        assertTrue(host.idleUntil(() -> host.top() == room && online("101").contains("小明") && ChatRelay.members("101").contains("13800000001"), 5000));
    }
}
