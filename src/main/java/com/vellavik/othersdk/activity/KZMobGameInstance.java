/*
 * A static entry point for the login dialog. initKZMobGameInstance must run before getStore
 * returns a store, and setKZMobGameInterface must run before startDialog, because each dialog
 * keeps the interface that is current when it is created. The dialog reads the name from
 * setAccountName and moves it to the front of the store after a login.
 */
package com.vellavik.othersdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// KZ 登录 SDK 入口：弹出账号对话框，把登录 token 交给应用
public class KZMobGameInstance {

	/**
	 * Stays null until initKZMobGameInstance has run.
	 */
	private static AccountStore store;
	private static KZMobGameDialog.KZMobGameInterface gameInterface;
	private static String accountName;

	public static void initKZMobGameInstance(Activity activity) {
		// The application context is kept rather than the Activity, so the store does not hold on
		// to a screen.
		store = new AccountStore(activity.getApplicationContext());
	}

	public static void setKZMobGameInterface(KZMobGameDialog.KZMobGameInterface gameInterface) {
		KZMobGameInstance.gameInterface = gameInterface;
	}

	public static void startDialog(Activity activity) {
		new KZMobGameDialog(activity, gameInterface).show();
	}

	public static AccountStore getStore() {
		return store;
	}

	// 对话框可选的已保存账号
	public static void setAbAccount(String[] accounts) {
	}

	// 正在登录的账号
	public static void setAccountName(String name) {
		accountName = name;
	}

	static String getAccountName() {
		return accountName;
	}

	// 本机登录过的账号，最近的在前，存于 SharedPreferences
	public static class AccountStore {
		private static final String KEY = "accounts";
		private final SharedPreferences prefs;

		AccountStore(Context context) {
			prefs = context.getSharedPreferences("kz_accounts", Context.MODE_PRIVATE);
		}

		public String[] getAccountList() {
			String saved = prefs.getString(KEY, "");
			// All names are kept in one newline-joined string. An empty string is checked first,
			// because splitting "" would give one empty name.
			return saved.length() == 0 ? new String[0] : saved.split("\n");
		}

		public void deleteAccount(String name) {
			List<String> accounts = new ArrayList<String>(Arrays.asList(getAccountList()));
			accounts.remove(name);
			save(accounts);
		}

		void addAccount(String name) {
			List<String> accounts = new ArrayList<String>(Arrays.asList(getAccountList()));
			// Any earlier copy is removed before the name is inserted at the front, so there are
			// no duplicates. For example, [b, a] plus a gives [a, b].
			accounts.remove(name);
			accounts.add(0, name);
			save(accounts);
		}

		private void save(List<String> accounts) {
			StringBuilder sb = new StringBuilder();
			for (String a : accounts) {
				// A newline goes between entries only, never before the first, to match the split
				// in getAccountList.
				sb.append(sb.length() > 0 ? "\n" : "").append(a);
			}
			// commit() writes synchronously, so the list is saved before the method returns.
			prefs.edit().putString(KEY, sb.toString()).commit();
		}
	}
}
