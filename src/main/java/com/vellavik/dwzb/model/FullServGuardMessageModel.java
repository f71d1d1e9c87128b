/*
 * Holds one guard notice: a message, guard type, anchor nickname and avatar, room id and title,
 * activity name and an effective time. Each field has a matching getter and setter with no checks.
 */
package com.vellavik.dwzb.model;

public class FullServGuardMessageModel {

	/**
	 *  act_name	 	活动名称 
	 *  room_title	 	房间标题
	 *  message	 	消息内容
	 *  anchor_small_head_url	主播头像 
	 *  anchor_nickname	 	主播昵称
	 *  effect_time	 	盟主守护者生效时间
	 *  guard_type	 	守护者类型 1-天下无敌，2-坐骑，3-坐驾
	 */
	
	private String message;
	/**
	 * Any int is accepted; values outside the documented types are stored unchanged.
	 */
	private int guard_type;
	private String anchor_nickname;
	/**
	 * Room id is kept as a string and is not listed in the field description above.
	 */
	private String room_id;
	private String room_title;
	private String act_name;
	private String anchor_small_head_url;
	/**
	 * The time is plain text; no parsing or format check happens here.
	 */
	private String effect_time;

	public String getAct_name() {
		return act_name;
	}

	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	public String getEffect_time() {
		return effect_time;
	}

	public void setEffect_time(String effect_time) {
		this.effect_time = effect_time;
	}

	public int getGuard_type() {
		return guard_type;
	}

	public void setGuard_type(int guard_type) {
		this.guard_type = guard_type;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRoom_title() {
		return room_title;
	}

	public void setRoom_title(String room_title) {
		this.room_title = room_title;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getAnchor_nickname() {
		return anchor_nickname;
	}

	public void setAnchor_nickname(String anchor_nickname) {
		this.anchor_nickname = anchor_nickname;
	}
	
	public String getAnchor_small_head_url() {
		return anchor_small_head_url;
	}

	public void setAnchor_small_head_url(String anchor_small_head_url) {
		this.anchor_small_head_url = anchor_small_head_url;
	}

}
