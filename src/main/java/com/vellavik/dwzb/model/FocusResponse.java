/*
 * Carries a followed-room list and a recommended-room list together with a live count, a tip
 * string and a showMore value, with plain accessors and no logic.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class FocusResponse {
	/**
	 * Stored independently of followedList, so it is not derived from that list's contents.
	 */
	private int living_num;									//正在直播数量
	private List<AnchorRoomModel> followedList;		//关注 主播列表
	private List<AnchorRoomModel> anchorRoomRecommendList;	//RoomModel对象LIst	：	推荐 主播列表
	/**
	 * Held as a string rather than a boolean; callers interpret its value.
	 */
	private String showMore;
	private String tip;// 首页的提示

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getLiving_num() {
		return living_num;
	}

	public void setLiving_num(int living_num) {
		this.living_num = living_num;
	}

	public String getShowMore() {
		return showMore;
	}

	public void setShowMore(String showMore) {
		this.showMore = showMore;
	}

	public List<AnchorRoomModel> getFollowedList() {
		return followedList;
	}

	public void setFollowedList(List<AnchorRoomModel> followedList) {
		this.followedList = followedList;
	}

	public List<AnchorRoomModel> getAnchorRoomRecommendList() {
		return anchorRoomRecommendList;
	}

	public void setAnchorRoomRecommendList(
			List<AnchorRoomModel> anchorRoomRecommendList) {
		this.anchorRoomRecommendList = anchorRoomRecommendList;
	}


}
