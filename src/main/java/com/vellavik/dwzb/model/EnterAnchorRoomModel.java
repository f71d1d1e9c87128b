/*
 * Gathers what is returned when entering a room: the room and current user, follow and blacklist
 * flags, guard and gift lists, anchor rank and experience, sun and refresh timings, online and hot
 * counts, and extra prize data. It is a plain bean with no logic. Several fields are declared
 * between accessors further down, and two public fields at the end have no accessors at all.
 * Values that overlap with AnchorRoomModel, such as follow count and anchor rank, are held here
 * with different types and are not synchronized with the nested room.
 */
package com.vellavik.dwzb.model;

import java.util.List;

// 进入主播房间返回的model
public class EnterAnchorRoomModel {
	private int play_record_id;// 播出记录ID
	private SofaModel sofa;

	private int hasFollowing;// 是否关注该房间 1：关注 0：没关注
	private List<UserModel> guardList;// 守护榜
	private int refresh_time;// 相连用户数量刷新时间
	/**
	 * Defaults to 99 when never set, unlike the neighboring timing fields, which default to 0.
	 */
	private int sun_top_limit = 99;
	private int refresh_sun_time = 0;//刷新太阳花的秒数，单位秒
	private int refresh_chat_time = 0;// 刷新弹幕的秒数，单位秒
	private String tip;// 进入房间弹出提示
	/**
	 * Numeric long here, whereas the room's online count is a string, so the two may differ for
	 * the same room.
	 */
	private long curr_online_num;// 房间内用户数(这个参数在头部“直播人数”处说起作用)
	private List<GiftModel> giftList;//礼物列表
	private List<GiftLevelModel> giftLevelList;

	public long getAnchor_current_exp() {
		return anchor_current_exp;
	}

	public void setAnchor_current_exp(long anchor_current_exp) {
		this.anchor_current_exp = anchor_current_exp;
	}

	public long getAnchor_next_exp() {
		return anchor_next_exp;
	}

	public void setAnchor_next_exp(long anchor_next_exp) {
		this.anchor_next_exp = anchor_next_exp;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getSun_top_limit() {
		return sun_top_limit;
	}

	public void setSun_top_limit(int sun_top_limit) {
		this.sun_top_limit = sun_top_limit;
	}

	public int getRefresh_chat_time() {
		return refresh_chat_time;
	}

	public void setRefresh_chat_time(int refresh_chat_time) {
		this.refresh_chat_time = refresh_chat_time;
	}

	public int getRefresh_sun_time() {
		return refresh_sun_time;
	}

	public void setRefresh_sun_time(int refresh_sun_time) {
		this.refresh_sun_time = refresh_sun_time;
	}

	/**
	 * Current and next experience are independent longs; nothing here checks that current stays
	 * below next.
	 */
	private long anchor_current_exp;

	private long anchor_next_exp;

	private AnchorRoomModel room;
	private UserModel user;// 用户的信息例如等级 ，等级图片地址
	private int blackUserType;// 是黑名单与否的判定 0：不是，1：是
	/**
	 * Long here, while the nested room keeps follow_num as a string; setting one does not change
	 * the other.
	 */
	private long follow_num;// 关注数
	/**
	 * Int here but a string in AnchorRoomModel, so conversions between the two are up to the
	 * caller.
	 */
	private int anchor_rank;// 主播等级
	private int guard_type;

	public long getHot_num() {
		return hot_num;
	}

	public void setHot_num(long hot_num) {
		this.hot_num = hot_num;
	}

	public int getGuard_type() {
		return guard_type;
	}

	public void setGuard_type(int guard_type) {
		this.guard_type = guard_type;
	}

	private long hot_num;

	public long getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(long follow_num) {
		this.follow_num = follow_num;
	}

	private int userType;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getEffect_id_for_come() {
		return effect_id_for_come;
	}

	public void setEffect_id_for_come(int effect_id_for_come) {
		this.effect_id_for_come = effect_id_for_come;
	}

	/**
	 * Declared after its accessors; field order in the source has no effect on behavior.
	 */
	private int effect_id_for_come;

	private int sun_num;

	public int getPlay_record_id() {
		return play_record_id;
	}

	public int getSun_num() {
		return sun_num;
	}

	public void setSun_num(int sun_num) {
		this.sun_num = sun_num;
	}

	public long getCurr_online_num() {
		return curr_online_num;
	}

	public void setCurr_online_num(long curr_online_num) {
		this.curr_online_num = curr_online_num;
	}

	public List<GiftModel> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<GiftModel> giftList) {
		this.giftList = giftList;
	}

	public void setPlay_record_id(int play_record_id) {
		this.play_record_id = play_record_id;
	}

	public List<UserModel> getGuardList() {
		return guardList;
	}

	public void setGuardList(List<UserModel> guardList) {
		this.guardList = guardList;
	}

	public SofaModel getSofa() {
		return sofa;
	}

	public void setSofa(SofaModel sofa) {
		this.sofa = sofa;
	}

	public int getHasFollowing() {
		return hasFollowing;
	}

	public int getAnchor_rank() {
		return anchor_rank;
	}

	public void setAnchor_rank(int anchor_rank) {
		this.anchor_rank = anchor_rank;
	}

	public void setHasFollowing(int hasFollowing) {
		this.hasFollowing = hasFollowing;
	}

	public int getRefresh_time() {
		return refresh_time;
	}

	public void setRefresh_time(int refresh_time) {
		this.refresh_time = refresh_time;
	}

	public AnchorRoomModel getRoom() {
		return room;
	}

	public void setRoom(AnchorRoomModel room) {
		this.room = room;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public int getBlackUserType() {
		return blackUserType;
	}

	public void setBlackUserType(int blackUserType) {
		this.blackUserType = blackUserType;
	}

	public List<GiftLevelModel> getGiftLevelList() {
		return giftLevelList;
	}

	public void setGiftLevelList(List<GiftLevelModel> giftLevelList) {
		this.giftLevelList = giftLevelList;
	}

	/**
	 * Public fields without getters or setters, set and read directly.
	 */
	public List<GiftTypeInfo> prizesList;
	public String show_fruit;

}
