// Stand-in for the Umeng social SDK (sign-in and share service). No platform app is contacted: signing in to a
// platform succeeds at once with this device's account on that platform, a uid made once and kept in preferences.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context.getApplicationContext());
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, ACTION_AUTHORIZE, account(platform));
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, ACTION_GET_PROFILE, account(platform));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // sign-in never leaves the app, so no result comes back here
    }

    private Map<String, String> account(SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String uid = prefs.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), uid).apply();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid);
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("unionid", uid);
        }
        return data;
    }
}
