/*
 * Reuses the parent adapter's row for each anchor room and adds one rule: the image with id living
 * is shown only when the room's status equals 2.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.model.AnchorRoomModel;

import java.util.List;

public class LivingRoomAdapter extends AnchorRoomAdapter {

	public LivingRoomAdapter(Activity context, List<AnchorRoomModel> rooms) {
		super(context, rooms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		AnchorRoomModel model = rooms.get(position);
		ImageView iv_living = ((ImageView) convertView.findViewById(R.id.living));
		if(model.getRoom_status()==2){
			iv_living.setVisibility(View.VISIBLE);
		}else{
			iv_living.setVisibility(View.GONE);
		}
		return convertView;
	}
}
