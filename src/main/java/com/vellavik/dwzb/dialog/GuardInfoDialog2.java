/*
 * Subclass of GuardInfoDialog that adds nothing, keeping the same layout and behaviour under its
 * own type.
 */
package com.vellavik.dwzb.dialog;

import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.model.UserModel;

// 竖屏直播间 (LiveFragment) 的守护信息
public class GuardInfoDialog2 extends GuardInfoDialog {

    public GuardInfoDialog2(LiveGroupActivity activity, UserModel guard) {
        super(activity, guard);
    }
}
