/*
 * Holds one gift notice: anchor name and avatar, room id and title, activity name, and the gift's
 * id, name, image and amount. Accessors map one-to-one to fields, except gift amount, which has
 * two accessor pairs.
 */
package com.vellavik.dwzb.model;

public class FullServGiftMessageModel {

	private String anchor_nickname;
	private String gift_name;
	private int gift_id;
	private String img_url;
	private String anchor_small_head_url;
	private String room_title;
	private String act_name;
	/**
	 * Read and written by both getGift_amount/setGift_amount and getGift_acount/setGift_acount, so
	 * either property name sets the same value and the last call wins.
	 */
	private int gift_amount;
	/**
	 * A string, unlike the int gift_id, so it is carried as-is without numeric parsing.
	 */
	private String room_id;

	public String getAct_name() {
		return act_name;
	}

	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	public int getGift_amount() {
		return gift_amount;
	}

	public void setGift_amount(int gift_amount) {
		this.gift_amount = gift_amount;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getGift_id() {
		return gift_id;
	}

	public void setGift_id(int gift_id) {
		this.gift_id = gift_id;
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

	public int getGift_acount() {
		return gift_amount;
	}

	public void setGift_acount(int gift_acount) {
		this.gift_amount = gift_acount;
	}
	
	public String getAnchor_small_head_url() {
		return anchor_small_head_url;
	}

	public void setAnchor_small_head_url(String anchor_small_head_url) {
		this.anchor_small_head_url = anchor_small_head_url;
	}

}
