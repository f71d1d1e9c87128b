/*
 * Presents a guard purchase dialog for the current live room, made up of a grid of price options,
 * benefit icons that switch between month and year variants, and a pay flow. The chosen option is
 * kept both in selectedPrice and in each model's isSelected flag, which the grid adapter reads to
 * mark cells. Both item clicks and show() clear all flags before setting one. Pay opens a confirm
 * popup whose submit button starts BuyGuardTask. That task calls ServerApi.buyGuard off the main
 * thread, then updates coins and the guard list, reports a coin shortage or an error, and
 * dismisses the dialog.
 */
package com.vellavik.dwzb.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.api.ServerApi;
import com.vellavik.dwzb.model.BuyGuardModel;
import com.vellavik.dwzb.model.GuardPriceModel;
import com.vellavik.dwzb.model.ResultModel;

import java.util.List;

public class GuardPriceDialog2 extends Dialog implements View.OnClickListener {

	LiveGroupActivity activity;
	/**
	 * Price options shared with the caller. The dialog writes isSelected into these models, and at
	 * least one entry is required because index 0 is read during setup.
	 */
	List<GuardPriceModel> prices;
	ImageButton closeButton;
	TextView priceText;
	GridView priceGrid;
	GuardPriceAdapter adapter;
	/**
	 * The currently chosen option. Its pay_type decides month or year mode, and its id and price
	 * go into the purchase.
	 */
	GuardPriceModel selectedPrice;
	Button payButton;

	LinearLayout right1Parent;
	LinearLayout right2Parent;
	LinearLayout right3Parent;
	LinearLayout right4Parent;

	ImageView right1Icon;
	ImageView right2Icon;
	ImageView right3Icon;
	ImageView right4Icon;

	TextView right1Name;
	TextView right2Name;
	TextView right3Name;
	TextView right4Name;


	ImageView blurBackground;
	RelativeLayout rootView;
	
	public GuardPriceDialog2(LiveGroupActivity activity,
			List<GuardPriceModel> price) {
		// Uses a translucent theme with no title, and the layout's blur image provides the
		// backdrop.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		this.prices = price;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_guardprice);

		initViews();

	}

	private void initViews() {
		rootView =(RelativeLayout)findViewById(R.id.rootview);
		blurBackground = (ImageView) findViewById(R.id.blurbg);
		// Reuses the fragment's blurred bitmap as the backdrop when one exists; otherwise the
		// layout's default image stays.
		if(activity.currentFragment.blurBitmap != null ){
			blurBackground.setImageBitmap(activity.currentFragment.blurBitmap);
		}

		right1Parent = (LinearLayout) findViewById(R.id.right1parent);
		right2Parent = (LinearLayout) findViewById(R.id.right2parent);
		right3Parent = (LinearLayout) findViewById(R.id.right3parent);
		right4Parent = (LinearLayout) findViewById(R.id.right4parent);

		right1Icon = (ImageView) findViewById(R.id.right1);
		right1Icon.setOnClickListener(this);

		right2Icon = (ImageView) findViewById(R.id.right2);
		right2Icon.setOnClickListener(this);
		
		right3Icon = (ImageView) findViewById(R.id.right3);
		right3Icon.setOnClickListener(this);
		
		right4Icon = (ImageView) findViewById(R.id.right4);
		right4Icon.setOnClickListener(this);

		right1Name  = (TextView)findViewById(R.id.right1name);
		right2Name  = (TextView)findViewById(R.id.right2name);
		right3Name  = (TextView)findViewById(R.id.right3name);
		right4Name  = (TextView)findViewById(R.id.right4name);
		

		closeButton = (ImageButton) findViewById(R.id.close);
		closeButton.setOnClickListener(this);

		priceText = (TextView) findViewById(R.id.price);
		payButton =(Button) findViewById(R.id.bt_pay);
		payButton.setOnClickListener(this);
		priceGrid = (GridView) findViewById(R.id.gridView);


		
		// The first option in month mode is the initial choice, and show() replaces it right after
		// creation.
		selectedPrice = prices.get(0);
		selectedPrice.isSelected = true;
		setYearMode(false);
		
		priceText.setText(selectedPrice.getPrice() + "金币");
		
		
		adapter = new GuardPriceAdapter();
		priceGrid.setAdapter(adapter);
		priceGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Clears every flag first so only the clicked cell is marked, then sets the mode
				// from pay_type: 2 means year and any other value means month.
				for (int i = 0; i < prices.size(); i++) {
					prices.get(i).isSelected = false;

				}
				selectedPrice = prices.get(index);

				if(selectedPrice.getPay_type() == 2){
					setYearMode(true);
				}else{
					setYearMode(false);
				}
				prices.get(index).isSelected = true;
				// Redraws the grid so the cells pick up the new isSelected flags.
				adapter.notifyDataSetChanged();

				priceText.setText(selectedPrice.getPrice() + "金币");

			}
		});
	}
	
	/**
	 * Swaps the benefit icons and the first label between year and month artwork, and only year
	 * mode shows the fourth benefit. The second and third labels are left as they are, as is the
	 * fourth icon in month mode.
	 */
	private void setYearMode(boolean isYearMode){
		if(isYearMode){
			right1Icon.setImageResource(R.drawable.guard_y_1);
			right2Icon.setImageResource(R.drawable.guard_y_2);
			right3Icon.setImageResource(R.drawable.guard_y_3);
			right4Icon.setImageResource(R.drawable.guard_y_4);
			
			right1Name.setText("年守护勋章");
			right4Parent.setVisibility(View.VISIBLE);
		}else{
			right1Icon.setImageResource(R.drawable.guard_m_1);
			right2Icon.setImageResource(R.drawable.guard_m_2);
			right3Icon.setImageResource(R.drawable.guard_m_3);
			
			right1Name.setText("月守护勋章");
			right4Parent.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void show() {
		// super.show() runs first because the first show calls onCreate, which creates the adapter
		// and views used below. Each show then preselects index 1 when there are two or more
		// options, otherwise index 0. Example: with three options the second is selected; with one
		// option that option is selected.
		super.show();
		for (int i = 0; i < prices.size(); i++) {
			prices.get(i).isSelected = false;
		}
		selectedPrice = prices.get(prices.size() > 1 ? 1 : 0);
		selectedPrice.isSelected = true;
		setYearMode(selectedPrice.getPay_type() == 2);
		adapter.notifyDataSetChanged();
		priceText.setText(selectedPrice.getPrice() + "金币");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		// Benefit taps show a description popup with the artwork for the current mode. right4 is
		// visible only in year mode, so it has a single variant.
		case  R.id.right1:
			if(selectedPrice.getPay_type()== 2){
				showBenefitPopup(R.drawable.guard_y_1, "年守护专属勋章", "彰显你的直播间特殊身份");
			}else{
				showBenefitPopup(R.drawable.guard_m_1, "月守护专属勋章", "彰显你的直播间特殊身份");
			}
			break;
		case  R.id.right2:
			if(selectedPrice.getPay_type()== 2){
				showBenefitPopup(R.drawable.guard_y_2, "年守护专属坐席", "专属坐席，永远不离主播视线");
			}else{
				showBenefitPopup(R.drawable.guard_m_2, "月守护专属坐席", "专属坐席，永远不离主播视线");
			}
			break;
		case  R.id.right3:
			if(selectedPrice.getPay_type()== 2){
				showBenefitPopup(R.drawable.guard_y_3, "年守护进场坐骑", "守护粉丝独享");
			}else{
				showBenefitPopup(R.drawable.guard_m_3, "月守护进场坐骑", "守护粉丝独享");
			}
			break;
		case  R.id.right4:
				showBenefitPopup(R.drawable.guard_y_4, "防踢防禁言", "你的地盘你做主");
			break;
		case R.id.bt_pay:
			showConfirmPopup();
			break;
		}
	}

	/**
	 * Builds a confirmation popup that states the selected price and name. Cancel only closes it,
	 * while submit closes it and starts a new BuyGuardTask, so each confirmation sends one
	 * request.
	 */
	private void showConfirmPopup() {
		View contentView = this.activity.getLayoutInflater().inflate(
				R.layout.view_pop_confirm, null);

		final PopupWindow popup = BaseActivity.createPopupWindow4panel(
				contentView, true);

		TextView title = (TextView) contentView.findViewById(R.id.pop_title);
		TextView content = (TextView) contentView
				.findViewById(R.id.pop_content);
		Button cancleButton = (Button) contentView.findViewById(R.id.pop_cancle);
		Button submitButton = (Button) contentView.findViewById(R.id.pop_submit);
		title.setText("提示");
		content.setText("您将消费" + selectedPrice.getPrice() + "金币购买本直播间的"
				+ selectedPrice.getName() + "守护权!");
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				new BuyGuardTask().execute();
			}
		});

		// Anchored to this dialog's window so the popup appears above the dialog.
		popup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER,
				0, 0);

	}

	/**
	 * Runs the purchase request in doInBackground and handles the outcome on the main thread in
	 * onPostExecute.
	 */
	class BuyGuardTask extends
			AsyncTask<Void, Void, ResultModel<BuyGuardModel>> {

		@Override
		protected void onPostExecute(ResultModel<BuyGuardModel> result) {
			super.onPostExecute(result);
			// Error code 200 means success: the coin balance and the fragment's guard list are
			// taken from the response before the success popup shows. Code 505 opens the
			// activity's not-enough-coin popup. Anything else, including a null result, shows the
			// server message or a fixed fallback text.
			if ((result != null && result.getErrorCode() == 200)) {
				App.currentUser.setRed_joker_money(result.getResult().getUser()
						.getRed_joker_money());
				activity.currentFragment.setGuardUsers(result.getResult().getGuardList());
				showSuccessPopup();
			} else if (result != null
					&& result.getErrorCode() == 505) {
				activity.showNotEnoughCoinPopup();
			} else {
				CommonUtil.alert(result != null ? result.getErrorMessage() : "获取数据失败");
			}
			// The dialog closes after every outcome.
			dismiss();

		}

		@Override
		protected ResultModel<BuyGuardModel> doInBackground(Void... params) {

			return requestBuyGuard(params);
		}

		/**
		 * Sends the room id and the price id as strings built by concatenation. Any exception is
		 * printed and turned into null, which onPostExecute treats as a failure.
		 */
		protected ResultModel<BuyGuardModel> requestBuyGuard(Void... params) {
			ResultModel<BuyGuardModel> result = null;
			try {
				result = ServerApi.buyGuard("" + activity.currentRoom.getId(),
						"" + selectedPrice.getId());
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Grid adapter over prices, where the position also serves as the item id.
	 */
	class GuardPriceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return prices.size();
		}

		@Override
		public Object getItem(int position) {
			return prices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given and inflates a new cell otherwise.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_guardprice, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(prices.get(position).getName());

			// The chosen option is marked through the view's selected state, and the text colour
			// is white either way.
			if (prices.get(position).isSelected) {

				text.setTextColor(Color.WHITE);
				text.setSelected(true);
			} else {
				text.setTextColor(Color.WHITE);
				text.setSelected(false);
			}

			return convertView;
		}

	}
	
	/**
	 * Shows the success message in a popup wrapped in the shared panel layout. It is anchored to
	 * the activity's window rather than the dialog's, so it stays up after the task dismisses this
	 * dialog.
	 */
	private void showSuccessPopup() {

		View contentView = activity.getLayoutInflater().inflate(
				R.layout.view_pop_buyguard, null);
		View panelContainer = LayoutInflater.from(App.appContext).inflate(
				R.layout.popwin_panel, null);

		ViewGroup panel = (ViewGroup) panelContainer
				.findViewById(R.id.popwin_panel);
		panel.addView(contentView);

		final PopupWindow popup = new PopupWindow(panelContainer,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// PopupWindow needs a background drawable before outside touches or the back key can
		// dismiss it. Together with the focusable and outside-touchable settings, this lets the
		// popup close on those events.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		// Tapping anywhere in the full-screen container closes the popup.
		panelContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});
		popup.setAnimationStyle(R.style.popupAnimation_alpha);

		TextView title = (TextView) panelContainer.findViewById(R.id.pop_title);

		TextView content = (TextView) panelContainer
				.findViewById(R.id.pop_content);

		title.setText("恭\t喜");
		content.setText("您已经成为\"" + activity.currentRoom.getNickname()
				+ "\"的守护者\n您将享受守护专属特权");
		panelContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});
		popup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);

	}
	
	/**
	 * Shows one benefit's image, title and description in a popup. Its inner panel is sized from
	 * the guardwidth and guardheight dimensions, while the container fills the screen so that any
	 * tap closes it.
	 */
	private void showBenefitPopup(int imageId, String title, String des) {
	

		View contentView = activity.getLayoutInflater().inflate(
				R.layout.view_pop_guarddis, null);
		View panelContainer = LayoutInflater.from(App.appContext).inflate(
				R.layout.popwin_panel, null);

		ViewGroup panel = (ViewGroup) panelContainer
				.findViewById(R.id.popwin_panel);
		LayoutParams params = panel.getLayoutParams();
		// getDimension returns pixels as a float, and the cast truncates the value.
		params.width = (int)getContext().getResources().getDimension(R.dimen.guardwidth);
		params.height = (int)getContext().getResources().getDimension(R.dimen.guardheight);
		panel.setLayoutParams(params);
		panel.addView(contentView);

		final PopupWindow popup = new PopupWindow(panelContainer,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		panelContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});
		popup.setAnimationStyle(R.style.popupAnimation_alpha);

		ImageView right = (ImageView) panelContainer.findViewById(R.id.right);

		TextView name = (TextView) panelContainer
				.findViewById(R.id.name);
		TextView  introduction = (TextView) panelContainer
				.findViewById(R.id.introduction);

		right.setImageResource(imageId);
		name.setText(title);
		introduction.setText(des);
		
		
		panelContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();

			}
		});
		// Anchored to the dialog's root view so the popup appears over the dialog.
		popup.showAtLocation(rootView,
				Gravity.CENTER, 0, 0);

	}

}
