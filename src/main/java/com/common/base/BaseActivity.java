/*
 * Base activity for the app's screens. Each time it becomes visible it records itself as the
 * app-wide current activity. It gives subclasses one replaceable progress dialog and forward/back
 * navigation with slide animations. showWaitDialog closes any earlier dialog first, so each
 * activity holds at most one wait dialog, and closeWaitDialog may be called any number of times. A
 * static helper builds full-screen popup panels.
 */
package com.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;

public class BaseActivity extends FragmentActivity {
    protected Activity context;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets subclasses and their anonymous inner classes reach the activity without writing
        // Outer.this.
        context = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate so the reference switches back when an earlier
        // activity returns to the foreground; App.showOfflineDialog reads it.
        App.currentActivity = this;
    }

    protected void showWaitDialog(String msg, boolean cancelable) {
        // Dismisses the earlier dialog before the reference is replaced; otherwise it would stay
        // on screen with nothing left to close it.
        closeWaitDialog();
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(msg);
        waitDialog.setCancelable(cancelable);
        waitDialog.show();
    }

    protected void closeWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Finishes the activity passed in, which need not be this one, then plays the right-slide
     * animation; overridePendingTransition takes effect only when it directly follows finish or
     * startActivity.
     */
    protected void back(Activity a) {
        a.finish();
        a.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void next(Intent i) {
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // 全屏弹窗；dismissOnOutsideTouch 为 false 时点外部和返回键都不关闭
    public static PopupWindow createPopupWindow4panel(View content, boolean dismissOnOutsideTouch) {
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Focusable must be true for the back key and outside touches to reach the popup, so both
        // settings follow the same flag.
        popup.setFocusable(dismissOnOutsideTouch);
        popup.setOutsideTouchable(dismissOnOutsideTouch);
        return popup;
    }
}
