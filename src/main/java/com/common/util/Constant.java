/*
 * Holds app-wide constants and reads and writes login and guest state in the default
 * SharedPreferences of App.appContext. Each setter commits synchronously, and each getter returns
 * "" or 0 when its key is absent. The password is the one value kept in a static field instead of
 * preferences. Login status is derived from the stored identity, and clear() wipes every key in
 * that preference file.
 */
package com.common.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vellavik.dwzb.App;

public class Constant {
	public final static int resource_version = 4;
    public final static String PACKAGE_NAME = "com.dawang.live";

    public static final boolean IS_COCOS_ANIMATION_OPENED = true;
    /**
     * Rank labels: uTypeRankListItem and uTypeRankListTime hold the choices under these category
     * names, and usplit is the separator string.
     */
    public static String uTypeRankList = "排行榜分类";
    public static String uTypeRankTime = "榜单时间段";
    public static String uTypeRankNum = "榜单排行名单";
    public static String usplit = "_";
    public static String[] uTypeRankListItem = {"明星榜", "富豪榜", "人气榜"};
    public static String[] uTypeRankListTime = {"日榜", "周榜", "月榜", "总榜"};

	public static String getUsername() {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		// Returns "" when no username has been saved.
		return prefer.getString("uuu", "");
	}

	public static void setUsername(String username) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor editor = settings.edit();
		editor.putString("uuu", username);
		editor.commit();
	}

	// 密码只留在内存，不以明文写入 SharedPreferences
	private static String password = "";

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		// The static field and any stored "ppp" entry are cleared before the new value is set, so
		// only the in-memory copy remains.
		removeLoginPasswd(); // 清掉以前存下的明文
		Constant.password = password;
	}

	/**
	 * Clears both the memory copy and the old stored key; after this, getPassword returns "".
	 */
	public static void removeLoginPasswd() {
		password = "";
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor edit = settings.edit();
		edit.remove("ppp");
		edit.commit();
	}

	public static void setUid(String uid)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor editor = settings.edit();
		editor.putString("uid", uid);
		editor.commit();
	}

    public static String getUid() {
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(App.appContext);
        // Returns "" when no uid has been saved.
        return prefer.getString("uid", "");
    }

	/*****************************
	 * 识别码
	 *********************************/
	public static void setIdentity(String identy) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor editor = settings.edit();
		editor.putString("identity", identy);
		editor.commit();
	}

	public static String getIdentity() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		// Returns "" when unset, which isLogin treats as logged out.
		return preferences.getString("identity", "");
	}

	public static void removeIdentity() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor editor = settings.edit();
		editor.remove("identity");
		editor.commit();
	}

	/**
	 * 游客阳光数量
	 */
	public static int getGuestSun() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		// Defaults to 0 when nothing has been stored.
		return settings.getInt("guestSun", 0);
	}

	public static void setGuestSun(int guestSun) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor edit = settings.edit();
		edit.putInt("guestSun", guestSun);
		edit.commit();
	}

	/**
	 * 游客弹幕数量
	 */
	public static int getGuestChat() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		return settings.getInt("guestChat", 0);
	}

	public static void setGuestChat(int guestChat) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor edit = settings.edit();
		edit.putInt("guestChat", guestChat);
		edit.commit();
	}

	public static boolean isLogin() {
		// True only when the identity is a non-empty string; the username and uid are not checked.
		return !TextUtils.isEmpty(getIdentity());
	}

	public static void clear() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor edit = settings.edit();
		// Removes every key in the default preferences, including username, uid, identity, guest
		// counts and push id, but not the in-memory password.
		edit.clear();
		edit.commit();
	}

	public static void setBaiduPushId(String baiduPushId) {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		Editor edit = prefer.edit();
		edit.putString("baidu_push_id", baiduPushId);
		edit.commit();
	}

	/**
	 * Returns "" until setBaiduPushId has stored a value.
	 */
	public static String getBaiduPushId() {
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(App.appContext);
		return prefer.getString("baidu_push_id", "");
	}

}
