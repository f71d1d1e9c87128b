/*
 * Shows a paged list of users for the current live room in a full-screen dialog over a blurred
 * snapshot from `activity.currentFragment`. Callers set `queryType` and `queryParam`. Then `show`
 * resets to page 1 and starts `OnlineListTask` with page size 20. Pull down reloads page 1 and
 * pull up advances the page. The task fetches off the main thread and, on the main thread,
 * replaces or appends to `users`. `OnlineListAdapter` renders rows from the same list. The `page`
 * field is shared by the pull listener, `show` and the task. It is moved before a request and
 * rolled back when a later page fails.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.EmojiManager;
import com.vellavik.dwzb.model.OnlinelistModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends `Dialog` and listens only for the close button.
 */
public class OnlineListDialog extends Dialog implements View.OnClickListener {

    LiveGroupActivity activity;

    /**
     * The last successful response. Only its rank list is copied into `users`.
     */
    OnlinelistModel onlineList;
    /**
     * The backing list for the adapter. It is cleared for page 1 and appended to for later pages.
     */
    List<UserModel> users = new ArrayList<UserModel>();
    OnlineListAdapter adapter;
    /**
     * Must be set before `show()`. These become the first two arguments of `fetchOnlineList` on
     * every request.
     */
    public String queryType;
    public String queryParam;

    RelativeLayout rootView;
    ImageView blurBackground;
    ImageButton closeButton;
    PullToRefreshListView pullRefreshList;
    ListView listView;

    /**
     * A 1-based page number. It is advanced before a load-more request and stepped back if that
     * request fails.
     */
    int page = 1;

    public OnlineListDialog(LiveGroupActivity activity) {
    	super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_online);
        initViews();
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rootview);

        blurBackground = (ImageView) findViewById(R.id.blurbg);
        // The blur bitmap is read only here, in `onCreate`. Later changes to it do not reach a
        // dialog that has already been created.
        if (activity.currentFragment.blurBitmap != null) {
            blurBackground.setImageBitmap(activity.currentFragment.blurBitmap);
        }

        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // `BOTH` enables pull-down refresh and pull-up load-more, handled by the two callbacks
        // below.
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                // Requests are passed as strings: type, param, page number and a page size of 20.
                new OnlineListTask().execute(queryType, queryParam, page + "", "20");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. Example: after pages 1 and 2 have
                // loaded, `page` becomes 3. A failure returns it to 2, so the next pull asks for 3
                // again.
                page += 1;
                new OnlineListTask().execute(queryType, queryParam, page + "", "20");
            }
        });
        listView = pullRefreshList.getRefreshableView();
        adapter = new OnlineListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void show() {
        super.show();
        // `super.show()` runs `onCreate` on the first call. That creates `pullRefreshList` before
        // the task's `onPreExecute` touches it. Each show restarts from page 1.
        page = 1;
        new OnlineListTask().execute(queryType, queryParam, page + "", "20");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.close:
            dismiss();
            break;
        }
    }

    /**
     * One fetch per instance, since an `AsyncTask` can run only once. Every request creates a new
     * task.
     */
    class OnlineListTask extends AsyncTask<String, Void, ResultModel<OnlinelistModel>> {
        @Override
        protected ResultModel<OnlinelistModel> doInBackground(String... params) {
            return loadOnlineList(params);
        }

        @Override
        protected void onPostExecute(ResultModel<OnlinelistModel> result) {
            handleOnlineList(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread to display the refresh indicator. `handleOnlineList` clears
            // it with `onRefreshComplete`, whether the request succeeds or fails.
            pullRefreshList.setRefreshing();
        }

        protected ResultModel<OnlinelistModel> loadOnlineList(String... params) {
            ResultModel<OnlinelistModel> result = null;
            try {
                // Any exception, including a bad argument, yields null. The handler treats null as
                // a failure.
                result = ServerApi.fetchOnlineList(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleOnlineList(ResultModel<OnlinelistModel> result) {
            super.onPostExecute(result);
            pullRefreshList.onRefreshComplete();
            if (result != null && result.getErrorCode() == 200) {
                onlineList = result.getResult();
                // Page 1 replaces the list and later pages append. Example: 20 rows on screen plus
                // a successful page 2 of 20 gives 40 rows.
                if (page == 1) {
                    users.clear();
                }
                // A missing rank list adds nothing, but the adapter is still notified.
                if (onlineList != null && onlineList.getRankList() != null) {
                    users.addAll(onlineList.getRankList());
                }
                adapter.notifyDataSetChanged();
            } else {
                // 加载更多失败，下次仍取这一页
                if (page > 1) {
                    page -= 1;
                }
                // A failed page 1 keeps `page` at 1 and leaves `users` untouched, so the previous
                // rows stay on screen.
                CommonUtil.alert("获取数据失败");
            }
        }
    }

    class OnlineListAdapter extends BaseAdapter {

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
            // The position serves as the id, since users carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row is reused as is. Every field below is therefore reset for the current
            // user, so values from a previous row don't linger.
            if (convertView != null) {
                view = convertView;
            } else {
                // The row is inflated without a parent, so the list supplies its own layout
                // params.
                view = activity.getLayoutInflater().inflate(R.layout.item_online, null);
            }

            CircleImageView head = (CircleImageView) view.findViewById(R.id.head);
            TextView textView = (TextView) view.findViewById(R.id.name);
            ImageView rankImage = (ImageView) view.findViewById(R.id.rank);
            ImageView managerImageView = (ImageView) view.findViewById(R.id.roommanager);
            ImageView guard = (ImageView) view.findViewById(R.id.guard);

            UserModel user = users.get(position);
            // The rank badge comes from `EmojiManager`, keyed by the user's rank as a string.
            rankImage.setImageBitmap(EmojiManager.getInstance().getRankBitmap(user.getUser_rank() + ""));
            if (user.getUser_type() == 3) {
                managerImageView.setVisibility(View.VISIBLE);
            } else {
                managerImageView.setVisibility(View.GONE);
            }
            // Guard type 2 shows the yearly badge and 1 shows the monthly badge. Any other value
            // clears the image, so a recycled row loses its old badge.
            if (user.getGuard_type() == 2) {
                guard.setImageResource(R.drawable.guard_yeard);
            } else if (user.getGuard_type() == 1) {
                guard.setImageResource(R.drawable.guard_month);
            } else {
                guard.setImageDrawable(null);
            }
            // The avatar URL is the server's image prefix followed by the user's small head path.
            // `App.currentServer` must be non-null by the time rows are drawn.
            ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + user.getSmall_head_url(), head,
                    DisplayOptions.withDefaultImage(R.drawable.img_head_def));
            textView.setText(user.getNickname());

            return view;
        }
    }
}
