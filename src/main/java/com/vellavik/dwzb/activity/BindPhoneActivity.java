/*
 * Lets a user replace an already bound phone number. The current number is read from the logged-in
 * user and shown each time the screen resumes. A new number is checked locally and against the
 * shown one, and an SMS code is requested in a background task; on code 200 a 60-second countdown
 * locks the number field and the code button. Submit sends the number and code, with no password,
 * in a second task. A null result is reported as a network failure and other codes show the server
 * message; on success the current user's number is updated and the screen closes.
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
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.UserModel;

public class BindPhoneActivity extends BaseActivity implements OnClickListener{

	private View backView;
	private BindPhoneActivity self;
	
	private TextView boundPhoneText; // 已绑定的手机 - 展示
	
	private EditText phoneInput; // 新绑定的手机号输入框
	private EditText codeInput;  // 短信验证码 输入框 
	
	private Button   getCodeButton; // 获得验证码 - 按钮
	private Button   submitButton;  // 提交 - 按钮 
	
	/**
	 * Captured once in onCreate; if it is null, onResume leaves the shown number untouched.
	 */
	private UserModel user;  // 当前登陆的用户
	
	private boolean codeSending = false;  // 正在发送验证码 - 标记位
	private CountDownTimer codeTimer;  // 验证码倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;	
		setContentView(R.layout.act_bind_phone);
		user = App.currentUser;
		
		initViews();
	}
	
	private void initViews(){
		backView = findViewById(R.id.view_btn_back);
		backView.setOnClickListener(self);
		
		boundPhoneText = (TextView)findViewById(R.id.binded_phonenum);
		
		phoneInput = (EditText)findViewById(R.id.bind_phone);
		codeInput = (EditText)findViewById(R.id.bind_checkcode);
		

		getCodeButton = (Button)findViewById(R.id.bind_getcheckcode);
		submitButton = (Button)findViewById(R.id.bind_submit);
		
		getCodeButton.setOnClickListener(self);
		submitButton.setOnClickListener(self);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (codeTimer != null) {
			codeTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(user!=null){
			boundPhoneText.setText(TextUtils.isEmpty(user.getMobilephone())?
					"":
					user.getMobilephone());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.bind_getcheckcode:  //获取验证码
			requestCode();
			break;
		case R.id.bind_submit:  // 提交绑定手机
			submit();
			break;
		case R.id.view_btn_back:
			back(self);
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
		
		if(mobilePhone.length()<11||!mobilePhone.startsWith("1")){
			CommonUtil.alert("请正确输入手机号码!");
			phoneInput.requestFocus();
			return;
		}
		
		// Compares against the displayed text, not the user object, so the check uses whatever
		// onResume last put on screen.
		if(mobilePhone.equals(boundPhoneText.getText().toString())){
			CommonUtil.alert("新手机号和当前绑定手机号一致！");
			phoneInput.requestFocus();
			return;
		}
		
		// 隐藏输入键盘
		CommonUtil.hideCurrActivitySoftInput(self);
		
		// 发送验证码
		new BindPhoneSendCodeTask(mobilePhone).execute();
	}
	
	/**
	 * 提交绑定
	 * 
	 */
	private void submit(){
		// Checks the phone the same way as requestCode, then requires a non-empty code; the first
		// failing check alerts, focuses the field and stops.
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
		
		// 隐藏输入键盘
		CommonUtil.hideCurrActivitySoftInput(self);
		
		// 提交更换手机号
		new BindPhoneChangeTask(mobilePhone, checkcode).execute();
	}
	
	//发送验证码
	private class BindPhoneSendCodeTask extends AsyncTask<Void, Void, ResultModel>{
		
		private String phone;
		public  BindPhoneSendCodeTask(String phone){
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
				// A swallowed exception leaves result null, which onCodeResult reports as a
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
		 * Runs on the main thread after the request; only code 200 starts the countdown.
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
	 * 60 s total with 1 s ticks; seconds left come from counting ticks, so the first tick shows 59
	 * and the second 58.
	 */
	class BindPhoneCodeTimer extends CountDownTimer{

		private int elapsed = 0; // 已经经过的时间 

		BindPhoneCountDownCallback callback;
		
		public BindPhoneCodeTimer(BindPhoneCountDownCallback callback) {
			super(60 * 1000, 1000);
			elapsed = 0;
			this.callback = callback;
		}

		@Override
		public void onFinish(){
			elapsed = 0;
			callback.onFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			elapsed++;
			callback.onTick(60 - elapsed);
		}
	}
	
	interface BindPhoneCountDownCallback{
		void onTick(int secondsLeft);
		void onFinish();
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountDown(){
		codeSending = true;
		codeTimer = new BindPhoneCodeTimer(new BindPhoneCountDownCallback() {			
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
	 * 提交更改绑定的手机号
	 *
	 */
	private class BindPhoneChangeTask extends AsyncTask<Void, Void, ResultModel>{
		
		private String phone;
		private String code;
		public  BindPhoneChangeTask(String phone,String code){
			this.phone = phone;
			this.code = code;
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
				// Passes null as the password, since this screen collects none.
				result = ServerApi.bindPhone(phone, code, null);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			onChangeResult(result);
		}
		
		/**
		 * On code 200, writes the new number to App.currentUser so onResume and other readers of
		 * it see the change, then closes the screen.
		 */
		protected void onChangeResult(ResultModel result){
			closeWaitDialog();
			if(result!=null){
				//请求成功
				if(result.getErrorCode()==200){
					CommonUtil.alert("更换手机号成功!");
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
