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
    // gift animation keys (GiftListModel.ani)
    public static Map<String, String> extraParams;
    // share templates from loginServer; "#####" stands for the anchor nickname or the room id
    public static String shareContent;
    public static String shareTitle;
    public static String shareUrl;
    // free suns and chat messages for a guest (loginServer guset_sun, guset_chat)
    public static int pendingRequests;
    public static int errorCount;
    private static LogoutDialog offlineDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        cacheDir = getCacheDir().getAbsolutePath() + "/";
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // the session ended (errorCode 501/502), called from any thread: shows LogoutDialog on currentActivity, once while it shows there
    public static void showOfflineDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentActivity != null && !currentActivity.isFinishing()
                        && (offlineDialog == null || !offlineDialog.isShowing() || offlineDialog.getOwnerActivity() != currentActivity)) {
                    offlineDialog = new LogoutDialog(currentActivity);
                    offlineDialog.setOwnerActivity(currentActivity);
                    offlineDialog.show();
                }
            }
        });
    }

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
