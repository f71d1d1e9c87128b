/*
 * Shows a translucent dialog that ranks the current live room's users by contribution, with three
 * tabs (local, seven-day, all) that switch between lists held in one AllRankModel. Each show()
 * rebuilds the layout, hides the host fragment's bottom bar and starts RankLoadTask, which fetches
 * the ranking off the main thread and, on success, stores the model and selects the local list.
 * RankAdapter reads the shared users field on every call, so tab clicks and the task change the
 * display by reassigning users and calling notifyDataSetChanged. dismiss() restores the bottom bar
 * only in portrait.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.vellavik.dwzb.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankDialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity. Its currentFragment24 supplies the background bitmap, the bottom bar, the
     * orientation and the room ids used for the request, so that fragment must be set up before
     * show().
     */
    LiveGroupActivity activity;
    RelativeLayout rootView;
    ImageButton closeButton;
    TextView rank7Tab, rankAllTab, localRankTab;
    ListView listView;

    ImageView blurBackground;

    /**
     * Null until a fetch succeeds. The tab handlers check it and fall back to an empty list, so
     * tapping a tab before data arrives shows an empty list instead of failing.
     */
    AllRankModel rankModel;

    /**
     * The list currently displayed. It is replaced rather than mutated, and every assignment in
     * this class falls back to a new empty ArrayList, so it is never left null here.
     */
    List<UserModel> users;
    RankAdapter adapter;

    public RankDialog(LiveGroupActivity activity) {
        // The translucent no-title theme lets the layout's background image serve as the backdrop
        // instead of a standard dialog frame.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rank);
        initViews();
    }

    private void initViews() {
        blurBackground = (ImageView) findViewById(R.id.blurbg);
        // The background is set only when the fragment holds a bitmap; otherwise the layout's own
        // image stays.
        if (activity.currentFragment24.bitmap != null) {
            blurBackground.setImageBitmap(activity.currentFragment24.bitmap);
        }

        rootView = (RelativeLayout) findViewById(R.id.rootview);
        // Taps on the root layout that no child consumes close the dialog, the same as the close
        // button.
        rootView.setOnClickListener(this);

        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        rank7Tab = (TextView) findViewById(R.id.rank7);
        rank7Tab.setOnClickListener(this);
        rankAllTab = (TextView) findViewById(R.id.rankall);
        rankAllTab.setOnClickListener(this);
        localRankTab = (TextView) findViewById(R.id.localrank);
        localRankTab.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.view_listview);
        // Starts empty so getCount returns 0 until data arrives.
        users = new ArrayList<>();

        adapter = new RankAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();

        // The layout is rebuilt every time the dialog is shown
        setContentView(R.layout.dialog_rank);

        if (activity.currentFragment24.bottomLayout != null) {
            activity.currentFragment24.bottomLayout.setVisibility(View.GONE);
        }

        // initViews must follow setContentView so that every field points at the new views and a
        // new adapter. It also resets users to empty, which clears the previous ranking until
        // RankLoadTask returns.
        initViews();

        // A new task is created on each show because an AsyncTask instance can run only once.
        new RankLoadTask().execute();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The bottom bar is restored only in portrait; in landscape it stays hidden after the
        // dialog closes.
        if (activity.currentFragment24.bottomLayout != null
                && activity.currentFragment24.isPortrait()) {
            activity.currentFragment24.bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            // Each tab highlights itself in #FEB006 and resets the other two to white; both
            // orientation branches apply the same colours.
            case R.id.localrank:
                if (!activity.currentFragment24.isPortrait()) {
                    localRankTab.setTextColor(Color.parseColor("#FEB006"));
                    rank7Tab.setTextColor(Color.parseColor("#ffffff"));
                    rankAllTab.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    localRankTab.setTextColor(Color.parseColor("#FEB006"));
                    rank7Tab.setTextColor(Color.parseColor("#ffffff"));
                    rankAllTab.setTextColor(Color.parseColor("#ffffff"));
                }

                // Example: if the fetch has not finished, rankModel is null, so users becomes an
                // empty list and the ListView clears.
                if (rankModel != null && rankModel.getLocal() != null) {
                    users = rankModel.getLocal();
                } else {
                    users = new ArrayList<>();
                }

                adapter.notifyDataSetChanged();
                break;
            case R.id.rank7:
                if (!activity.currentFragment24.isPortrait()) {
                    localRankTab.setTextColor(Color.parseColor("#ffffff"));
                    rank7Tab.setTextColor(Color.parseColor("#FEB006"));
                    rankAllTab.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    localRankTab.setTextColor(Color.parseColor("#ffffff"));
                    rank7Tab.setTextColor(Color.parseColor("#FEB006"));
                    rankAllTab.setTextColor(Color.parseColor("#ffffff"));
                }

                if (rankModel != null && rankModel.getSeven() != null) {
                    users = rankModel.getSeven();
                } else {
                    users = new ArrayList<>();
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.rankall:
                if (!activity.currentFragment24.isPortrait()) {
                    localRankTab.setTextColor(Color.parseColor("#ffffff"));
                    rank7Tab.setTextColor(Color.parseColor("#ffffff"));
                    rankAllTab.setTextColor(Color.parseColor("#FEB006"));
                } else {
                    localRankTab.setTextColor(Color.parseColor("#ffffff"));
                    rank7Tab.setTextColor(Color.parseColor("#ffffff"));
                    rankAllTab.setTextColor(Color.parseColor("#FEB006"));
                }

                if (rankModel != null && rankModel.getAll() != null) {
                    users = rankModel.getAll();
                } else {
                    users = new ArrayList<>();
                }


                adapter.notifyDataSetChanged();
                break;
        }
    }


    class RankLoadTask extends AsyncTask<Void, Integer, ResultModel<AllRankModel>> {

        @Override
        protected ResultModel<AllRankModel> doInBackground(Void... params) {
            return fetchRank(params);
        }

        @Override
        protected void onPostExecute(ResultModel<AllRankModel> resultModel) {
            onRankFetched(resultModel);
        }

        /**
         * The room id and play record id become strings by concatenation with an empty string. Any
         * exception from the request is printed and swallowed, which leaves null for onRankFetched
         * to treat as failure.
         */
        protected ResultModel<AllRankModel> fetchRank(Void... params) {
            ResultModel<AllRankModel> allRankModelResultModel = null;
            try {
                allRankModelResultModel = ServerApi.fetchAllRank("" + activity.currentFragment24.anchorRoom.getId(), "" + activity.currentFragment24.enterRoomModel.getPlay_record_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return allRankModelResultModel;
        }

        protected void onRankFetched(ResultModel<AllRankModel> resultModel) {
            super.onPostExecute(resultModel);

            // Anything other than a non-null result with errorCode 200 shows a failure alert and
            // leaves rankModel and users unchanged.
            if (null == resultModel || resultModel.getErrorCode() != 200) {
                CommonUtil.alert("获取数据失败");
                return;
            } else {
                // A 200 response must carry a result, since getLocal is called on it directly. The
                // local list is the default tab, which matches the highlight set below.
                rankModel = resultModel.getResult();
                users = rankModel.getLocal();
                if (users == null) {
                    users = new ArrayList<>();
                }

                adapter.notifyDataSetChanged();
                if (!activity.currentFragment24.isPortrait()) {
                    localRankTab.setTextColor(Color.parseColor("#FEB006"));
                    rank7Tab.setTextColor(Color.parseColor("#ffffff"));
                    rankAllTab.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    localRankTab.setTextColor(Color.parseColor("#FEB006"));
                    rank7Tab.setTextColor(Color.parseColor("#ffffff"));
                    rankAllTab.setTextColor(Color.parseColor("#ffffff"));
                }

            }
        }
    }


    class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the dialog's users field on each call, so reassigning users and calling
            // notifyDataSetChanged is enough to swap lists.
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
            if (null == convertView) {
                // A row is inflated only when no recycled view is offered. The code below
                // therefore reapplies rank text, size, colour and crown on every call, because a
                // recycled row may carry another position's state.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_rank, null);
            }

            TextView rank, name, dispayGongxian;
            CircleImageView head;
            rank = (TextView) convertView.findViewById(R.id.rank);
            head = (CircleImageView) convertView.findViewById(R.id.head);
            name = (TextView) convertView.findViewById(R.id.name);
            dispayGongxian = (TextView) convertView.findViewById(R.id.gongxian);
            ImageView crown = (ImageView) convertView.findViewById(R.id.crown);

            UserModel model = users.get(position);

            // The displayed rank is position + 1. Positions 0, 1 and 2 get 20sp text, their own
            // colour and the matching crown image, while later rows get 16sp white text with the
            // crown hidden. Example: position 3 shows "4" with no crown.
            switch (position) {
                case 0:
                    rank.setText("" + (position + 1));
                    rank.setTextColor(Color.parseColor("#F32100"));
                    rank.setTextSize(20);
                    crown.setVisibility(View.VISIBLE);
                    crown.setImageResource(R.drawable.img_head_top_1);
                    break;
                case 1:
                    rank.setText("" + (position + 1));
                    rank.setTextSize(20);
                    rank.setTextColor(Color.parseColor("#FF8D28"));
                    crown.setVisibility(View.VISIBLE);
                    crown.setImageResource(R.drawable.img_head_top_2);
                    break;

                case 2:
                    rank.setText("" + (position + 1));
                    rank.setTextSize(20);
                    rank.setTextColor(Color.parseColor("#FFDA09"));
                    crown.setVisibility(View.VISIBLE);
                    crown.setImageResource(R.drawable.img_head_top_3);
                    break;
                default:
                    rank.setText("" + (position + 1));
                    rank.setTextSize(16);
                    rank.setTextColor(Color.parseColor("#ffffff"));
                    crown.setVisibility(View.GONE);
                    rank.setBackgroundColor(Color.parseColor("#00000000"));
                    break;

            }

            ImageView rankv, roommanageriv, guardiv;
            rankv = (ImageView) convertView.findViewById(R.id.rankiv);
            roommanageriv = (ImageView) convertView.findViewById(R.id.roommanager);
            guardiv = (ImageView) convertView.findViewById(R.id.guard);

            // The rank badge bitmap comes from EmojiManager, keyed by the user's rank as a string.
            rankv.setImageBitmap(EmojiManager.getInstance().getRankBitmap("" + model.getUser_rank()));

            // user_type 3 shows the room manager icon. Both branches set visibility so that a
            // recycled row does not keep a stale icon.
            if (model.getUser_type() == 3) {
                roommanageriv.setVisibility(View.VISIBLE);
            } else {
                roommanageriv.setVisibility(View.GONE);
            }

            // guard_type 2 selects the yearly badge and 1 selects the monthly one; any other value
            // clears the image, for the same recycling reason.
            if (model.getGuard_type() == 2) {
                guardiv.setImageResource(R.drawable.guard_yeard);
            } else if (model.getGuard_type() == 1) {
                guardiv.setImageResource(R.drawable.guard_month);
            } else {
                guardiv.setImageDrawable(null);
            }

            // The avatar URL is the current server's image host followed by the user's small head
            // path, with a default head image supplied through DisplayOptions.
            ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + model.getSmall_head_url(), head, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
            name.setText(model.getNickname());
            dispayGongxian.setText("" + model.getContribution());
            return convertView;
        }
    }
}
