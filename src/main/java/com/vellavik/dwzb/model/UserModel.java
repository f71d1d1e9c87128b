/*
 * Holds one user's profile as a mutable bean with a getter and setter for each instance field and
 * no other logic. Values arrive either through the setters or through Gson reflection, and the
 * class implements Serializable so instances can also go through Java object serialization. Only
 * mobilephone carries an annotation that gives it a different external name from its Java name.
 */
package com.vellavik.dwzb.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one is what Gson and Java
 * deserialization rely on to create instances.
 */
public class UserModel implements Serializable{
	
	/**
	 * Java serialization compares this id on read; keeping it fixed at 1L lets streams written
	 * before a field change still load, with added fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String id ;
	private String login_name ;
	private String email ;
	/**
	 * The int and long fields are primitives, so a JSON payload that omits them leaves 0 rather
	 * than null, and a caller cannot tell "absent" from "zero".
	 */
	private int sex ;
	private String level_id;
	private String nickname; 
	private int status ;
	/**
	 * Gson reads and writes this field under the JSON key "mobile", while the Java field and its
	 * accessors keep the name mobilephone.
	 */
	@SerializedName("mobile")
	private String mobilephone ;
	private String certificate_url_1 ;
	private String certificate_url_2 ;
	private String check_status ;
	private String from_type ;
	private String registertime ;
	private String phone_confirm ;
	private String email_confirm ;
	private String type; 
	private String realname_confirm ;
	private String area ;	
	private int user_rank ;//用户等级
	private long user_experience ;//用户当前经验值
	private long current_rank_user_need_total_experience ;
	private int anchor_rank ;
	private long anchor_experience ;
	private long current_rank_anchor_need_total_experience ;
	private String qq_id ;
	/**
	 * These balances are long, so values beyond the int range such as 3000000000 still fit without
	 * overflow.
	 */
	private long red_joker_money ;
	private long black_joker_money ;
	private long bean_money ;	
	private int is_anchor;
	private int is_talent;	
	private String user_sign ;
	private String privateKey ;
	private String small_head_url ;
	private String big_head_url ;
	private int if_receive_push ;
	/**
	 * Unlike the neighbouring counters this is a String, so it is null until set and is passed
	 * through as given with no parsing.
	 */
	private String restTimeString;
	private long contribution ;
	private int guard_type;//用户当前的守护类型
	private int user_type;//用户类型
	private int sun_num;
	public int getGuard_type() {
		return guard_type;
	}
	public void setGuard_type(int guard_type) {
		this.guard_type = guard_type;
	}
	public int getUser_type() {
		return user_type;
	}
	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
	public String getRestTimeString() {
		return restTimeString;
	}
	public void setRestTimeString(String restTimeString) {
		this.restTimeString = restTimeString;
	}
	public long getContribution() {
		return contribution;
	}
	public void setContribution(long contribution) {
		this.contribution = contribution;
	}
	
	public int getSun_num() {
		return sun_num;
	}
	public void setSun_num(int sun_num) {
		this.sun_num = sun_num;
	}
	/**
	 * Static, so it is not an instance property and Gson's default exclusion of static fields
	 * keeps serialVersionUID out of the JSON.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLogin_name() {
		return login_name;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	
	public String getLevel_id() {
		return level_id;
	}
	public void setLevel_id(String level_id) {
		this.level_id = level_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Returns the value Gson stored from the "mobile" key; the accessor name follows the Java
	 * field, not the JSON key.
	 */
	public String getMobilephone() {
		return mobilephone;
	}
	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}
	public String getCertificate_url_1() {
		return certificate_url_1;
	}
	public void setCertificate_url_1(String certificate_url_1) {
		this.certificate_url_1 = certificate_url_1;
	}
	public String getCertificate_url_2() {
		return certificate_url_2;
	}
	public void setCertificate_url_2(String certificate_url_2) {
		this.certificate_url_2 = certificate_url_2;
	}
	public String getCheck_status() {
		return check_status;
	}
	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}
	public String getFrom_type() {
		return from_type;
	}
	public void setFrom_type(String from_type) {
		this.from_type = from_type;
	}
	public String getRegistertime() {
		return registertime;
	}
	public void setRegistertime(String registertime) {
		this.registertime = registertime;
	}
	public String getPhone_confirm() {
		return phone_confirm;
	}
	public void setPhone_confirm(String phone_confirm) {
		this.phone_confirm = phone_confirm;
	}
	public String getEmail_confirm() {
		return email_confirm;
	}
	public void setEmail_confirm(String email_confirm) {
		this.email_confirm = email_confirm;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRealname_confirm() {
		return realname_confirm;
	}
	public void setRealname_confirm(String realname_confirm) {
		this.realname_confirm = realname_confirm;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getUser_rank() {
		return user_rank;
	}
	public void setUser_rank(int user_rank) {
		this.user_rank = user_rank;
	}
	public long getUser_experience() {
		return user_experience;
	}
	public void setUser_experience(long user_experience) {
		this.user_experience = user_experience;
	}
	/**
	 * Stored and returned as given; nothing here checks it against user_experience or user_rank,
	 * so keeping them consistent is up to the caller.
	 */
	public long getCurrent_rank_user_need_total_experience() {
		return current_rank_user_need_total_experience;
	}
	/**
	 * Plain assignment with no check, so negative or mismatched values are accepted as given.
	 */
	public void setCurrent_rank_user_need_total_experience(
			long current_rank_user_need_total_experience) {
		this.current_rank_user_need_total_experience = current_rank_user_need_total_experience;
	}
	public int getAnchor_rank() {
		return anchor_rank;
	}
	public void setAnchor_rank(int anchor_rank) {
		this.anchor_rank = anchor_rank;
	}
	public long getAnchor_experience() {
		return anchor_experience;
	}
	public void setAnchor_experience(long anchor_experience) {
		this.anchor_experience = anchor_experience;
	}
	public long getCurrent_rank_anchor_need_total_experience() {
		return current_rank_anchor_need_total_experience;
	}
	public void setCurrent_rank_anchor_need_total_experience(
			long current_rank_anchor_need_total_experience) {
		this.current_rank_anchor_need_total_experience = current_rank_anchor_need_total_experience;
	}
	public String getQq_id() {
		return qq_id;
	}
	public void setQq_id(String qq_id) {
		this.qq_id = qq_id;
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
	public int getIs_anchor() {
		return is_anchor;
	}
	public void setIs_anchor(int is_anchor) {
		this.is_anchor = is_anchor;
	}
	public int getIs_talent() {
		return is_talent;
	}
	public void setIs_talent(int is_talent) {
		this.is_talent = is_talent;
	}
	public String getUser_sign() {
		return user_sign;
	}
	public void setUser_sign(String user_sign) {
		this.user_sign = user_sign;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
	public String getSmall_head_url() {
		return small_head_url;
	}
	public void setSmall_head_url(String small_head_url) {
		this.small_head_url = small_head_url;
	}
	public String getBig_head_url() {
		return big_head_url;
	}
	public void setBig_head_url(String big_head_url) {
		this.big_head_url = big_head_url;
	}
	/**
	 * An int rather than a boolean, so any integer a caller or payload supplies is stored
	 * unchanged; no mapping to true or false happens in this class.
	 */
	public int getIf_receive_push() {
		return if_receive_push;
	}
	/**
	 * Plain assignment with no range check, so any integer such as 2 or -1 is kept exactly as
	 * passed.
	 */
	public void setIf_receive_push(int if_receive_push) {
		this.if_receive_push = if_receive_push;
	}

	

}
