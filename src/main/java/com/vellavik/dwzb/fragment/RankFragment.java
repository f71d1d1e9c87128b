/*
 * Shows a rank summary screen of three tappable cards, each showing up to three entries (avatar
 * and nickname) from the three lists in the server's rank index response. The view is inflated in
 * onCreate and returned from onCreateView. A delayed runnable then shows the pull-to-refresh
 * indicator and starts RankIndexTask for "day". The task fetches off the main thread, then back on
 * the main thread clears the loading flag, closes the indicator, and either fills the cards or
 * shows an alert. Pulling down starts another fetch unless one is running, and tapping a card logs
 * an analytics event and opens RankListActivity with type 1, 2 or 3.
 */
package com.vellavik.dwzb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.RankListActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.RankIndexResponse;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.StarRankList;
import com.vellavik.dwzb.model.UserRankList;
import com.vellavik.dwzb.util.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 排行榜 Fragment
 */
public class RankFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreate; it is the context for the analytics click event and for
     * starting RankListActivity.
     */
    private Context activity;

    /**
     * Inflated once in onCreate and returned from every onCreateView call, so initViews can look
     * up widgets before the view is attached.
     */
    private View rootView;

    private PullToRefreshScrollView refreshScrollView;

    /**
     * The three cards share the same child ids (head_1..3, nickname_1..3), so slot lookups must go
     * through the card view; a lookup on rootView could not tell the cards apart.
     */
    private View rankItem1;
    private View rankItem2;
    private View rankItem3;

    /**
     * Passed to both MobclickAgent.onPageStart and onPageEnd; the two calls must use the same
     * string to pair up.
     */
    private final String pageName = "RankFragment";

    /**
     * Rebuilt on each successful response: card 1 reads starList, card 2 richerList (holding
     * StarRankList items) and card 3 starPopularityList.
     */
    private List<UserRankList> starList = new ArrayList<UserRankList>();
    private List<StarRankList> richerList = new ArrayList<StarRankList>();
    private List<UserRankList> starPopularityList = new ArrayList<UserRankList>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // Inflated with no parent, so the returned view has no parent and can be handed to the
        // fragment manager from onCreateView.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_rank, null, false);

        initViews();

        // Posting with a 100 ms delay runs the first load after onCreate has returned, on the main
        // looper; the task is started directly here rather than through the refresh listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshScrollView.setRefreshing();
                new RankIndexTask("day").execute();
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initViews() {
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
        // Guards against overlapping fetches: while a task is running, a pull only closes the
        // indicator and starts nothing.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> scrollView) {
                // loading is set in onPreExecute and cleared in handleResult or onCancelled, all
                // on the main thread, as is this listener.
                if (!loading) {
                    new RankIndexTask("day").execute();
                } else {
                    if (refreshScrollView.isRefreshing()) {
                        refreshScrollView.onRefreshComplete();
                    }
                }
            }
        });

        // findView searches rootView, which is already inflated at this point.
        rankItem1 = this.findView(R.id.rank_index_item_click_1);
        rankItem2 = this.findView(R.id.rank_index_item_click_2);
        rankItem3 = this.findView(R.id.rank_index_item_click_3);

        rankItem1.setOnClickListener(this);
        rankItem2.setOnClickListener(this);
        rankItem3.setOnClickListener(this);
    }

    /**
     * A null payload only raises an alert and leaves the cards as they were. Otherwise each of the
     * nine slots is reset to the default avatar and "[虚位以待]" before filling, so a short list
     * leaves its remaining slots blank instead of showing names from an earlier refresh. Example:
     * starList with 2 entries fills head_1 and head_2 of card 1, while head_3 keeps the default
     * image and placeholder text.
     */
    private void showRankIndex(final RankIndexResponse result) {
        if (result != null) {
            // 填充数据
            starList.clear();
            richerList.clear();
            starPopularityList.clear();

            if (result.getStarList() != null) {
                starList.addAll(result.getStarList());
            }
            if (result.getRicherList() != null) {
                richerList.addAll(result.getRicherList());
            }
            if (result.getStarPopularityList() != null) {
                starPopularityList.addAll(result.getStarPopularityList());
            }

            ImageView item1Img1 = (ImageView)rankItem1.findViewById(R.id.rank_index_item_head_1);
            TextView item1Nick1 = (TextView)rankItem1.findViewById(R.id.rank_index_item_nickname_1);
            ImageView item1Img2 = (ImageView)rankItem1.findViewById(R.id.rank_index_item_head_2);
            TextView item1Nick2 = (TextView)rankItem1.findViewById(R.id.rank_index_item_nickname_2);
            ImageView item1Img3 = (ImageView)rankItem1.findViewById(R.id.rank_index_item_head_3);
            TextView item1Nick3 = (TextView)rankItem1.findViewById(R.id.rank_index_item_nickname_3);

            ImageView item2Img1 = (ImageView)rankItem2.findViewById(R.id.rank_index_item_head_1);
            TextView item2Nick1 = (TextView)rankItem2.findViewById(R.id.rank_index_item_nickname_1);
            ImageView item2Img2 = (ImageView)rankItem2.findViewById(R.id.rank_index_item_head_2);
            TextView item2Nick2 = (TextView)rankItem2.findViewById(R.id.rank_index_item_nickname_2);
            ImageView item2Img3 = (ImageView)rankItem2.findViewById(R.id.rank_index_item_head_3);
            TextView item2Nick3 = (TextView)rankItem2.findViewById(R.id.rank_index_item_nickname_3);

            ImageView item3Img1 = (ImageView)rankItem3.findViewById(R.id.rank_index_item_head_1);
            TextView item3Nick1 = (TextView)rankItem3.findViewById(R.id.rank_index_item_nickname_1);
            ImageView item3Img2 = (ImageView)rankItem3.findViewById(R.id.rank_index_item_head_2);
            TextView item3Nick2 = (TextView)rankItem3.findViewById(R.id.rank_index_item_nickname_2);
            ImageView item3Img3 = (ImageView)rankItem3.findViewById(R.id.rank_index_item_head_3);
            TextView item3Nick3 = (TextView)rankItem3.findViewById(R.id.rank_index_item_nickname_3);

            // imgs and nicks hold the nine slots in the same card-major order and serve only the
            // reset loops below.
            List<ImageView> imgs = new ArrayList<ImageView>();
            imgs.add(item1Img1);
            imgs.add(item1Img2);
            imgs.add(item1Img3);
            imgs.add(item2Img1);
            imgs.add(item2Img2);
            imgs.add(item2Img3);
            imgs.add(item3Img1);
            imgs.add(item3Img2);
            imgs.add(item3Img3);

            List<TextView> nicks = new ArrayList<TextView>();
            nicks.add(item1Nick1);
            nicks.add(item1Nick2);
            nicks.add(item1Nick3);
            nicks.add(item2Nick1);
            nicks.add(item2Nick2);
            nicks.add(item2Nick3);
            nicks.add(item3Nick1);
            nicks.add(item3Nick2);
            nicks.add(item3Nick3);

            for (int i = 0; i < imgs.size(); i++) {
                imgs.get(i).setImageResource(R.drawable.img_head_def);
            }

            for (int i = 0; i < nicks.size(); i++) {
                nicks.get(i).setText("[虚位以待]");
            }

            // Entry k of the list goes to slot k+1 for k from 0 to 2; entries past index 2 are not
            // shown.
            if (!starList.isEmpty()) {
                if (starList.size() > 0) {
                    UserRankList item1st = starList.get(0);
                    String head_img = item1st.getSmall_head_url();
                    // The relative avatar path is prefixed with the current server's image host; a
                    // null path stays null rather than becoming the host followed by "null"
                    // through string concatenation.
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item1Img1, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item1Nick1.setText(item1st.getNickname());
                }
                if (starList.size() > 1) {
                    UserRankList item1st = starList.get(1);
                    String head_img = item1st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item1Img2, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item1Nick2.setText(item1st.getNickname());
                }
                if (starList.size() > 2) {
                    UserRankList item1st = starList.get(2);
                    String head_img = item1st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item1Img3, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item1Nick3.setText(item1st.getNickname());
                }
            }

            // Same three-slot fill for the second card, from richerList.
            if (!richerList.isEmpty()) {
                if (richerList.size() > 0) {
                    StarRankList item2st = richerList.get(0);
                    String head_img = item2st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item2Img1, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item2Nick1.setText(item2st.getNickname());
                }
                if (richerList.size() > 1) {
                    StarRankList item2st = richerList.get(1);
                    String head_img = item2st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item2Img2, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item2Nick2.setText(item2st.getNickname());
                }
                if (richerList.size() > 2) {
                    StarRankList item2st = richerList.get(2);
                    String head_img = item2st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item2Img3, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item2Nick3.setText(item2st.getNickname());
                }
            }

            // Same three-slot fill for the third card, from starPopularityList.
            if (!starPopularityList.isEmpty()) {
                if (starPopularityList.size() > 0) {
                    UserRankList item3st = starPopularityList.get(0);
                    String head_img = item3st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item3Img1, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item3Nick1.setText(item3st.getNickname());
                }
                if (starPopularityList.size() > 1) {
                    UserRankList item3st = starPopularityList.get(1);
                    String head_img = item3st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item3Img2, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item3Nick2.setText(item3st.getNickname());
                }
                if (starPopularityList.size() > 2) {
                    UserRankList item3st = starPopularityList.get(2);
                    String head_img = item3st.getSmall_head_url();
                    head_img = head_img == null ? null : App.currentServer.getImg_server()
                            + head_img;
                    ImageLoader.getInstance().displayImage(head_img, item3Img3, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
                    item3Nick3.setText(item3st.getNickname());
                }
            }

        } else {
            // Reached only when the server returned code 200 but an empty payload.
            CommonUtil.alert("暂无数据,请稍后再试!");
        }
    }

    /**
     * Shared by the refresh listener and RankIndexTask to keep at most one fetch in flight.
     */
    private boolean loading = false;
    private class RankIndexTask extends AsyncTask<Void, Void, ResultModel<RankIndexResponse>> {

        /**
         * Sent to ServerApi.fetchRankIndex; every task created in this class uses "day".
         */
        private String period;

        public RankIndexTask(String period) {
            this.period = period;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        protected ResultModel<RankIndexResponse> doInBackground(Void... params) {
            return requestRankIndex(params);
        }

        @Override
        protected void onCancelled() {
            // A cancelled fetch clears the flag and closes the indicator but leaves the cards
            // untouched.
            super.onCancelled();
            loading = false;

            if(refreshScrollView.isRefreshing()) {
                refreshScrollView.onRefreshComplete();
            }
        }

        @Override
        protected void onPostExecute(final ResultModel<RankIndexResponse> result) {
            handleResult(result);
        }

        /**
         * Fetches the rank index for the period; null on failure.
         */
        protected ResultModel<RankIndexResponse> requestRankIndex (final Void[] params) {
            ResultModel<RankIndexResponse> result = null;
            try {
                // Any exception becomes a null result, which handleResult reports as a network
                // alert.
                result = ServerApi.fetchRankIndex(period);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread through onPostExecute. The flag is cleared and the indicator
         * closed before any display or alert, so even a failed fetch lets the next pull start a
         * new task.
         */
        protected void handleResult(final ResultModel<RankIndexResponse> result) {
            super.onPostExecute(result);
            loading = false;

            if(refreshScrollView.isRefreshing()) {
                refreshScrollView.onRefreshComplete();
            }

            // Check if the result is valid
            if (result != null) {
                // 200 is the only code treated as success; any other code shows the server's own
                // message.
                if (result.getErrorCode() == 200) {
                    showRankIndex(result.getResult());
                } else {
                    CommonUtil.alert(result.getErrorMessage());
                }
            } else {
                CommonUtil.alert("暂无数据,请检查网络!");
            }
        }
    }

    /**
     * Shortcut for lookups in the inflated root view.
     */
    private View findView(final int resId) {
        return rootView.findViewById(resId);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * Each card puts one entry keyed by Constant.uTypeRankList into the map, with the value chosen
     * by card position. The event is sent after the switch, so it fires for every click on the
     * three cards.
     */
    @Override
    public void onClick(final View v) {
        final int resId = v.getId();
        final HashMap<String, String> map = new HashMap<String, String>();
        switch (resId) {
            case R.id.rank_index_item_click_1:
                map.put(Constant.uTypeRankList, Constant.uTypeRankListItem[0]);
                startRankList(1);
                break;
            case R.id.rank_index_item_click_2:
                map.put(Constant.uTypeRankList, Constant.uTypeRankListItem[1]);
                startRankList(2);
                break;
            case R.id.rank_index_item_click_3:
                map.put(Constant.uTypeRankList, Constant.uTypeRankListItem[2]);
                startRankList(3);
                break;
        }
        MobclickAgent.onEvent(activity, "rank_list_click", map);
    }

    /**
     * type 1, 2 and 3 follow the card order and reach RankListActivity as the int extra "type".
     */
    private void startRankList(int type) {
        Intent intent = new Intent(activity, RankListActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
