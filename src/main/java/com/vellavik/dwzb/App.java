/*
 * Application subclass that keeps process-wide state in static fields. onCreate sets the app
 * context and cache path and initialises ImageLoader once. BaseActivity.onStart keeps the
 * foreground activity, and other code fills the logged-in user, the server settings, share
 * templates and guest limits. onCreate must run before anything uses appContext, cacheDir or
 * ImageLoader. showOfflineDialog and clearCache both act on this shared state.
 */
package com.vellavik.dwzb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellavik.dwzb.dialog.LogoutDialog;
import com.vellavik.dwzb.model.ServerModel;
import com.vellavik.dwzb.model.UserModel;

import java.io.File;
import java.util.Map;

public class App extends Application {
    public static Context appContext;
    public static String cacheDir;
    public static Activity currentActivity;
    public static UserModel currentUser;
    public static ServerModel currentServer;
    // 礼物动画 (GiftListModel.ani)
    public static Map<String, String> giftAnimations;
    // 分享模板，"#####" 替换为主播昵称或房间号
    public static String shareContent;
    public static String shareTitle;
    public static String shareUrl;
    // 游客阳光数量、弹幕数量 (guset_sun, guset_chat)
    public static int guestSunLimit;
    public static int guestChatLimit;
    private static LogoutDialog offlineDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The trailing slash lets callers append a file name directly.
        cacheDir = getCacheDir().getAbsolutePath() + "/";
        // Must happen before any adapter or dialog calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // 登录失效 (501/502)：在当前界面弹出下线提示，显示中不再弹出，可在任意线程调用
    public static void showOfflineDialog() {
        // Posting to the main looper lets network threads call this method, and it keeps the check
        // and the show together on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Shows a new dialog only when the current activity is alive and no offline dialog
                // is already showing on that same activity. A dialog still showing on an older
                // activity does not block one on the new foreground activity.
                if (currentActivity != null && !currentActivity.isFinishing()
                        && (offlineDialog == null || !offlineDialog.isShowing() || offlineDialog.getOwnerActivity() != currentActivity)) {
                    offlineDialog = new LogoutDialog(currentActivity);
                    // Records the owner so the next call can tell which activity the showing
                    // dialog belongs to.
                    offlineDialog.setOwnerActivity(currentActivity);
                    offlineDialog.show();
                }
            }
        });
    }

    /**
     * Clears the memory and disk image caches, then deletes plain files directly inside the cache
     * directory; subdirectories and their contents are kept, and listFiles gives null when the
     * directory is missing or cannot be read.
     */
    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        File[] files = new File(cacheDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
