/*
 * Shows a translucent gift picker over the live room and sends the chosen gift, with a chosen
 * count, to the server. Gifts copied from the activity's current fragment are split by level into
 * tabs and laid out eight per grid page. The dialog keeps no selection of its own: it writes the
 * choice into liveActivity.currentGift and liveActivity.chosenGiftCount and marks it through each
 * GiftModel's isSelected flag, which the grid adapters read when they redraw. The count picker
 * (numParent) and the gift pager (pagerParent) are swapped by togglePanel, with isExpanded
 * recording which one shows. Pressing give captures the choice in a GiveGiftTask, whose result
 * updates the coin balance and hands the server token to the fragment's sendGift; while the dialog
 * is shown, the fragment's chat and bottom bars are hidden.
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
import com.vellavik.dwzb.adapter.GiftAdapter;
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

public class GiftDialog2 extends Dialog implements View.OnClickListener {


    private RelativeLayout giftParent;
    private TextView moneyText;
    private TextView giveButton;

    private LiveGroupActivity liveActivity;

    private TextView giftCount;
    private TextView toPayButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * One page view per tab, in tab order; the outer viewPager's adapter wraps this list, and
     * GiftItemClickListener walks it to refresh every grid.
     */
    private ArrayList<View> pagerLayouts;
    private LinearLayout numParent;
    private LinearLayout pagerParent;
    private LinearLayout giftCount1314Layout;
    private LinearLayout giftCount520Layout;
    private LinearLayout giftCount188Layout;
    private LinearLayout giftCount66Layout;
    private LinearLayout giftCount10Layout;
    private LinearLayout giftCount1Layout;

    /**
     * All gifts in fragment order; hotGifts and luxuryGifts hold the same GiftModel objects split
     * by level, so clearing isSelected through this list also clears it in both tabs.
     */
    private List<GiftModel> gifts = new ArrayList<GiftModel>();
    private List<GiftModel> hotGifts = new ArrayList<GiftModel>();
    private List<GiftModel> luxuryGifts = new ArrayList<GiftModel>();
    /**
     * True while the gift pager shows and the count picker is hidden; onClick uses it to decide
     * whether a tap closes the dialog or only folds the picker back.
     */
    private boolean isExpanded = true;

    /**
     * Gifts per grid page in addGiftTab.
     */
    int pageSize = 8;


    /**
     * The fragment's giftModels list is copied, but its GiftModel objects are shared, so
     * isSelected changes made here are visible on those same objects.
     */
    public GiftDialog2(LiveGroupActivity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        liveActivity = context;
        gifts.clear();
        gifts.addAll(context.currentFragment.giftModels);
        // level 5 gifts go to the luxury tab
        for (int i = 0; i < gifts.size(); i++) {
            GiftModel g = gifts.get(i);
            if (g.getLevel_id() == 5) {
                this.luxuryGifts.add(g);
            } else {
                this.hotGifts.add(g);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);

        // initViews reads gifts, hotGifts and luxuryGifts, so it relies on the constructor having
        // filled them.
        initViews();
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first call, so super.show() must come before any use
        // of moneyText, giftCount or viewPager, which initViews assigns.
        super.show();
        moneyText.setText("金币：" + App.currentUser.getRed_joker_money());
        // Every opening resets the choice to the first gift with count 1, whatever was picked last
        // time; this needs at least one gift, since get(0) on an empty list throws.
        for (int i = 0; i < gifts.size(); i++) {
            this.gifts.get(i).isSelected = false;
        }
        this.gifts.get(0).isSelected = true;
        liveActivity.currentGift = this.gifts.get(0);
        giftCount.setText("1");
        liveActivity.chosenGiftCount = 1;
        // A level-5 gift locks the count label, so the count picker cannot be opened and the count
        // stays 1.
        if (liveActivity.currentGift.getLevel_id() == 5) {
            giftCount.setClickable(false);
        } else {
            giftCount.setClickable(true);
        }
        this.viewPager.setCurrentItem(0);
        // Either bar may be null, hence the checks; onStop makes them visible again.
        if (liveActivity.currentFragment.chatParent != null) {
            liveActivity.currentFragment.chatParent.setVisibility(View.GONE);
        }
        if (liveActivity.currentFragment.bottomParent != null){
            liveActivity.currentFragment.bottomParent.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the gift pager and hides the count picker, false does the reverse; isExpanded
     * always ends equal to flag.
     */
    private void togglePanel(boolean flag) {
        if (flag) {
            this.numParent.setVisibility(View.GONE);
            this.pagerParent.setVisibility(View.VISIBLE);
            isExpanded = true;
        } else {
            this.numParent.setVisibility(View.VISIBLE);
            this.pagerParent.setVisibility(View.GONE);
            isExpanded = false;
        }
    }

    @Override
    protected void onStop() {
        // onStop runs when the dialog is dismissed or cancelled, which is where the bars hidden in
        // show() come back.
        super.onStop();
        if (liveActivity.currentFragment.chatParent != null) {
            liveActivity.currentFragment.chatParent.setVisibility(View.VISIBLE);
        }
        if (liveActivity.currentFragment.bottomParent != null) {
            liveActivity.currentFragment.bottomParent.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        this.numParent = (LinearLayout) findViewById(R.id.numparent);
        this.pagerParent = (LinearLayout) findViewById(R.id.vPagerparent);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.psts);
        this.pagerLayouts = new ArrayList<View>();

        viewPager = (ViewPager) findViewById(R.id.vPager);
        // Room style 1 gets two tabs, hot then luxury, with the tab strip shown; any other style
        // gets one tab holding every gift and no strip. The order of these calls sets the indexes
        // in pagerLayouts.
        if (liveActivity.currentFragment.enterRoom.getRoom().getRoom_style() == 1) {
            addGiftTab("热门", hotGifts);
            addGiftTab("豪华", luxuryGifts);
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
            addGiftTab("游戏", gifts);
        }
        viewPager.setAdapter(new EmojiPagerAdapter(pagerLayouts));
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextColor(Color.parseColor("#ffffff"));
        this.moneyText = (TextView) findViewById(R.id.money);
        this.giftParent = (RelativeLayout) findViewById(R.id.giftparent);
        this.giftParent.setOnClickListener(this);
        this.toPayButton = (TextView) findViewById(R.id.topay);
        this.toPayButton.setOnClickListener(this);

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

        // Marks the first gift as selected so the grids first draw with a selection; show()
        // repeats this on every opening.
        liveActivity.currentGift = this.gifts.get(0);
        liveActivity.currentGift.isSelected = true;
    }

    /**
     * Builds one tab: a page view with its own inner ViewPager and CircleIndicator, holding one
     * GridView page per pageSize gifts, then appends it to pagerLayouts. The local viewPager is
     * that inner pager and hides the field of the same name.
     */
    private void addGiftTab(String name, List<GiftModel> gifts) {

        RelativeLayout pageView = (RelativeLayout) liveActivity.getLayoutInflater().inflate(R.layout.item_giftparent,
                null);
        pageView.setTag(name);
        ViewPager viewPager = (ViewPager) pageView.findViewById(R.id.vPager);
        CircleIndicator indicator = (CircleIndicator) pageView.findViewById(R.id.indicator);
        ArrayList<View> pageViews = new ArrayList<View>();
        // Ceiling division: with 19 gifts and pageSize 8, (19 + 7) / 8 = 3 pages covering indexes
        // 0-7, 8-15 and 16-18; an empty list gives 0 pages and an empty tab.
        int page_count = (gifts.size() + pageSize - 1) / pageSize;
        for (int i = 0; i < page_count; i++) {
            int j = i * pageSize;
            int endIndex = j + pageSize;
            // Clamps the last page: in the 19-gift example page 2 starts at 16, and its endIndex
            // of 24 drops to 19.
            if (endIndex > gifts.size()) {
                endIndex = gifts.size();
            }
            List<GiftModel> pageGifts = new ArrayList<GiftModel>();
            for (; j < endIndex; j++) {
                pageGifts.add(gifts.get(j));
            }
            LinearLayout giftpager = (LinearLayout) liveActivity.getLayoutInflater().inflate(R.layout.giftpager, null);
            GridView gvGift = (GridView) giftpager.findViewById(R.id.gv_gift);
            gvGift.setAdapter(new GiftAdapter(liveActivity, pageGifts));
            // Each listener gets only its own page's sub-list, because GridView positions start
            // from 0 on every page.
            gvGift.setOnItemClickListener(new GiftItemClickListener(pageGifts));
            pageViews.add(giftpager);
        }
        viewPager.setAdapter(new EmojiPagerAdapter(pageViews));
        indicator.setViewPager(viewPager);
        pagerLayouts.add(pageView);
    }

    /**
     * Unmarks all six preset count buttons, so that only the one picked next is shown as selected.
     */
    private void clearSelection() {
        this.giftCount1314Layout.setSelected(false);
        this.giftCount520Layout.setSelected(false);
        this.giftCount188Layout.setSelected(false);
        this.giftCount66Layout.setSelected(false);
        this.giftCount10Layout.setSelected(false);
        this.giftCount1Layout.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the outer area closes the dialog while the gift pager shows; while the
            // count picker is open, it only folds the picker away.
            case R.id.giftparent:
                if (isExpanded) {
                    cancel();
                } else {
                    togglePanel(true);
                }
                break;
            // Each preset sets the label and the activity's chosenGiftCount to the same number,
            // marks only its own button and returns to the gift pager.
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
            // The count label switches between the picker and the gift pager.
            case R.id.giftcount:
                if (isExpanded) {
                    togglePanel(false);
                } else {
                    togglePanel(true);
                }
                break;
            case R.id.topay:
                Intent intent = new Intent(this.getContext(), PayListActivity.class);
                this.getContext().startActivity(intent);
                break;
            case R.id.bt_give:
                // The event is logged before the request. The task reads the current gift and
                // count when it is constructed here.
                MobclickAgent.onEvent(getContext(),"Live_Give_Gift_Click");
                new GiveGiftTask().executeTask();
        }

    }

    /**
     * Sends one gift request for the current room and its anchor; every id and the count are
     * passed as strings built by concatenating with "".
     */
    class GiveGiftTask extends BaseAsyncTask<Void, Void, ResultModel<GiftTokenModel>> {
        // 点赠送时选中的礼物和数量，请求途中再选不算
        final GiftModel gift = liveActivity.currentGift;
        final int count = liveActivity.chosenGiftCount;

        @Override
        protected ResultModel<GiftTokenModel> doInBackground(Void... params) {
            ResultModel<GiftTokenModel> result = null;
            // Any exception leaves result null, which onPostExecute reports with the fixed failure
            // toast.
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
            // On code 200 the returned balance is stored and the gift id, token, count and
            // accumulated count go to the fragment's sendGift. The coin label is then refreshed,
            // and the dialog stays open for another send.
            if (result != null && result.getErrorCode() == 200) {
                App.currentUser.setRed_joker_money(result.getResult().getUser().getRed_joker_money());

                liveActivity.currentFragment.sendGift(gift.getId(), result.getResult().getToken(),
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

    /**
     * Handles a tap in one grid page. position indexes this page's sub-list, while the deselect
     * loop runs over the dialog's full list, so the old selection is cleared whichever tab or page
     * it sat on.
     */
    class GiftItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        List<GiftModel> gifts;

        public GiftItemClickListener(List<GiftModel> gifts) {
            this.gifts = gifts;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            for (int i = 0; i < GiftDialog2.this.gifts.size(); i++) {
                GiftDialog2.this.gifts.get(i).isSelected = false;
            }
            liveActivity.currentGift = this.gifts.get(position);
            liveActivity.currentGift.isSelected = true;
            // A level-5 gift forces the count back to 1 and locks the label. Other gifts unlock it
            // but keep the count already chosen, so 520 stays 520.
            if (liveActivity.currentGift.getLevel_id() == 5) {
                giftCount.setText("1");
                liveActivity.chosenGiftCount = 1;
                giftCount.setClickable(false);
            } else {
                giftCount.setClickable(true);
            }
            // refresh every grid page in every tab so the selection mark is redrawn
            for (int i = 0; i < pagerLayouts.size(); i++) {
                ViewPager vp = (ViewPager) pagerLayouts.get(i).findViewById(R.id.vPager);
                // pageViews is the list handed to EmojiPagerAdapter in addGiftTab, so each entry
                // is an inflated giftpager holding gv_gift.
                List<View> views = ((EmojiPagerAdapter) vp.getAdapter()).pageViews;
                for (int j = 0; j < views.size(); j++) {
                    GridView gv = (GridView) views.get(j).findViewById(R.id.gv_gift);
                    ((GiftAdapter) gv.getAdapter()).notifyDataSetChanged();
                }
            }

        }

    }

}
