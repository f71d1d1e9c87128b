/*
 * Contribution ranking for the portrait live room, with three tabs over one list. show() clears
 * earlier data, highlights the local tab and starts RankTask. The task fetches all three lists in
 * one call for the current room and play record. selectTab then points users at the chosen tab's
 * list and refreshes RankAdapter, so switching tabs needs no further request. Before the data
 * arrives, or after a failed fetch, every tab is empty.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AllRankModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

// 竖屏直播间贡献榜：本场 / 7 天 / 全部
public class RechargeDialog extends Dialog implements View.OnClickListener {

    private LiveGroupActivity activity;
    private TextView localTab, sevenTab, allTab;
    /**
     * Null until RankTask succeeds; selectTab treats null as three empty lists.
     */
    private AllRankModel rankModel;
    /**
     * Replaced rather than changed in place; RankAdapter reads this field on each call, so
     * swapping it and calling notifyDataSetChanged is enough.
     */
    private List<UserModel> users = new ArrayList<UserModel>();
    /**
     * Created with the dialog; its getView uses the dialog's activity to inflate rows.
     */
    private RankAdapter adapter = new RankAdapter();

    public RechargeDialog(LiveGroupActivity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rank);
        findViewById(R.id.rootview).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        localTab = (TextView) findViewById(R.id.localrank);
        localTab.setOnClickListener(this);
        sevenTab = (TextView) findViewById(R.id.rank7);
        sevenTab.setOnClickListener(this);
        allTab = (TextView) findViewById(R.id.rankall);
        allTab.setOnClickListener(this);
        ((ListView) findViewById(R.id.view_listview)).setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        // Uses the current fragment's blurred bitmap as the backdrop when there is one;
        // findViewById works here because super.show() has already run onCreate.
        if (activity.currentFragment.blurBitmap != null) {
            ((ImageView) findViewById(R.id.blurbg)).setImageBitmap(activity.currentFragment.blurBitmap);
        }
        // Drops lists from an earlier showing so stale rankings are not shown while the new
        // request runs.
        rankModel = null;
        selectTab(localTab);
        // Starts a new request every time the dialog opens.
        new RankTask().execute();
    }

    @Override
    public void onClick(View v) {
        // The tabs switch lists; the other registered views, the root and close, dismiss.
        if (v == localTab || v == sevenTab || v == allTab) {
            selectTab((TextView) v);
        } else {
            dismiss();
        }
    }

    private void selectTab(TextView tab) {
        // The chosen tab gets the highlight colour and the others white.
        localTab.setTextColor(Color.parseColor(tab == localTab ? "#FEB006" : "#ffffff"));
        sevenTab.setTextColor(Color.parseColor(tab == sevenTab ? "#FEB006" : "#ffffff"));
        allTab.setTextColor(Color.parseColor(tab == allTab ? "#FEB006" : "#ffffff"));
        List<UserModel> list = null;
        if (rankModel != null) {
            // For example, with sevenTab chosen the list is rankModel.getSeven(); a null list from
            // the model shows as empty.
            list = tab == localTab ? rankModel.getLocal() : tab == sevenTab ? rankModel.getSeven() : rankModel.getAll();
        }
        users = list != null ? list : new ArrayList<UserModel>();
        adapter.notifyDataSetChanged();
    }

    class RankTask extends AsyncTask<Void, Void, ResultModel<AllRankModel>> {

        @Override
        protected ResultModel<AllRankModel> doInBackground(Void... params) {
            ResultModel<AllRankModel> result = null;
            try {
                // The room id and play record id are read on the background thread and passed as
                // strings.
                result = ServerApi.fetchAllRank("" + activity.currentFragment.anchorRoom.getId(),
                        "" + activity.currentFragment.enterRoom.getPlay_record_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<AllRankModel> result) {
            // On failure rankModel stays null, so every tab stays empty and a toast is shown; 200
            // is the success code.
            if (result == null || result.getErrorCode() != 200) {
                CommonUtil.alert("获取数据失败");
                return;
            }
            rankModel = result.getResult();
            // After loading, the list always returns to the local tab, even if another tab was
            // picked while waiting.
            selectTab(localTab);
        }
    }

    class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // No view holder: child views are looked up on every call.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_rank, null);
            }
            UserModel user = users.get(position);
            ((TextView) convertView.findViewById(R.id.rank)).setText("" + (position + 1));
            ImageView crown = (ImageView) convertView.findViewById(R.id.crown);
            // Positions 0, 1 and 2 get crowns 1 to 3; from position 3 on the crown is hidden,
            // which also clears crowns on recycled rows.
            int[] crowns = {R.drawable.img_head_top_1, R.drawable.img_head_top_2, R.drawable.img_head_top_3};
            if (position < crowns.length) {
                crown.setVisibility(View.VISIBLE);
                crown.setImageResource(crowns[position]);
            } else {
                crown.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + user.getSmall_head_url(),
                    (ImageView) convertView.findViewById(R.id.head), DisplayOptions.withDefaultImage(R.drawable.img_head_def));
            ((TextView) convertView.findViewById(R.id.name)).setText(user.getNickname());
            ((ImageView) convertView.findViewById(R.id.rankiv)).setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + user.getUser_rank()));
            // User type 3 shows the room-manager badge.
            convertView.findViewById(R.id.roommanager).setVisibility(user.getUser_type() == 3 ? View.VISIBLE : View.GONE);
            ImageView guard = (ImageView) convertView.findViewById(R.id.guard);
            // Type 2 shows the yearly badge and 1 the monthly one; any other value clears the
            // image so a recycled row does not keep a badge.
            if (user.getGuard_type() == 2) {
                guard.setImageResource(R.drawable.guard_yeard);
            } else if (user.getGuard_type() == 1) {
                guard.setImageResource(R.drawable.guard_month);
            } else {
                guard.setImageDrawable(null);
            }
            ((TextView) convertView.findViewById(R.id.gongxian)).setText("" + user.getContribution());
            return convertView;
        }
    }
}
