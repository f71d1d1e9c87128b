/*
 * Shows a full-screen translucent dialog for buying a room guard, with a grid of price options and
 * a row of privilege icons below the live video area. Picking a grid cell flips the isSelected
 * flags on the shared guardPrices list, stores the entry in selected, and redraws the icons, the
 * grid and the price label from it. The pay button opens a confirmation dialog, whose positive
 * button starts BuyGuardTask to send the purchase with the current room id and selected id. The
 * task's result updates the user's coins and the room's guard list or shows an error, and then the
 * dialog is always dismissed.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.GuardPriceModel;
import com.vellavik.dwzb.model.ResultModel;

import java.util.List;

/**
 * Both the grid adapter and the purchase task read the outer fields guardPrices and selected.
 * Those two must stay in step: selected should be the one entry whose isSelected is true.
 */
public class GuardPriceDialog extends Dialog implements View.OnClickListener {

    LiveGroupActivity activity;
    List<GuardPriceModel> guardPrices;

    GridView priceGrid;
    GuardPriceAdapter adapter;
    TextView priceText;

    RelativeLayout rootView;
    LinearLayout contentParent;
    ImageView blurBg;

    LinearLayout right1Layout, right2Layout, right3Layout, right4Layout;
    ImageView right1Image, right2Image, right3Image, right4Image;
    TextView right1Name, right2Name, right3Name, right4Name;

    ImageButton closeButton;

    /**
     * Holds the entry whose price is shown and whose id is sent by BuyGuardTask, and decides year
     * or month privilege art through getPay_type() == 2.
     */
    GuardPriceModel selected;

    Button payButton;

    /**
     * The translucent no-title theme lets the activity show through the dialog. The list is
     * stored, not copied, so the isSelected flags written here change the caller's models too.
     */
    public GuardPriceDialog(LiveGroupActivity activity, List<GuardPriceModel> guardPrices) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.guardPrices = guardPrices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guardprice2_4);

        initViews();
    }

    /**
     * Runs once from onCreate, so every field used later by show, onClick and the popups is set
     * here. An empty guardPrices list throws at get(0).
     */
    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        rootView.setOnClickListener(this);
        contentParent = (LinearLayout) findViewById(R.id.contentParent);

        blurBg = (ImageView) findViewById(R.id.blurbg);

        right1Layout = (LinearLayout) findViewById(R.id.right1parent);
        right2Layout = (LinearLayout) findViewById(R.id.right2parent);
        right3Layout = (LinearLayout) findViewById(R.id.right3parent);
        right4Layout = (LinearLayout) findViewById(R.id.right4parent);

        right1Image = (ImageView) findViewById(R.id.right1);
        right1Image.setOnClickListener(this);
        right2Image = (ImageView) findViewById(R.id.right2);
        right2Image.setOnClickListener(this);
        right3Image = (ImageView) findViewById(R.id.right3);
        right3Image.setOnClickListener(this);
        right4Image = (ImageView) findViewById(R.id.right4);
        right4Image.setOnClickListener(this);

        right1Name = (TextView) findViewById(R.id.right1name);
        right2Name = (TextView) findViewById(R.id.right2name);
        right3Name = (TextView) findViewById(R.id.right3name);
        right4Name = (TextView) findViewById(R.id.right4name);

        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        priceText = (TextView) findViewById(R.id.price);

        payButton = (Button) findViewById(R.id.bt_pay);
        payButton.setOnClickListener(this);

        priceGrid = (GridView) findViewById(R.id.gridView);
        // Selects the first entry and shows month privileges whatever its pay type; show()
        // replaces this choice and the mode right after.
        selected = guardPrices.get(0);
        selected.isSelected = true;
        updatePrivileges(false);

        priceText.setText(selected.getPrice() + "金币");
        adapter = new GuardPriceAdapter();
        priceGrid.setAdapter(adapter);

        // Clears every flag before marking the tapped position, so only one cell is highlighted.
        // notifyDataSetChanged makes getView repaint the colours from the flags.
        priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < guardPrices.size(); i++) {
                    guardPrices.get(i).isSelected = false;
                }
                selected = guardPrices.get(position);
                // A pay type of 2 switches to year art and shows the fourth privilege; any other
                // value falls back to month art with the fourth privilege hidden.
                if (selected.getPay_type() == 2) {
                    updatePrivileges(true);
                } else {
                    updatePrivileges(false);
                }
                guardPrices.get(position).isSelected = true;
                adapter.notifyDataSetChanged();

                priceText.setText(selected.getPrice() + "金币");
            }
        });
    }

    /**
     * Swaps the first three icons between the guard_y_* and guard_m_* sets and renames only the
     * first label. In month mode the fourth icon is not reset, but its whole layout is GONE, so it
     * cannot be seen or tapped.
     */
    private void updatePrivileges(boolean isYear) {
        if (isYear) {
            right1Image.setImageResource(R.drawable.guard_y_1);
            right2Image.setImageResource(R.drawable.guard_y_2);
            right3Image.setImageResource(R.drawable.guard_y_3);
            right4Image.setImageResource(R.drawable.guard_y_4);

            right1Name.setText("年守护勋章");
            right4Layout.setVisibility(View.VISIBLE);
        } else {
            right1Image.setImageResource(R.drawable.guard_m_1);
            right2Image.setImageResource(R.drawable.guard_m_2);
            right3Image.setImageResource(R.drawable.guard_m_3);

            right1Name.setText("月守护勋章");
            right4Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Calls super.show() first because Dialog.show runs onCreate on the first showing, and
     * contentParent and adapter are null until initViews has run.
     */
    @Override
    public void show() {
        super.show();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentParent
                .getLayoutParams();
        // Pushes the content below the video area by using the fragment's videoHeight as the top
        // margin; the cast to int truncates any fraction.
        lp.topMargin = (int) activity.currentFragment24.videoHeight;
        contentParent.setLayoutParams(lp);

        // Each time the dialog is shown, the second price entry (the only one if just one) is preselected
        for (int i = 0; i < guardPrices.size(); i++) {
            guardPrices.get(i).isSelected = false;
        }
        // With three entries this selects index 1. With one entry it selects index 0, and an empty
        // list throws here too.
        selected = guardPrices.get(guardPrices.size() > 1 ? 1 : 0);
        selected.isSelected = true;
        updatePrivileges(selected.getPay_type() == 2);
        adapter.notifyDataSetChanged();
        priceText.setText(selected.getPrice() + "金币");
    }

    @Override
    public void onClick(View v) {
        // Tapping the root background or the close button dismisses the dialog. Each privilege
        // icon opens a detail popup whose art and title follow the current year or month mode.
        switch (v.getId()) {
            case R.id.rootview:
            case R.id.close:
                dismiss();
                break;
            case R.id.right1:
                if (selected.getPay_type() == 2) {
                    showPrivilegePopup(R.drawable.guard_y_1, "年守护专属勋章", "彰显你的直播间特殊身份");
                } else {
                    showPrivilegePopup(R.drawable.guard_m_1, "月守护专属勋章", "彰显你的直播间特殊身份");
                }
                break;
            case R.id.right2:
                if (selected.getPay_type() == 2) {
                    showPrivilegePopup(R.drawable.guard_y_2, "年守护专属坐席", "专属坐席，永远不离主播视线");
                } else {
                    showPrivilegePopup(R.drawable.guard_m_2, "月守护专属坐席", "专属坐席，永远不离主播视线");
                }
                break;
            case R.id.right3:
                if (selected.getPay_type() == 2) {
                    showPrivilegePopup(R.drawable.guard_y_3, "年守护进场坐骑", "守护粉丝独享");
                } else {
                    showPrivilegePopup(R.drawable.guard_m_3, "月守护进场坐骑", "守护粉丝独享");
                }
                break;
            // The fourth icon is only visible in year mode, so it has no month variant.
            case R.id.right4:
                showPrivilegePopup(R.drawable.guard_y_4, "防踢防禁言", "你的地盘你做主");
                break;
            case R.id.bt_pay:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The message embeds the selected price and name. Only the positive button starts the
     * purchase; the negative button just closes the confirmation and leaves this dialog open.
     */
    private void showConfirmDialog() {
        Dialog dialog = new ConfirmDialog2.Builder(activity)
                .setMessage("您将消费" + selected.getPrice() + "金币购买本直播间的" + selected.getName() + "守护权!")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new BuyGuardTask().execute();
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * Wraps view_pop_buyguard inside the generic popwin_panel frame and shows it full screen. It
     * is anchored to the activity's decor view rather than this dialog, because handleResult
     * dismisses the dialog right after calling this.
     */
    private void showSuccessPopup() {
        View view = activity.getLayoutInflater().inflate(R.layout.view_pop_buyguard, null);

        LayoutInflater inflator = LayoutInflater.from(App.appContext);
        View contentView = inflator.inflate(R.layout.popwin_panel, null);
        final ViewGroup group = (ViewGroup) contentView.findViewById(R.id.popwin_panel);
        group.addView(view);
        final PopupWindow popWin = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup's content also dismiss it. Tapping the content view dismisses it as well.
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setFocusable(true);
        popWin.setTouchable(true);
        popWin.setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });
        popWin.setAnimationStyle(R.style.popupAnimation_alpha);

        TextView titleText = (TextView) contentView.findViewById(R.id.pop_title);
        TextView contentText = (TextView) contentView.findViewById(R.id.pop_content);

        titleText.setText("恭\t喜");
        // The owner's nickname is read from activity.currentRoom when the popup is built, so it
        // names the room the purchase was sent for.
        contentText.setText("您已经成为\"" + activity.currentRoom.getNickname() + "\"的守护者\n您将享受守护专属特权");

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });

        popWin.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the same kind of full-screen popup, but resizes the inner panel to the guardwidth and
     * guardheight dimensions before adding the detail view. It is anchored to this dialog's
     * rootView, so it appears above the dialog.
     */
    private void showPrivilegePopup(int imageId, String title, String intro) {
        View view = activity.getLayoutInflater().inflate(R.layout.view_pop_guarddis, null);

        LayoutInflater inflator = LayoutInflater.from(App.appContext);
        View contentView = inflator.inflate(R.layout.popwin_panel2_4, null);
        final ViewGroup group = (ViewGroup) contentView.findViewById(R.id.popwin_panel);
        ViewGroup.LayoutParams lp = group.getLayoutParams();
        lp.width = (int) getContext().getResources().getDimension(R.dimen.guardwidth);
        lp.height = (int) getContext().getResources().getDimension(R.dimen.guardheight);
        group.setLayoutParams(lp);
        group.addView(view);
        final PopupWindow popWin = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWin.setBackgroundDrawable(new BitmapDrawable());
        popWin.setFocusable(true);
        popWin.setTouchable(true);
        popWin.setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });
        popWin.setAnimationStyle(R.style.popupAnimation_alpha);

        ImageView imageView = (ImageView) contentView.findViewById(R.id.right);
        TextView titleText = (TextView) contentView.findViewById(R.id.name);
        TextView introText = (TextView) contentView.findViewById(R.id.introduction);

        imageView.setImageResource(imageId);
        titleText.setText(title);
        introText.setText(intro);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });

        popWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Each grid cell is one price entry showing only its name. The item id is simply the position.
     */
    class GuardPriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return guardPrices.size();
        }

        @Override
        public Object getItem(int position) {
            return guardPrices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is supplied, so both branches must set the colour and the
         * selected state; otherwise a recycled cell would keep its old highlight.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_guardprice, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(guardPrices.get(position).getName());
            if (guardPrices.get(position).isSelected) {
                text.setTextColor(Color.WHITE);
                text.setSelected(true);
            } else {
                text.setTextColor(Color.parseColor("#6E6E6E"));
                text.setSelected(false);
            }
            return convertView;
        }
    }

    /**
     * Runs the network call off the main thread and applies the result on the main thread through
     * onPostExecute.
     */
    class BuyGuardTask extends AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

        @Override
        protected ResultModel<BuyGuardModel> doInBackground(Void... params) {
            return requestPurchase(params);
        }

        @Override
        protected void onPostExecute(ResultModel<BuyGuardModel> model) {
            handleResult(model);
        }

        /**
         * Reads selected on the background thread when the call is made. Any exception is printed
         * and turned into a null result, which handleResult reports as a failure.
         */
        protected ResultModel<BuyGuardModel> requestPurchase(Void... params) {
            ResultModel<BuyGuardModel> result = null;
            try {
                result = ServerApi.buyGuard(activity.currentRoom.getId() + "", selected.getId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Code 200 copies the new coin balance into App.currentUser and pushes the returned guard
         * list to the fragment before the success popup is shown. Code 505 hands off to the
         * activity's not-enough-coin popup. Anything else, including null, raises an alert with
         * the server message or a fixed fallback text.
         */
        protected void handleResult(ResultModel<BuyGuardModel> model) {
            super.onPostExecute(model);
            if (model != null && model.getErrorCode() == 200) {
                App.currentUser.setRed_joker_money(model.getResult().getUser().getRed_joker_money());
                activity.currentFragment24.updateGuardList(model.getResult().getGuardList());
                showSuccessPopup();
            } else if (model != null && model.getErrorCode() == 505) {
                activity.showNotEnoughCoinPopup();
            } else {
                CommonUtil.alert(model != null ? model.getErrorMessage() : "获取数据失败");
            }
            // Dismisses the dialog after every outcome, so a failed purchase also closes the price
            // picker.
            dismiss();
        }
    }
}
