/*
 * A fragment that shows two tabs of live anchor rooms, and each tab has its own followed list,
 * recommended list, two grid adapters, tip text and loading flag. The user changes tabs with the
 * two buttons or a horizontal swipe on the root view. selectTab then recolors the buttons, slides
 * the underline indicator, flips the ViewFlipper page and calls loadTabData. FocusLoadTask fetches
 * through ServerApi on a background thread, clears its tab's loading flag, and then either fills
 * the lists through bindResult or shows an error tip. Resume, unhide and pull-to-refresh also
 * start a load for the current tab when that tab's flag is not set, and tapping any grid item
 * opens LiveGroupActivity with that one room.
 */
package com.vellavik.dwzb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.view.GestureLinearView;
import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.AnchorRoomAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.FocusResponse;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.view.RecommendGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FocusonFragment extends Fragment implements View.OnClickListener {

    /**
     * Captured in onCreate and used as the Context for the adapters, the flipper animations and
     * the launch Intent.
     */
    private Activity activity;
    /**
     * 视图
     */
    private GestureLinearView rootView;

    private Button tabButtonOne, tabButtonTwo;
    private View indicatorOne, indicatorTwo;

    private ViewFlipper viewFlipper;
    private RecommendGridView gridViewTypeOneTop, gridViewTypeOneBottom;
    private AnchorRoomAdapter adapterTypeOneTop, adapterTypeOneBottom;
    private View recommendLayerOne, recommendLayerTwo;
    private TextView tipTextOne, tipTextTwo;

    private PullToRefreshScrollView refreshScrollView;

    /**
     * Page name passed to both MobclickAgent.onPageStart and onPageEnd, so the two calls pair up.
     */
    private final String tag = "FocusonFragment";

    /**
     * -1 matches no button id, so the next selectTab call always passes its guard and runs in
     * full.
     */
    private int selectedTabId = -1;

    /**
     * Id of the underline that is currently shown. slideIndicator animates from this view and then
     * stores the target's id here.
     */
    private int currentIndicatorId = -1;
    private String normalColor = "#797979"; // 常态文字
    private String selectedColor = "#ff821d"; // 选中文字颜色

    /**
     * Either 1 or 2. Resume, unhide and pull-to-refresh read it to choose which tab's
     * FocusLoadTask to run.
     */
    private int currentTab = 1;

    /**
     * The adapters hold these list objects, so the lists are only cleared and refilled in place.
     * Assigning a new list would leave the grids showing the old one.
     */
    private List<AnchorRoomModel> followedListOne = new ArrayList<AnchorRoomModel>();

    private RecommendGridView gridViewTypeTwoTop, gridViewTypeTwoBottom;
    private AnchorRoomAdapter adapterTypeTwoTop, adapterTypeTwoBottom;

    private List<AnchorRoomModel> recommendedListOne = new ArrayList<AnchorRoomModel>();

    /**
     * True from the task's onPreExecute until deliverResult or onCancelled, and read by every load
     * trigger before it starts another tab 1 task.
     */
    private boolean loadingOne = false;

    private List<AnchorRoomModel> followedListTwo = new ArrayList<AnchorRoomModel>();
    private List<AnchorRoomModel> recommendedListTwo = new ArrayList<AnchorRoomModel>();
    private boolean loadingTwo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        // Inflated once with no parent, so every onCreateView call returns this same view and the
        // views found in initViews stay valid.
        rootView = (GestureLinearView) getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_focuson, null, false);
        initViews(); // 初始化界面
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting the selection makes selectTab(item_1) run fully even if tab 1 was chosen
        // before, which also starts a tab 1 load through loadTabData.
        selectedTabId = -1;
        // The indicator starts on the first underline, so sliding to item_1 moves it by a distance
        // of 0.
        currentIndicatorId = R.id.bottomview_1;
        selectTab(R.id.item_1);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart(tag);
        if ((currentTab == 1 && !loadingOne) || (currentTab == 2 && !loadingTwo)) {
            // The Runnable reads currentTab when it fires, not when it is posted, so a tab switch
            // within the 200 ms delay loads the newly chosen tab.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new FocusLoadTask(currentTab).execute();
                }
            }, 200);
        }
    }

    /**
     * Runs when a FragmentTransaction shows or hides this fragment. When it becomes visible again,
     * it reloads the current tab like onResume does, but after 300 ms.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if ((currentTab == 1 && !loadingOne) || (currentTab == 2 && !loadingTwo)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FocusLoadTask(currentTab).execute();
                    }
                }, 300);
            }
        }
    }

    private void initViews() {
        tabButtonOne = (Button) rootView.findViewById(R.id.item_1);
        tabButtonTwo = (Button) rootView.findViewById(R.id.item_2);
        indicatorOne = rootView.findViewById(R.id.bottomview_1);
        indicatorTwo = rootView.findViewById(R.id.bottomview_2);
        // Both buttons pass their own view id, and selectTab matches that id against its case
        // labels.
        tabButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });
        tabButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
            }
        });
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_viewflipper);
        viewFlipper.setInAnimation(activity, R.anim.alpha_in);
        viewFlipper.setOutAnimation(activity, R.anim.alpha_out);

        rootView.setOnGestureListener(new GestureLinearView.OnGestureListener() {
            @Override
            public void onGes(int rtl) {
                // 正在下拉刷新视图的时候，由于touch事件在scrollview中处理，滑动事件在这里处理，这里判断出现下拉刷新时不进行切换。
                if (!refreshScrollView.isRefreshing()) {
                    // rtl 1 moves only from page 0 to tab 2, and rtl 2 moves only from page 1 back
                    // to tab 1. Any other value, or a swipe toward the page already shown, changes
                    // nothing.
                    int current = viewFlipper.getDisplayedChild();
                    // 手势方向：1 切到第二页，2 切回第一页
                    if (rtl == 1) {
                        if (current == 0) {
                            selectTab(R.id.item_2);
                        }

                    } else if (rtl == 2) {
                        if (current == 1) {
                            selectTab(R.id.item_1);
                        }
                    }
                }
            }
        });

        gridViewTypeOneTop = (RecommendGridView) findView(R.id.view_gridview_type_1_top);
        gridViewTypeOneBottom = (RecommendGridView) findView(R.id.view_gridview_type_1_bottom);

        // Each grid's click handler indexes the same list that its adapter wraps, so the click
        // position maps straight to a room.
        adapterTypeOneTop = new AnchorRoomAdapter(activity, followedListOne);
        gridViewTypeOneTop.setAdapter(adapterTypeOneTop);

        adapterTypeOneBottom = new AnchorRoomAdapter(activity, recommendedListOne);
        gridViewTypeOneBottom.setAdapter(adapterTypeOneBottom);
        gridViewTypeOneTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnchorRoomModel model = followedListOne.get(position);
                openLiveRoom(model);
            }
        });
        gridViewTypeOneBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnchorRoomModel model = recommendedListOne.get(position);
                openLiveRoom(model);
            }
        });

        recommendLayerOne = findView(R.id.view_recommend_type_1);
        tipTextOne = (TextView) findView(R.id.focus_tip_1);
        // The tips stay hidden until a load fails or returns no followed rooms.
        tipTextOne.setVisibility(View.GONE);

        gridViewTypeTwoTop = (RecommendGridView) findView(R.id.view_gridview_type_2_top);
        gridViewTypeTwoBottom = (RecommendGridView) findView(R.id.view_gridview_type_2_bottom);

        adapterTypeTwoTop = new AnchorRoomAdapter(activity, followedListTwo);
        gridViewTypeTwoTop.setAdapter(adapterTypeTwoTop);
        gridViewTypeTwoTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnchorRoomModel model = followedListTwo.get(position);
                openLiveRoom(model);
            }
        });
        adapterTypeTwoBottom = new AnchorRoomAdapter(activity, recommendedListTwo);
        gridViewTypeTwoBottom.setAdapter(adapterTypeTwoBottom);
        gridViewTypeTwoBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnchorRoomModel model = recommendedListTwo.get(position);
                openLiveRoom(model);
            }
        });

        tipTextTwo = (TextView) findView(R.id.focus_tip_2);
        tipTextTwo.setVisibility(View.GONE);

        recommendLayerTwo = findView(R.id.view_recommend_type_2);
        refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
        refreshScrollView.setOnRefreshListener(new PullToRefreshAppInfoListener());
    }

    /**
     * 处理下拉刷新监听器
     */
    private class PullToRefreshAppInfoListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pull-to-refresh reloads only the current tab, and only when that tab is not already
            // loading.
            if ((currentTab == 1 && !loadingOne) || currentTab == 2 && !loadingTwo) {
                new FocusLoadTask(currentTab).execute();
            }
        }
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private class FocusLoadTask extends AsyncTask<Void, Void, ResultModel<FocusResponse>> {

        /**
         * Either 1 or 2, fixed when the task is created. It chooses which flag, tip and lists the
         * task touches, even if the user switches tabs while it runs.
         */
        private int tabType;

        public FocusLoadTask(int tabType) {
            this.tabType = tabType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tabs share this one scroll view, so any task shows the spinner.
            refreshScrollView.setRefreshing();
            if (tabType == 1) {
                tipTextOne.setVisibility(View.GONE);
                // The flag is set on the UI thread before the background work starts.
                loadingOne = true;
            } else if (tabType == 2) {
                tipTextTwo.setVisibility(View.GONE);
                loadingTwo = true;
            }
        }

        @Override
        protected ResultModel<FocusResponse> doInBackground(Void... params) {
            ResultModel<FocusResponse> result = null;
            try {
                // Any exception from the fetch leaves result null. deliverResult then treats it
                // like a network failure.
                result = ServerApi.fetchFocusList(tabType);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // Cancelling closes the spinner and clears the tab's flag, so later triggers are not
            // blocked forever.
            super.onCancelled();
            if (refreshScrollView.isRefreshing()) {
                refreshScrollView.onRefreshComplete();
            }

            if (tabType == 1) {
                loadingOne = false;
            } else if (tabType == 2) {
                loadingTwo = false;
            }
        }

        @Override
        protected void onPostExecute(ResultModel<FocusResponse> result) {
            deliverResult(result);
        }

        protected void deliverResult(ResultModel<FocusResponse> result) {
            super.onPostExecute(result);

            // This task's own flag is cleared before the spinner check, so it cannot hold the
            // spinner open by itself.
            if (tabType == 1) {
                loadingOne = false;
            } else if (tabType == 2) {
                loadingTwo = false;
            }

            // For example, if both tabs are loading and tab 1 finishes first, loadingTwo is still
            // true and the spinner stays. When tab 2 finishes, both flags are false and the
            // spinner closes.
            if (refreshScrollView.isRefreshing() && !loadingOne && !loadingTwo) { // 另一页还在加载时不收起
                refreshScrollView.onRefreshComplete();
            }

            if (result != null) {
                // Only code 200 counts as success. Any other code shows the server's message, and
                // string concatenation turns a null message into the text "null".
                if (result.getErrorCode() == 200) {
                    bindResult(result, tabType);
                } else {
                    if (tabType == 1) {
                        tipTextOne.setVisibility(View.VISIBLE);
                        tipTextOne.setText("" + result.getErrorMessage());
                    } else if (tabType == 2) {
                        tipTextTwo.setVisibility(View.VISIBLE);
                        tipTextTwo.setText("" + result.getErrorMessage());
                    }
                }
            } else {
                // A null result means the fetch threw an exception or returned nothing.
                if (tabType == 1) {
                    tipTextOne.setVisibility(View.VISIBLE);
                    tipTextOne.setText("暂无数据,请检查网络!");
                } else if (tabType == 2) {
                    tipTextTwo.setVisibility(View.VISIBLE);
                    tipTextTwo.setText("暂无数据,请检查网络!");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        default:
            break;
        }
    }

    /**
     * The chosen room is wrapped in a one-element list with position 0, so LiveGroupActivity
     * receives only that room.
     */
    private void openLiveRoom(AnchorRoomModel m) {
        List<AnchorRoomModel> list = new ArrayList<AnchorRoomModel>();
        list.add(m);
        Intent it = new Intent(activity, LiveGroupActivity.class);
        Bundle bundle = new Bundle();
        // The cast holds because the list was created as an ArrayList, which is Serializable as
        // putSerializable requires.
        bundle.putSerializable("list", (ArrayList<AnchorRoomModel>) list);
        bundle.putInt("position", 0);
        it.putExtras(bundle);
        activity.startActivity(it);
    }

    /**
     * 绑定数据
     * 
     */
    private void bindResult(ResultModel<FocusResponse> result, int tabType) {
        // The result is dereferenced without a null check, so a 200 response must carry a
        // FocusResponse.
        FocusResponse model = result.getResult();
        if (tabType == 1) {
            // Both lists are cleared before they are refilled, so each load replaces the old data
            // instead of adding to it. A null sublist from the server leaves that grid empty.
            followedListOne.clear();
            recommendedListOne.clear();
            if (model.getFollowedList() != null) {
                followedListOne.addAll(model.getFollowedList());
            }
            adapterTypeOneTop.notifyDataSetChanged();
            if (model.getAnchorRoomRecommendList() != null) {
                recommendedListOne.addAll(model.getAnchorRoomRecommendList());
            }
            adapterTypeOneBottom.notifyDataSetChanged();
            if (followedListOne.isEmpty()) {
                // 当listmodel为空的情况下的用户提示。
                tipTextOne.setVisibility(View.VISIBLE);
                // The server-supplied tip is shown when there are no followed rooms. A missing tip
                // becomes the text "null".
                tipTextOne.setText(model.getTip() + "");
            } else {
                tipTextOne.setVisibility(View.GONE);
            }
            if (recommendedListOne.isEmpty()) {
                // 当列表为空的情况下，要隐藏掉recommendLayer
                recommendLayerOne.setVisibility(View.GONE);
            } else {
                recommendLayerOne.setVisibility(View.VISIBLE);
            }
        } else if (tabType == 2) {
            // Same steps as the tab 1 branch, applied to tab 2's lists, adapters, tip and
            // recommend layer.
            followedListTwo.clear();
            recommendedListTwo.clear();
            if (model.getFollowedList() != null) {
                followedListTwo.addAll(model.getFollowedList());
            }
            adapterTypeTwoTop.notifyDataSetChanged();
            if (model.getAnchorRoomRecommendList() != null) {
                recommendedListTwo.addAll(model.getAnchorRoomRecommendList());
            }
            adapterTypeTwoBottom.notifyDataSetChanged();
            if (followedListTwo.isEmpty()) {
                // 当listmodel为空的情况下的用户提示。
                tipTextTwo.setVisibility(View.VISIBLE);
                tipTextTwo.setText(model.getTip() + "");
            } else {
                tipTextTwo.setVisibility(View.GONE);
            }
            if (recommendedListTwo.isEmpty()) {
                // 当列表为空的情况下，要隐藏掉recommendLayer
                recommendLayerTwo.setVisibility(View.GONE);
            } else {
                recommendLayerTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd(tag);
    }

    /**
     * 选择TAB目标
     * 
     * @param buttonId
     */
    private void selectTab(int buttonId) {
        // Choosing the tab that is already selected does nothing, so tapping it again starts no
        // reload.
        if (selectedTabId != buttonId) {
            // Both buttons and both indicators are reset first, and then only the chosen tab is
            // highlighted.
            tabButtonOne.setTextColor(Color.parseColor(normalColor));
            tabButtonTwo.setTextColor(Color.parseColor(normalColor));
            indicatorOne.setVisibility(View.INVISIBLE);
            indicatorTwo.setVisibility(View.INVISIBLE);
            tabButtonOne.setShadowLayer(0, 0f, 0f, Color.parseColor("#00000000"));
            tabButtonTwo.setShadowLayer(0, 0f, 0f, Color.parseColor("#00000000"));

            switch (buttonId) {
            case R.id.item_1:
                currentTab = 1;
                tabButtonOne.setTextColor(Color.parseColor(selectedColor));
                tabButtonOne.setShadowLayer(1, 0.1f, 0.1f, Color.parseColor("#fff478"));
                slideIndicator(indicatorOne);
                switchPage(0);
                break;
            case R.id.item_2:
                currentTab = 2;
                tabButtonTwo.setTextColor(Color.parseColor(selectedColor));
                tabButtonTwo.setShadowLayer(1, 0.1f, 0.1f, Color.parseColor("#fff478"));
                slideIndicator(indicatorTwo);
                switchPage(1);
                break;
            default:
                break;
            }
            // For an id that matches neither button, only the resets apply. selectedTabId still
            // takes that id, and currentTab keeps its old value, which is the tab that gets
            // loaded.
            selectedTabId = buttonId;
            loadTabData(currentTab);
        }
    }

    /**
     * 加载TAB数据
     * 
     * @param type
     */
    private void loadTabData(final int type) {
        if (type == 1) {
            if (!loadingOne) {
                // The spinner appears at once only when this tab has no followed rooms yet.
                // Otherwise it appears when the task's onPreExecute runs after the 200 ms delay.
                if (followedListOne.isEmpty()) {
                    refreshScrollView.setRefreshing();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FocusLoadTask(type).execute();
                    }
                }, 200);
            } else {
                // A load for this tab is already running, so the old tip is only hidden here. The
                // running task will set the tip again when it finishes.
                tipTextOne.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            if (!loadingTwo) {
                if (followedListTwo.isEmpty()) {
                    refreshScrollView.setRefreshing();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new FocusLoadTask(type).execute();
                    }
                }, 200);
            } else {
                tipTextTwo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Measures the on-screen x of the current and target underlines, slides the current one across
     * the gap, and swaps their visibility when the slide ends.
     */
    private void slideIndicator(final View target) {
        final View current = rootView.findViewById(currentIndicatorId);
        int[] currentLocation = new int[2];
        current.getLocationOnScreen(currentLocation);

        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);

        // For example, if the current underline is at x 0 and the target at x 360, the view moves
        // from 0 to 360 pixels on the X axis, with no vertical change.
        TranslateAnimation slideAnimation = new TranslateAnimation(0, targetLocation[0] - currentLocation[0], 0, 0);
        slideAnimation.setDuration(300);
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation animation) {
                current.setVisibility(View.INVISIBLE);
                target.setVisibility(View.VISIBLE);
                // Clearing the animation removes the translation, so the now hidden underline is
                // back in its own place for the next slide.
                current.clearAnimation();
            }
        });

        // The current underline must be visible, or the slide would not be seen.
        current.setVisibility(View.VISIBLE);
        current.startAnimation(slideAnimation);
        // The id is recorded right away rather than when the slide ends, so a quick second switch
        // measures from the new target.
        currentIndicatorId = target.getId();
    }

    public void switchPage(int index) {
        // Moving to a higher index uses the push-left animations, and moving to the same or a
        // lower index uses push-right. These replace the fade animations set in initViews.
        if (index > viewFlipper.getDisplayedChild()) {
            viewFlipper.setInAnimation(activity, R.anim.push_left_in);
            viewFlipper.setOutAnimation(activity, R.anim.push_left_out);
        } else {
            viewFlipper.setInAnimation(activity, R.anim.push_right_in);
            viewFlipper.setOutAnimation(activity, R.anim.push_right_out);
        }
        viewFlipper.setDisplayedChild(index);
    }
}
