/*
 * Shows the account login layout in a full-width dialog with no title and reports to one callback.
 * A login passes the two values returned by KZAccountService.logon, while any cancel of the dialog
 * passes two nulls. After a login, the account name held by KZMobGameInstance goes to the front of
 * its saved list.
 */
package com.vellavik.othersdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kzmob.sdk.KZAccountService;
import com.vellavik.othersdk.utils.KZSDKResourceReader;
import com.vellavik.othersdk.views.KZPassLogonView;

// KZ 账号登录框：登录成功回调 (token, uid)，关闭时回调 (null, null)
public class KZMobGameDialog extends Dialog implements KZPassLogonView.KZPassLogonViewListener {

	public interface KZMobGameInterface {
		void onReceiveToken(String token, String uid);
	}

	private KZMobGameInterface gameInterface;

	public KZMobGameDialog(Activity activity, KZMobGameInterface gameInterface) {
		super(activity);
		this.gameInterface = gameInterface;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is found by name at runtime, so it must exist in the host app's resources.
		View view = activity.getLayoutInflater().inflate(KZSDKResourceReader.getLayoutId(activity, "kz_pass_logon"), null);
		setContentView(view);
		// The window width is set after setContentView, so the dialog spans the screen width.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		new KZPassLogonView(activity, view).setListener(this);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				KZMobGameDialog.this.gameInterface.onReceiveToken(null, null);
			}
		});
	}

	@Override
	public void OnPassLogonClick(String name, String passwd, String code) {
		String[] result = KZAccountService.logon(name, passwd);
		// The stored name is the one given to KZMobGameInstance.setAccountName, not the name typed
		// into the view.
		KZMobGameInstance.getStore().addAccount(KZMobGameInstance.getAccountName());
		// dismiss() rather than cancel() keeps the cancel listener from sending nulls after a
		// login has succeeded.
		dismiss();
		gameInterface.onReceiveToken(result[0], result[1]);
	}

	@Override
	public void OnPassLogonGetImageCode() {
	}

	@Override
	public void OnPassLogonForgetPwdClick(String name) {
	}

	@Override
	public void OnPassLogonBackClick() {
		// cancel() goes through the cancel listener, so the callback receives (null, null).
		cancel();
	}
}
