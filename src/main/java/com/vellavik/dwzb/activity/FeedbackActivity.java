/*
 * Sends the text typed into a feedback box to the server on a background task and closes the
 * screen when the server accepts it. The click handler routes the back button and the submit
 * button, and submitFeedback checks the submitting flag and the trimmed text before starting
 * FeedbackSubmitTask. That task sets the flag and shows a wait dialog before the server call, then
 * clears the flag, closes the dialog and reports the outcome on the main thread.
 */
package com.vellavik.dwzb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ResultModel;

public class FeedbackActivity extends BaseActivity implements OnClickListener{
	
	private View backView;
	/**
	 * Holds this activity so the listeners and the inner task can pass it to back().
	 */
	private FeedbackActivity self;
	
	private EditText feedbackInput;
	private View submitView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.act_more_feedback);
		initViews();
	}
	
	private void initViews(){
		
		backView = findViewById(R.id.view_btn_back);
		backView.setOnClickListener(self);
		
		feedbackInput = (EditText)findViewById(R.id.feedback_edit);
		submitView = findViewById(R.id.feedback_submit);
		submitView.setOnClickListener(self);
		
	}
	
	/**
	 * Blocks a second submission while one is running; it is set in onPreExecute and cleared in
	 * onCancelled or onSubmitResult.
	 */
	boolean submitting = false;
	
	/**
	 * 提交意见反馈
	 */
	private void submitFeedback(){

		//正在提交
		if(submitting){
			CommonUtil.alert("反馈内容提交中...");
			return;
		}
		
		// Trimming makes input of only whitespace count as empty, so it is rejected below.
		String content = feedbackInput.getText().toString().trim();
		
		if(TextUtils.isEmpty(content)){
			CommonUtil.alert("请填写反馈内容...");
			feedbackInput.requestFocus();
		}
		else{
			
			//提交
			new FeedbackSubmitTask(content).execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.view_btn_back:
			back(self);
			break;
		case R.id.feedback_submit:
			submitFeedback();
			break;
		}
	}
	
	/**
	 * 提交反馈意见的异步任务
	 *
	 */
	class FeedbackSubmitTask extends AsyncTask<Void, Void, ResultModel>{
		
		private String content;
		
		public FeedbackSubmitTask(String content){
			this.content = content;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			submitting = true;
			showWaitDialog("提交中,请稍后...", true);
		}

		@Override
		protected ResultModel doInBackground(Void... params) {
			
			ResultModel model = null;
			
			// Any exception leaves model null, which onSubmitResult reports as a network failure.
			try{
				model = ServerApi.addSuggest(content);
			}catch(Exception e){}
			
			return model;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			submitting = false;
		}

		@Override
		protected void onPostExecute(ResultModel model) {
			super.onPostExecute(model);
			onSubmitResult(model);
		}
		
		protected void onSubmitResult(ResultModel model){
			closeWaitDialog();
			submitting = false;
			if(model!=null){
				// Only code 200 counts as success; any other code shows the server's message and
				// keeps the screen open.
				if(model.getErrorCode()==200){
					CommonUtil.alert("反馈已提交!");
					back(self);
				}
				else {
					CommonUtil.alert(model.getErrorMessage());
				}
			}
			else {
				CommonUtil.alert("无法提交反馈意见,请检查网络!");
			}
		}
	
	}
	

}
