/*
 * Binds followed anchors to rows that reuse the search-result layout, using the view-holder
 * pattern. Each row shows the head image, nickname, title and follower count, plus a live badge
 * only when room_status is 2. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged; a null list shows as no rows.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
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

public class FollowAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AnchorRoomModel> rooms;

	/**
	 * 我的关注列表Adapter
	 */
	public FollowAdapter(Activity activity, List<AnchorRoomModel> rooms) {
		this.rooms = rooms;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Set in exactly one of the two branches below, so it is never null when used.
		FollowViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new FollowViewHolder();
			// The layout's cover view holds the head image here.
			convertView = inflater.inflate(R.layout.adapter_searchresult, null);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.cover);
			viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.adapter_title);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_introduce);
			viewHolder.followText = (TextView) convertView.findViewById(R.id.adapter_text);
			viewHolder.liveBadge = convertView.findViewById(R.id.living);
			convertView.setTag(viewHolder);
		} else {
			// The tag holds the holder that was stored when the row was first inflated.
			viewHolder = (FollowViewHolder) convertView.getTag();
		}
		AnchorRoomModel room = rooms.get(position);

		// The URL is the image server host followed by small_head_url, so App.currentServer must
		// be set.
		ImageLoader.getInstance().displayImage(App.currentServer.getImg_server() + room.getSmall_head_url(), viewHolder.headImage, DisplayOptions.withDefaultImage(R.drawable.img_head_def));

		viewHolder.nicknameText.setText(room.getNickname());
		viewHolder.titleText.setText(room.getTitle());
		// A null follower count becomes an empty string so a recycled row does not keep the
		// previous value.
		viewHolder.followText.setText(room.getFollow_num() == null ? "" : room.getFollow_num());

		/*room_status 2 为直播中，显示直播标识*/
		viewHolder.liveBadge.setVisibility(room.getRoom_status() == 2 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return rooms != null ? rooms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the child views of one row; it is stored as the row's tag so findViewById runs once
	 * per inflated row.
	 */
	private class FollowViewHolder {
		ImageView headImage;
		TextView  nicknameText;
		TextView  titleText;
		TextView  followText;
		View      liveBadge;
	}
}
