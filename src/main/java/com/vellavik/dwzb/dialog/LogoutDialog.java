/*
 * Tells the user that the account was signed out because it was used on another device or the
 * password changed. The user can then re-login or dismiss. Re-login closes the dialog and opens
 * `LoginActivity`. Dismiss clears the stored identity and starts `InitDataTask`. That task waits
 * two seconds and then fetches login-server data in the background. On success it publishes the
 * user, server and share fields to static fields on `App` and caches user and server to files. A
 * 501 or 502 response triggers a retry with a higher attempt number. Any other failure alerts the
 * user and reloads user and server from those cache files.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.common.util.MyObjectSerializable;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LoginActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.LoginServerModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.ServerModel;
import com.vellavik.dwzb.model.UserModel;

public class LogoutDialog extends Dialog {

    public LogoutDialog(Context context) {
    	// The translucent no-title theme lets the layout draw its own popup over the current
    	// screen.
    	super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.pop_title);
        TextView content = (TextView) findViewById(R.id.pop_content);
        Button cancle = (Button) findViewById(R.id.pop_cancle);
        Button submit = (Button) findViewById(R.id.pop_submit);
        
        // The title, body and positive-button texts are set in code after inflation, so they
        // override whatever the layout holds.
        submit.setText("重新登录");
        title.setText("下线通知");
        content.setText("您的账号在其他设备登录或密码已被修改，如非本人操作，则密码可能已泄露，建议立即修改密码。");
        
        cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				
				// The identity is cleared before the task starts, and each retry in
				// `handleInitResult` clears it again before its own fetch.
				Constant.removeIdentity();
				// The attempt count starts at 1. `handleInitResult` compares it against 5 to bound
				// the retries.
				new InitDataTask(1).execute();
			}
		});
        
        submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				Intent intent = new Intent(getContext(), LoginActivity.class);
				getContext().startActivity(intent);
			}
		});
    }
    
    /**
     * Runs as an `AsyncTask`. `fetchInitData` runs on a worker thread and `handleInitResult` runs
     * on the main thread. It uses the dialog's `getContext()`, so it keeps working after the
     * dialog is dismissed.
     */
    class InitDataTask extends AsyncTask<Void, Void, ResultModel<LoginServerModel>> {

        /**
         * The 1-based attempt number carried into each new task.
         */
        private int retryCount;
    	
    	public InitDataTask(int retryCount) {
    		this.retryCount = retryCount;
    	}
    	
        @Override
        protected ResultModel<LoginServerModel> doInBackground(Void... params) {
            return fetchInitData(params);
        }

        @Override
        protected void onPostExecute(ResultModel<LoginServerModel> result) {
            handleInitResult(result);
        }

        protected ResultModel<LoginServerModel> fetchInitData(Void... params) {
            ResultModel<LoginServerModel> result = null;

            try {
                // Every attempt, retries included, sleeps 2 seconds first. Six attempts therefore
                // spend at least 12 seconds sleeping.
                Thread.sleep(2 * 1000);
                result = ServerApi.fetchLoginServer(getContext());
                if (result != null && result.getErrorCode() == 200) {
                    // If `getResult()` is null, the resulting `NullPointerException` is caught
                    // below and the 200 result is still returned unchanged.
                    App.currentServer = result.getResult().getServer();
                    App.currentUser = result.getResult().getUser();
                    App.shareContent = result.getResult().getShare_content();
                    App.shareTitle = result.getResult().getShare_title();
                    App.shareUrl = result.getResult().getShare_url();
                    // A null user or server leaves the previous cache file in place, so the
                    // fallback path can still read it.
                    if (App.currentUser != null) {
                        MyObjectSerializable.writeObjectToFile(App.currentUser, App.cacheDir + "user.obj");
                    }
                    if (App.currentServer != null) {
                        MyObjectSerializable.writeObjectToFile(App.currentServer, App.cacheDir + "server.obj");
                    }
                }
            } catch (Exception e) {
                // A failure in the request leaves `result` null. A failure after the request keeps
                // the fetched result.
                e.printStackTrace();
            }
            
            return result;
        }

        protected void handleInitResult(ResultModel<LoginServerModel> result) {
        	if (result != null && result.getErrorCode() == 200) {

        	} else if (result != null && result.getErrorCode() == 502 && retryCount <= 5) {
        		if (retryCount <= 5) {
        			Constant.removeIdentity();
        			new InitDataTask(retryCount + 1).execute();
        		}
        	} else if (result != null && result.getErrorCode() == 501 && retryCount <= 5) {
        		if (retryCount <= 5) {
        			Constant.removeIdentity();
        			new InitDataTask(retryCount + 1).execute();
        		}
        	} else {
                // The fallback path shows a "check network" alert, then restores state from the
                // files written on success.
                CommonUtil.alert("初始化失败，请检查网络");
                // Each file is read in its own `try`, so a missing or unreadable user cache still
                // lets the server cache load. A null read keeps the current value.
                try {
                	Object obj = MyObjectSerializable.readObjectFromFile(App.cacheDir + "user.obj");
                	if (obj != null) {
                		App.currentUser = (UserModel) obj;
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                try {
                	Object obj = MyObjectSerializable.readObjectFromFile(App.cacheDir + "server.obj");
                	if (obj != null) {
                		App.currentServer = (ServerModel) obj;
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (App.currentUser != null && App.currentServer != null) {
                        
                }
        	}
        }
    }
}
