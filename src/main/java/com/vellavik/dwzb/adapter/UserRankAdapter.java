/*
 * Fills a user ranking list with rows that show the place number, a rank icon decoded from app
 * assets, a nickname and a head image from Universal Image Loader. A holder stored in each row's
 * tag lets recycled rows skip their view lookups. Positions 0 to 2 are highlighted with their own
 * background, text color, head frame and scaled shadow, and later rows use transparent resources.
 * The decoded rank bitmap lives in the icon view's tag and is recycled before its row shows
 * another user. Data arrives through setUserRankList, and the caller then has to notify the
 * adapter.
 */
package com.vellavik.dwzb.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawang.live.tank.R;
import com.vellavik.dwzb.App;
import com.vellavik.dwzb.util.DisplayOptions;
import com.vellavik.dwzb.model.UserRankList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserRankAdapter extends BaseAdapter {
	
	private Activity                activity;
	private LayoutInflater          inflater;
	
	/**
	 * Empty at first so the adapter reports zero rows until a list is set.
	 */
	private List<UserRankList>      userRankList = new ArrayList<UserRankList>();
	
	/**
	 * Parsed with Color.parseColor on every getView call; in the eight-digit form the first two
	 * hex digits are alpha.
	 */
	private String transparentColor = "#00000000";
	
	private String firstBgColor     = "#99f87c10";
	private String secondBgColor    = "#99ffae67";
	private String thirdBgColor     = "#99fed0a8";
	
	private String defaultTextColor = "#808080";
	
	private String firstTextColor   = "#eb6e00";
	private String secondTextColor  = "#fe9234";
	private String thirdTextColor   = "#ffad65";

	public UserRankAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserRankViewHolder holder = null;
		// Only a freshly inflated row does the findViewById lookups; a recycled row reads its
		// holder back from the tag.
		if(convertView == null){
			holder = new UserRankViewHolder();
			convertView = inflater.inflate(R.layout.adapter_rank_user, null);
			holder.rankText = (TextView)convertView.findViewById(R.id.col_1);
			holder.rankIcon = (ImageView)convertView.findViewById(R.id.col_2);
			holder.nameText = (TextView)convertView.findViewById(R.id.col_3);
			holder.headImage = (ImageView)convertView.findViewById(R.id.head);
			holder.headBgView = convertView.findViewById(R.id.view_head_bg);
			holder.headTopImage = (ImageView)convertView.findViewById(R.id.view_head_top);
			holder.shadowImage = (ImageView)convertView.findViewById(R.id.shadow);
			convertView.setTag(holder);
		}
		else{
			holder = (UserRankViewHolder)convertView.getTag();
		}
		
		// Highlighting follows the list position, so the entries must arrive sorted by rank for
		// the top three to match.
		if (position == 0) { //第一名
			convertView.setBackgroundColor(Color.parseColor(firstBgColor));
			holder.rankText.setTextColor(Color.parseColor(firstTextColor));
			holder.headBgView.setBackgroundResource(R.drawable.img_head_bg_1);
			holder.headTopImage.setImageResource(R.drawable.img_head_top_1);
			holder.shadowImage.setImageResource(R.drawable.img_rank_shadow_1);
			// The shadow shrinks from 1.5 through 1.0 to 0.7 over the top three places, while rows
			// from the fourth on do not set a scale.
			holder.shadowImage.setScaleX(1.5f);
			holder.shadowImage.setScaleY(1.5f);
		} else if (position == 1) { //第二名
			convertView.setBackgroundColor(Color.parseColor(secondBgColor));
			holder.rankText.setTextColor(Color.parseColor(secondTextColor));
			holder.headBgView.setBackgroundResource(R.drawable.img_head_bg_2);
			holder.headTopImage.setImageResource(R.drawable.img_head_top_2);
			holder.shadowImage.setImageResource(R.drawable.img_rank_shadow_2);
			holder.shadowImage.setScaleX(1.0f);
			holder.shadowImage.setScaleY(1.0f);
		} else if (position == 2) { //第三名
			convertView.setBackgroundColor(Color.parseColor(thirdBgColor));
			holder.rankText.setTextColor(Color.parseColor(thirdTextColor));
			holder.headBgView.setBackgroundResource(R.drawable.img_head_bg_3);
			holder.headTopImage.setImageResource(R.drawable.img_head_top_3);
			holder.shadowImage.setImageResource(R.drawable.img_rank_shadow_3);
			holder.shadowImage.setScaleX(0.7f);
			holder.shadowImage.setScaleY(0.7f);
		} else { //第4名开始
			convertView.setBackgroundColor(Color.parseColor(transparentColor));
			holder.rankText.setTextColor(Color.parseColor(defaultTextColor));
			holder.headBgView.setBackgroundResource(R.drawable.trandparent);
			holder.headTopImage.setImageResource(R.drawable.trandparent);
			holder.shadowImage.setImageResource(R.drawable.trandparent);
		}
		
		/*设置等级图片*/
        Bitmap lastBitmap = (Bitmap)holder.rankIcon.getTag();
        // If the previous load failed, the tag still points to a bitmap recycled earlier, and this
        // check stops a second recycle.
        if(lastBitmap != null && !lastBitmap.isRecycled()){
        	lastBitmap.recycle();
        }
        UserRankList user = userRankList.get(position);
        // The shown place is one more than the position, so position 2 reads "3".
        holder.rankText.setText(""+(position+1));
        holder.nameText.setText(user.getNickname());
        // The asset name is built from the rank number, so rank 12 opens "rank/rank12.png".
        Bitmap bitmap = loadRankBitmap(""+user.getUser_rank());
        if(bitmap != null){
        	holder.rankIcon.setImageBitmap(bitmap);
        	holder.rankIcon.setTag(bitmap);
        }else{
        	// With no asset for the rank, the icon is cleared so the recycled bitmap is never
        	// drawn.
        	holder.rankIcon.setImageResource(R.drawable.trandparent);
        }
       
        /*设置头像*/
        String url = user.getSmall_head_url() == null ? null : App.currentServer.getImg_server()+user.getSmall_head_url();
        ImageLoader.getInstance().displayImage(url, holder.headImage, DisplayOptions.withDefaultImage(R.drawable.img_head_def));
        return convertView;
	}
	
	public void setUserRankList(List<UserRankList> userRankList) {
		// Replaces the list without a refresh; null makes getCount return 0.
		this.userRankList = userRankList;
	}

	@Override
	public int getCount() {
		return userRankList != null ? userRankList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position gives null and ID 0, so callers must read rows from the list they
		// supplied.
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
			// Unlike the star ranking, the file name has no underscore after "rank"; a missing
			// file is logged and gives null.
			InputStream is = manager.open("rank/rank"+rank+".png");
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Keeps the row's child views so each recycled row is bound without searching the layout
	 * again.
	 */
	class UserRankViewHolder {
		TextView  rankText;
		ImageView rankIcon;
		TextView  nameText;
		ImageView headImage;
		View headBgView;
		ImageView headTopImage;
		ImageView shadowImage;
	}
}
