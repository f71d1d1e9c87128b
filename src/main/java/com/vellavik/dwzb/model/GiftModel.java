/*
 * Describes one gift: id, name, static and animated image addresses, status and level codes, three
 * separate price amounts, the experience and contribution it adds, a display level name and a gift
 * type. It is a plain bean with accessor pairs, plus a public isSelected flag that holds selection
 * state beside the server values.
 */
package com.vellavik.dwzb.model;

public class GiftModel {
	// { "id":"1","name":"玫瑰花","img_url":"img/20150622/1435544015043.png"}

	private int id;// 礼物id
	private String name;// 礼物名称
	private String img_url;// 礼物图片地址
	
	private int status;// 礼物状态 00：启用中 01：禁用 02：删除
	/**
	 * Any int is stored; nothing here ties level_id to whether gif_img_url is present.
	 */
	private int level_id;// 1,2,3,4普通礼物，显示静态图，5：动画特效礼物，显示动态图
	private String gif_img_url;// 礼物动态图片地址

	/**
	 * Public with no accessors, and defaults to false.
	 */
	public boolean isSelected = false;// 是否选中
	/**
	 * The three prices are independent longs; a gift may have any combination set, and each
	 * defaults to 0.
	 */
	private long red_joker_money;// 火星元
	private long black_joker_money;// 土豪币
	private long bean_money;// 平民豆
	
	/**
	 * Experience and contribution gains are ints, defaulting to 0 when not set.
	 */
	private int add_anchor_experience;// 添加到主播的经验
	private int add_user_experience;// 添加到用户的经验
	private int add_contribution;// 添加到用户的贡献值
	private String level_name;// 用来区别显示

	/**
	 * No meaning for its values is defined in this class.
	 */
	private int gift_type;

	public int getGift_type() {
		return gift_type;
	}

	public void setGift_type(int gift_type) {
		this.gift_type = gift_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLevel_id() {
		return level_id;
	}

	public void setLevel_id(int level_id) {
		this.level_id = level_id;
	}

	public String getGif_img_url() {
		return gif_img_url;
	}

	public void setGif_img_url(String gif_img_url) {
		this.gif_img_url = gif_img_url;
	}

	public long getRed_joker_money() {
		return red_joker_money;
	}

	public void setRed_joker_money(long red_joker_money) {
		this.red_joker_money = red_joker_money;
	}

	public long getBlack_joker_money() {
		return black_joker_money;
	}

	public void setBlack_joker_money(long black_joker_money) {
		this.black_joker_money = black_joker_money;
	}

	public long getBean_money() {
		return bean_money;
	}

	public void setBean_money(long bean_money) {
		this.bean_money = bean_money;
	}

	public int getAdd_anchor_experience() {
		return add_anchor_experience;
	}

	public void setAdd_anchor_experience(int add_anchor_experience) {
		this.add_anchor_experience = add_anchor_experience;
	}

	public int getAdd_user_experience() {
		return add_user_experience;
	}

	public void setAdd_user_experience(int add_user_experience) {
		this.add_user_experience = add_user_experience;
	}

	public int getAdd_contribution() {
		return add_contribution;
	}

	public void setAdd_contribution(int add_contribution) {
		this.add_contribution = add_contribution;
	}

	public String getLevel_name() {
		return level_name;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}
}
