/*
 * Runs a login screen whose ViewFlipper holds three pages: password login at index 0, registration
 * at 1 and password reset at 2. showPage switches pages and sets the title, and the back button
 * and back key return to page 0 before leaving the activity. Each server call runs in an AsyncTask
 * whose doInBackground passes to request(), which turns any exception into a null result, and
 * whose onPostExecute passes to handleResult(). That method treats null as a network failure and
 * error code 200 as success; login-type successes store identity and uid in Constant and the user
 * in App.currentUser. Third-party logins go through UMShareAPI: OAuth first, then a profile
 * lookup, then a server task, while KZMobGameInstance hands back a token through onReceiveToken.
 */
package com.vellavik.dwzb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ApiUrls;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ResetPwdRsp;
import com.vellavik.dwzb.model.RespLoginInfo;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.othersdk.activity.KZMobGameDialog;
import com.vellavik.othersdk.activity.KZMobGameInstance;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Acts as the click listener for every button on all three pages and as the KZMobGameInterface
 * that receives tokens from the KZMobGame dialog.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,KZMobGameDialog.KZMobGameInterface {

    /**
     * Holds this activity once onCreate runs. initViews and the tasks use it as listener and
     * context, so it must be set before initViews is called.
     */
    private LoginActivity activity;

    /**
     * Blocks a second tap on the login button while a PasswordLoginTask is running. That task sets
     * it to true in onPreExecute and back to false when it finishes or is cancelled.
     */
    private boolean loggingIn = false;

    private View backButton;
    private TextView titleView;
    private View loadingView;
    /**
     * Child index 0 is the login form, 1 is registration and 2 is password reset; showPage and the
     * back handling depend on this order.
     */
    private ViewFlipper viewFlipper;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView forgetPasswordView;
    private TextView registerLinkView;
    private Button loginButton;

    private EditText regUsernameInput;
    private EditText regCodeInput;
    private EditText regNicknameInput;
    private EditText regPasswordInput;
    private EditText regPassword2Input;
    private Button regCodeButton;
    private Button passwordToggleButton;
    private Button confirmPasswordToggleButton;
    private Button regSubmitButton;

    /**
     * Tracks whether the registration password shows as plain text. It starts false and each tap
     * on its toggle button inverts it.
     */
    private boolean passwordVisible;
    private boolean confirmPasswordVisible;
    /**
     * Set to true once the server accepts an SMS code request for registration, and reset to false
     * when the 60-second countdown ends. While true, taps on the get-code button do nothing. Being
     * static, the value is shared by every instance of this activity.
     */
    private static boolean registerCodeSending = false;
    private static boolean resetCodeSending = false;

    private ImageView weiboLoginIcon;
    private ImageView qqLoginIcon;
    private ImageView weixinLoginIcon;
    private ImageView vellavikLoginIcon;
    private TextView agreementView;
    private CheckBox agreeCheckBox;

    private EditText resetUsernameInput;
    private EditText resetCodeInput;
    private EditText resetPasswordInput;
    private EditText resetPassword2Input;
    private Button resetCodeButton;
    private Button resetSubmitButton;

    /**
     * Assigned in onCreate. Every auth listener and onActivityResult calls through it, so no
     * social login can start before onCreate has run.
     */
    private UMShareAPI shareApi = null;
    /**
     * First step of WeChat login. When OAuth completes, the authorization map is ignored and the
     * user profile is requested, with the answer going to weixinInfoListener. Failure and cancel
     * only show a toast.
     */
    private UMAuthListener weixinAuthListener = new UMAuthListener() {
	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
	    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, weixinInfoListener);
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
	    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
	    Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
	}
    };
    /**
     * Second step of WeChat login: the profile map goes to WeixinLoginTask. It is posted with
     * runOnUiThread because an AsyncTask must be started on the main thread.
     */
    private UMAuthListener weixinInfoListener = new UMAuthListener() {
	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> info) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    new WeixinLoginTask().execute(info);
		}
	    });
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
	    Toast.makeText(getApplicationContext(), "获取用户身份失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
	    Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
	}
    };
    /**
     * Weibo counterpart of weixinAuthListener. After OAuth succeeds it requests the SINA profile
     * for weiboInfoListener.
     */
    private UMAuthListener weiboAuthListener = new UMAuthListener() {
	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
	    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, weiboInfoListener);
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
	    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
	    Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
	}
    };
    /**
     * Passes the Weibo profile map to WeiboLoginTask on the main thread.
     */
    private UMAuthListener weiboInfoListener = new UMAuthListener() {
	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> info) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    new WeiboLoginTask().execute(info);
		}
	    });
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
	    Toast.makeText(getApplicationContext(), "获取用户身份失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
	    Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
	}
    };
    /**
     * QQ counterpart of the auth listeners. After OAuth succeeds it requests the QQ profile for
     * qqInfoListener.
     */
    private UMAuthListener qqAuthListener = new UMAuthListener() {
	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
	    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, qqInfoListener);
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
	    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
	    Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
	}
    };
    /**
     * Passes the QQ profile map to QqLoginTask on the main thread.
     */
    private UMAuthListener qqInfoListener = new UMAuthListener() {
	@Override
	public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> info) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    new QqLoginTask().execute(info);

		}
	    });
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
	    Toast.makeText(getApplicationContext(), "获取用户身份失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {
	    Toast.makeText(getApplicationContext(), "取消登陆", Toast.LENGTH_SHORT).show();
	}
    };

    /**
     * The steps run in a fixed order. The layout must be inflated before initViews calls
     * findViewById, and shareApi and the KZMobGame interface must exist before any button can
     * fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	activity = this;
	setContentView(R.layout.act_login);

	shareApi = UMShareAPI.get(this);

	// Registering this activity as the interface is what routes a token from the KZMobGame dialog
	// to onReceiveToken.
	KZMobGameInstance.initKZMobGameInstance(this);
	KZMobGameInstance.setKZMobGameInterface(this);

	initViews();
    }

    /**
     * Looks up every view on the three flipper pages and wires the listeners. Nearly all buttons
     * share onClick, while the last password field of each form gets an editor listener.
     */
    private void initViews() {
	titleView = (TextView) findViewById(R.id.public_title);
	viewFlipper = (ViewFlipper) findViewById(R.id.view_viewflipper);
	backButton = findViewById(R.id.view_btn_back);
	backButton.setOnClickListener(activity);

	usernameInput = (EditText) findViewById(R.id.login_username);
	passwordInput = (EditText) findViewById(R.id.login_password);
	// Submits the login form from the keyboard. It acts only when a key event with ACTION_DOWN
	// arrives, so IME actions that send a null event are ignored. Returning false lets the default
	// editor handling continue.
	passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
		    MobclickAgent.onEvent(LoginActivity.this, "Mine_Login_Click");
		    login();
		}
		return false;
	    }
	});
	loginButton = (Button) findViewById(R.id.login_submit);
	loadingView = findViewById(R.id.view_loading);
	loginButton.setOnClickListener(activity);
	// Prefills the last stored username. A successful password login, registration or reset saves
	// it through Constant.setUsername.
	usernameInput.setText(Constant.getUsername());

	weiboLoginIcon = (ImageView) findViewById(R.id.btn_weibo_login);
	weiboLoginIcon.setOnClickListener(this);
	qqLoginIcon = (ImageView) findViewById(R.id.btn_qq_login);
	qqLoginIcon.setOnClickListener(this);
	weixinLoginIcon = (ImageView) findViewById(R.id.btn_weixin_login);
	weixinLoginIcon.setOnClickListener(this);
	vellavikLoginIcon = (ImageView) findViewById(R.id.btn_vellavik_login);
	vellavikLoginIcon.setOnClickListener(this);

	forgetPasswordView = (TextView) findViewById(R.id.login_forgetpwd);
	registerLinkView = (TextView) findViewById(R.id.login_reg);
	// Turns on anti-aliasing for the text of the forgot-password and register links.
	forgetPasswordView.getPaint().setAntiAlias(true);
	registerLinkView.getPaint().setAntiAlias(true);
	forgetPasswordView.setOnClickListener(activity);
	registerLinkView.setOnClickListener(activity);

	regUsernameInput = (EditText) findViewById(R.id.reg_username);
	regCodeInput = (EditText) findViewById(R.id.reg_checkcode);
	regNicknameInput = (EditText) findViewById(R.id.reg_nickname);
	regPasswordInput = (EditText) findViewById(R.id.reg_password);
	regPassword2Input = (EditText) findViewById(R.id.reg_password2);
	regCodeButton = (Button) findViewById(R.id.reg_getcheckcode);
	passwordToggleButton = (Button) findViewById(R.id.password_visty);
	confirmPasswordToggleButton = (Button) findViewById(R.id.password_comfg_visty);
	regSubmitButton = (Button) findViewById(R.id.reg_submit);
	agreeCheckBox = (CheckBox) findViewById(R.id.reg_checkbox);
	agreementView = (TextView) findViewById(R.id.reg_agreement);

	// Lets the keyboard's key-down on the confirm-password field submit the registration, the same
	// way the login field submits login.
	regPassword2Input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
		    MobclickAgent.onEvent(LoginActivity.this, "Mine_Register_Click");
		    register();
		}
		return false;
	    }
	});

	regCodeButton.setOnClickListener(activity);
	regSubmitButton.setOnClickListener(activity);
	agreementView.setOnClickListener(activity);
	passwordToggleButton.setOnClickListener(activity);
	confirmPasswordToggleButton.setOnClickListener(activity);

	resetUsernameInput = (EditText) findViewById(R.id.reset_username);
	resetCodeInput = (EditText) findViewById(R.id.reset_checkcode);
	resetPasswordInput = (EditText) findViewById(R.id.reset_password);
	resetPassword2Input = (EditText) findViewById(R.id.reset_password2);
	resetCodeButton = (Button) findViewById(R.id.reset_getcheckcode);
	resetSubmitButton = (Button) findViewById(R.id.reset_submit);

	// Lets the keyboard's key-down on the confirm field submit the password reset.
	resetPassword2Input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
		    MobclickAgent.onEvent(LoginActivity.this, "Mine_Login_Forget_Click");
		    resetPassword();
		}
		return false;
	    }
	});

	resetCodeButton.setOnClickListener(activity);
	resetSubmitButton.setOnClickListener(activity);
    }

    /**
     * Dispatches on view id. Page changes go through showPage; form submissions go through the
     * validating methods; social buttons start OAuth and log an analytics event.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.view_btn_back:
		// On the registration or reset page, back returns to the login page. Only on page 0 does
		// it leave the activity.
		if (viewFlipper.getDisplayedChild() != 0) {
		    showPage(0);
		} else {
		    back(activity);
		}
		break;
	    case R.id.login_submit:
		// Skips the tap while a password login is in flight, so only one PasswordLoginTask runs
		// from the button at a time.
		if (!loggingIn) {
		    login();
		}
		break;
	    case R.id.login_forgetpwd:
		showPage(2);
		break;
	    case R.id.login_reg:
		showPage(1);
		break;
	    case R.id.btn_vellavik_login:
		// Opens the KZMobGame dialog. A token it produces comes back through onReceiveToken and
		// not as a return value here.
		KZMobGameInstance.startDialog(this);
		break;
	    case R.id.btn_weixin_login:
		// Starts WeChat OAuth. The result reaches weixinAuthListener, partly through the
		// onActivityResult forwarding below.
		shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, weixinAuthListener);
		MobclickAgent.onEvent(LoginActivity.this, "Mine_Third_Login_Click");
		break;
	    case R.id.btn_weibo_login:
		shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, weiboAuthListener);
		MobclickAgent.onEvent(LoginActivity.this, "Mine_Third_Login_Click");
		break;
	    case R.id.btn_qq_login:
		shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, qqAuthListener);
		MobclickAgent.onEvent(LoginActivity.this, "Mine_Third_Login_Click");
		break;
	    case R.id.reg_getcheckcode:
		// While a registration code countdown is running the tap is ignored, which prevents
		// repeated SMS requests for 60 seconds.
		if (!registerCodeSending) {
		    sendRegisterCode();
		}
		break;
	    case R.id.password_visty:
		// Inverts the flag. Then the icon and the input type of the password field are updated
		// from the same value, keeping them in step.
		passwordVisible = !passwordVisible ? true : false;
		setToggleIcon(passwordVisible, passwordToggleButton);
		setPasswordVisible(passwordVisible, regPasswordInput);
		break;
	    case R.id.password_comfg_visty:
		confirmPasswordVisible = !confirmPasswordVisible ? true : false;
		setToggleIcon(confirmPasswordVisible, confirmPasswordToggleButton);
		setPasswordVisible(confirmPasswordVisible, regPassword2Input);
		break;
	    case R.id.reg_submit:
		register();
		break;
	    case R.id.reg_agreement:
		// Opens the registration agreement in WebActivity, with the page address built from
		// ApiUrls.serverAddress.
		Intent agreementPage = new Intent(activity, WebActivity.class);
		agreementPage.putExtra("title", "注册协议");
		agreementPage.putExtra("url", ApiUrls.serverAddress + "/home/getProtocolHtml.shtml?type=3");
		next(agreementPage);
		break;
	    case R.id.reset_getcheckcode:
		if (!resetCodeSending) {
		    sendResetCode();
		}
		break;
	    case R.id.reset_submit:
		resetPassword();
		break;
	}
    }

    /**
     * Sets the eye-style background: the visible drawable when the password is shown, the hidden
     * one otherwise.
     */
    private void setToggleIcon(boolean visible, View view) {
	if (visible) {
	    view.setBackgroundResource(R.drawable.password_visty);
	} else {
	    view.setBackgroundResource(R.drawable.password_gone);
	}
    }

    /**
     * Switches the field between visible-password and masked-password text input. The view must be
     * an EditText or the casts throw.
     */
    private void setPasswordVisible(boolean visible, View view) {
	if (visible) {
	    ((EditText) view).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
	} else {
	    ((EditText) view).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	}
	// Moves the cursor to the end of the text, so after the input type changes the user keeps
	// typing after the existing characters.
	Editable text = ((EditText) view).getText();
	Selection.setSelection(text, text.length());
    }

    /**
     * Checks the phone number before asking for a registration SMS. It must be non-empty after
     * trimming, at least 11 characters and start with "1". For example "13800000000" passes,
     * "1380000" fails on length and "23800000000" fails on the prefix. Digits are not checked and
     * longer input is accepted.
     */
    private void sendRegisterCode() {
	String phone = regUsernameInput.getText().toString().trim();
	if (TextUtils.isEmpty(phone)) {
	    CommonUtil.alert("请输入手机号码!");
	    regUsernameInput.requestFocus();
	} else if (phone.length() < 11 || !phone.startsWith("1")) {
	    CommonUtil.alert("请正确输入手机号码!");
	    regUsernameInput.requestFocus();
	} else {
	    new SendRegisterCodeTask(phone).execute();
	}
    }

    /**
     * Validates the registration form in order: phone (same rule as sendRegisterCode), SMS code,
     * password, confirmation, agreement checkbox. The first failure alerts and focuses its field,
     * and nothing is sent. The nickname is not checked and may be empty.
     */
    private void register() {
	String username = regUsernameInput.getText().toString().trim();
	if (TextUtils.isEmpty(username)) {
	    CommonUtil.alert("请输入手机号码!");
	    regUsernameInput.requestFocus();
	} else if (username.length() < 11 || !username.startsWith("1")) {
	    CommonUtil.alert("请正确输入手机号码!");
	    regUsernameInput.requestFocus();
	} else {
	    String code = regCodeInput.getText().toString().trim();
	    if (TextUtils.isEmpty(code)) {
		CommonUtil.alert("请输入短信验证码!");
		regCodeInput.requestFocus();
	    } else {
		String nickname = regNicknameInput.getText().toString().trim();
		String password = regPasswordInput.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
		    CommonUtil.alert("请输入登录密码!");
		    regPasswordInput.requestFocus();
		} else if (password.length() < 6) {
		    CommonUtil.alert("请输入6位以上密码");
		    regPasswordInput.requestFocus();
		} else {
		    String password2 = regPassword2Input.getText().toString().trim();
		    if (!password.equals(password2)) {
			CommonUtil.alert("两次密码输入不一致!");
			regPassword2Input.requestFocus();
		    } else {
			if (!agreeCheckBox.isChecked()) {
			    CommonUtil.alert("请同意注册协议并勾选!");
			} else {
			    // Hides the keyboard before the wait dialog of RegisterTask appears.
			    CommonUtil.hideCurrActivitySoftInput(activity);
			    new RegisterTask(username, nickname, password, code).execute();
			}
		    }
		}
	    }
	}
    }

    /**
     * Same phone validation as sendRegisterCode, but for the reset page's field. On success it
     * requests the forgot-password SMS.
     */
    private void sendResetCode() {
	String phone = resetUsernameInput.getText().toString().trim();
	if (TextUtils.isEmpty(phone)) {
	    CommonUtil.alert("请输入手机号码!");
	    resetUsernameInput.requestFocus();
	} else if (phone.length() < 11 || !phone.startsWith("1")) {
	    CommonUtil.alert("请正确输入手机号码!");
	    resetUsernameInput.requestFocus();
	} else {
	    new SendResetCodeTask(phone).execute();
	}
    }

    /**
     * Validates the reset form: phone, SMS code, new password of at least 6 trimmed characters,
     * and a matching confirmation. Unlike registration there is no agreement checkbox and no
     * nickname.
     */
    private void resetPassword() {
	String username = resetUsernameInput.getText().toString().trim();
	if (TextUtils.isEmpty(username)) {
	    CommonUtil.alert("请输入手机号码!");
	    resetUsernameInput.requestFocus();
	} else if (username.length() < 11 || !username.startsWith("1")) {
	    CommonUtil.alert("请正确输入手机号码!");
	    resetUsernameInput.requestFocus();
	} else {
	    String code = resetCodeInput.getText().toString().trim();
	    if (TextUtils.isEmpty(code)) {
		CommonUtil.alert("请输入短信验证码!");
		resetCodeInput.requestFocus();
	    } else {
		String password = resetPasswordInput.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
		    CommonUtil.alert("请输入新密码!");
		    resetPasswordInput.requestFocus();
		} else if (password.length() < 6) {
		    CommonUtil.alert("请输入6位以上密码");
		    resetPasswordInput.requestFocus();
		} else {
		    String password2 = resetPassword2Input.getText().toString().trim();
		    if (!password.equals(password2)) {
			CommonUtil.alert("两次密码输入不一致!");
			resetPassword2Input.requestFocus();
		    } else {
			CommonUtil.hideCurrActivitySoftInput(activity);
			new ResetPasswordTask(username, password, code).execute();
		    }
		}
	    }
	}
    }

    /**
     * Forwards activity results to UMShareAPI. The social OAuth flows finish through here, and
     * without this call their listeners may never be notified.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks only that username and password are non-empty after trimming; format and length are
     * left to the server. Both onClick and the password field's editor listener call it.
     */
    private void login() {
	String username = usernameInput.getText().toString().trim();
	if (TextUtils.isEmpty(username)) {
	    CommonUtil.alert("用户名 不能为空!");
	    usernameInput.requestFocus();
	} else {
	    String password = passwordInput.getText().toString().trim();
	    if (TextUtils.isEmpty(password)) {
		CommonUtil.alert("密码 不能为空!");
		passwordInput.requestFocus();
	    } else {
		CommonUtil.hideCurrActivitySoftInput(activity);
		new PasswordLoginTask(username, password).execute();
	    }
	}
    }

    /**
     * 页面切换
     */
    public void showPage(int page) {
	// Chooses the slide direction by comparing the target with the current index. Going forward,
	// for example from 0 to 2, slides in from the right with push_left. Going back, or to the page
	// already shown, uses push_right.
	if (page > viewFlipper.getDisplayedChild()) {
	    viewFlipper.setInAnimation(activity, R.anim.push_left_in);
	    viewFlipper.setOutAnimation(activity, R.anim.push_left_out);
	} else {
	    viewFlipper.setInAnimation(activity, R.anim.push_right_in);
	    viewFlipper.setOutAnimation(activity, R.anim.push_right_out);
	}

	viewFlipper.setDisplayedChild(page);
	// Sets the title for the three known pages. Any other index changes the page but leaves the
	// title as it was.
	switch (page) {
	    case 0:
		titleView.setText("登 录");
		break;
	    case 1:
		titleView.setText("注 册");
		break;
	    case 2:
		titleView.setText("重置密码");
		break;
	    default:
		break;
	}
    }

    /**
     * Handles the hardware back key like the on-screen back button and returns true to consume it.
     * Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (viewFlipper.getDisplayedChild() != 0) {
		showPage(0);
	    } else {
		back(activity);
	    }
	    result = true;
	} else {
	    result = super.onKeyDown(keyCode, event);
	}
	return result;
    }

    /**
     * Password login. Its onPreExecute sets loggingIn and shows the inline loading view rather
     * than a dialog. On success it returns with back(activity).
     */
    private class PasswordLoginTask extends AsyncTask<Void, Void, ResultModel<RespLoginInfo>> {
	private String username;
	private String password;

	public PasswordLoginTask(String username, String password) {
	    this.username = username;
	    this.password = password;
	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    loggingIn = true;
	    loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the background thread. Any exception from ServerApi.login is dropped and null is
	 * returned, which handleResult reports as a network failure.
	 */
	protected ResultModel<RespLoginInfo> request(Void... params) {
	    ResultModel<RespLoginInfo> result = null;
	    try {
		result = ServerApi.login(username, password);
	    } catch (Exception e) {
	    }
	    return result;
	}

	protected void onCancelled() {
	    super.onCancelled();
	    loggingIn = false;
	    loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs on the main thread. Clearing loggingIn and the loading view first means the form is
	 * usable again on every outcome. On code 200 it saves username, identity and uid. If the
	 * response has no user, the uid is left unchanged but App.currentUser becomes null. Any other
	 * code shows the server's error message.
	 */
	protected void handleResult(ResultModel<RespLoginInfo> result) {
	    super.onPostExecute(result);
	    loadingView.setVisibility(View.INVISIBLE);
	    loggingIn = false;
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    Constant.setUsername(username);
		    Constant.setIdentity(result.getResult().getIdentity());
		    UserModel user = result.getResult().getUser();
		    if (user != null) {
			Constant.setUid(user.getId() + "");
		    }
		    App.currentUser = user;
		    back(activity);
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("登录失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<RespLoginInfo> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<RespLoginInfo> doInBackground(Void... params) {
	    return request(params);
	}
    }

    /**
     * Requests the registration SMS with a wait dialog. The 60-second countdown starts only on
     * code 200, so a failed request leaves the button usable.
     */
    private class SendRegisterCodeTask extends AsyncTask<Void, Void, ResultModel> {
	private String phone;

	public SendRegisterCodeTask(String phone) {
	    this.phone = phone;
	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    showWaitDialog("正在获取验证码,请稍后...", true);
	}

	protected ResultModel request(Void... params) {
	    ResultModel result = null;
	    try {
		result = ServerApi.sendRegisterSms(phone);
	    } catch (Exception e) {
	    }
	    return result;
	}

	/**
	 * Closes the wait dialog first on every outcome. Then a 200 starts startRegisterCountdown, a
	 * server error shows its message, and null shows a network alert.
	 */
	protected void handleResult(ResultModel result) {
	    super.onPostExecute(result);
	    closeWaitDialog();
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    startRegisterCountdown();
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("请求失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel doInBackground(Void... params) {
	    return request(params);
	}
    }

    /**
     * Submits the registration with the SMS code. A 200 response is handled like a password login:
     * the phone number is saved as username, the identity, uid and current user are stored, and
     * the activity is left.
     */
    private class RegisterTask extends AsyncTask<Void, Void, ResultModel<RespLoginInfo>> {
	private String username;
	private String nickname;
	private String password;
	private String code;

	public RegisterTask(String username, String nickname, String password, String code) {
	    this.username = username;
	    this.nickname = nickname;
	    this.password = password;
	    this.code = code;
	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    showWaitDialog("正在提交注册信息,请稍后...", true);
	}

	protected ResultModel<RespLoginInfo> request(Void... params) {
	    ResultModel<RespLoginInfo> result = null;
	    try {
		result = ServerApi.registerWithCode(username, nickname, password, code);
	    } catch (Exception e) {
	    }
	    return result;
	}

	protected void handleResult(ResultModel<RespLoginInfo> result) {
	    super.onPostExecute(result);
	    closeWaitDialog();
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    Constant.setUsername(username);
		    Constant.setIdentity(result.getResult().getIdentity());
		    UserModel user = result.getResult().getUser();
		    if (user != null) {
			Constant.setUid(user.getId() + "");
		    }
		    App.currentUser = user;
		    back(activity);
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("注册失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<RespLoginInfo> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<RespLoginInfo> doInBackground(Void... params) {
	    return request(params);
	}
    }

    /**
     * Counts down 60 seconds in 1-second ticks for the SMS buttons. It counts its own onTick calls
     * instead of reading millisUntilFinished, so the value it shows is 60 minus the calls so far:
     * the first shows 59, the tenth 50.
     */
    class SmsCountdownTimer extends CountDownTimer {
	private int tick = 0;
	private CountdownCallback callback;

	public SmsCountdownTimer(CountdownCallback callback) {
	    super(1000 * 60, 1000);
	    tick = 0;
	    this.callback = callback;
	}

	@Override
	public void onFinish() {
	    // Resets the count before telling the callback, so the field starts at zero again when the
	    // timer finishes.
	    tick = 0;
	    callback.onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	    tick++;
	    callback.onTick(60 - tick);
	}
    }

    /**
     * Lets startRegisterCountdown and startResetCountdown supply their own button text and
     * re-enable logic while sharing one timer class.
     */
    interface CountdownCallback {
	void onTick(int secondsLeft);

	void onFinish();
    }

    /**
     * Weibo login. params[0] is the profile map from weiboInfoListener and is sent to
     * ServerApi.loginFromWeibo. On success it stores identity and uid but not a username, and
     * closes with finish() rather than back().
     */
    private class WeiboLoginTask extends AsyncTask<Map<String, String>, Void, ResultModel<RespLoginInfo>> {

	protected void onPreExecute() {
	    super.onPreExecute();
	    loadingView.setVisibility(View.VISIBLE);
	}

	protected ResultModel<RespLoginInfo> request(Map<String, String>... params) {
	    ResultModel<RespLoginInfo> result = null;
	    try {
		result = ServerApi.loginFromWeibo(params[0]);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return result;
	}

	protected void onCancelled() {
	    super.onCancelled();
	    loggingIn = false;
	    loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same result handling as the other third-party logins. Null means an exception or network
	 * failure, 200 means success, and any other code shows the server message.
	 */
	protected void handleResult(ResultModel<RespLoginInfo> result) {
	    super.onPostExecute(result);
	    loadingView.setVisibility(View.INVISIBLE);
	    loggingIn = false;
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    Constant.setIdentity(result.getResult().getIdentity());
		    UserModel user = result.getResult().getUser();
		    if (user != null) {
			Constant.setUid(user.getId() + "");
		    }
		    App.currentUser = user;
		    finish();
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("登录失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<RespLoginInfo> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<RespLoginInfo> doInBackground(Map<String, String>... params) {
	    return request(params);
	}
    }

    /**
     * QQ login from the profile map delivered by qqInfoListener. It handles results like
     * WeiboLoginTask and finishes the activity on success.
     */
    private class QqLoginTask extends AsyncTask<Map<String, String>, Void, ResultModel<RespLoginInfo>> {

	protected void onPreExecute() {
	    super.onPreExecute();
	    loadingView.setVisibility(View.VISIBLE);
	}

	protected ResultModel<RespLoginInfo> request(Map<String, String>... params) {
	    ResultModel<RespLoginInfo> result = null;
	    try {
		result = ServerApi.loginFromQq(params[0]);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return result;
	}

	protected void onCancelled() {
	    super.onCancelled();
	    loggingIn = false;
	    loadingView.setVisibility(View.INVISIBLE);
	}

	protected void handleResult(ResultModel<RespLoginInfo> result) {
	    super.onPostExecute(result);
	    loadingView.setVisibility(View.INVISIBLE);
	    loggingIn = false;
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    Constant.setIdentity(result.getResult().getIdentity());
		    UserModel user = result.getResult().getUser();
		    if (user != null) {
			Constant.setUid(user.getId() + "");
		    }
		    App.currentUser = user;
		    finish();
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("登录失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<RespLoginInfo> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<RespLoginInfo> doInBackground(Map<String, String>... params) {
	    return request(params);
	}
    }

    /**
     * WeChat login from the profile map delivered by weixinInfoListener. It handles results like
     * WeiboLoginTask and finishes the activity on success.
     */
    private class WeixinLoginTask extends AsyncTask<Map<String, String>, Void, ResultModel<RespLoginInfo>> {

	protected void onPreExecute() {
	    super.onPreExecute();
	    loadingView.setVisibility(View.VISIBLE);
	}

	protected ResultModel<RespLoginInfo> request(Map<String, String>... params) {
	    ResultModel<RespLoginInfo> result = null;
	    try {
		result = ServerApi.loginFromWx(params[0]);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return result;
	}

	protected void onCancelled() {
	    super.onCancelled();
	    loggingIn = false;
	    loadingView.setVisibility(View.INVISIBLE);
	}

	protected void handleResult(ResultModel<RespLoginInfo> result) {
	    super.onPostExecute(result);
	    loadingView.setVisibility(View.INVISIBLE);
	    loggingIn = false;
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    Constant.setIdentity(result.getResult().getIdentity());
		    UserModel user = result.getResult().getUser();
		    if (user != null) {
			Constant.setUid(user.getId() + "");
		    }
		    App.currentUser = user;
		    finish();
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("登录失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<RespLoginInfo> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<RespLoginInfo> doInBackground(Map<String, String>... params) {
	    return request(params);
	}
    }

    /**
     * Requests the forgot-password SMS. On code 200 it starts the reset countdown, which disables
     * the reset page's code button and phone field.
     */
    private class SendResetCodeTask extends AsyncTask<Void, Void, ResultModel> {
	private String phone;

	public SendResetCodeTask(String phone) {
	    this.phone = phone;
	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    showWaitDialog("正在获取验证码,请稍后...", true);
	}

	protected ResultModel request(Void... params) {
	    ResultModel result = null;
	    try {
		result = ServerApi.sendForgetSms(phone);
	    } catch (Exception e) {
	    }
	    return result;
	}

	protected void handleResult(ResultModel result) {
	    super.onPostExecute(result);
	    closeWaitDialog();
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    startResetCountdown();
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("请求失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel doInBackground(Void... params) {
	    return request(params);
	}
    }

    /**
     * Submits the new password with the SMS code. Success does not log the user in: it saves the
     * username and identity, goes back to the login page and asks the user to sign in again.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, ResultModel<ResetPwdRsp>> {
	private String username;
	private String password;
	private String code;

	public ResetPasswordTask(String username, String password, String code) {
	    this.username = username;
	    this.password = password;
	    this.code = code;
	}

	protected void onPreExecute() {
	    super.onPreExecute();
	    showWaitDialog("正在提交密码信息,请稍后...", true);
	}

	protected ResultModel<ResetPwdRsp> request(Void... params) {
	    ResultModel<ResetPwdRsp> result = null;
	    try {
		result = ServerApi.resetPassword(username, password, code);
	    } catch (Exception e) {
	    }
	    return result;
	}

	protected void handleResult(ResultModel<ResetPwdRsp> result) {
	    super.onPostExecute(result);
	    closeWaitDialog();
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    // Saving the username means the login page's username field will hold this number the
		    // next time the activity starts and calls initViews.
		    Constant.setUsername(username);
		    Constant.setIdentity(result.getResult().getIdentity());
		    showPage(0);
		    CommonUtil.alert("提交成功,请重新登录!");
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("提交失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<ResetPwdRsp> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<ResetPwdRsp> doInBackground(Void... params) {
	    return request(params);
	}
    }

    /**
     * Sets the static flag before the timer starts, so onClick ignores further taps right away. It
     * also disables the code button and the phone field for the 60 seconds, so the number the code
     * went to cannot change. The callback's onFinish undoes all three.
     */
    private void startRegisterCountdown() {
	registerCodeSending = true;
	SmsCountdownTimer countdownTimer = new SmsCountdownTimer(new CountdownCallback() {
	    public void onTick(int secondsLeft) {
		regCodeButton.setText("等待" + secondsLeft + "秒");
	    }

	    public void onFinish() {
		registerCodeSending = false;
		regCodeButton.setText("获取验证码");
		regCodeButton.setEnabled(true);
		regUsernameInput.setEnabled(true);
	    }
	});
	countdownTimer.start();
	regCodeButton.setEnabled(false);
	regUsernameInput.setEnabled(false);
    }

    /**
     * Reset-page counterpart of startRegisterCountdown. It uses resetCodeSending and the reset
     * page's button and phone field.
     */
    private void startResetCountdown() {
	resetCodeSending = true;
	SmsCountdownTimer countdownTimer = new SmsCountdownTimer(new CountdownCallback() {
	    public void onTick(int secondsLeft) {
		resetCodeButton.setText("等待" + secondsLeft + "秒");
	    }

	    public void onFinish() {
		resetCodeSending = false;
		resetCodeButton.setText("获取验证码");
		resetCodeButton.setEnabled(true);
		resetUsernameInput.setEnabled(true);
	    }
	});
	countdownTimer.start();
	resetCodeButton.setEnabled(false);
	resetUsernameInput.setEnabled(false);
    }

    /**
     * Called through KZMobGameInterface once the dialog yields a token. A null token starts
     * nothing; otherwise token and uid become params[0] and params[1] of TokenLoginTask.
     */
    @Override
    public void onReceiveToken(String token,String uid) {
	if(token!=null)
	{
	    new TokenLoginTask().execute(token,uid);
	}
    }

    /**
     * Logs in with the KZMobGame token and uid through ServerApi.loginFromKz. It shows the inline
     * loading view and handles the result like the other third-party logins, finishing the
     * activity on success.
     */
    private class TokenLoginTask extends AsyncTask<String, Void, ResultModel<RespLoginInfo>> {

	protected void onPreExecute() {
	    super.onPreExecute();
	    loadingView.setVisibility(View.VISIBLE);
	}

	protected ResultModel<RespLoginInfo> request(String... params) {
	    ResultModel<RespLoginInfo> result = null;
	    try {
		result = ServerApi.loginFromKz(params[0], params[1]);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return result;
	}

	protected void onCancelled() {
	    super.onCancelled();
	    loggingIn = false;
	    loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * On code 200 it stores identity, uid and the current user. A server error shows its message,
	 * and a null result from a failed request shows the network alert.
	 */
	protected void handleResult(ResultModel<RespLoginInfo> result) {
	    super.onPostExecute(result);
	    loadingView.setVisibility(View.INVISIBLE);
	    loggingIn = false;
	    if (result != null) {
		if (result.getErrorCode() == 200) {
		    Constant.setIdentity(result.getResult().getIdentity());
		    UserModel user = result.getResult().getUser();
		    if (user != null) {
			Constant.setUid(user.getId() + "");
		    }
		    App.currentUser = user;
		    finish();
		} else {
		    CommonUtil.alert(result.getErrorMessage() + "");
		}
	    } else {
		CommonUtil.alert("登录失败,请检查网络!");
	    }
	}

	@Override
	protected void onPostExecute(ResultModel<RespLoginInfo> result) {
	    handleResult(result);
	}

	@Override
	protected ResultModel<RespLoginInfo> doInBackground(String... params) {
	    return request(params);
	}
    }
}
