package com.vellavik.dwzb.dialog;

import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.model.UserModel;

// the guard card as opened from the portrait rooms (LiveFragment)
public class GuardInfoDialog2 extends GuardInfoDialog {

    public GuardInfoDialog2(LiveGroupActivity activity, UserModel guard) {
        super(activity, guard);
    }
}
