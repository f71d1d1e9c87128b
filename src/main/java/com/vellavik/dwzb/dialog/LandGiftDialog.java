/*
 * Shows a full-screen translucent gift picker that holds every gift in one horizontal list, and
 * sends the chosen gift and count to the server. It takes its gifts from the activity's
 * currentFragment24 and reports each successful send to that fragment's sendGift. As in
 * GiftDialog2, the choice lives in liveActivity.currentGift, liveActivity.chosenGiftCount and each
 * GiftModel's isSelected flag, which TfGiftAdapter reads when notifyDataSetChanged redraws the
 * list. togglePanel swaps the count picker with the gift list and records the state in isExpanded,
 * and GiveGiftTask captures the choice when give is pressed.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.TfGiftAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.task.BaseAsyncTask;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LandGiftDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout giftParent;
    private TextView moneyText;
    private TextView giveButton;

    private LiveGroupActivity liveActivity;

    private TextView giftCount;
    private LinearLayout numParent;
    private LinearLayout giftCount1314Layout;
    private LinearLayout giftCount520Layout;
    private LinearLayout giftCount188Layout;
    private LinearLayout giftCount66Layout;
    private LinearLayout giftCount10Layout;
    private LinearLayout giftCount1Layout;

    private HorizontalListView giftList;

    /**
     * True while the gift list shows and the count picker is hidden; an outside tap closes the
     * dialog only in this state.
     */
    private boolean isExpanded = true;

    /**
     * The adapter and the item listener both index this list, so its order is the on-screen order.
     */
    private List<GiftModel> gifts = new ArrayList<GiftModel>();

    private TfGiftAdapter adapter;

    public LandGiftDialog(LiveGroupActivity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        liveActivity = context;
        this.gifts.clear();
        // The list is copied, but its GiftModel objects are shared, so isSelected changes here are
        // visible on the fragment's objects.
        this.gifts.addAll(context.currentFragment24.giftList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_land_gift);

        initViews();
    }

    @Override
    public void show() {
        // super.show() comes first because the first show runs onCreate, which creates moneyText,
        // giftCount and adapter.
        super.show();

        moneyText.setText("金币：" + App.currentUser.getRed_joker_money());

        // Every opening resets the choice to the first gift with count 1, which needs a non-empty
        // list; a level-5 first gift then locks the count label.
        for (int i = 0; i < gifts.size(); i++) {
            this.gifts.get(i).isSelected = false;
        }
        this.gifts.get(0).isSelected = true;

        liveActivity.currentGift = this.gifts.get(0);
        giftCount.setText("1");
        liveActivity.chosenGiftCount = 1;
        if (liveActivity.currentGift.getLevel_id() == 5) {
            giftCount.setClickable(false);
        } else {
            giftCount.setClickable(true);
        }
        // Redraws the list so the cleared and newly set isSelected flags show.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        this.numParent = (LinearLayout) findViewById(R.id.numparent);
        this.moneyText = (TextView) findViewById(R.id.money);

        this.giftParent = (RelativeLayout) findViewById(R.id.giftparent);

        this.giftParent.setOnClickListener(this);
        this.giftList = (HorizontalListView) findViewById(R.id.gv_gift);
        // The adapter wraps this dialog's gifts list itself, so flag changes need only
        // notifyDataSetChanged.
        adapter = new TfGiftAdapter(liveActivity, gifts);
        this.giftList.setAdapter(adapter);

        this.giveButton = (TextView) findViewById(R.id.bt_give);
        this.giveButton.setOnClickListener(this);

        giftCount = (TextView) findViewById(R.id.giftcount);
        giftCount.setOnClickListener(this);
        this.giftCount1314Layout = (LinearLayout) findViewById(R.id.giftcount1314);
        this.giftCount520Layout = (LinearLayout) findViewById(R.id.giftcount520);
        this.giftCount188Layout = (LinearLayout) findViewById(R.id.giftcount188);
        this.giftCount66Layout = (LinearLayout) findViewById(R.id.giftcount66);
        this.giftCount10Layout = (LinearLayout) findViewById(R.id.giftcount10);
        this.giftCount1Layout = (LinearLayout) findViewById(R.id.giftcount1);
        this.giftCount1314Layout.setOnClickListener(this);
        this.giftCount520Layout.setOnClickListener(this);
        this.giftCount188Layout.setOnClickListener(this);
        this.giftCount66Layout.setOnClickListener(this);
        this.giftCount10Layout.setOnClickListener(this);
        this.giftCount1Layout.setOnClickListener(this);

        liveActivity.currentGift = this.gifts.get(0);
        liveActivity.currentGift.isSelected = true;
        this.giftList.setAdapter(adapter);
        // position indexes gifts directly, since one list holds every gift: deselect all, select
        // the tapped gift, apply the level-5 count rule, then redraw.
        this.giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < gifts.size(); i++) {
                    gifts.get(i).isSelected = false;
                }
                liveActivity.currentGift = gifts.get(position);
                liveActivity.currentGift.isSelected = true;
                // Level 5 forces count 1 and locks the label; other levels unlock it and keep
                // whatever count was already chosen.
                if (liveActivity.currentGift.getLevel_id() == 5) {
                    giftCount.setText("1");
                    liveActivity.chosenGiftCount = 1;
                    giftCount.setClickable(false);
                } else {
                    giftCount.setClickable(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Unmarks the six preset count buttons before one of them is marked.
     */
    private void clearSelection() {
        this.giftCount1314Layout.setSelected(false);
        this.giftCount520Layout.setSelected(false);
        this.giftCount188Layout.setSelected(false);
        this.giftCount66Layout.setSelected(false);
        this.giftCount10Layout.setSelected(false);
        this.giftCount1Layout.setSelected(false);
    }

    /**
     * true shows the gift list and hides the count picker, false the reverse; isExpanded always
     * ends equal to flag.
     */
    private void togglePanel(boolean flag) {
        if (flag) {
            this.numParent.setVisibility(View.GONE);
            this.giftList.setVisibility(View.VISIBLE);
            isExpanded = true;
        } else {
            this.numParent.setVisibility(View.VISIBLE);
            this.giftList.setVisibility(View.GONE);
            isExpanded = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An outside tap closes the dialog while the gift list shows; otherwise it only closes
            // the count picker.
            case R.id.giftparent:
                if (isExpanded) {
                    cancel();
                } else {
                    togglePanel(true);
                }
                break;
            // Each preset sets the label and chosenGiftCount to the same value, marks only its own
            // button and returns to the list.
            case R.id.giftcount520:
                this.giftCount.setText("520");
                liveActivity.chosenGiftCount = 520;

                this.clearSelection();
                this.giftCount520Layout.setSelected(true);
                togglePanel(true);
                break;
            case R.id.giftcount1314:
                this.giftCount.setText("1314");
                liveActivity.chosenGiftCount = 1314;
                this.clearSelection();
                this.giftCount1314Layout.setSelected(true);
                togglePanel(true);
                break;
            case R.id.giftcount188:
                this.giftCount.setText("188");
                liveActivity.chosenGiftCount = 188;
                this.clearSelection();
                this.giftCount188Layout.setSelected(true);
                togglePanel(true);
                break;
            case R.id.giftcount66:
                this.giftCount.setText("66");
                liveActivity.chosenGiftCount = 66;
                this.clearSelection();
                this.giftCount66Layout.setSelected(true);
                togglePanel(true);
                break;
            case R.id.giftcount10:
                this.giftCount.setText("10");
                liveActivity.chosenGiftCount = 10;
                this.clearSelection();
                this.giftCount10Layout.setSelected(true);
                togglePanel(true);
                break;
            case R.id.giftcount1:
                this.giftCount.setText("1");
                liveActivity.chosenGiftCount = 1;
                this.clearSelection();
                this.giftCount1Layout.setSelected(true);
                togglePanel(true);
                break;
            case R.id.giftcount:
                if (isExpanded) {
                    togglePanel(false);
                } else {
                    togglePanel(true);
                }
                break;
            case R.id.bt_give:
                // The task reads currentGift and chosenGiftCount as it is constructed here, so a
                // later tap cannot change this request.
                MobclickAgent.onEvent(getContext(), "Live_Give_Gift_Click");
                new GiveGiftTask().executeTask();
        }
    }

    /**
     * Same request and result handling as GiftDialog2.GiveGiftTask, except that a successful send
     * is passed to currentFragment24.
     */
    class GiveGiftTask extends BaseAsyncTask<Void, Void, ResultModel<GiftTokenModel>> {
        // 点赠送时选中的礼物和数量，请求途中再选不算
        final GiftModel gift = liveActivity.currentGift;
        final int count = liveActivity.chosenGiftCount;

        @Override
        protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
            ResultModel<GiftTokenModel> result = null;
            // A thrown exception leaves result null, which is shown as the fixed failure toast.
            try {
                result = ServerApi.sendGift(liveActivity.currentRoom.getId() + "",
                        gift.getId() + "", count + "",
                        liveActivity.currentRoom.getAnchor_id() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<GiftTokenModel> result) {
            super.onPostExecute(result);
            // Code 200 stores the returned balance, passes the token and accumulated count to the
            // fragment and refreshes the label; the dialog stays open.
            if (result != null && result.getErrorCode() == 200) {
                App.currentUser.setRed_joker_money(result.getResult().getUser().getRed_joker_money());

                liveActivity.currentFragment24.sendGift(gift.getId(), result.getResult().getToken(),
                        count, result.getResult().getGiftAccCount());
                moneyText.setText("金币：" + App.currentUser.getRed_joker_money());
            } else if (result != null && result.getErrorCode() == 505) {
                dismiss();
                liveActivity.showNotEnoughCoinPopup();
            } else {
                if (result != null) {
                    Toast.makeText(liveActivity, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(liveActivity, "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

}
