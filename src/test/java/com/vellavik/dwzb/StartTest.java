package com.vellavik.dwzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.common.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.vellavik.dwzb.activity.MainActivity;
import com.vellavik.dwzb.activity.SettingActivity;
import com.vellavik.dwzb.activity.SplashActivity;
import com.vellavik.dwzb.activity.WelComeActivity;
import com.vellavik.dwzb.api.ApiUrls;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Host host = new Host();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Backend.reset();
        // These App fields are static and would otherwise keep values from an earlier test; with
        // them cleared, giftAnimations != null can only come from this test's start.
        App.currentUser = null;
        App.giftAnimations = null;
    }

    // the first start shows the guide; tapping its third page (the phone turned there first) opens the main screen; later starts skip it
    @Test
    public void firstStartShowsTheGuide() {
        host.start(SplashActivity.class, new Intent());
        assertTrue(host.idleUntil(() -> host.top() instanceof WelComeActivity, 3000));
        host.swipe("pager", "left");
        host.swipe("pager", "left");
        // With the phone turned, the top activity goes through a configuration change, so the
        // guide is made again on its third page.
        RuntimeEnvironment.setQualifiers("+land"); // the guide is made again, its pages restored
        host.stack.get(host.stack.size() - 1).configurationChange().visible();
        host.tap("TextView#1"); // the last page
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity, 15000));

        Activity first = host.top();
        host.start(SplashActivity.class, new Intent()); // the guide would hold the start back
        assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity && host.top() != first, 15000));
    }

    // a session from loginServer, the main screen with its channels
    @Test
    public void startOpensTheMainScreen() throws Exception {
        host.launch(null);
        assertTrue(host.shows("推荐 | 颜值 | 才艺 | 新人 | "));
        assertTrue(App.currentUser.getNickname().startsWith("游客"));
    }

    // a session taken over elsewhere (502) starts again as a guest and says so
    @Test
    public void kickedSessionRetriesAsGuest() throws Exception {
        // The identity from a real login is marked as taken over before the app starts with it.
        Backend.kickIdentity(Host.login("13800000001"));
        host.launch(null);
        assertTrue(host.shows("下线通知"));
        assertFalse(Constant.isLogin());
        assertTrue(App.currentUser.getNickname().startsWith("游客"));
    }

    // backend down: the alert, and the main screen (offline) only from a cached user and server; with nothing cached the splash tries again
    @Test
    public void backendDown() throws Exception {
        String up = ApiUrls.serverAddress, down;
        try (ServerSocket s = new ServerSocket(0)) {
            // Port 0 gives a free port; once the socket is closed nothing listens there. Only a
            // trailing ":port" is replaced, for example ":8080" becomes ":54321".
            down = up.replaceFirst(":\\d+$", ":" + s.getLocalPort()); // nothing listens there once closed
        }
        try {
            ApiUrls.serverAddress = down;
            // With isFirst false the guide is skipped and the splash goes straight to its start-up
            // requests.
            DisplayOptions.putBoolean("isFirst", false, app);
            host.start(SplashActivity.class, new Intent());
            assertTrue(host.toast("初始化失败，请检查网络"));
            assertTrue(host.top() instanceof SplashActivity); // nothing cached yet: the splash stays and tries again

            ApiUrls.serverAddress = up;
            assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity && host.screen().contains("历史"), 15000));
            Activity online = host.top();
            ApiUrls.serverAddress = down;
            // Cleared so that the next toast check finds the second failure rather than the first.
            ShadowToast.reset();
            host.start(SplashActivity.class, new Intent());
            assertTrue(host.toast("初始化失败，请检查网络"));
            assertTrue(host.idleUntil(() -> host.top() instanceof MainActivity && host.top() != online, 10000));
            assertTrue(host.shows("网络不可用 | 重新加载"));

            ApiUrls.serverAddress = up; // the retry logs in, but the index fails: the retry shows again
            Backend.failNext("/home/indexList.shtml");
            host.tap("重新加载");
            assertTrue(host.toast("获取数据失败"));
            assertTrue(host.shows("网络不可用 | 重新加载"));
            host.tap("重新加载");
            assertTrue(host.shows("推荐 | 颜值 | 才艺 | 新人 | 历史"));
        } finally {
            // serverAddress is static, so it is put back even when an assertion fails, or later
            // tests would call the closed port.
            ApiUrls.serverAddress = up;
        }
    }

    // the four tabs switch; back twice exits
    @Test
    public void tabsAndBackTwiceExits() throws Exception {
        MainActivity main = host.launch(null);
        host.tap("排行");
        // The selected tab's text turns #F2A556.
        assertEquals(Color.parseColor("#F2A556"), ((TextView) host.find("排行")).getCurrentTextColor());
        host.tap("关注");
        assertTrue(host.shows("登录后查看关注"));
        host.tap("我的");
        assertTrue(host.shows("个人资料 | 观看历史 | 任务 | 充值 | 公告 | 消费记录 | 设置"));
        host.tap("首页");
        assertTrue(host.shows("推荐 | 颜值 | "));

        host.back();
        assertTrue(host.toast(" 连续按返回键将退出应用 ! "));
        SecurityManager sm = System.getSecurityManager();
        // This manager turns System.exit into an exception so the test JVM keeps running;
        // checkPermission allows everything else, and the message carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.back();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even when no exit happened.
            System.setSecurityManager(sm);
        }
        // The main screen is finishing by the time exit is called.
        assertTrue(main.isFinishing());
    }

    // after start a newer version shows the update dialog; 更新 downloads the package and hands it to the installer
    @Test
    public void updateAfterStart() throws Exception {
        // The last argument here is 1; with 2, in forcedUpdateKeepsTheDialog, the dialog becomes
        // the forced one.
        Backend.announceVersion("2.0", 2, 1);
        host.launch(null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the check runs 5 s after start
        assertTrue(host.shows("版本更新 | 发现新版本,请更新至最新版本\r\n修复已知问题"));
        host.tap("更新");
        assertTrue(host.toast("通知栏下载中,请稍后!"));
        assertFalse(host.screen().contains("版本更新"));
        assertTrue(host.idleUntil(() -> !host.others.isEmpty(), 10000));
        Intent install = host.others.get(0);
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        // The installer must get exactly the bytes the server holds for the package.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/dwzb.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    // a download that fails (the package is not on the server) says so and takes its notification away; nothing is installed
    @Test
    public void updateDownloadFails() throws Exception {
        Backend.announceVersion("2.0", 2, 1);
        host.launch(null);
        // The link changes after launch but before the 5 s check, so the dialog offers the missing
        // package.
        Backend.versionLink("/gone.apk");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        host.tap("更新");
        assertTrue(host.toast("更新下载失败,请稍后重试!"));
        // The failed download must leave no notification behind.
        assertEquals(0, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
        assertTrue(host.others.isEmpty());
    }

    // a forced update keeps its dialog: cancel and back do not close it (back does not count towards exiting), 更新 keeps it up
    @Test
    public void forcedUpdateKeepsTheDialog() throws Exception {
        Backend.announceVersion("2.0", 2, 2);
        host.launch(null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(host.shows("强制更新 | 发现新版本"));
        host.tap("取消");
        assertTrue(host.toast("强制更新,请升级最新版本哦!~"));
        host.back();
        host.tap("更新");
        assertTrue(host.toast("通知栏下载中,请稍后!"));
        // Back while the forced dialog is up must not start the press-twice exit.
        assertFalse(ShadowToast.showedToast(" 连续按返回键将退出应用 ! "));
        assertTrue(host.screen().contains("强制更新 | 发现新版本"));
    }

    // the update check from Settings: up to date says so; a newer version shows the dialog
    @Test
    public void updateFromSettings() throws Exception {
        host.launch(null);
        host.tap("我的");
        host.tap("setting_btn");
        assertTrue(host.idleUntil(() -> host.top() instanceof SettingActivity, 3000));
        // the screen checks the version by itself once it has summed the cache; a tap during that check is put off
        assertTrue(host.idleUntil(() -> {
            // Taps only while the toast is missing, so a tap put off by the screen's own check is
            // tried again without piling up.
            if (!"当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())) host.tap("版本");
            return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
        }, 10000));
        Backend.announceVersion("2.0", 2, 1);
        host.tap("版本");
        assertTrue(host.shows("版本更新 | 发现新版本,,请更新至最新版本?\r\n修复已知问题"));
        // Once a newer version is known, the settings row shows NEW next to v1.0.
        assertTrue(host.screen().contains("版本 | v1.0 | NEW"));
    }

    // the gift list (animation keys, gift images cached) and the resource host's stage files are fetched at start
    @Test
    public void giftsAndResourcesAtStart() throws Exception {
        host.launch(null);
        File files = app.getFilesDir();
        assertTrue(host.idleUntil(() -> {
            try {
                // readFile throws until the file exists, so an exception only means "not yet".
                return FileUtil.readFile(files + "/res/version").equals("{\"ver\":5}");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        for (String a : new String[]{"paoche", "chengbao", "guard_month", "guard_year"}) {
            // Every animation file must come from stage version 5, the same as the version file.
            assertEquals("cocos animation " + a + " v5", FileUtil.readFile(files + "/res/anim/" + a));
        }
        assertTrue(host.idleUntil(() -> App.giftAnimations != null, 10000));
        assertEquals("paoche", App.giftAnimations.get("gift_5_1"));
        String img = App.currentServer.getImg_server() + "gift/6.png";
        // The gift image URL is the image server plus gift/6.png; the poll waits until the image
        // loader's disk cache holds it.
        assertTrue(host.idleUntil(() -> DiskCacheUtils.findInCache(img, ImageLoader.getInstance().getDiskCache()) != null, 10000));
    }
}
