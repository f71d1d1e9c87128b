/*
 * Gift panel that works on a copy of the live activity's gift list. Picking a gift or a count
 * writes it to liveActivity.currentGift and chosenGiftCount, and GiveGiftTask reads those when the
 * give button is pressed. show resets the panel on every open: it refreshes the balance, sets the
 * count to 1, shows the list and selects the first gift. The count picker and the gift list share
 * one slot and are swapped so that only one is visible. The task sends the gift on a pool thread,
 * then updates the balance and the fragment, or reports the failure.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.adapter.GiftAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.task.BaseAsyncTask;
import com.vellavik.dwzb.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 竖屏直播间横屏时的礼物面板 (LiveLandDialog 的礼物按钮)
public class VipDialog extends Dialog implements View.OnClickListener {

    /**
     * COUNT_IDS and COUNTS are parallel arrays: the button at index i stands for the count at
     * index i, so giftcount66 at index 3 means 66. Keep both arrays in the same order and length.
     */
    private static final int[] COUNT_IDS = {R.id.giftcount1314, R.id.giftcount520, R.id.giftcount188,
            R.id.giftcount66, R.id.giftcount10, R.id.giftcount1};
    private static final int[] COUNTS = {1314, 520, 188, 66, 10, 1};

    private LiveGroupActivity liveActivity;
    /**
     * The list is a new ArrayList filled in the constructor, so gifts added to the fragment later
     * don't appear here. The GiftModel objects are shared, so isSelected flags set here are set on
     * them.
     */
    private List<GiftModel> gifts = new ArrayList<GiftModel>();
    private GiftAdapter adapter;
    private HorizontalListView giftList;
    private View numParent;
    private TextView moneyText;
    private TextView giftCount;

    public VipDialog(LiveGroupActivity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        liveActivity = context;
        // Expects currentFragment and its giftModels to be non-null when the dialog is built.
        gifts.addAll(context.currentFragment.giftModels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_land_gift);
        numParent = findViewById(R.id.numparent);
        moneyText = (TextView) findViewById(R.id.money);
        giftCount = (TextView) findViewById(R.id.giftcount);
        giftCount.setOnClickListener(this);
        findViewById(R.id.giftparent).setOnClickListener(this);
        findViewById(R.id.bt_give).setOnClickListener(this);
        for (int i = 0; i < COUNT_IDS.length; i++) {
            findViewById(COUNT_IDS[i]).setOnClickListener(this);
        }
        // The adapter draws the highlight from isSelected on these same objects, which is why
        // selectGift calls notifyDataSetChanged.
        adapter = new GiftAdapter(liveActivity, gifts);
        giftList = (HorizontalListView) findViewById(R.id.gv_gift);
        giftList.setAdapter(adapter);
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gifts directly because the adapter wraps this same list.
                selectGift(gifts.get(position));
            }
        });
    }

    @Override
    public void show() {
        // super.show() must come first: the first show runs onCreate, and the views used below are
        // assigned only there.
        super.show();
        moneyText.setText("金币：" + App.currentUser.getRed_joker_money());
        setCount(1);
        showCounts(false);
        // Needs at least one gift, since index 0 is selected on every open.
        selectGift(gifts.get(0));
    }

    private void selectGift(GiftModel gift) {
        // All flags are cleared first so that exactly one gift ends up highlighted.
        for (int i = 0; i < gifts.size(); i++) {
            gifts.get(i).isSelected = false;
        }
        gift.isSelected = true;
        // The selection is stored on the activity because GiveGiftTask reads it from there.
        liveActivity.currentGift = gift;
        // 5 级礼物每次只送一个
        if (gift.getLevel_id() == 5) {
            setCount(1);
        }
        // Level-5 gifts also make the count button unclickable, so the picker can't be opened for
        // them; any other gift makes it clickable again.
        giftCount.setClickable(gift.getLevel_id() != 5);
        adapter.notifyDataSetChanged();
    }

    private void setCount(int count) {
        // The count is also stored on the activity for GiveGiftTask. The loop marks only the
        // button whose count equals count, so a value not in COUNTS leaves none marked.
        liveActivity.chosenGiftCount = count;
        giftCount.setText("" + count);
        for (int i = 0; i < COUNT_IDS.length; i++) {
            findViewById(COUNT_IDS[i]).setSelected(COUNTS[i] == count);
        }
    }

    private void showCounts(boolean show) {
        // The picker and the list are always swapped, never shown together.
        numParent.setVisibility(show ? View.VISIBLE : View.GONE);
        giftList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Count buttons are checked before the switch: a match sets the count, closes the picker
        // and returns.
        for (int i = 0; i < COUNT_IDS.length; i++) {
            if (v.getId() == COUNT_IDS[i]) {
                setCount(COUNTS[i]);
                showCounts(false);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.giftparent:
                // A backdrop tap first closes an open picker; only a tap while the list is showing
                // cancels the dialog.
                if (numParent.getVisibility() == View.VISIBLE) {
                    showCounts(false);
                } else {
                    cancel();
                }
                break;
            case R.id.giftcount:
                showCounts(numParent.getVisibility() != View.VISIBLE);
                break;
            case R.id.bt_give:
                MobclickAgent.onEvent(getContext(), "Live_Give_Gift_Click");
                // Each tap builds its own task, and executeTask runs it on the thread pool without
                // waiting for earlier ones.
                new GiveGiftTask().executeTask();
                break;
        }
    }

    class GiveGiftTask extends BaseAsyncTask<Void, Void, ResultModel<GiftTokenModel>> {
        // 点赠送时选中的礼物和数量，请求途中再选不算
        final GiftModel gift = liveActivity.currentGift;
        final int count = liveActivity.chosenGiftCount;

        @Override
        protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
            // Any exception leaves result null, which onPostExecute reports with the generic
            // failure toast.
            ResultModel<GiftTokenModel> result = null;
            try {
                result = ServerApi.sendGift(liveActivity.currentRoom.getId() + "", gift.getId() + "",
                        count + "", liveActivity.currentRoom.getAnchor_id() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<GiftTokenModel> result) {
            // Code 200 means success. The server's user balance replaces the local one, and the
            // fragment gets the gift id, token, count and accumulated count.
            if (result != null && result.getErrorCode() == 200) {
                App.currentUser.setRed_joker_money(result.getResult().getUser().getRed_joker_money());
                liveActivity.currentFragment.sendGift(gift.getId(), result.getResult().getToken(),
                        count, result.getResult().getGiftAccCount());
                moneyText.setText("金币：" + App.currentUser.getRed_joker_money());
            } else if (result != null && result.getErrorCode() == 505) {
                dismiss();
                liveActivity.showNotEnoughCoinPopup();
            } else {
                // Any other code shows the server's message; a null result shows the generic text
                // instead.
                Toast.makeText(liveActivity, result != null ? result.getErrorMessage() : "获取数据失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
