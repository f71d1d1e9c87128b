/*
 * Static helpers of three kinds: image-loader display options with memory and disk caching,
 * wrappers over the default SharedPreferences, and device and network lookups. getClientIdentity
 * combines the last two, storing an id under "client_identity" so later calls return the same
 * value. The telephony and Wi-Fi getters turn both a null result and any exception into an empty
 * string, and isWifi turns an exception into false.
 */
package com.vellavik.dwzb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.UUID;

public class DisplayOptions {

    // 腾讯云通信 (TIM) 应用
    public static int sdkAppId = 1400011111;
    public static int accountType = 4811;

    /**
     * One resource serves as the loading, empty-URI and failure image, so the view shows it in
     * each of those cases.
     */
    public static DisplayImageOptions withDefaultImage(int res) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions defaultOptions() {
        // Caching only; no placeholder images are set.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    private static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static String getString(String key, String def, Context c) {
        return prefs(c).getString(key, def);
    }

    public static void putString(String key, String value, Context c) {
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        prefs(c).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def, Context c) {
        return prefs(c).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, Context c) {
        prefs(c).edit().putBoolean(key, value).commit();
    }

    public static String getClientIdentity(Context c) {
        // The empty default lets one length check cover both a missing entry and a stored empty
        // string.
        String id = getString("client_identity", "", c);
        if (id.length() == 0) {
            // Falls back to ANDROID_ID, then to a random UUID with its dashes removed, which is 32
            // hex characters, when ANDROID_ID is null or empty. Saving the result keeps it fixed
            // for later calls until preferences are cleared.
            id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            putString("client_identity", id, c);
        }
        return id;
    }

    private static TelephonyManager phone(Context c) {
        return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Lets each getter below return "" where the platform call returned null.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // 新版 Android 不许应用读取手机标识，读不到时为 ""
    public static String getImsi(Context c) {
        // The catch also covers a SecurityException when the phone-state permission is missing.
        try {
            return orEmpty(phone(c).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context c) {
        try {
            return orEmpty(phone(c).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTelNum(Context c) {
        try {
            return orEmpty(phone(c).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimNum(Context c) {
        try {
            return orEmpty(phone(c).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetOperator(Context c) {
        try {
            return orEmpty(phone(c).getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context c) {
        try {
            // The manager is fetched from the application context, so it keeps no reference to an
            // activity.
            WifiManager wifi = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isWifi(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives false, and so does any type other than Wi-Fi.
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }
}
