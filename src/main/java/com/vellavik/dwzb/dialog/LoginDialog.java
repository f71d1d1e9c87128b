/*
 * Shows a full-screen translucent login chooser over the live room and swaps its layout to match
 * the orientation of `activity.currentFragment24` each time it is shown. While it is open, the
 * fragment's mask layout and its `portui`-tagged top view are hidden. `dismiss` restores the
 * tagged view and `onStop` restores the mask. Every click goes through `onClick`. A tap on the
 * backdrop just closes the dialog. A platform icon passes a short platform key to
 * `activity.loginWithPlatform`. Both text buttons open `LoginActivity`. Each of these actions then
 * dismisses the dialog.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.LoginActivity;

public class LoginDialog extends Dialog implements View.OnClickListener {

    public LiveGroupActivity activity;

    private Button loginButton;
    private Button registerButton;
    private ImageView qqLoginButton;
    private ImageView weiboLoginButton;
    private ImageView weixinLoginButton;
    private ImageView vellavikLoginButton;
    private LinearLayout backgroundLayout;
    private RelativeLayout rootView;

    public LoginDialog(LiveGroupActivity activity) {
    	// The translucent no-title theme lets the root layout fill the window, so a tap outside
    	// the panel reaches `rootview` and closes the dialog.
    	super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        initViews();
    }

    @Override
    public void show() {
        // The first `super.show()` runs `onCreate`, so on that call the layout is set twice and
        // the orientation-specific one below wins.
        super.show();

        // The content is replaced on every show so that a rotation since the last show gets the
        // matching layout. `initViews` must follow each `setContentView` because the previous view
        // references and listeners belong to the discarded hierarchy.
        if (activity.currentFragment24.isPortrait()) {
            setContentView(R.layout.dialog_login);
            initViews();
        } else {
            setContentView(R.layout.dialog_login_land);
            initViews();
        }

        // The mask stays hidden until `onStop` makes it visible again.
        if (activity.currentFragment24.maskLayout != null) {
            activity.currentFragment24.maskLayout.setVisibility(View.GONE);
        }
        if (activity.currentFragment24.topLayout.findViewWithTag("portui") != null) {
            activity.currentFragment24.topLayout.findViewWithTag("portui").setVisibility(View.GONE);
        }
    }

    /**
     * Looks up views in whichever layout is current and routes their clicks to `onClick`. Both
     * layouts must contain every id used here, or `setOnClickListener` throws a
     * `NullPointerException`.
     */
    private void initViews() {
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        rootView.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        qqLoginButton = (ImageView) findViewById(R.id.btn_qq_login);
        qqLoginButton.setOnClickListener(this);
        weiboLoginButton = (ImageView) findViewById(R.id.btn_weibo_login);
        weiboLoginButton.setOnClickListener(this);
        weixinLoginButton = (ImageView) findViewById(R.id.btn_weixin_login);
        weixinLoginButton.setOnClickListener(this);
        vellavikLoginButton = (ImageView) findViewById(R.id.btn_vellavik_login);
        vellavikLoginButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The `portui` view is brought back only in portrait. In landscape it stays hidden after
        // the dialog closes.
        if (activity.currentFragment24.topLayout.findViewWithTag("portui") != null && activity.currentFragment24.isPortrait()) {
            activity.currentFragment24.topLayout.findViewWithTag("portui").setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (activity.currentFragment24.maskLayout != null) {
            activity.currentFragment24.maskLayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onClick(View view) {
		Intent intent = null;
		
		// Each platform case hands `loginWithPlatform` a key (`qq`, `sina`, `weixin`, `kz`) and
		// then closes. `login` and `register` lead to the same screen.
		switch (view.getId()) {
        case R.id.rootview:
            dismiss();
            break;
		case R.id.btn_qq_login:
    		activity.loginWithPlatform("qq");
    		dismiss();
			break;

		case R.id.btn_weibo_login:
    		activity.loginWithPlatform("sina");
    		dismiss();
			break;
		
		case R.id.btn_weixin_login:
			activity.loginWithPlatform("weixin");
			dismiss();
			break;
		
		case R.id.btn_vellavik_login:
			activity.loginWithPlatform("kz");
			dismiss();
			break;
			
		case R.id.login:
			intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			dismiss();
			break;
			
		case R.id.register:
			intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			dismiss();
			break;

		default:
			break;
		}
	}
}
