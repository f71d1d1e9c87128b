/*
 * Shows the current user's tasks in a pull-to-refresh list and acts on a tapped task. TaskListTask
 * loads the list, and a pull to refresh reloads it. A task that already has a user record is only
 * ever a reward claim: TaskRewardTask claims it, replaces the whole list with the server's reply
 * and adds the award to the user's sun count. Any other task is routed by its behavior string to
 * phone binding, the payment list, or a live room picked at random by HotAnchorTask. The
 * background tasks share the tasks list that backs the adapter, the loading flag and pageIndex,
 * and change them only in their UI-thread callbacks.
 */
package com.vellavik.dwzb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.adapter.TaskListAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.model.IndexModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.TaskInfo;
import com.vellavik.dwzb.model.TaskResult;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class TaskActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds this activity, used as the Context, the click listener and the launcher for new
     * screens.
     */
    private TaskActivity activity;
    private PullToRefreshListView listView;

    /**
     * Backing list handed to the adapter; it is changed only in onPostExecute and always followed
     * by notifyDataSetChanged.
     */
    private List<TaskInfo> tasks = new ArrayList<>();
    private TaskListAdapter taskAdapter;

    private View backButton;

    private View footerView;
    private GifImageView loadingView;
    /**
     * Batch size used to judge the end of data, e.g. a reply of 12 tasks is below 20, so
     * noMoreData is set.
     */
    private final int pageSize = 20;
    private int pageIndex = 1;

    /**
     * True from a task's onPreExecute until its onPostExecute or onCancelled; the refresh listener
     * reads it so it never starts a second list load while one is running.
     */
    private boolean loading = false;
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.act_task);

        initViews();
        // The first load uses page 1, so its reply replaces whatever the list holds.
        new TaskListTask(pageIndex).execute();
    }


    private void initViews() {

        backButton = findViewById(R.id.view_btn_back);
        backButton.setOnClickListener(activity);

        loadingView = (GifImageView) findViewById(R.id.loading);
        listView = (PullToRefreshListView) findViewById(R.id.listview);

        // The footer is inflated with no parent and added before the adapter is set below, which
        // older ListView versions require for footer views.
        footerView = activity.getLayoutInflater().inflate(R.layout.listview_footview_progressbar, null);
        listView.getRefreshableView().addFooterView(footerView);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setHeaderDividersEnabled(false);

        // INVISIBLE rather than GONE keeps the footer row's space while it is hidden.
        footerView.setVisibility(View.INVISIBLE);

        taskAdapter = new TaskListAdapter(activity, tasks);
        listView.setAdapter(taskAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // When nothing is loading, the page is reset to 1 so the reply replaces the list;
                // otherwise the refresh header is closed at once and the running task is left
                // alone.
                if (false == loading) {
                    pageIndex = 1;
                    new TaskListTask(pageIndex).execute();
                } else if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions run one ahead of the tasks index, so position 1 maps to tasks[0];
                // a position past tasks.size() is the footer row and is ignored.
                if (position > tasks.size()) return;// 底部加载行
                TaskInfo taskInfo = tasks.get(position - 1);
                onTaskClick(taskInfo);
            }
        });

    }

    /**
     * A task with a user record does nothing unless its status is 2 and no claim is in flight;
     * isloading is set before the claim starts, so a second tap cannot send a duplicate. Behaviors
     * other than the four listed are ignored.
     */
    public void onTaskClick(TaskInfo taskInfo) {

        if(taskInfo.getUser_task() != null){
            if(taskInfo.getUser_task().getStatus() == 2 && taskInfo.isloading == false){
                taskInfo.isloading = true;
                new TaskRewardTask(1, taskInfo).execute();
            }
            return;
        }

        String behavior = taskInfo.getTask_behavior();
        if("bind_mobile".equals(behavior)){
            next(new Intent(activity, BindPhoneActivity.class));
        }else if("recharging".equals(behavior)){
            next(new Intent(activity, PayListActivity.class));
        }else if("send_gift".equals(behavior)){
            new HotAnchorTask().execute();
        }else if("share_to_sns".equals(behavior)){
            new HotAnchorTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_btn_back:
                back(activity);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the task list in the background and merges it into the list on the UI thread.
     */
    private class TaskListTask extends AsyncTask<Void, Void, ResultModel<TaskResult>> {

        private int pageNo;

        public TaskListTask(int page) {
            this.pageNo = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the footer row and the GIF spinner for the whole time the load runs.
            footerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loading = true;
        }

        @Override
        protected ResultModel<TaskResult> doInBackground(Void... voids) {
            // Stays null if the request throws, which onPostExecute reports as a network problem.
            ResultModel<TaskResult> resultModel = null;
            // get the modelList
            try {
                resultModel = ServerApi.fetchTaskList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultModel;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Undoes the same UI state as onPostExecute, so a cancelled load does not leave the
            // spinner showing or loading stuck at true.
            footerView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            loading = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }

        @Override
        protected void onPostExecute(ResultModel<TaskResult> resultModel) {
            super.onPostExecute(resultModel);

            footerView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            loading = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            if (null != resultModel) {
                // The server's error code is compared with 200; any other code shows the server's
                // message and keeps the current list.
                if (HttpStatus.SC_OK != resultModel.getErrorCode()) {
                    CommonUtil.alert("" + resultModel.getErrorMessage());
                } else {
                    List<TaskInfo> modelList = resultModel.getResult().getTask_list();
                    if (!modelList.isEmpty()) {
                        // Page 1 replaces the list and other pages append to it; pageIndex moves
                        // forward only when tasks arrived.
                        if (1 == pageNo) {
                            tasks.clear();
                        }
                        tasks.addAll(modelList);
                        taskAdapter.notifyDataSetChanged();

                        if (modelList.size() < pageSize) {
                            noMoreData = true;
                        }
                        pageIndex = pageNo;
                    } else {
                        CommonUtil.alert("暂无任务信息!");
                        noMoreData = true;
                    }
                }
            } else {
                CommonUtil.alert("请检查网络!");
            }
        }

    }

    /**
     * Claims the reward for one task and replaces the list with the task list returned by the
     * claim request.
     */
    private class TaskRewardTask extends AsyncTask<Void, Void, ResultModel<TaskResult>>{
        private int pageNo;
        private TaskInfo task;
        private String taskBehavior;

        public TaskRewardTask(int page, TaskInfo taskInfo) {
            this.pageNo = page;
            this.task = taskInfo;
            // The behavior string is read when the task is built, and that value is what the
            // background call sends.
            this.taskBehavior = taskInfo.getTask_behavior();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only loading is set, with no spinner, so a pull to refresh during a claim just
            // closes the refresh header.
            loading = true;
        }

        @Override
        protected ResultModel<TaskResult> doInBackground(Void... voids) {
            ResultModel<TaskResult> resultModel = null;
            // get the modelList
            try {
                resultModel = ServerApi.getTaskReward(taskBehavior);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultModel;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            footerView.setVisibility(View.INVISIBLE);
            loading = false;
        }

        @Override
        protected void onPostExecute(ResultModel<TaskResult> resultModel) {
            super.onPostExecute(resultModel);


            loading = false;
            // Cleared before checking the result, so after a failure the task can be tapped again.
            task.isloading = false;
            if (null != resultModel) {
                if (HttpStatus.SC_OK != resultModel.getErrorCode()) {
                    CommonUtil.alert("" + resultModel.getErrorMessage());
                } else {
                    CommonUtil.alertWithIcon("成功领取 ", R.drawable.bt_sun, task.getTask_award_money_num());
                    // The award is added to the local user, e.g. 100 sun plus an award of 30 gives
                    // 130.
                    App.currentUser.setSun_num(App.currentUser.getSun_num() + task.getTask_award_money_num());

                    List<TaskInfo> modelList = resultModel.getResult().getTask_list();
                    if (!modelList.isEmpty()) {
                        // The claim's reply always replaces the list, since this task is built
                        // with page 1.
                        tasks.clear();
                        tasks.addAll(modelList);
                        taskAdapter.notifyDataSetChanged();

                        if (modelList.size() < pageSize) {
                            noMoreData = true;
                        }
                        pageIndex = pageNo;
                    } else {
                        CommonUtil.alert("已无未完成任务信息!");
                        noMoreData = true;
                    }
                }
            } else {
                CommonUtil.alert("请检查网络!");
            }
        }

    }

    /**
     * Written by pickRandomAnchor and read by openLiveRoom on the UI thread.
     */
    AnchorRoomModel hotAnchor;
    /**
     * Raw AsyncTask that fetches the index list in the background and then opens one hot anchor's
     * room.
     */
    class HotAnchorTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchHotAnchor(params);
        }

        @Override
        protected void onPostExecute(Object resultModel) {
            pickRandomAnchor((ResultModel<IndexModel>) resultModel);
        }

        protected ResultModel<IndexModel> fetchHotAnchor(Object... params) {
            ResultModel<IndexModel> resultModel = null;
            try {
                resultModel = ServerApi.fetchIndexList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultModel;
        }

        protected void pickRandomAnchor(ResultModel<IndexModel> resultModel) {
            // A null result or any code other than 200 shows a failure toast and opens nothing.
            if (resultModel == null
                    || resultModel.getErrorCode() != HttpStatus.SC_OK) {
                Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
                return;
            }

            List<AnchorRoomModel> hotList = resultModel.getResult().getIndexHotList();
            // A null hot list shows no message at all; an empty list leads to the "no live" toast.
            if (hotList != null) {

                int listSize = hotList.size();
                // Math.random() is in [0, 1), so pos runs from 0 to size - 1, e.g. size 5 and 0.93
                // give 4.65, which truncates to 4.
                int pos = (int) (Math.random() * listSize);
                hotAnchor = listSize == 0 ? null : hotList.get(pos);// 没有直播时提示暂无直播
                openLiveRoom();
            }
        }
    }

    /**
     * Wraps the single anchor in a list at position 0 so LiveGroupActivity gets the
     * list-and-position extras it reads.
     */
    private void openLiveRoom() {
        if (hotAnchor != null) {
            List<AnchorRoomModel> list = new ArrayList<>();
            list.add(hotAnchor);
            Intent it = new Intent(activity, LiveGroupActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (ArrayList) list);
            bundle.putInt("position", 0);
            it.putExtras(bundle);
            next(it);
        } else {
            Toast.makeText(activity, "暂无直播", Toast.LENGTH_SHORT).show();
        }
    }

}
