/*
 * Fills a gift list from GiftModel items, drawing each row with its image, name and price. The row
 * layout depends on whether the activity's current fragment reports portrait. Each row's
 * background follows the gift's isSelected flag, so a selection change shows only once the rows
 * are redrawn.
 */
package com.vellavik.dwzb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.LiveGroupActivity;
import com.vellavik.dwzb.model.GiftModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TfGiftAdapter extends BaseAdapter {

	/**
	 * Public and kept by reference, so outside edits to this list change what the adapter shows.
	 */
	public List<GiftModel> gifts;
	private LiveGroupActivity activity;
	
	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	public TfGiftAdapter(LiveGroupActivity activity, List<GiftModel> gifts) {
		super();
		this.activity = activity;
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	public GiftModel getGift(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Orientation is checked only when a new row is inflated; a recycled convertView keeps
			// whichever layout it was first built with.
			if(activity.currentFragment24.isPortrait()){
				convertView = activity.getLayoutInflater().inflate(R.layout.item_tfgift, null);
			}else{
				convertView = activity.getLayoutInflater().inflate(R.layout.item_land_gift, null);
			}
			
			
		}
		
		GiftModel model = gifts.get(position);
		
		LinearLayout bg_linearLayout = (LinearLayout) convertView.findViewById(R.id.gift_bg);
		ImageView iv_gift = ((ImageView) convertView.findViewById(R.id.iv_gift));
		TextView tv_gifttitle = ((TextView) convertView.findViewById(R.id.giftname));
		TextView tv_giftprice = ((TextView) convertView.findViewById(R.id.giftmoney));
		
		if(model.isSelected){
			bg_linearLayout.setBackgroundResource(R.drawable.gift_bg_select);
		}else{
			bg_linearLayout.setBackgroundResource(R.drawable.gift_bg);
		}

		// The image URL is the current server's image prefix joined directly with the gift's
		// relative path.
		ImageLoader.getInstance().displayImage(App.currentServer.getImg_server()+model.getImg_url(),iv_gift, DisplayOptions.defaultOptions());
		tv_gifttitle.setText(model.getName());
		tv_giftprice.setText(""+model.getRed_joker_money());
		
		return convertView;
	}

}
