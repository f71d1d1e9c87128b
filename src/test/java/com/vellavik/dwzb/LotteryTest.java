package com.vellavik.dwzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.fragment.LiveFragment;
import com.vellavik.dwzb.fragment.LiveFragment2_4;
import com.vellavik.dwzb.model.GiftInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {
    Host host = new Host();
    LiveFragment room;

    @Before
    public void setUp() {
        Backend.reset();
    }

    // leaving the room stops its timers, which would otherwise reach into later tests
    @After
    public void leave() {
        host.finishAll();
    }

    // the app started as the user of phone (null: a guest), then room 101 from the home page: LiveFragment; its prize buttons come with the room (one per prize type)
    void enterRoom(String phone) throws Exception {
        host.launch(phone);
        LiveGroupActivity a = host.enter("糖糖的甜蜜时光");
        assertTrue(host.idleUntil(() -> a.currentFragment.luckDrawMenu.getChildCount() == 3, 10000));
        room = a.currentFragment;
        room.luckDrawMenu.mainButton.performClick();
    }

    // the last data the app sent to the game page under this name
    static String page(BridgeWebView web, String name) {
        String data = null;
        for (String[] m : web.getSentToPage()) if (m[0].equals(name)) data = m[1];
        return data;
    }

    String page(String name) {
        return page(room.gameWebView, name);
    }

    // the page reports itself loaded until the app has the prize list to send it
    void gameLoaded(BridgeWebView web) {
        assertTrue(host.idleUntil(() -> {
            web.handleFromPage("GameLoaded", "");
            return page(web, "UpdatePrizes").contains("\"golds\":");
        }, 5000));
    }

    // taps the prize type's button (0: 摇一摇, 10 gold; 1: 幸运转盘, closed) and plays the page: loaded, start N draws
    void startGame(int type, int times) {
        room.luckDrawMenu.getChildAt(type).performClick();
        assertTrue(room.gameDialog.isShowing());
        assertTrue(shadowOf(room.gameWebView).getLastLoadedUrl().endsWith("/page/game.shtml"));
        gameLoaded(room.gameWebView);
        room.gameWebView.handleFromPage("StartGame", "{\"times\":\"" + times + "\"}");
    }

    // three draws cost 30 gold; the prizes (drawn by odds) go to the page by their place in its prize list, and the room's chat announces them
    @Test
    public void drawThroughTheGame() throws Exception {
        enterRoom("13800000001");
        startGame(0, 3);
        assertTrue(page("UpdatePrizes"), page("UpdatePrizes").contains("\"golds\":10"));
        assertTrue(host.idleUntil(() -> page("SetGameResult") != null, 5000));
        StringBuilder zones = new StringBuilder();
        for (GiftInfo g : new Gson().fromJson(page("SetGameResult"), GiftInfo[].class)) zones.append(g.prize_id).append('x').append(g.prize_count).append(' ');
        assertEquals("3x3 4x1 2x1 ", zones.toString());
        assertEquals(4970, App.currentUser.getRed_joker_money());
        for (int i = 0; i < 3; i++) room.gameWebView.handleFromPage("EndGame", "{\"currentTimes\":" + i + "}");
        assertTrue(host.shows("* 小明 在摇一摇 抽到定制公仔 | * 小明  在 摇一摇中 抽到1个啤酒 礼物"));
        room.gameWebView.handleFromPage("CloseGame", "");
        assertFalse(room.gameDialog.isShowing());
    }

    // 505: the game is abandoned and the not-enough-gold dialog leads to recharge
    @Test
    public void notEnoughGold() throws Exception {
        enterRoom("13800000002");
        startGame(0, 1);
        assertTrue(host.shows("余额不足"));
        assertEquals("", page("AbandonGame"));
        host.tap("去充值");
        assertTrue(host.idleUntil(() -> host.top() instanceof PayListActivity, 5000));
    }

    // 520: a closed game shows the server's message; 确定 closes the game and reloads the prize types
    @Test
    public void gameError() throws Exception {
        enterRoom("13800000001");
        View before = room.luckDrawMenu.getChildAt(0);
        startGame(1, 1);
        assertTrue(host.shows("该游戏暂未开放"));
        assertEquals("", page("AbandonGame"));
        host.tap("确定");
        assertFalse(room.gameDialog.isShowing());
        assertTrue(host.idleUntil(() -> room.luckDrawMenu.getChildCount() == 3 && room.luckDrawMenu.getChildAt(0) != before, 5000));
        assertEquals(5000, App.currentUser.getRed_joker_money());
    }

    // logged out: a prize button asks to log in and opens no game
    @Test
    public void loggedOutGetsTheLoginPrompt() throws Exception {
        enterRoom(null);
        room.luckDrawMenu.getChildAt(0).performClick();
        assertTrue(host.screen(), host.shows("登录 | 注册"));
        assertFalse(room.gameDialog.isShowing());
    }

    // room 104 (LiveFragment2_4) draws the same way
    @Test
    public void drawInTheOtherRoomLayout() throws Exception {
        host.launch("13800000001");
        LiveGroupActivity a = host.enter("月月的夜话");
        assertTrue(host.idleUntil(() -> a.currentFragment24.actionMenu.getChildCount() == 3, 10000));
        LiveFragment2_4 f = a.currentFragment24;
        f.actionMenu.mainButton.performClick();
        f.actionMenu.getChildAt(0).performClick();
        assertTrue(f.gameDialog.isShowing());
        gameLoaded(f.webView);
        f.webView.handleFromPage("StartGame", "{\"times\":\"1\"}");
        assertTrue(host.idleUntil(() -> page(f.webView, "SetGameResult") != null, 5000));
        assertEquals(4990, App.currentUser.getRed_joker_money());
    }
}
