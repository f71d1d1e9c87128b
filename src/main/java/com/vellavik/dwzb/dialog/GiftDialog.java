/*
 * A dialog for choosing a gift and a quantity and sending them to the current room through
 * ServerApi. The constructor copies the fragment's gift list and splits it by level id. initViews
 * builds one tab per list, and each tab is an inner ViewPager of grid pages. The selection is
 * shared state: activity.currentGift and activity.chosenGiftCount, plus each GiftModel's
 * isSelected flag, which show() and the grid click listener clear and set. Tapping the count field
 * swaps between the gift pager and a panel of fixed counts. The give button runs GiftTokenTask,
 * whose reply updates the shown balance and hands a token to the fragment's sendGift.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.activity.PayListActivity;
import com.vellavik.dwzb.adapter.EmojiPagerAdapter;
import com.vellavik.dwzb.adapter.TfGiftAdapter;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.task.BaseAsyncTask;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.model.GiftTokenModel;
import com.vellavik.dwzb.model.ResultModel;
import com.vellavik.dwzb.view.CircleIndicator;
import com.vellavik.dwzb.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GiftDialog extends Dialog implements View.OnClickListener {
    private LiveGroupActivity activity;
    private TextView moneyView;

    private RelativeLayout giftParent;
    private LinearLayout numberParent;
    private LinearLayout pagerParent;
    private TextView payButton;
    private TextView giveButton;
    private TextView giftCountView;
    private LinearLayout giftCount1314Option;
    private LinearLayout giftCount520Option;
    private LinearLayout giftCount188Option;
    private LinearLayout giftCount66Option;
    private LinearLayout giftCount10Option;
    private LinearLayout giftCount1Option;
    private ViewPager vPager;

    private PagerSlidingTabStrip psts;
    private ArrayList<View> pageViews;
    /**
     * A copy of the fragment's list made in the constructor; each gift in it also lands in exactly
     * one of the two lists below.
     */
    private List<GiftModel> gifts = new ArrayList<>();
    private List<GiftModel> luxuryGifts = new ArrayList<>();
    private List<GiftModel> hotGifts = new ArrayList<>();

    /**
     * True while the gift pager panel shows and false while the number panel shows; only
     * setPanelVisible changes it.
     */
    private boolean isExpanded = true;

    /**
     * The grid page size used by addGiftTab. With 8, a tab of 19 gifts gets pages of 8, 8 and 3.
     */
    int giftsPerPage = 8;

    public GiftDialog(LiveGroupActivity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        // addAll copies references. The dialog's list is fixed at construction, but the GiftModel
        // objects, and their isSelected flags, stay shared with the fragment.
        gifts.clear();
        gifts.addAll(activity.currentFragment24.giftList);
        for(int index = 0 ; index < gifts.size();index++){
            GiftModel giftModel = gifts.get(index);
            // Level id 5 goes to the luxury list and every other level goes to the hot list, each
            // kept in list order.
            if(giftModel.getLevel_id() == 5){
                luxuryGifts.add(giftModel);
            }else {
                hotGifts.add(giftModel);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tfgift);
        initViews();
    }

    @Override
    public void show() {
        // super.show() comes first because on the first show it runs onCreate, which fills the
        // view fields used below. Each show resets the selection to the first gift with count 1,
        // so the gift list must not be empty or get(0) throws IndexOutOfBoundsException.
        super.show();
        moneyView.setText("余额：" + App.currentUser.getRed_joker_money());
        for (int i = 0; i < gifts.size(); i++) {
            gifts.get(i).isSelected = false;
        }
        gifts.get(0).isSelected = true;
        activity.currentGift = gifts.get(0);
        giftCountView.setText("1");
        activity.chosenGiftCount = 1;
        // A level 5 gift is sent singly. Its count field stops taking clicks, so it can no longer
        // open the number panel.
        if(activity.currentGift.getLevel_id() == 5){
            giftCountView.setClickable(false);
        }else{
            giftCountView.setClickable(true);
        }
        vPager.setCurrentItem(0);

        // The fragment's bottom layout is hidden while the dialog shows; onStop shows it again.
        if (activity.currentFragment24.bottomLayout != null) {
            activity.currentFragment24.bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the gift pager and hides the number panel, and false does the reverse, so after
     * any call exactly one of the two is visible.
     */
    private void setPanelVisible(boolean bool) {
        if (bool) {
            numberParent.setVisibility(View.GONE);
            pagerParent.setVisibility(View.VISIBLE);
            isExpanded = true;
        } else {
            numberParent.setVisibility(View.VISIBLE);
            pagerParent.setVisibility(View.GONE);
            isExpanded = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs however the dialog closes, whether through cancel(), dismiss() or the back key.
        // Each fragment view is null-checked before it is shown again.
        if (activity.currentFragment24.bottomLayout != null) {
            activity.currentFragment24.bottomLayout.setVisibility(View.VISIBLE);
        }
        if (activity.currentFragment24.bottomView != null) {
            activity.currentFragment24.bottomView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        numberParent = (LinearLayout) findViewById(R.id.numparent);
        pagerParent = (LinearLayout) findViewById(R.id.vPagerparent);

        psts = (PagerSlidingTabStrip) findViewById(R.id.psts);
        pageViews = new ArrayList<>();
        vPager = (ViewPager) findViewById(R.id.vPager);

        // Room style 1 gets two tabs, hot then luxury, with the tab strip visible. Any other style
        // gets one tab holding all gifts and a hidden strip.
        if(activity.currentFragment24.enterRoomModel.getRoom().getRoom_style() == 1){
            addGiftTab("热门", hotGifts);
            addGiftTab("豪华", luxuryGifts);
            psts.setVisibility(View.VISIBLE);
        }else{
            psts.setVisibility(View.GONE);
            addGiftTab("游戏", gifts);
        }

        // this.pageViews now holds one tab layout per addGiftTab call. The outer pager moves
        // between tabs, and each tab has its own inner pager.
        vPager.setAdapter(new EmojiPagerAdapter(pageViews));
        vPager.setCurrentItem(0);
        psts.setViewPager(vPager);
        psts.setTextColor(Color.parseColor("#505050"));

        moneyView = (TextView) findViewById(R.id.money);
        giftParent = (RelativeLayout) findViewById(R.id.giftparent);
        giftParent.setOnClickListener(this);

        payButton = (TextView) findViewById(R.id.topay);
        payButton.setOnClickListener(this);
        giveButton = (TextView) findViewById(R.id.bt_give);
        giveButton.setOnClickListener(this);

        giftCountView = (TextView) findViewById(R.id.giftcount);
        giftCountView.setOnClickListener(this);
        giftCount1314Option = (LinearLayout) findViewById(R.id.giftcount1314);
        giftCount520Option = (LinearLayout) findViewById(R.id.giftcount520);
        giftCount188Option = (LinearLayout) findViewById(R.id.giftcount188);
        giftCount66Option = (LinearLayout) findViewById(R.id.giftcount66);
        giftCount10Option = (LinearLayout) findViewById(R.id.giftcount10);
        giftCount1Option = (LinearLayout) findViewById(R.id.giftcount1);
        giftCount1314Option.setOnClickListener(this);
        giftCount520Option.setOnClickListener(this);
        giftCount188Option.setOnClickListener(this);
        giftCount66Option.setOnClickListener(this);
        giftCount10Option.setOnClickListener(this);
        giftCount1Option.setOnClickListener(this);

        // The same starting selection that show() applies again right after onCreate returns.
        activity.currentGift = gifts.get(0);
        activity.currentGift.isSelected = true;
    }

    /**
     * Inflates one tab, made of an inner ViewPager of GridView pages and a CircleIndicator, and
     * appends it to the field pageViews. The local pageViews shadows that field and holds only
     * this tab's grid pages.
     */
    private void addGiftTab(String tabTitle, List<GiftModel> models) {
        RelativeLayout giftLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.item_tfgiftparent, null);
        giftLayout.setTag(tabTitle);
        ViewPager viewPager = (ViewPager) giftLayout.findViewById(R.id.vPager);
        CircleIndicator indicator = (CircleIndicator) giftLayout.findViewById(R.id.indicator);
        ArrayList<View> pageViews = new ArrayList<>();
        // Ceiling division: 19 gifts give (19 + 7) / 8 = 3 pages, and an empty list gives 0 pages,
        // leaving the tab with no grid.
        int pageCount = (models.size() + giftsPerPage - 1) / giftsPerPage;
        for (int i = 0; i < pageCount; i++) {
            int endIndex = (i + 1) * giftsPerPage;
            int startIndex = i * giftsPerPage;
            // This clamps the last page. For page 2 of 19 gifts, endIndex 24 becomes 19, so the
            // page holds gifts 16 to 18.
            if (endIndex > models.size()) {
                endIndex = models.size();
            }
            List<GiftModel> vGifts = new ArrayList<>();
            for (int j = startIndex; j < endIndex; j++) {
                vGifts.add(models.get(j));
            }

            LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.gifttfpager, null);
            GridView gv = (GridView) ll.findViewById(R.id.gv_gift);
            gv.setAdapter(new TfGiftAdapter(activity, vGifts));
            // Each grid's listener gets its own page slice, so the tapped position indexes that
            // slice rather than the whole list.
            gv.setOnItemClickListener(new GiftItemClickListener(vGifts));
            pageViews.add(ll);
        }

        viewPager.setAdapter(new EmojiPagerAdapter(pageViews));
        indicator.setViewPager(viewPager);
        this.pageViews.add(giftLayout);
    }

    /**
     * Clears all six count highlights so that the option chosen next is the only one selected.
     */
    private void resetCountSelection() {
        giftCount1314Option.setSelected(false);
        giftCount520Option.setSelected(false);
        giftCount188Option.setSelected(false);
        giftCount66Option.setSelected(false);
        giftCount10Option.setSelected(false);
        giftCount1Option.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giftparent:
                // A tap on the gift area cancels the dialog while the pager shows. From the number
                // panel, the same tap only returns to the pager.
                if (isExpanded) {
                    cancel();
                } else {
                    setPanelVisible(true);
                }
                break;
            // Each fixed count sets the shown text and activity.chosenGiftCount to the same
            // number, moves the highlight to its own option and returns to the pager.
            case R.id.giftcount1314:
                giftCountView.setText("1314");
                activity.chosenGiftCount = 1314;
                resetCountSelection();
                giftCount1314Option.setSelected(true);
                setPanelVisible(true);
                break;
            case R.id.giftcount520:
                giftCountView.setText("520");
                activity.chosenGiftCount = 520;
                resetCountSelection();
                giftCount520Option.setSelected(true);
                setPanelVisible(true);
                break;
            case R.id.giftcount188:
                giftCountView.setText("188");
                activity.chosenGiftCount = 188;
                resetCountSelection();
                giftCount188Option.setSelected(true);
                setPanelVisible(true);
                break;
            case R.id.giftcount66:
                giftCountView.setText("66");
                activity.chosenGiftCount = 66;
                resetCountSelection();
                giftCount66Option.setSelected(true);
                setPanelVisible(true);
                break;
            case R.id.giftcount10:
                giftCountView.setText("10");
                activity.chosenGiftCount = 10;
                resetCountSelection();
                giftCount10Option.setSelected(true);
                setPanelVisible(true);
                break;
            case R.id.giftcount1:
                giftCountView.setText("1");
                activity.chosenGiftCount = 1;
                resetCountSelection();
                giftCount1Option.setSelected(true);
                setPanelVisible(true);
                break;
            case R.id.topay:
                Intent intent = new Intent(getContext(), PayListActivity.class);
                getContext().startActivity(intent);
                /** 充值 **/
                break;
            case R.id.bt_give:
                // The analytics event is logged on every press, before the request and whatever
                // its outcome.
                MobclickAgent.onEvent(getContext(), "Live_Give_Gift_Click");
                // A new task is built per press, so presses made before a reply arrives each send
                // their own request.
                new GiftTokenTask().execute();
                break;
            case R.id.giftcount:
                // Toggles between the two panels. This is unreachable while a level 5 gift is
                // chosen, because the field is then not clickable.
                if (isExpanded) {
                    setPanelVisible(false);
                } else {
                    setPanelVisible(true);
                }
                break;
        }
    }

    /**
     * Sends one gift request and applies the reply. Code 200 stores the new balance, passes the
     * gift id, returned token, count and returned accumulated count to the fragment's sendGift,
     * and refreshes the balance text. Code 505 closes the dialog and shows the activity's
     * not-enough-coin popup. Any other code toasts the server's message.
     */
    class GiftTokenTask extends BaseAsyncTask<Void, Void, ResultModel<GiftTokenModel>> {
        // 点赠送时选中的礼物和数量，请求途中再选不算
        final GiftModel gift = activity.currentGift;
        final int count = activity.chosenGiftCount;

        @Override
        protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
            ResultModel<GiftTokenModel> resultModel = null;
            try {
                // Ids and count are turned into strings by concatenation. Any exception is printed
                // and leaves the result null, which onPostExecute reports with the generic failure
                // toast.
                resultModel = ServerApi.sendGift("" + activity.currentRoom.getId(), "" + gift.getId(), "" + count, "" + activity.currentRoom.getAnchor_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<GiftTokenModel> model) {
            super.onPostExecute(model);
            if (model != null && model.getErrorCode() == 200) {
                // The balance is written to App.currentUser before moneyView reads it at the end,
                // so the label shows the server's new value.
                App.currentUser.setRed_joker_money(model.getResult().getUser().getRed_joker_money());
                activity.currentFragment24.sendGift(
                        gift.getId(),
                        model.getResult().getToken(),
                        count,
                        model.getResult().getGiftAccCount()
                );
                moneyView.setText("余额：" + App.currentUser.getRed_joker_money());
            } else if (model != null && model.getErrorCode() == 505) {
                dismiss();
                activity.showNotEnoughCoinPopup();
            } else {
                if (model != null) {
                    Toast.makeText(activity, model.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "获取数据失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles a tap in one grid page. Its gifts field is that page's slice, while
     * GiftDialog.this.gifts is the whole list, so the clearing loop reaches a selection on any tab
     * or page.
     */
    class GiftItemClickListener implements AdapterView.OnItemClickListener {
        List<GiftModel> gifts;

        public GiftItemClickListener(List<GiftModel> gifts) {
            this.gifts = gifts;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < GiftDialog.this.gifts.size(); i++) {
                GiftDialog.this.gifts.get(i).isSelected = false;
            }
            // position indexes the page slice. For example, the second cell on page 1 is slice
            // index 1, which is index 9 in the tab's list.
            activity.currentGift = gifts.get(position);
            activity.currentGift.isSelected = true;
            // Choosing a level 5 gift forces the count back to 1 and locks the count field. Any
            // other gift unlocks the field but keeps the current count.
            if(activity.currentGift.getLevel_id() == 5){
                giftCountView.setText("1");
                activity.chosenGiftCount = 1;
                giftCountView.setClickable(false);
            }else {
                giftCountView.setClickable(true);
            }
            // refresh every gift grid on every tab so the selection highlight updates
            for (int i = 0; i < pageViews.size(); i++) {
                // These casts hold because addGiftTab is the only code that adds to pageViews.
                // Each entry's inner pager has an EmojiPagerAdapter over GridView pages backed by
                // TfGiftAdapter.
                ViewPager vPager = (ViewPager) pageViews.get(i).findViewById(R.id.vPager);
                List<View> views = ((EmojiPagerAdapter)vPager.getAdapter()).pageViews;
                for(int j = 0 ; j < views.size();j++){
                    GridView gridView = (GridView)views.get(j).findViewById(R.id.gv_gift);
                    ((TfGiftAdapter)gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }
}
