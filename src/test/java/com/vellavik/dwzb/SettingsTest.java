/*
 * Drives the settings screen end to end under Robolectric against the stub backend. Each test logs
 * in as 13800000001 through open(), which waits for SettingActivity. It then acts through Host
 * taps and typing, and checks both the screen and what the backend or App now holds.
 */
package com.vellavik.dwzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.FeedbackActivity;
import com.vellavik.dwzb.activity.SettingActivity;
import com.vellavik.dwzb.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.backend.Backend;

// push switch, clear cache, about us, log out, feedback
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Host host = new Host();

    @Before
    public void setUp() {
        // Runs before each test, so each one starts from the backend's reset state.
        Backend.reset();
    }

    // the app started as 小明, then the 我的 page's gear
    SettingActivity open() throws Exception {
        host.launch("13800000001");
        host.tap("我的");
        host.tap("setting_btn");
        // The gear opens the screen asynchronously, so this waits up to 3000 ms; the cast below
        // relies on the wait having succeeded.
        assertTrue(host.idleUntil(() -> host.top() instanceof SettingActivity, 3000));
        return (SettingActivity) host.top();
    }

    @Test
    public void pushSwitchTurnsPushOff() throws Exception {
        SettingActivity s = open();
        CheckBox push = (CheckBox) s.findViewById(R.id.setting_push_switch);
        // Push starts on for this user, so the tap below turns it off.
        assertTrue(push.isChecked());
        host.tap("setting_push_switch");
        // The local flag changes only once the backend call returns, hence the wait; the next line
        // checks user 10001's stored record too.
        assertTrue(host.idleUntil(() -> App.currentUser.getIf_receive_push() == 0, 5000));
        assertEquals(0, Backend.user(10001).get("if_receive_push").getAsInt());
    }

    @Test
    public void clearCacheShowsTheNewSize() throws Exception {
        File big = new File(App.cacheDir, "big.img");
        // Writes 300 * 1024 = 307200 zero bytes (300 KB) before open(), so the size the screen
        // sums includes them.
        Files.write(big.toPath(), new byte[300 * 1024]);
        SettingActivity s = open();
        TextView size = (TextView) s.findViewById(R.id.setting_filesize);
        // The size is summed in the background; once it ends in KB, the number before the suffix
        // must be at least 300.
        assertTrue(host.idleUntil(() -> size.getText().toString().endsWith("KB"), 5000));
        assertTrue(size.getText().toString(), Double.parseDouble(size.getText().toString().replace("KB", "")) >= 300);
        host.tap("setting_clear_cache");
        assertTrue(host.screen().contains("提示 | 您 确定 清除缓存?"));
        host.tap("确定");
        assertTrue(host.toast("正在为您清除缓存..."));
        // The expected text comes from the cache directory's own length, run through the same
        // formatter the screen uses.
        String empty = CommonUtil.formatFileSize(new File(App.cacheDir).length());
        assertTrue(host.idleUntil(() -> size.getText().toString().equals(empty), 5000));
        assertFalse(big.exists());
    }

    @Test
    public void aboutUsOpensItsPage() throws Exception {
        open();
        host.tap("关于");
        assertTrue(host.idleUntil(() -> host.top() instanceof WebActivity, 2000));
        assertEquals("关于我们", ((TextView) host.top().findViewById(R.id.public_title)).getText().toString());
        // The shadow keeps the last loaded URL; only its path and query are checked, so the server
        // address does not matter.
        assertTrue(shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/home/getProtocolHtml.shtml?type=1"));
    }

    // from the 我的 page's gear; the home opens again with its channels and one 推荐 (the first home left its index cached)
    @Test
    public void logOutGoesOnAsGuest() throws Exception {
        open();
        host.tap("退出登录");
        assertTrue(host.screen().contains("您 确定 要退出登录?"));
        host.tap("确定");
        assertTrue(host.shows("推荐 | 颜值 | 才艺 | 新人 | 历史"));
        // The channel strip must not list 推荐 twice.
        assertFalse(host.screen().contains("推荐 | 推荐"));
        assertEquals("", Constant.getIdentity());
        assertTrue(App.currentUser.getNickname().startsWith("游客"));
        host.tap("radio_my_parent");
        assertTrue(host.shows("个人资料"));
        assertFalse(host.screen().contains("小明"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        open();
        host.tap("意见反馈");
        assertTrue(host.idleUntil(() -> host.top() instanceof FeedbackActivity, 2000));
        host.tap("feedback_submit");
        // An empty submit is refused before any text is typed.
        assertTrue(host.toast("请填写反馈内容..."));
        host.type("feedback_edit", "直播间有点卡");
        host.tap("feedback_submit");
        assertTrue(host.toast("反馈已提交!"));
        assertTrue(host.idleUntil(() -> host.top() instanceof SettingActivity, 2000));
        assertEquals("直播间有点卡", Backend.suggestions().get(0).get("suggest").getAsString());
    }
}
