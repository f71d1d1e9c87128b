/*
 * Card dialog for one guard user. It shares the dialog_card layout with AnchorInfoDialog and shows
 * the head image, nickname, rank badge, a guard badge with its label, and the user id. Guard type
 * 2 shows the yearly badge and label; every other value shows the monthly ones. A tap anywhere on
 * the root dismisses.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

// 点击守护列表时显示的守护信息
public class GuardInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * The user passed in at construction; it is read only in onCreate.
     */
    private UserModel guard;

    public GuardInfoDialog(LiveGroupActivity activity, UserModel guard) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.guard = guard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card);
        findViewById(R.id.rootview).setOnClickListener(this);

        // The head URL is the image server host followed by small_head_url, so App.currentServer
        // must be set.
        ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + guard.getSmall_head_url(),
                (ImageView) findViewById(R.id.head), DisplayOptions.withDefaultImage(R.drawable.img_head_def));
        ((TextView) findViewById(R.id.name)).setText(guard.getNickname());
        ((ImageView) findViewById(R.id.rankiv)).setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + guard.getUser_rank()));
        ImageView guardImage = (ImageView) findViewById(R.id.guard);
        // The cardinfo view, which holds the room id and fans on the anchor card, holds the guard
        // label here.
        TextView guardText = (TextView) findViewById(R.id.cardinfo);
        // Only 2 is tested, so type 1 and any other value take the monthly branch.
        if (guard.getGuard_type() == 2) {
            guardImage.setImageResource(R.drawable.guard_yeard);
            guardText.setText("年守护");
        } else {
            guardImage.setImageResource(R.drawable.guard_month);
            guardText.setText("月守护");
        }
        ((TextView) findViewById(R.id.carddesc)).setText("ID：" + guard.getId());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
