/*
 * Asks the user to confirm reporting the current room's anchor. The confirm view is placed inside
 * the shared panel layout. Submit starts a background ReportTask with the anchor id and a fixed
 * reason, and every click, including cancel and the backdrop, dismisses. The task reports back
 * with toasts: success on code 200, the server's message on other codes, and a network message
 * when the call threw.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.ResultModel;

// 举报当前主播前的确认框
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private LiveGroupActivity activity;

    public ConfirmDialog(LiveGroupActivity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View panel = inflater.inflate(R.layout.popwin_panel, null);
        // The confirm content is inflated on its own and added into the panel's container, the
        // same layout ConfirmDialog2 uses.
        View content = inflater.inflate(R.layout.view_pop_confirm, null);
        ((ViewGroup) panel.findViewById(R.id.popwin_panel)).addView(content);
        setContentView(panel);
        // Tapping the backdrop panel reaches onClick and dismisses the dialog.
        panel.setOnClickListener(this);
        ((TextView) content.findViewById(R.id.pop_title)).setText("举报");
        ((TextView) content.findViewById(R.id.pop_content)).setText("确定举报该直播间吗?");
        content.findViewById(R.id.pop_cancle).setOnClickListener(this);
        content.findViewById(R.id.pop_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pop_submit) {
            // The task keeps no reference to the dialog, so it finishes and shows its toast after
            // the dialog is gone.
            new ReportTask().execute("" + activity.currentRoom.getAnchor_id(), "直播内容违规");
        }
        dismiss();
    }

    // 参数：被举报用户 id，举报原因
    static class ReportTask extends AsyncTask<String, Void, ResultModel> {

        @Override
        protected ResultModel doInBackground(String... params) {
            // Stays null when reportUser throws, and onPostExecute treats null as a network
            // failure.
            ResultModel result = null;
            try {
                result = ServerApi.reportUser(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel result) {
            // 200 is the success code; any other code shows the message the server sent. The
            // toasts use the app context, so they appear even after the dialog has closed.
            if (result != null && result.getErrorCode() == 200) {
                CommonUtil.alert("举报成功,我们会尽快处理");
            } else if (result != null) {
                CommonUtil.alert(result.getErrorMessage());
            } else {
                CommonUtil.alert("举报失败,请检查网络!");
            }
        }
    }
}
