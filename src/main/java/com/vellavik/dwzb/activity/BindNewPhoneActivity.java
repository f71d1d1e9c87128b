/*
 * Lets the user bind a phone number together with a new password. The number is checked locally,
 * and an SMS code is requested in a background task; once the server accepts, a 60-second
 * countdown locks the number field and the code button. Submitting re-checks the number, requires
 * a code and two matching passwords, and sends all three in a second background task. Both tasks
 * show a wait dialog first, then on the main thread treat a null result as a network failure and
 * any code other than 200 as a server message to show. On success the shared current user gets the
 * new number and the screen closes.
 */
package com.vellavik.dwzb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ResultModel;

public class BindNewPhoneActivity extends BaseActivity implements OnClickListener{

	private View backView;
	/**
	 * Points at this activity so listeners, keyboard hiding and back() can use it from inner
	 * classes; it must be set before initViews registers it as the click listener.
	 */
	private BindNewPhoneActivity self;
	
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private EditText confirmInput;
	
	private Button getCodeButton;
	private Button submitButton;
	
	private boolean codeSending = false;  // 正在发送验证码 - 标记位
	/**
	 * Stays null until the server accepts a code request, which is why onDestroy checks it before
	 * cancelling.
	 */
	private CountDownTimer codeTimer;  // 验证码倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;	
		setContentView(R.layout.act_bind_new_phone);
		initViews();
	}
	
	private void initViews(){
		backView = findViewById(R.id.view_btn_back);
		backView.setOnClickListener(self);
		
		phoneInput = (EditText)findViewById(R.id.bind_phone);
		codeInput = (EditText)findViewById(R.id.bind_checkcode);
		passwordInput = (EditText)findViewById(R.id.password);
		confirmInput = (EditText)findViewById(R.id.password_comfig);
		
		getCodeButton = (Button)findViewById(R.id.bind_getcheckcode);
		submitButton = (Button)findViewById(R.id.bind_submit);
		
		getCodeButton.setOnClickListener(self);
		submitButton.setOnClickListener(self);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from writing to the button and phone field after the
		// activity is gone.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.bind_getcheckcode:  //获取验证码
			requestCode();
			break;
			
		case R.id.bind_submit:
			submit();
			break;
		case R.id.view_btn_back:
			back(self);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void requestCode(){
		String mobilePhone = phoneInput.getText().toString().trim();
		
		if(TextUtils.isEmpty(mobilePhone)){
			CommonUtil.alert("请输入手机号码!");
			phoneInput.requestFocus();
			return;
		}
		
		// Rejects trimmed input shorter than 11 characters or not starting with "1"; longer input
		// is not rejected here, so 12 characters starting with "1" pass.
		if(mobilePhone.length()<11||!mobilePhone.startsWith("1")){
			CommonUtil.alert("请正确输入手机号码!");
			phoneInput.requestFocus();
			return;
		}
		
		// 隐藏输入键盘
		CommonUtil.hideCurrActivitySoftInput(self);
		
		// 发送验证码
		new BindNewPhoneSendCodeTask(mobilePhone).execute();
	}
	
	/**
	 * Alerts and focuses the first failing field, then returns false. Checks run in order: both
	 * fields non-empty, trimmed password length 6 to 15 inclusive, then trimmed values equal. For
	 * example, 5 characters fail the second check, and "abc123" against "abc124" fails the third.
	 */
	private boolean validatePasswords(){
		if(TextUtils.isEmpty(passwordInput.getText().toString().trim())
				||TextUtils.isEmpty(confirmInput.getText().toString().trim())
				){
			CommonUtil.alert("请输入密码!");
			passwordInput.requestFocus();
			return false;
		}
		if(passwordInput.getText().toString().trim().length()<6||
				passwordInput.getText().toString().trim().length()>15){
			CommonUtil.alert("请输入6-15位英文字母+数字!");
			passwordInput.requestFocus();
			return false;
		}
		if(!passwordInput.getText().toString().trim().equals(confirmInput.getText().toString().trim())){
			CommonUtil.alert("两次密码输入不一致!");
			confirmInput.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * 提交绑定
	 */
	private void submit(){
		String mobilePhone = phoneInput.getText().toString().trim();
		
		if(TextUtils.isEmpty(mobilePhone)){
			CommonUtil.alert("请输入手机号码!");
			phoneInput.requestFocus();
			return;
		}
		
		if(mobilePhone.length()<11||!mobilePhone.startsWith("1")){
			CommonUtil.alert("请正确输入手机号码!");
			phoneInput.requestFocus();
			return;
		}
		
		String checkcode = codeInput.getText().toString().trim();
		
		if(TextUtils.isEmpty(checkcode)){
			CommonUtil.alert("请输入短信验证码!");
			codeInput.requestFocus();
			return;
		}
		
		
		if(!validatePasswords()){
			return;
		}
		
		// 隐藏输入键盘
		CommonUtil.hideCurrActivitySoftInput(self);
		
		// 提交绑定
		new BindNewPhoneBindTask(mobilePhone, checkcode, passwordInput.getText().toString().trim()).execute();
	}
	
	//发送验证码
	private class BindNewPhoneSendCodeTask extends AsyncTask<Void, Void, ResultModel>{
		
		private String phone;
		public  BindNewPhoneSendCodeTask(String phone){
			this.phone = phone;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("正在获取验证码,请稍后...", true);
		}
		@Override
		protected ResultModel doInBackground(Void... params) {
			ResultModel result = null;
			try{
				// Any exception is swallowed, leaving result null so onCodeResult reports a
				// network failure.
				result = ServerApi.sendBindSms(phone);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			onCodeResult(result);
		}
		
		/**
		 * Runs on the main thread via onPostExecute, so it can touch views; error code 200 is
		 * treated as success.
		 */
		protected void onCodeResult(ResultModel result){
			closeWaitDialog();
			if(result!=null){
				//请求成功
				if(result.getErrorCode()==200){
					//开启倒计时
					startCountDown();
				}
				else{
					CommonUtil.alert(""+result.getErrorMessage());
				}
			}
			else{
				CommonUtil.alert("请求失败,请检查网络!");
			}
		}
	}
	
	/**
	 * Runs for 60 s with 1 s ticks and derives seconds left by counting ticks rather than reading
	 * millisUntilFinished: the first tick shows 60-1=59, the second 58.
	 */
	class BindNewPhoneCodeTimer extends CountDownTimer{

		private int elapsed = 0; // 已经经过的时间 

		BindNewPhoneCountDownCallback callback;
		
		public BindNewPhoneCodeTimer(BindNewPhoneCountDownCallback callback) {
			super(60 * 1000, 1000);
			elapsed = 0;
			this.callback = callback;
		}

		@Override
		public void onFinish(){
			// Resets the count so the value does not carry over into a later finish.
			elapsed = 0;
			callback.onFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			elapsed++;
			callback.onTick(60 - elapsed);
		}

	}
	
	interface BindNewPhoneCountDownCallback{
		void onTick(int secondsLeft);
		void onFinish();
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountDown(){
		codeSending = true;
		codeTimer = new BindNewPhoneCodeTimer(new BindNewPhoneCountDownCallback() {			
			@Override
			public void onTick(int secondsLeft) {
				getCodeButton.setText("等待"+secondsLeft+"秒");
			}
			
			@Override
			public void onFinish() {
				codeSending = false;
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
				phoneInput.setEnabled(true);
			}
		}).start();
		getCodeButton.setClickable(false);
		phoneInput.setEnabled(false);
	}
	
	/**
	 * 提交绑定
	 *
	 */
	private class BindNewPhoneBindTask extends AsyncTask<Void, Void, ResultModel>{
		
		private String phone;
		private String code;
		private String password;
		public  BindNewPhoneBindTask(String phone,String code,String password){
			this.phone = phone;
			this.code = code;
			this.password = password;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog("正在提交信息,请稍后...", true);
		}
		@Override
		protected ResultModel doInBackground(Void... params) {
			ResultModel result = null;
			try{
				// As in the send-code task, a swallowed exception leaves result null, which
				// onBindResult reports as a failed bind.
				result = ServerApi.bindPhone(phone, code, password);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			onBindResult(result);
		}
		
		/**
		 * On code 200, stores the phone this task was built with on App.currentUser before closing
		 * the screen.
		 */
		protected void onBindResult(ResultModel result){
			closeWaitDialog();
			if(result!=null){
				//请求成功
				if(result.getErrorCode()==200){
					CommonUtil.alert("绑定手机号成功!");
					App.currentUser.setMobilephone(phone);
					back(self);
				}
				else{
					CommonUtil.alert(""+result.getErrorMessage());
				}
			}
			else{
				CommonUtil.alert("绑定失败,请检查网络!");
			}
		}
	}
}
