/*
 * Shows the user's profile page. The fragment builds its view once and, on every resume, fills in
 * the nickname, avatar, blurred backdrop, currency counts and level badge from App.currentUser.
 * When there is no user, or the user is not logged in, it shows the default avatar instead. The
 * backdrop takes one of three paths: a GIF task that blurs each frame as it is drawn, an image
 * loader whose result is blurred by BlurBitmapTask, or the default head drawable passed straight
 * to BlurBitmapTask. Each resume also starts TaskStatusLoader, which asks the server for task
 * state and sets the notice badge, the address badge and the gift row. One shared click listener
 * opens the other activities, and it sends users who are not logged in to the login screen for
 * every target except settings and history.
 */
package com.vellavik.dwzb.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.felipecsl.gifimageview.library.GifImageView;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.HistoryActivity;
import com.vellavik.dwzb.activity.LoginActivity;
import com.vellavik.dwzb.activity.NoticeActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.activity.PersonActivity;
import com.vellavik.dwzb.activity.RechargeConsumptionRecordActivity;
import com.vellavik.dwzb.activity.SettingActivity;
import com.vellavik.dwzb.activity.TaskActivity;
import com.vellavik.dwzb.activity.WebActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.util.GifLoadTask;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.model.TaskResult;
import com.vellavik.dwzb.model.UserModel;
import com.vellavik.dwzb.view.BlurHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class MyFragment extends Fragment {
    /**
     * Page name given to both onPageStart in onResume and onPageEnd in onPause, so the start and
     * end analytics calls name the same page.
     */
    private final String tag = "MyFragment";

    /**
     * Inflated once in onCreate and returned unchanged by every onCreateView call, so all the view
     * fields below stay bound to this one tree for the fragment's life.
     */
    private View rootView;

    /** UI */
    private ImageView backgroundImage;
    /**
     * Final target of the backdrop on every path: GIF frames, the blurred loader result and the
     * blurred default head are all drawn here.
     */
    private GifImageView backGifImage;
    private ImageView headImage;
    private ImageView sexImage;
    private TextView levelText;
    private ImageView rankImage;
    /**
     * Reassigned on each logged-in resume from loadRankBadge, so it is null when the asset for the
     * current rank cannot be opened; kept in a field so onDestroy can recycle it.
     */
    private Bitmap rankBitmap;
    private ProgressBar levelProgress;
    private TextView nicknameText;
    private TextView redMoneyText;
    private TextView sunNumText;
    /**
     * Both panels are hidden at the start of every resume and shown again only for a logged-in
     * user.
     */
    private View levelPanel;
    private View moneyPanel;

    private ImageView editButton;
    private ImageView settingButton;

    private View personItem;
    private View historyItem;
    private View taskItem;
    private View rechargeItem;
    private View giftItem;
    private View noticeItem;
    private View recordItem;
    private View settingItem;
    /**
     * noticeBadge follows the task award count and addressBadge follows the show_user_address
     * flag; only TaskStatusLoader sets either of them.
     */
    private ImageView noticeBadge;
    private ImageView addressBadge;

    private BlurHelper blurHelper;

    private final int requestCode = 12345;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView means the same tree survives view recreation.
        // With a null parent, the root stays unattached until the framework adds what onCreateView
        // returns.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_my, null, false);
        // One helper serves both BlurBitmapTask and the per-frame GIF callback.
        blurHelper = BlurHelper.create(getActivity());
        initViews();
    }

    private void initViews() {
        backgroundImage = (ImageView) rootView.findViewById(R.id.person_bk_img_hden);

        headImage = (ImageView) rootView.findViewById(R.id.person_head_img);
        headImage.setOnClickListener(clickListener);
        noticeBadge = (ImageView) rootView.findViewById(R.id.image_notice);
        addressBadge = (ImageView) rootView.findViewById(R.id.image_notice1);
        editButton = (ImageView) rootView.findViewById(R.id.edit_btn);
        editButton.setOnClickListener(clickListener);
        settingButton = (ImageView) rootView.findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(clickListener);
        backGifImage = (GifImageView) rootView.findViewById(R.id.person_back_img);

        nicknameText = (TextView) rootView.findViewById(R.id.person_nickname);
        personItem = rootView.findViewById(R.id.person_to_person);
        personItem.setOnClickListener(clickListener);

        historyItem = rootView.findViewById(R.id.imte_1);
        taskItem = rootView.findViewById(R.id.imte_2);
        rechargeItem = rootView.findViewById(R.id.imte_3);
        // giftItem gets no listener here; TaskStatusLoader attaches one after a successful server
        // reply provides the address URL.
        giftItem = rootView.findViewById(R.id.imte_5);

        historyItem.setOnClickListener(clickListener);
        taskItem.setOnClickListener(clickListener);
        rechargeItem.setOnClickListener(clickListener);

        noticeItem = rootView.findViewById(R.id.person_click_gonggao);
        recordItem = rootView.findViewById(R.id.person_click_jilu);
        // The settings row and the settings button share one case in the click listener.
        settingItem = rootView.findViewById(R.id.person_click_shezhi);

        noticeItem.setOnClickListener(clickListener);
        recordItem.setOnClickListener(clickListener);
        settingItem.setOnClickListener(clickListener);

        levelPanel = rootView.findViewById(R.id.panel_level);
        moneyPanel = rootView.findViewById(R.id.panel_money);

        sexImage = (ImageView) rootView.findViewById(R.id.person_sex);
        levelText = (TextView) rootView.findViewById(R.id.person_level);
        levelProgress = (ProgressBar) rootView.findViewById(R.id.person_level_progress);

        redMoneyText = (TextView) rootView.findViewById(R.id.person_red_jok_money);
        sunNumText = (TextView) rootView.findViewById(R.id.person_sun_num);
        rankImage = (ImageView) rootView.findViewById(R.id.person_rank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);

        UserModel userModel = App.currentUser;
        // The logged-in-only views are reset first, so a user who logged out since the last resume
        // no longer sees level, money or rank.
        levelPanel.setVisibility(View.GONE);
        moneyPanel.setVisibility(View.GONE);
        rankImage.setVisibility(View.GONE);
        if (userModel != null) {
            // A user object is not enough on its own: Constant.isLogin must also hold, otherwise
            // the default-avatar branch runs, the same as for a null user.
            if (Constant.isLogin()) {

                levelPanel.setVisibility(View.VISIBLE);
                moneyPanel.setVisibility(View.VISIBLE);

                nicknameText.setText(userModel.getNickname());
                // The backdrop reuses the small head image URL, so the backdrop is a blurred copy
                // of the avatar.
                String bg_url = App.currentServer.getImg_server() + userModel.getSmall_head_url();

                /* Load Head */
                ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + userModel.getSmall_head_url(), headImage,
                                                       DisplayOptions.withDefaultImage(R.drawable.img_head_def));

                Log.e("wzq", "bg_url" + bg_url);
                if (!TextUtils.isEmpty(bg_url)) {
                    // A URL that contains the substring gif anywhere takes the GIF path; every
                    // other URL goes through the image loader.
                    if (bg_url.contains("gif")) {

                        // The task result arrives on the main thread and is cast to a byte array
                        // before it reaches the GIF view; each decoded frame then passes through
                        // blurHelper before it is drawn.
                        GifLoadTask task = new GifLoadTask() {
                            @Override
                            protected void onPostExecute(final Object result) {
                                showGif((byte[]) result);
                            }

                            protected void showGif(byte[] result) {
                                backGifImage.setBytes(result);
                                backGifImage.a();
                                backGifImage.setOnFrameAvailable(new GifImageView.OnFrameAvailable() {
                                    @Override
                                    public Bitmap onFrameReady(final Bitmap bitmap) {
                                        return blurHelper.blur(bitmap);
                                    }
                                });
                            }
                        };
                        task.execute(bg_url);
                    } else {

                        // Loads the avatar into backgroundImage. On success, the loaded bitmap is
                        // blurred into backGifImage; on failure, the default head drawable is
                        // blurred instead, so a failed download still gives a backdrop. Start and
                        // cancel do nothing.
                        ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + userModel.getSmall_head_url(), backgroundImage,
                                                               DisplayOptions.withDefaultImage(R.drawable.img_head_def), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                Log.e("wzq","Constant.onLoadingFailed()");
                                Bitmap headBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_head_def)).getBitmap();
                                new BlurBitmapTask(headBitmap).execute();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                                new BlurBitmapTask(bitmap).execute();
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                    }

                }

                // 0 maps to the male icon, 1 to the female icon and any other value to a
                // transparent image; the view is then hidden whichever icon was set.
                int sex = userModel.getSex();
                if (sex == 0) {
                    sexImage.setImageResource(R.drawable.male_ic);
                } else if (sex == 1) {
                    sexImage.setImageResource(R.drawable.female_ic);
                } else {
                    sexImage.setImageResource(R.drawable.trandparent);
                }
                sexImage.setVisibility(View.GONE);

                // Counts are turned into plain decimal text by string concatenation, so 1500 shows
                // as "1500".
                long redMoney = userModel.getRed_joker_money();
                redMoneyText.setText(redMoney + "");

                int sunNum = userModel.getSun_num();
                sunNumText.setText(sunNum + "");

                /* User Level */
                levelText.setText("LV " + userModel.getUser_rank());
                // The rank number names the asset: rank 7 loads rank/rank7.png. If that file
                // cannot be opened, the result is null and the badge stays hidden from the reset
                // above.
                rankBitmap = loadRankBadge(userModel.getUser_rank() + "");
                if (rankBitmap != null) {
                    rankImage.setImageBitmap(rankBitmap);
                    rankImage.setVisibility(View.VISIBLE);
                }

            } else {
                /* Not Login */
                nicknameText.setText(" ");
                headImage.setImageResource(R.drawable.img_head_def);
                // Logged out: the default head is blurred into the backdrop, which replaces any
                // blurred avatar left from an earlier session.
                Bitmap headBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_head_def)).getBitmap();
                new BlurBitmapTask(headBitmap).execute();
            }
        } else {
            /* Not Login */
            nicknameText.setText(" ");
            headImage.setImageResource(R.drawable.img_head_def);

            Bitmap headBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_head_def)).getBitmap();
            new BlurBitmapTask(headBitmap).execute();
        }

        // Runs for logged-in users, logged-out users and a null user alike, so the badges and the
        // gift row are refreshed on every resume.
        new TaskStatusLoader().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 暂停时等级图仍可能在屏上重绘，销毁时再回收
        if (rankBitmap != null && !rankBitmap.isRecycled()) {
            rankBitmap.recycle();
            rankBitmap = null;
        }
    }

    /**
     * Opens the asset through the application context, so the call does not depend on the fragment
     * being attached. An IOException is printed and the method returns whatever was decoded by
     * then: null if open failed. decodeStream itself returns null for data it cannot decode.
     */
    private Bitmap loadRankBadge(String name) {
        AssetManager am = App.appContext.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = am.open("rank/rank" + name + ".png");
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shared by the head image, the edit button and the person row; it slides the new page in from
     * the left like every other navigation here.
     */
    private void openPersonPage() {
        Intent intent = new Intent(getActivity(), PersonActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Works in two passes. In the first switch, settings (button and row) and history open without
     * a login check; for any other id, a user who is not logged in is sent to login and the method
     * returns. Ids that get through reach the second switch, which starts the matching activity.
     * Settings and history match nothing there, so each opens only once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.setting_btn:
                case R.id.person_click_shezhi:
                    MobclickAgent.onEvent(getContext(),"Mine_Setting_Click");
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.imte_1:
                	MobclickAgent.onEvent(getContext(),"Mine_History_Click");
                    Intent intentHistory = new Intent(getActivity(), HistoryActivity.class);
                    startActivity(intentHistory);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                    default:
                        if (!Constant.isLogin()) {
                            openLoginPage();
                            return;
                        }
            }

            switch (v.getId()) {

                // Head, edit button and person row all open the profile page, and each checks
                // login again before doing so.
                case R.id.person_head_img:
                    if (Constant.isLogin()) {
                        openPersonPage();
                    } else {
                        openLoginPage();
                    }
                    break;


                case R.id.edit_btn:
                    if (Constant.isLogin()) {
                        openPersonPage();
                    } else {
                        openLoginPage();
                    }
                    break;


                case R.id.person_to_person:

                    if (Constant.isLogin()) {
                        openPersonPage();
                    } else {
                        openLoginPage();
                    }
                    break;

                // Task, recharge, notice and record each log their own analytics event before
                // starting their activity.
                case R.id.imte_2://task
                	MobclickAgent.onEvent(getContext(),"Mine_Task_Click");
                    Intent intentTask = new Intent(getActivity(), TaskActivity.class);
                    startActivity(intentTask);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.imte_3://充值
                	MobclickAgent.onEvent(getContext(),"Mine_Recharge_Click");
                    Intent intentReward = new Intent(getActivity(), PayListActivity.class);
                    startActivity(intentReward);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.person_click_gonggao:
                	MobclickAgent.onEvent(getContext(),"Mine_Message_Click");
                    Intent intentNotice = new Intent(getActivity(), NoticeActivity.class);
                    startActivity(intentNotice);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.person_click_jilu://consume record
                	MobclickAgent.onEvent(getContext(),"Mine_RecOrCons_Click");
                    Intent consumeRecord = new Intent(getActivity(), RechargeConsumptionRecordActivity.class);
                    startActivity(consumeRecord);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
    };

    /**
     * Opened from the first switch for any id other than settings or history, and from the profile
     * cases.
     */
    private void openLoginPage() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /** Blur Image */
    private class BlurBitmapTask extends AsyncTask {
        /**
         * Source bitmap, fixed at construction. It may be null, and then onPostExecute does
         * nothing.
         */
        private Bitmap bitmap;

        public BlurBitmapTask(Bitmap sourceBitmap) {
            this.bitmap = sourceBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The background step returns the source bitmap unchanged; all blurring happens later,
            // on the main thread.
            if (bitmap == null)
                return bitmap;

            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (bitmap == null)
                return;

            // blurHelper.blur runs on the UI thread here. Any exception it throws is swallowed, so
            // backGifImage keeps whatever it showed before.
            try {
                Bitmap bmp = blurHelper.blur(bitmap);
                backGifImage.setImageBitmap(bmp);
            } catch (Exception e) {

            }
        }
    }

    /** Use to Update Task Status */
    private class TaskStatusLoader extends AsyncTask<Void, Void, ResultModel<TaskResult>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<TaskResult> doInBackground(Void... params) {
            // Any exception from the request is printed and becomes a null result, which
            // onPostExecute treats as no update.
            ResultModel<TaskResult> model = null;
            try {
                model = ServerApi.fetchTaskNotice();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final ResultModel<TaskResult> model) {
            super.onPostExecute(model);
            if (model == null) {
                return;
            }

            // Only error code 200 updates the views; any other code leaves the badges and the gift
            // row as they were.
            if (model.getErrorCode() == 200) {
                TaskResult taskModel = model.getResult();
                Log.e("wzq", "" + taskModel.task_award_count);
                // The badge is hidden only when the count is exactly the string "0". "3" shows it,
                // and null or empty also show it, because isEmpty makes the first test false.
                if (!TextUtils.isEmpty(taskModel.task_award_count) && "0".equals(taskModel.task_award_count)) {
                    noticeBadge.setVisibility(View.GONE);
                } else {
                    noticeBadge.setVisibility(View.VISIBLE);
                }

                // A flag of 1 shows the gift row; any other value hides it. The address badge
                // below follows the same rule.
                if (taskModel.getShow_user_gift() == 1) {
                    giftItem.setVisibility(View.VISIBLE);
                } else {
                    giftItem.setVisibility(View.GONE);
                }

                if (taskModel.getShow_user_address() == 1) {
                    addressBadge.setVisibility(View.VISIBLE);
                } else {
                    addressBadge.setVisibility(View.GONE);
                }


                // The listener is replaced on each successful reply, so it uses the most recent
                // result's address URL; App.currentUser is read at the moment of the tap. For base
                // URL u and user id 42, the page opens u?uid=42.
                giftItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title","领奖");
                        intent.putExtra("url", model.getResult().getUser_address_url() + "?uid=" + App.currentUser.getId());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }
        }
    }
}
