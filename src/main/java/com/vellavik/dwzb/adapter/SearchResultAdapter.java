/*
 * Fills each search-result row with an anchor's cover image, nickname, title, follow count, rank
 * icon and live badge. Cover images are loaded asynchronously by the image loader from the current
 * server's image host joined with the record's path. Rank icons are decoded from assets on every
 * bind. Rows are recycled through a holder kept in the view tag, so every field is set again on
 * each bind to overwrite the previous row's content.
 */
package com.vellavik.dwzb.adapter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.CommonUtil;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.activity.KeywordSeachActivity;
import com.vellavik.dwzb.model.AnchorRoomModel;
import com.vellavik.dwzb.util.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private KeywordSeachActivity activity;
	private LayoutInflater inflater;
	private List<AnchorRoomModel> anchorRooms;

	/**
	 * 搜索展示结果Adapter
	 * 
	 * @param activity
	 * @param anchorItems
	 */
	public SearchResultAdapter(KeywordSeachActivity activity, List<AnchorRoomModel> anchorItems) {
		this.activity = activity;
		this.anchorRooms = anchorItems;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SearchResultViewHolder();
			convertView = inflater.inflate(R.layout.adapter_searchresult, null);
			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_title);
			viewHolder.introText = (TextView) convertView.findViewById(R.id.adapter_introduce);
			viewHolder.followText = (TextView) convertView.findViewById(R.id.adapter_text);
			viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.adapter_icon);
			viewHolder.liveBadge = convertView.findViewById(R.id.living);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchResultViewHolder) convertView.getTag();
		}
		// The position always falls below getCount, which returns 0 for a null list.
		AnchorRoomModel anchorItem = anchorRooms.get(position); // 获取数据
		
		/*加载roombkg图*/
		ImageLoader.getInstance().displayImage(App.currentServer.getImg_server()+anchorItem.getMin_img_path(), viewHolder.coverImage, DisplayOptions.withDefaultImage(R.drawable.default_image));
		
		/*设置昵称、标题和关注数*/
		viewHolder.titleText.setText(anchorItem.getNickname());
		viewHolder.introText.setText(anchorItem.getTitle());
		// Long.parseLong throws NumberFormatException on null, empty or non-numeric text, so any
		// of these shows as 0.
		long follow = 0;
		try {
			follow = Long.parseLong(anchorItem.getFollow_num());
		} catch (NumberFormatException e) {
		}
		// Counts above 10000 are shown in units of ten thousand with one decimal: 12345 becomes
		// 1.2345, which is passed to roundDouble with one place, giving about 1.2万. Exactly 10000
		// fails the strict test and shows as 10000.
		viewHolder.followText.setText(follow> 10000 ? CommonUtil.roundDouble(follow/10000.0d, 1)+"万" : ""+follow);
		
		/*加载等级图标*/
		Bitmap bitmap = loadRankBitmap(""+anchorItem.getAnchor_rank());
        // A missing or undecodable icon gets the transparent image, so a recycled row does not
        // keep the previous anchor's rank icon.
        if(bitmap != null){
        	viewHolder.rankIcon.setImageBitmap(bitmap);
        	viewHolder.rankIcon.setTag(bitmap);
        }else{
        	viewHolder.rankIcon.setImageResource(R.drawable.trandparent);
        }
		
		/**判断用户的直播状态*/
		int status = anchorItem.getRoom_status();
		// Status 2 means live. Any other value hides the badge, and both branches set visibility
		// so that recycled rows never keep an old badge.
		if(status == 2){//直播
			viewHolder.liveBadge.setVisibility(View.VISIBLE);
		}else{//未开始
			viewHolder.liveBadge.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return anchorRooms != null ? anchorRooms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position gives a null item and id 0, so callers cannot fetch anchors through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 加载等级图标
	 * @param rank 等级数字
	 * @return 图片
	 */
	private Bitmap loadRankBitmap(String rank){
		Bitmap bitmap = null;
		AssetManager manager =  App.appContext.getResources().getAssets();
		try {
			// The asset path is rank/user_rank_ followed by the rank text and .png. A missing file
			// throws IOException, which is printed, and null is returned. decodeStream also
			// returns null for data it cannot decode.
			InputStream is = manager.open("rank/user_rank_"+rank+".png");
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class SearchResultViewHolder {
		ImageView coverImage;
		TextView  titleText;
		TextView  introText;
		TextView  followText;
		ImageView rankIcon;
		View      liveBadge;
	}
}
