/*
 * Builds a report menu. onCreate adds one centred, clickable TextView into the reasons layout for
 * each entry of REASONS, and tags each view with its own text. onClick passes the tapped reason
 * and the current room's anchor id to ConfirmDialog.ReportTask. Every click, including one on the
 * backdrop, closes the dialog.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LiveGroupActivity;

// 竖屏直播间的举报菜单，所选原因通过 ServerApi.reportUser 提交
public class RoomSettingsDialog extends Dialog implements View.OnClickListener {

    /**
     * The last entry is drawn like the others, but onClick matches it by its text and only
     * dismisses, so renaming it here must be mirrored in onClick.
     */
    private static final String[] REASONS = {"色情低俗", "政治敏感", "违法犯罪", "广告骚扰", "取消"};

    private LiveGroupActivity activity;

    public RoomSettingsDialog(LiveGroupActivity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        // The backdrop has no tag, so a tap outside the list reaches onClick with a null reason
        // and only dismisses.
        findViewById(R.id.rootview).setOnClickListener(this);
        LinearLayout reasons = (LinearLayout) findViewById(R.id.reasons);
        for (int i = 0; i < REASONS.length; i++) {
            TextView item = new TextView(activity);
            item.setText(REASONS[i]);
            // The tag carries the text that onClick submits, so the label shown and the reason
            // sent are the same string.
            item.setTag(REASONS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 30, 0, 30);
            item.setOnClickListener(this);
            reasons.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        Object reason = v.getTag();
        // The comparison is by string value against the cancel label, so only that entry is kept
        // from being sent.
        if (reason != null && !"取消".equals(reason)) {
            new ConfirmDialog.ReportTask().execute("" + activity.currentRoom.getAnchor_id(), (String) reason);
        }
        dismiss();
    }
}
