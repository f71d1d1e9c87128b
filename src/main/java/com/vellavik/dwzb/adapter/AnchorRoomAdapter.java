/*
 * Binds a list of live rooms to grid cells using the view-holder pattern. Each cell shows the room
 * cover, the nickname, the title and the online count with a "人" suffix. The cover URL is the
 * current server's image host followed by min_img_path. The list is held by reference, so callers
 * change it and then call notifyDataSetChanged; a null list shows as empty.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.util.DisplayOptions;

import java.util.List;

public class AnchorRoomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Protected so that subclasses can read or replace the list.
	 */
	protected List<AnchorRoomModel> rooms;

	/**
	 * 直播间网格Adapter
	 */
	public AnchorRoomAdapter(Activity activity, List<AnchorRoomModel> rooms) {
		this.rooms = rooms;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomViewHolder viewHolder = null;
		// Views are inflated and looked up only for new cells; recycled cells get the holder back
		// from the tag, so findViewById does not run on every scroll.
		if (convertView == null) {
			viewHolder = new RoomViewHolder();
			// With a null parent, the root layout params of the item layout are not applied, and
			// the grid decides the cell size.
			convertView = inflater.inflate(R.layout.item_anchorroom, null);
			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
			viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.adapter_title);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_introduce);
			viewHolder.onlineText = (TextView) convertView.findViewById(R.id.adapter_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RoomViewHolder) convertView.getTag();
		}
		AnchorRoomModel room = rooms.get(position);

		// App.currentServer must be set before the grid binds, because its image host prefixes
		// every cover path.
		ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + room.getMin_img_path(), viewHolder.coverImage, DisplayOptions.withDefaultImage(R.drawable.default_image));

		viewHolder.nicknameText.setText(room.getNickname());
		viewHolder.titleText.setText(room.getTitle());
		// Clears the text explicitly so a recycled cell does not keep the previous room's count.
		if (TextUtils.isEmpty(room.getVariable_online_num())) {
			viewHolder.onlineText.setText("");
		} else {
			viewHolder.onlineText.setText(room.getVariable_online_num() + "人");
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be created before the data arrives.
		return rooms != null ? rooms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; ids are not stable across data changes.
		return position;
	}

	private class RoomViewHolder {
		ImageView coverImage;
		TextView  nicknameText;
		TextView  titleText;
		TextView  onlineText;
	}
}
