/*
 * Full-screen translucent card about the current room's anchor. It shows the head image, nickname,
 * rank badge, room id, follower count, and the introduction or, when that is null, the title. All
 * data comes from the LiveGroupActivity that opens it: currentRoom must be set, and the follower
 * count comes from currentFragment, or from currentFragment24 when that is null. The rank is
 * passed to EmojiManager as a string key.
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
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AnchorInfoDialog extends Dialog implements View.OnClickListener {

    private LiveGroupActivity activity;

    public AnchorInfoDialog(LiveGroupActivity activity) {
        // The translucent no-title theme lets the layout's own background fill the screen.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card);
        // Any tap on the root view closes the card.
        findViewById(R.id.rootview).setOnClickListener(this);

        // onCreate runs once per dialog instance, so reusing one instance keeps showing the room
        // that was current when it was first shown.
        AnchorRoomModel room = activity.currentRoom;
        ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + room.getSmall_head_url(),
                (ImageView) findViewById(R.id.head), DisplayOptions.withDefaultImage(R.drawable.img_head_def));
        ((TextView) findViewById(R.id.name)).setText(room.getNickname());
        ((ImageView) findViewById(R.id.rankiv)).setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + room.getAnchor_rank()));
        ((TextView) findViewById(R.id.cardinfo)).setText("房间号：" + room.getId() + "    粉丝：" + (activity.currentFragment != null ? activity.currentFragment.followNum : activity.currentFragment24.followNum));
        ((TextView) findViewById(R.id.carddesc)).setText(room.getIntroduce() != null ? room.getIntroduce() : room.getTitle());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
