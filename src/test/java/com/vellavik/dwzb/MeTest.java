/*
 * Robolectric tests drive the app's 我的 tab and the screens it opens, through Host and against the
 * stub Backend, which each test resets before it starts. A test launches the app as a phone's
 * user, taps rows and buttons by their text or view id, and waits with timeouts of a few seconds
 * for a screen, a text or a toast. It then checks the UI, App.currentUser and the user record the
 * backend stored. Some tests set up state first through ServerApi calls: a login, sent gifts, a
 * paid order or a QQ account.
 */
package com.vellavik.dwzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.vellavik.dwzb.activity.*;
import com.vellavik.dwzb.api.ServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import javax.imageio.ImageIO;

import stub.backend.Backend;

// the 我 page, profile, nickname, avatar, phone, notices, tasks, 领奖, records
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host.
     */
    Host host = new Host();

    @Before
    public void setUp() {
        // Tests below assert fixed starting values, such as the nickname 小明 and 5000 gold, so they
        // rely on this reset.
        Backend.reset();
    }

    /**
     * Polls the host for up to 5 seconds until the top activity is a c, and returns false on
     * timeout, so callers wrap it in assertTrue.
     */
    boolean opened(Class<? extends Activity> c) {
        return host.idleUntil(() -> c.isInstance(host.top()), 5000);
    }

    /**
     * The last tap must have opened WebActivity; the loaded URL is checked only by its ending and
     * is the failure message.
     */
    void assertPage(String title, String urlEnd) {
        assertTrue(opened(WebActivity.class));
        assertEquals(title, ((TextView) host.top().findViewById(R.id.public_title)).getText().toString());
        String url = shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith(urlEnd));
    }

    // the app started as the user of phone (null: as the identity stands), on its 我的 tab
    void me(String phone) throws Exception {
        host.launch(phone);
        host.tap("我的");
    }

    // 我的, then the row or button named, which opens the screen
    void open(String item, Class<? extends Activity> screen) throws Exception {
        // Every screen opened this way runs as user 13800000001, whose backend record is user
        // 10001.
        me("13800000001");
        host.tap(item);
        assertTrue(opened(screen));
    }

    @Test
    public void myPageShowsTheProfileAndThePrizeItemOpensItsPage() throws Exception {
        // The won prize gives user 10001 something to claim, which is what makes the 领奖 item
        // appear; the logged-out test asserts it is absent.
        Backend.winGoods(10001, "定制公仔");
        me("13800000001");
        assertTrue(host.shows("领奖"));
        assertTrue(host.screen(), host.screen().contains("小明 | LV 1 | 5000 | 5 | 个人资料"));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.person_rank).getVisibility());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.image_notice).getVisibility());
        ImageView rank = host.top().findViewById(R.id.person_rank);
        host.tap("领奖");
        // uid 10001 is the current user's id, so the claim page opens for that user.
        assertPage("领奖", "/page/address.shtml?uid=10001");
        assertFalse(((BitmapDrawable) rank.getDrawable()).getBitmap().isRecycled()); // 我的 paused, as it slides out it still draws its badge
    }

    @Test
    public void gearAndSettingRowOpenTheSettings() throws Exception {
        me("13800000001");
        assertTrue(host.idleUntil(() -> host.find("setting_btn") != null && host.find("setting_btn").getWidth() > 0, 2000)); // an icon without art still has a size to touch
        host.tap("setting_btn");
        assertTrue(opened(SettingActivity.class));
        host.tap("view_btn_back");
        assertTrue(opened(MainActivity.class));
        host.tap("设置");
        assertTrue(opened(SettingActivity.class));
    }

    @Test
    public void loggedOutMyPageShowsTheDefaultHeadAndLoginItemsOpenLogin() throws Exception {
        me(null);
        assertTrue(host.shows("个人资料"));
        ImageView head = (ImageView) host.top().findViewById(R.id.person_head_img);
        // The default head is checked by the resource it was created from, not by its pixels.
        assertEquals(R.drawable.img_head_def, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertFalse(host.screen().contains("LV"));
        assertFalse(host.screen().contains("领奖"));
        host.tap("任务");
        assertTrue(opened(LoginActivity.class));
    }

    /**
     * Typing alone saves nothing; the keyboard's Done action on the field triggers the save.
     */
    void saveNickname(String nick) {
        host.type("person_nickname", nick);
        ((EditText) host.find("person_nickname")).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void editNickname() throws Exception {
        open("个人资料", PersonActivity.class);
        host.tap("click_nickname_edit");
        saveNickname("小明同学");
        assertTrue(host.toast("昵称 设定成功!"));
        assertEquals("小明同学", App.currentUser.getNickname());
        // The new name must reach both the client's user and the backend's stored record.
        assertEquals("小明同学", Backend.user(10001).get("nickname").getAsString());
    }

    @Test
    public void nicknameChecks() throws Exception {
        open("个人资料", PersonActivity.class);
        host.tap("click_nickname_edit");
        // Each bad value is rejected with its own toast: a blank, a name holding an emoji (a
        // surrogate pair), and 17 characters, one over the limit; the backend nickname stays 小明
        // after all three.
        saveNickname(" ");
        assertTrue(host.toast("请输入昵称信息"));
        saveNickname("小明\uD83D\uDE00");
        assertTrue(host.toast("含有非法字符"));
        saveNickname("一二三四五六七八九十一二三四五六七");
        assertTrue(host.toast("昵称长度应为1-16个字符"));
        assertEquals("小明", Backend.user(10001).get("nickname").getAsString());
    }

    // no current user (the profile started by itself): Done on a nickname asks the server, which wants a login
    @Test
    public void nicknameWithoutAUser() {
        // Without a current user, the profile activity is started directly instead of through the
        // launched app.
        App.currentUser = null;
        host.start(PersonActivity.class, new Intent());
        host.tap("click_nickname_edit");
        saveNickname("小明同学");
        assertTrue(host.toast("请先登录"));
    }

    @Test
    public void changeAvatarFromTheGallery() throws Exception {
        open("个人资料", PersonActivity.class);
        Activity person = host.top();
        host.tap("person_click_photo");
        host.tap("相册");
        // host.others collects intents sent to other apps; the first must be the gallery pick.
        assertTrue(host.idleUntil(() -> host.others.size() == 1, 3000));
        assertEquals(Intent.ACTION_PICK, host.others.get(0).getAction());
        File jpeg = File.createTempFile("head", ".jpg");
        // A real 400 by 400 JPEG is written so the upload carries real bytes, compared at the end.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        host.answer(jpeg); // the gallery hands the picture back; the crop app gets it
        assertTrue(host.idleUntil(() -> host.others.size() == 2, 3000));
        assertEquals(Uri.fromFile(jpeg), host.others.get(1).getData());
        // The second answer plays the crop app handing the cropped file back.
        host.answer(jpeg);

        // The head URL leaving its default value marks the upload as done.
        assertTrue(host.idleUntil(() -> !App.currentUser.getSmall_head_url().equals("head/default.png"), 5000));
        String url = App.currentServer.getImg_server() + App.currentUser.getSmall_head_url();
        assertEquals(App.currentUser.getSmall_head_url(), Backend.user(10001).get("small_head_url").getAsString());
        // The image server must serve exactly the bytes of the file chosen.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), new URL(url).openStream().readAllBytes());
        // The image loader must have cached a bitmap for the new URL, and the profile photo must
        // show that same bitmap object, not a copy.
        assertTrue(host.idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty(), 5000));
        assertTrue(host.idleUntil(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).get(0)
                == ((BitmapDrawable) ((ImageView) person.findViewById(R.id.person_photo)).getDrawable()).getBitmap(), 3000));
    }

    @Test
    public void changeTheBoundPhoneWithAnSmsCode() throws Exception {
        open("个人资料", PersonActivity.class);
        host.tap("person_click_username");
        assertTrue(opened(BindPhoneActivity.class));
        assertTrue(host.screen().contains("13800000001"));
        // Asking for a code for the number already bound is refused with a toast.
        host.type("bind_phone", "13800000001");
        host.tap("bind_getcheckcode");
        assertTrue(host.toast("新手机号和当前绑定手机号一致！"));
        host.type("bind_phone", "13900000008");
        // A code typed before any was sent for this number is rejected.
        host.type("bind_checkcode", "123456");
        host.tap("bind_submit");
        assertTrue(host.toast("验证码错误或已过期"));
        host.tap("bind_getcheckcode");
        // A countdown text starting with 等待 replaces the button's label once a code is sent.
        assertTrue(host.shows("等待"));
        TextView code = (TextView) host.find("bind_getcheckcode");
        // Backend.smsCode returns the code the stub sent to that number.
        host.type("bind_checkcode", Backend.smsCode("13900000008"));
        host.tap("bind_submit");
        assertTrue(host.toast("更换手机号成功!"));
        assertTrue(opened(PersonActivity.class));
        assertTrue(host.screen().contains("13900000008"));
        assertEquals("13900000008", Backend.user(10001).get("mobile").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdown of the screen left stopped with it
        assertTrue(code.getText().toString().startsWith("等待"));
    }

    @Test
    public void bindAPhoneToAnAccountWithoutOne() throws Exception {
        // Logs in through the QQ API and sets the identity directly, so me(null) starts as an
        // account with no bound phone.
        Constant.setIdentity(ServerApi.loginFromQq(Collections.singletonMap("openid", "qq-7")).getResult().getIdentity());
        me(null);
        host.tap("个人资料");
        assertTrue(host.shows("未绑定"));
        host.tap("person_click_username");
        assertTrue(opened(BindNewPhoneActivity.class));
        host.type("bind_phone", "13900000007");
        host.tap("bind_getcheckcode");
        assertTrue(host.shows("等待"));
        TextView code = (TextView) host.find("bind_getcheckcode");
        host.type("bind_checkcode", Backend.smsCode("13900000007"));
        // Five characters is under the six required, so the first submit is refused.
        host.type("password", "abc12");
        host.type("password_comfig", "abc12");
        host.tap("bind_submit");
        assertTrue(host.toast("请输入6-15位英文字母+数字!"));
        host.type("password", "abc123");
        host.type("password_comfig", "abc123");
        host.tap("bind_submit");
        assertTrue(host.toast("绑定手机号成功!"));
        assertTrue(opened(PersonActivity.class));
        assertTrue(host.screen().contains("13900000007"));
        // The QQ account is not user 10001, so its id is read from the current user.
        assertEquals("13900000007", Backend.user(Integer.parseInt(App.currentUser.getId())).get("mobile").getAsString());
        assertEquals(200, ServerApi.login("13900000007", "abc123").getErrorCode()); // the password set here logs in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.getText().toString().startsWith("等待"));
    }

    @Test
    public void noticesOpenTheirPages() throws Exception {
        open("公告", NoticeActivity.class);
        assertTrue(host.shows("平台公约 | 充值活动"));
        host.tap("充值活动");
        // The second notice opens its own page, numbered 2.
        assertPage("充值活动", "/notice/2.shtml");
    }

    @Test
    public void tasksClaimARewardAndTheButtonsOpenTheirScreens() throws Exception {
        open("任务", TaskActivity.class);
        // The list holds four tasks; only the daily login can be claimed (领取), the others lead to
        // screens.
        assertTrue(host.shows("每日登录 | 每天登录一次 | 领取 | 绑定手机 | 绑定手机号 | 绑定 | 首次充值 | 完成一次充值 | 充值 | 送礼物 | 给主播送一次礼物 | 送礼"));
        host.tap("领取");
        assertTrue(host.shows("每日登录 | 每天登录一次 | 已领取"));
        // The claim's reward is credited to the current user, whose sun count becomes 10.
        assertEquals(10, App.currentUser.getSun_num());
        host.tap("绑定");
        assertTrue(opened(BindPhoneActivity.class));
        host.tap("view_btn_back");
        assertTrue(opened(TaskActivity.class));
        host.tap("充值");
        assertTrue(opened(PayListActivity.class));
        host.tap("btn_back");
        assertTrue(opened(TaskActivity.class));
        host.tap("送礼");
        // 送礼 enters a live room; Host.entered gives that room's activity.
        host.entered().finish(); // leaving the room stops its timers
        assertTrue(opened(TaskActivity.class));
        // Closes every screen so no room timer runs into later tests.
        host.finishAll();
    }

    @Test // the loading row tapped before notices or tasks come opens nothing; 送礼 with no room on air says so
    public void loadingRowsTappedAndNoRoomOnAir() throws Exception {
        me("13800000001");
        // While this lock on Backend.class is held, the list is still loading, so ProgressBar#1,
        // the first ProgressBar on screen, is its loading row; once the block ends the list must
        // still load.
        synchronized (Backend.class) { // the server answers after the taps
            host.tap("公告");
            assertTrue(opened(NoticeActivity.class));
            host.tap("ProgressBar#1");
        }
        assertTrue(host.shows("平台公约 | 充值活动"));
        host.tap("view_btn_back");
        synchronized (Backend.class) {
            host.tap("任务");
            assertTrue(opened(TaskActivity.class));
            host.tap("ProgressBar#1");
        }
        assertTrue(host.shows("送礼"));
        // With no room on air, 送礼 opens nothing and only toasts.
        Backend.offAir();
        host.tap("送礼");
        assertTrue(host.toast("暂无直播"));
    }

    /**
     * Taps the date view, takes the DatePickerDialog it opened and confirms a date; months count
     * from 0, so (2020, 0, 1) shows as 2020-01-01.
     */
    void pickDate(String view, int y, int m, int d) {
        host.tap(view);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recordsBetweenTwoDates() throws Exception {
        // Logs in through the API without the UI; gift 3 sent twice shows as 啤酒 x2 costing 100
        // gold, and an order of 30 marked paid shows as 300 gold.
        Host.login("13800000001");
        ServerApi.sendGift("101", "3", "2", "20001");
        Backend.markOrderPaid(ServerApi.payOrder("2", "30", "alipay").getResult().getOrderId());
        me(null);
        host.tap("消费记录");
        assertTrue(opened(RechargeConsumptionRecordActivity.class));
        String today = CommonUtil.getYMD();
        // The default range is the last seven days: six days before today through today.
        assertTrue(host.shows(CommonUtil.getDateBefore(today, 6) + " | " + today + " | 消费记录 | 充值记录 | " + today));
        assertTrue(host.shows(" | 啤酒 x2 | -100金币"));
        host.tap("充值记录");
        assertTrue(host.shows(" | 金币 | 300"));
        pickDate("view_starttime", 2020, 0, 1);
        pickDate("view_endtime", 2020, 0, 31);
        assertTrue(host.shows("2020-01-01 | 2020-01-31 | "));
        // The records were all made today, outside a 2020 range, so the list empties.
        assertTrue(host.screen(), host.idleUntil(() -> !host.screen().contains("金币"), 5000));
        pickDate("view_starttime", 2020, 1, 1);
        // A start of 2020-02-01 after the end of 2020-01-31 is refused with a toast.
        assertTrue(host.toast("时间区间错误,请检查！"));
        pickDate("view_endtime", 2019, 11, 31);
        // An end moved before the start gets a different message from a start moved after the end.
        assertTrue(host.toast("时间区间不合法,请检查！"));
    }

    @Test // a range with more than a page, after a range with none, goes on to its next page as the list scrolls
    public void widerRangeAfterAnEmptyOneScrollsToItsNextPage() throws Exception {
        Host.login("13800000001");
        ServerApi.sendGift("101", "1", "1", "20001"); // the oldest record: the last on the second page
        // Twenty newer beer records put the single rose record past the first page.
        for (int i = 0; i < 20; i++) ServerApi.sendGift("101", "3", "1", "20001");
        me(null);
        host.tap("消费记录");
        assertTrue(opened(RechargeConsumptionRecordActivity.class));
        pickDate("view_starttime", 2020, 0, 1);
        pickDate("view_endtime", 2020, 0, 31);
        // An empty range comes first, so the wider range below must start from its first page
        // again.
        assertTrue(host.idleUntil(() -> !host.screen().contains("啤酒"), 5000));
        LocalDate today = LocalDate.now();
        // getMonthValue counts from 1 and the picker from 0, hence minus one.
        pickDate("view_endtime", today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        assertTrue(host.shows("啤酒 x1"));
        // Swipes up to ten times on the list's first row until the second page, holding the rose,
        // loads.
        for (int i = 0; i < 10 && !host.screen().contains("玫瑰"); i++) host.swipe("listview_item_1", "up");
        assertTrue(host.screen(), host.shows("玫瑰 x1"));
    }
}
