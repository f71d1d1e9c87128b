package com.vellavik.dwzb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.LoginActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.fragment.LiveFragment;
import com.vellavik.dwzb.model.AnchorRoomModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import stub.backend.Backend;
import stub.backend.ChatRelay;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    Host host = new Host();
    LiveGroupActivity room;

    @Before
    public void reset() {
        Backend.reset();
        Constant.removeIdentity();
    }

    // the room's timers and chat session stop with it, so they don't reach into the next test
    @After
    public void leave() {
        if (room != null) room.finish();
        host.idle(300);
    }

    // what SplashActivity keeps from /home/loginServer, for the user of phone (null: a guest)
    void start(String phone) throws Exception {
        if (phone != null) Constant.setIdentity(ServerApi.login(phone, "123456").getResult().getIdentity());
        Host.splash();
    }

    // a room grid's tap: the home page's hot rooms (101, 102, 104), opened at position; it returns once the room's chat is joined
    LiveFragment enter(int position) throws Exception {
        ArrayList<AnchorRoomModel> hot = new ArrayList<>(ServerApi.fetchIndexList().getResult().getIndexHotList());
        room = host.start(LiveGroupActivity.class, new Intent().putExtra("list", hot).putExtra("position", position));
        String group = "" + hot.get(position).getId();
        assertTrue(host.idleUntil(() -> ChatRelay.members(group).contains(App.currentUser.getLogin_name()), 5000));
        return room.currentFragment;
    }

    static String online(String roomId) {
        return JsonParser.parseString(http("/live/onlinelist.shtml", "room_id=" + roomId)).getAsJsonObject().getAsJsonObject("result").get("rankList").toString();
    }

    static String http(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dwzb.server") + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // another member (静静, 10003) in a room, on the backend and on the chat relay as the TIM SDK would be
    class Member {
        String identity, session, room;

        Member(String room) {
            this.room = room;
            identity = JsonParser.parseString(http("/home/login.shtml", "login_name=13800000003&password=123456")).getAsJsonObject()
                    .getAsJsonObject("result").get("identity").getAsString();
            session = JsonParser.parseString(http("/im/login", "{identifier:'13800000003'}")).getAsJsonObject().get("session").getAsString();
            http("/im/join", "{session:'" + session + "',group:'" + room + "'}");
        }

        // sends a room message the way the app builds it (status 0: the backend approves it)
        void say(int type, String obj) {
            String data = "{\"messageType\":" + type + ",\"roomID\":" + room + ",\"userID\":\"10003\",\"userRank\":2,\"nickname\":\"静静\",\"status\":0,\"obj\":" + obj + "}";
            http("/im/send", "{session:'" + session + "',group:'" + room + "',elems:[{type:'Text',data:" + new JsonPrimitive(data) + "}]}");
        }

        String backend(String path, String form) {
            return http(path, form + "&identity=" + identity);
        }

        // the messages that reached the member since last asked
        List<String> heard() throws Exception {
            CompletableFuture<String> poll = CompletableFuture.supplyAsync(() -> http("/im/poll?session=" + session, null));
            assertTrue(host.idleUntil(poll::isDone, 25000));
            List<String> l = new ArrayList<>();
            for (JsonElement m : JsonParser.parseString(poll.get()).getAsJsonObject().getAsJsonArray("msgs"))
                l.add(m.getAsJsonObject().getAsJsonArray("elems").get(0).getAsJsonObject().get("data").getAsString());
            return l;
        }
    }

    void chat(String text) {
        host.tap("bt_chat");
        host.type("edit_input", text);
        host.tap("bt_send");
    }

    boolean toast(String text) {
        return host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    // J35: a room of the home list opens and plays; swiping up opens the next room of the list, its chat joined, and leaves the first; the close button leaves the room
    @Test
    public void enterSwipeLeave() throws Exception {
        start(null);
        enter(0);
        assertTrue(host.idleUntil(() -> host.screen().startsWith("内容即将呈现.莫急~ | 糖糖 | 1人 | 关注 | 0 | "), 3000));
        assertTrue(online("101").contains("游客900001"));

        host.idle(1500); // the pager takes touches a second after the room starts
        host.swipe("viewpager", "up");
        assertTrue(host.idleUntil(() -> online("102").contains("游客900001") && online("101").equals("[]"), 5000));
        assertEquals(102, room.currentRoom.getId());
        assertTrue(host.idleUntil(() -> ChatRelay.members("102").contains("guest900001"), 5000));
        assertFalse(ChatRelay.members("101").contains("guest900001"));
        new Member("102").say(1, "{\"isLuck\":0,\"message\":\"大家好\"}");
        assertTrue(host.idleUntil(() -> host.screen().contains("静静:大家好"), 3000));
        chat("你好");
        assertTrue(host.idleUntil(() -> host.screen().contains("游客900001:你好"), 3000));

        host.back(); // the chat input closes first
        host.tap("bt_close");
        assertTrue(host.idleUntil(() -> host.top() == null, 3000));
        assertTrue(host.idleUntil(() -> online("102").equals("[]"), 3000));
    }

    // J36: text with an emoji, then a quick phrase; one sent within the cooldown is held back. Others in the room get them approved.
    @Test
    public void chatTextEmojiQuickPhrase() throws Exception {
        Member jing = new Member("101");
        start("13800000001");
        enter(0);
        assertTrue(jing.heard().get(0).contains("\"messageType\":4,\"roomID\":101,\"anchorID\":20001,\"userID\":\"10001\""));

        host.tap("bt_chat");
        host.type("edit_input", "你好");
        host.tap("bt_expression");
        host.idle(100);
        host.tap("[微笑]");
        host.tap("bt_send");
        host.tap("kou1");
        assertTrue(toast("发送冷却时间内"));
        host.idle(2100);
        host.tap("kou2");
        host.idle(300);
        String s = host.screen();
        assertTrue(s, s.contains("小明:你好[微笑] | * 小明:2 | "));
        List<String> heard = jing.heard();
        assertEquals(2, heard.size());
        assertTrue(heard.get(0), heard.get(0).contains("\"nickname\":\"小明\",\"status\":1,\"obj\":{\"isLuck\":0,\"message\":\"你好[微笑]\"}"));
    }

    // a member muted in the room (小黑 in 101) gets "您已被房管禁言"; the message is not sent
    @Test
    public void mutedMemberCannotChat() throws Exception {
        start("13800000004");
        enter(0);
        chat("在吗");
        assertTrue(toast("您已被房管禁言"));
        assertFalse(host.screen().contains("在吗"));
    }

    // a guest may chat guset_chat (3) times; the next message opens the login prompt instead
    @Test
    public void guestChatLimit() throws Exception {
        start(null);
        enter(0);
        host.tap("bt_chat"); // the input stays open after a message
        for (String t : new String[]{"一", "二", "三"}) {
            host.idle(2100); // past the chat cooldown
            host.type("edit_input", t);
            host.tap("bt_send");
        }
        host.idle(2100);
        host.type("edit_input", "四");
        host.tap("bt_send");
        String s = host.screen();
        assertTrue(s, s.contains(":一 | * ") && s.contains(":三 | ") && !s.contains(":四") && s.contains("登录 | 注册"));
    }

    // J20 in a room: the same account logging in on another device ends the room's chat login, and the room shows the offline notice
    @Test
    public void otherDeviceLoginShowsOfflineNotice() throws Exception {
        start("13800000001");
        enter(0);
        http("/im/login", "{identifier:'13800000001'}");
        assertTrue(host.idleUntil(() -> host.screen().contains("下线通知"), 3000));
    }

    // J37: another member's entering, chat and gift show in the chat list, in landscape as danmaku too; the backend's full-server
    // notices (an expensive gift, a guard bought) run in the marquee, and the room's guard strip reloads
    @Test
    public void membersMessagesAndServerNotices() throws Exception {
        Member jing = new Member("101");
        start("13800000001");
        LiveFragment f = enter(0);
        jing.heard();
        jing.say(4, "{\"action\":\"come\",\"effectID\":0,\"nickname\":\"静静\",\"userID\":\"10003\"}");
        jing.say(1, "{\"isLuck\":0,\"message\":\"大家好\"}");
        String token = JsonParser.parseString(jing.backend("/live/sendGift_3x.shtml", "room_id=101&gift_id=5&gift_count=1&anchor_id=20001"))
                .getAsJsonObject().getAsJsonObject("result").get("token").getAsString();
        jing.say(2, "{\"giftID\":5,\"giftToken\":\"" + token + "\",\"giftCount\":1,\"giftAccCount\":\"1\"}");
        assertTrue(host.idleUntil(() -> host.screen().contains("静静:送出礼物1个"), 5000));
        String s = host.screen();
        assertTrue(s, s.contains("* 静静来了 | * 静静:大家好 | * 静静:送出礼物1个 | "));
        assertEquals("500", ((TextView) f.getView().findViewById(R.id.hotcount)).getText().toString());
        assertEquals("静静 送给 糖糖1个跑车礼物", ((TextView) f.getView().findViewById(R.id.messTv)).getText().toString());

        jing.backend("/live/buyGuard.shtml", "room_id=101&guard_id=1");
        AdapterView<?> guards = f.getView().findViewById(R.id.guardlist);
        assertTrue(host.idleUntil(() -> guards.getAdapter().getCount() == 2, 5000));
        TextView marquee = f.getView().findViewById(R.id.messTv);
        assertTrue(host.idleUntil(() -> { // the marquee moves on to the next notice every few seconds
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return "静静 为主播 糖糖开通了1月守护 点击火速围观".equals(marquee.getText().toString());
        }, 8000));

        RuntimeEnvironment.setQualifiers("+land");
        host.stack.get(0).configurationChange();
        jing.say(1, "{\"isLuck\":0,\"message\":\"看弹幕\"}");
        List<BaseDanmaku> danmakus = ((DanmakuView) f.danmakuView).getDanmakus();
        assertTrue(host.idleUntil(() -> danmakus.size() == 1, 3000));
        assertTrue(danmakus.get(0).text.toString().endsWith("静静:看弹幕"));
    }

    // J19: a guest's tap on the gift button opens the login prompt; 登录 leads to LoginActivity, and once logged in the room is entered as the user
    @Test
    public void loginPromptLeadsToLogin() throws Exception {
        start(null);
        enter(0);
        host.tap("bt_gift");
        host.tap("登录");
        host.idle(200);
        assertTrue(host.top() instanceof LoginActivity);
        host.type("login_username", "13800000001");
        host.type("login_password", "123456");
        host.tap("login_submit");
        assertTrue(host.idleUntil(() -> host.top() == room && online("101").contains("小明") && ChatRelay.members("101").contains("13800000001"), 5000));
    }
}
