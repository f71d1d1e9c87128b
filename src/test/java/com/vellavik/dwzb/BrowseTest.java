package com.vellavik.dwzb;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.vellavik.dwzb.activity.HistoryActivity;
import com.vellavik.dwzb.activity.KeywordSeachActivity;
import com.vellavik.dwzb.activity.MoreFollowingActivity;
import com.vellavik.dwzb.activity.RankListActivity;
import com.vellavik.dwzb.activity.SquareActivity;
import com.vellavik.dwzb.activity.WebActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;

import java.util.stream.IntStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Backend;

// home, a column's rooms, keyword search, watch history, follows and ranks; their rooms open the live room
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    Host host = new Host();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.reset();
    }

    @After
    public void leaveAll() {
        // Finishes every screen after each test so that no live room's timers or chat reach into
        // the next.
        host.finishAll();
    }

    void shows(String text) {
        // On failure the message is the whole screen, to show what was there instead.
        assertTrue(host.screen(), host.shows(text));
    }

    // the room the live room opened on, once entered
    long room() {
        return host.entered().currentRoom.getId();
    }

    // the back key leaves the screen on top
    void back() {
        Object was = host.top();
        host.back();
        // Fails if the back key left the same screen on top for 3 s.
        assertTrue(host.idleUntil(() -> host.top() != was, 3000));
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        Host.texts(v, b);
        return b.toString();
    }

    // 静静 gives 月月 a 5000 car; 小明 gives 小鱼 500, 糖糖 10 x 10, and suns: two to 阿杰, one to 糖糖
    void gifts() throws Exception {
        // Gifts are sent with the kept identity, so each login sets the giver of the gifts after
        // it.
        Host.login("13800000003");
        ServerApi.sendGift("104", "5", "1", "20004");
        Host.login("13800000001");
        ServerApi.sendGift("102", "4", "1", "20002");
        ServerApi.sendGift("101", "2", "10", "20001");
        for (String r : new String[]{"103", "103", "101"}) ServerApi.sendGift(r, "0", "1", "");
    }

    void tapBanner(int i) throws Exception {
        ViewPager p = (ViewPager) ((ViewGroup) host.find("convenientBanner")).getChildAt(0);
        // Set without smoothing, so the page is current at once. The tests rely on item 1000 + i
        // showing banner i.
        p.setCurrentItem(1000 + i, false);
        // The new page is built on the next layout, so wait for it before tapping.
        assertTrue(host.idleUntil(() -> Host.current(p) != null, 3000));
        Host.current(p).performClick();
    }

    // the banner's live room and advert, the hottest grid and a grid per column; a room opens the live room
    @Test
    public void homeBannerAndGrids() throws Exception {
        host.launch(null);
        String s = host.screen();
        // The whole home screen in order. Every room shows 0人, as no one has entered yet.
        assertTrue(s, s.contains("颜值 | 才艺 | 新人 | 历史 | 搜索 | 最热 | 更多 | 0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 小鱼 | 小鱼唱歌 | 0人 | 月月 | 月月的夜话 | "
                + "热门推荐 | 更多 | 0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 阿杰 | 阿杰的游戏间 | 好声音 | 更多 | 0人 | 小鱼 | 小鱼唱歌 | 0人 | 月月 | 月月的夜话 | "));
        tapBanner(0);
        assertEquals(101, room());
        back();
        tapBanner(1);
        assertTrue(host.idleUntil(() -> host.top() instanceof WebActivity, 5000));
        shows("新人充值送好礼");
        back();
        host.tap("阿杰的游戏间");
        assertEquals(103, room());
    }

    // a channel tab, a room a page; pulling up asks for the next page each time (past the end: nothing more), pulling down starts again at the first
    @Test
    public void channelTabPulledDownAndUp() throws Exception {
        // One room a page, so each pull up asks for exactly one more.
        Backend.conf("room_page", 1);
        host.launch(null);
        host.tap("才艺");
        View page = Host.current((ViewPager) host.find("contentViewPager"));
        assertTrue(host.idleUntil(() -> texts(page).equals("0人 | 糖糖 | 糖糖的甜蜜时光 | "), 5000));
        host.swipe("pull_refresh_list", "up");
        assertTrue(host.idleUntil(() -> texts(page).equals("0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 月月 | 月月的夜话 | "), 5000));
        PullToRefreshBase<?> grid = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_list);
        host.swipe("pull_refresh_list", "up");
        // Past the last room the pull ends with nothing added, and the list stays as it was.
        assertTrue(host.idleUntil(() -> !grid.isRefreshing(), 5000));
        assertEquals("0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 月月 | 月月的夜话 | ", texts(page));
        // A viewer in 104 sorts it first, and the pull down keeps only the first page, dropping
        // the pages loaded before.
        ServerApi.enterAnchorRoom("104");
        host.swipe("pull_refresh_list", "down");
        assertTrue(host.idleUntil(() -> texts(page).equals("1人 | 月月 | 月月的夜话 | "), 5000));
        host.swipe("pull_refresh_list", "up");
        assertTrue(host.idleUntil(() -> texts(page).equals("1人 | 月月 | 月月的夜话 | 0人 | 糖糖 | 糖糖的甜蜜时光 | "), 5000));
    }

    // the 最热 block's 更多 opens the square on 全部; its grid, a room a page, goes on past the second page; a failed pull can be pulled again
    @Test
    public void squarePagesOnPastTheSecond() throws Exception {
        Backend.conf("room_page", 1);
        host.launch(null);
        host.tap("更多");
        shows("全部 | 热门推荐 | 好声音 | ");
        ViewPager pager = (ViewPager) host.find("contentViewPager");
        View page = Host.current(pager);
        assertTrue(host.idleUntil(() -> texts(page).equals("0人 | 糖糖 | 糖糖的甜蜜时光 | "), 5000));
        // the next tab's page has its first page too, so the failure is the pull's
        assertTrue(host.idleUntil(() -> IntStream.range(0, pager.getChildCount()).allMatch(c -> ((AdapterView<?>) ((PullToRefreshBase<?>)
                pager.getChildAt(c).findViewById(R.id.pull_refresh_list)).getRefreshableView()).getAdapter() != null), 5000));
        // Only the next request to the square list fails, so the second pull gets the page the
        // first did not.
        Backend.failNext("/home/squareList.shtml");
        host.swipe("pull_refresh_list", "up");
        assertTrue(host.toast("获取数据失败"));
        host.swipe("pull_refresh_list", "up");
        assertTrue(host.idleUntil(() -> texts(page).endsWith("小鱼唱歌 | "), 5000));
        host.swipe("pull_refresh_list", "up");
        assertTrue(host.idleUntil(() -> texts(page).equals("0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 小鱼 | 小鱼唱歌 | 0人 | 月月 | 月月的夜话 | "), 5000));
    }

    // a column's 更多 opens the square on that column's tab, with 全部 added before the columns
    @Test
    public void columnMoreOpensTheSquare() throws Exception {
        host.launch(null);
        ((View) host.find("好声音").getParent()).findViewById(R.id.more).performClick();
        assertTrue(host.idleUntil(() -> host.top() instanceof SquareActivity, 5000));
        shows("全部 | 热门推荐 | 好声音 | ");
        ViewPager p = (ViewPager) host.find("contentViewPager");
        // 全部 is added at 0, so 好声音, the second column, is item 2.
        assertEquals(2, p.getCurrentItem());
        View page = Host.current(p);
        assertTrue(host.idleUntil(() -> texts(page).equals("0人 | 小鱼 | 小鱼唱歌 | 0人 | 月月 | 月月的夜话 | "), 5000));
        host.tap("月月的夜话");
        assertEquals(104, room());
    }

    // suggestions while typing; the results; the keyword kept in the history, which can be cleared
    @Test
    public void keywordSearch() throws Exception {
        host.launch(null);
        host.tap("搜索");
        assertTrue(host.idleUntil(() -> host.top() instanceof KeywordSeachActivity, 5000));
        host.type("keywork_content", "糖");
        shows("搜索 | 糖糖 | 糖糖的甜蜜时光 | ");
        host.tap("糖糖");
        shows("糖糖 | 糖糖的甜蜜时光 | 0 | ");
        host.tap("糖糖的甜蜜时光");
        assertEquals(101, room());
        back();
        // An emptied field tapped shows the kept keywords instead of suggestions.
        host.type("keywork_content", "");
        host.tap("keywork_content");
        shows("0 | 糖糖 | 清除搜索记录 | ");
        host.tap("清除搜索记录");
        host.type("keywork_content", "");
        host.tap("keywork_content");
        assertFalse(host.screen(), host.screen().contains("清除搜索记录"));
    }

    // an empty keyword is refused; no room found shows the empty view; the last ten keywords are kept
    @Test
    public void emptyKeywordNothingFoundAndTenKeywords() {
        host.start(KeywordSeachActivity.class, new Intent());
        host.tap("搜索");
        assertTrue(host.toast("请输入搜索关键字"));
        // Eleven searches, one more than are kept.
        for (int i = 1; i <= 11; i++) {
            host.type("keywork_content", "无" + i);
            host.tap("搜索");
            shows("没有找到相关内容");
        }
        // Kept newest first, each followed by <:::>. 无1, the oldest, has dropped out.
        assertEquals("无11<:::>无10<:::>无9<:::>无8<:::>无7<:::>无6<:::>无5<:::>无4<:::>无3<:::>无2<:::>",
                app.getSharedPreferences("keyword", 0).getString("keyword", ""));
    }

    // the keyboard's action key searches; the loading row at a list's end, tapped before the list comes, opens nothing
    @Test
    public void keyboardSearchAndLoadingRowsTapped() throws Exception {
        host.launch("13800000001");
        ServerApi.addFollowing("20002");
        host.tap("搜索");
        assertTrue(host.idleUntil(() -> host.top() instanceof KeywordSeachActivity, 5000));
        host.type("keywork_content", "糖");
        // Holding the Backend lock keeps the answer back until both taps are done.
        synchronized (Backend.class) { // the server answers after the taps
            ((TextView) host.find("keywork_content")).onEditorAction(EditorInfo.IME_ACTION_DONE);
            // ProgressBar#1 is the loading row at the list's end.
            host.tap("ProgressBar#1");
        }
        shows("糖糖的甜蜜时光 | 0 | ");
        synchronized (Backend.class) {
            host.start(MoreFollowingActivity.class, new Intent());
            host.tap("ProgressBar#1");
        }
        shows("小鱼 | 小鱼唱歌 | ");
    }

    // rooms entered are kept, most recent first and ten at most, and the history page lists them
    @Test
    public void watchHistory() throws Exception {
        // Ten rooms already kept, so one more pushes the oldest out.
        DisplayOptions.putString("history", "104,103,102,9,8,7,6,5,4,3,", app);
        host.launch(null);
        host.tap("糖糖的甜蜜时光");
        assertEquals(101, room());
        back();
        // 101 comes first, and 3, the tenth before, is gone.
        assertEquals("101,104,103,102,9,8,7,6,5,4,", DisplayOptions.getString("history", "", app));
        host.tap("历史");
        assertTrue(host.idleUntil(() -> host.top() instanceof HistoryActivity, 5000));
        // Only rooms the server has are listed, so ids 9 to 4 show nothing.
        shows("0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 月月 | 月月的夜话 | 0人 | 阿杰 | 阿杰的游戏间 | 0人 | 小鱼 | 小鱼唱歌 | ");
        host.tap("小鱼唱歌");
        assertEquals(102, room());
    }

    // the 关注 tab: followed rooms live now (all followed on the second tab) above the recommended rooms
    @Test
    public void followedAndRecommendedRooms() throws Exception {
        Host.login("13800000001");
        ServerApi.addFollowing("20001");
        ServerApi.addFollowing("20003");
        host.launch(null);
        host.tap("radio_focuson_parent");
        // Only 糖糖 of the two followed is live here, and 阿杰 shows only under 全部关注.
        shows("直播中 | 全部关注 | 0人 | 糖糖 | 糖糖的甜蜜时光 | 推荐 | 0人 | 小鱼 | 小鱼唱歌 | 0人 | 月月 | 月月的夜话 | ");
        host.tap("全部关注");
        shows("全部关注 | 0人 | 糖糖 | 糖糖的甜蜜时光 | 0人 | 阿杰 | 阿杰的游戏间 | 推荐 | ");
        host.tap("阿杰");
        assertEquals(103, room());
    }

    // nothing followed: the server's tip above the recommended rooms
    @Test
    public void nothingFollowedShowsTheServersTip() throws Exception {
        host.launch("13800000002");
        host.tap("radio_focuson_parent");
        shows("直播中 | 全部关注 | 您还没有关注任何主播,看看推荐的主播吧 | 推荐 | 0人 | 糖糖 | ");
    }

    // the 排行 tab: star, rich and popular cards with their top three, or a free place; a card opens its list,
    // by day, week, month and all; a swipe moves to the next or previous period, which loads its list
    @Test
    public void rankTabAndListsByPeriod() throws Exception {
        gifts();
        host.launch(null);
        host.tap("radio_rank_parent");
        // The rich list has two givers, so its third place is free.
        shows("明星榜 | 月月 | 小鱼 | 糖糖 | 富豪榜 | 静静 | 小明 | [虚位以待] | 人气榜 | 阿杰 | 糖糖 | [虚位以待] | ");
        host.tap("rank_index_item_click_2");
        assertTrue(host.idleUntil(() -> host.top() instanceof RankListActivity, 5000));
        shows("富豪榜 | 日榜 | 周榜 | 月榜 | 总榜 | 1 | 静静 | ");
        host.swipe("view_gesture", "left");
        // The week list's view exists only once the swipe has moved to it.
        assertTrue(host.idleUntil(() -> host.find("view_listview_2") != null, 3000));
        shows("1 | 静静 | ");
        host.swipe("view_gesture", "right");
        assertTrue(host.idleUntil(() -> host.find("view_listview_1") != null, 3000));
    }

    // the 人气榜 list, pulled, stays of suns; a pull on 明星榜 left for another period before its answer stops spinning
    @Test
    public void popularListPulledAndAPullLeftForAnotherPeriod() throws Exception {
        gifts();
        host.launch(null);
        host.tap("radio_rank_parent");
        host.tap("rank_index_item_click_3");
        shows("人气榜 | 日榜 | 周榜 | 月榜 | 总榜 | 1 | 阿杰 | ");
        PullToRefreshBase<?> day = (PullToRefreshBase<?>) host.find("view_listview_1");
        host.swipe("view_listview_1", "down");
        assertTrue(host.idleUntil(() -> !day.isRefreshing(), 5000));
        // The pull reloads the popular list, and 月月, first on the star list, must not come in.
        assertTrue(host.screen(), host.screen().contains("1 | 阿杰 | ") && !host.screen().contains("月月"));
        back();
        host.tap("rank_index_item_click_1");
        shows("明星榜 | 日榜 | 周榜 | 月榜 | 总榜 | 1 | 月月 | ");
        PullToRefreshBase<?> starDay = (PullToRefreshBase<?>) host.find("view_listview_1");
        synchronized (Backend.class) {
            host.swipe("view_listview_1", "down");
            host.swipe("view_gesture", "left");
            host.idle(500); // the week list's load starts
        }
        // The day list's pull must end even though its page was left before the answer.
        assertTrue(host.idleUntil(() -> !starDay.isRefreshing(), 5000));
    }

    // MoreFollowingActivity (nothing starts it) lists the followed rooms and opens them; with none, its notice
    @Test
    public void moreFollowings() throws Exception {
        host.launch("13800000001");
        host.start(MoreFollowingActivity.class, new Intent());
        // With nothing followed, the screen shows its notice.
        assertTrue(host.toast("暂无浏览历史信息!"));
        ServerApi.addFollowing("20002");
        ServerApi.addFollowing("20004");
        host.start(MoreFollowingActivity.class, new Intent());
        shows("小鱼 | 小鱼唱歌 | 1 | 月月 | 月月的夜话 | 1 | ");
        host.tap("月月的夜话");
        assertEquals(104, room());
    }
}
