/*
 * Holds one account ledger record: a user id, a payment order id, a creation time kept as text, a
 * behavior and a reason string, three separate money amounts, and a name and count for whatever
 * the entry corresponds to. It is a plain Serializable bean with one getter/setter pair per field
 * and no logic, so every value reads back exactly as it was last set.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	/**
	 * Fixed at 1; changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All numeric fields are boxed Integer, so they read back null until set, and unboxing such a
	 * getter result into an int throws NullPointerException.
	 */
	private Integer id;
	private String pay_order_id;
	private Integer user_id;
	private String create_time;
	private String behavior;
	private Integer red_joker_money;
	private Integer black_joker_money;
	private Integer bean_money;
	private String corresponding_name;
	private Integer corresponding_num;
	private String reason;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public String getPay_order_id() {
		return pay_order_id;
	}
	public void setPay_order_id(String pay_order_id) {
		this.pay_order_id = pay_order_id;
	}
	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getBehavior() {
		return behavior;
	}
	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}
	public Integer getRed_joker_money() {
		return red_joker_money;
	}
	public void setRed_joker_money(Integer red_joker_money) {
		this.red_joker_money = red_joker_money;
	}
	public Integer getBlack_joker_money() {
		return black_joker_money;
	}
	public void setBlack_joker_money(Integer black_joker_money) {
		this.black_joker_money = black_joker_money;
	}
	public Integer getBean_money() {
		return bean_money;
	}
	public void setBean_money(Integer bean_money) {
		this.bean_money = bean_money;
	}
	public String getCorresponding_name() {
		return corresponding_name;
	}
	public void setCorresponding_name(String corresponding_name) {
		this.corresponding_name = corresponding_name;
	}
	public Integer getCorresponding_num() {
		return corresponding_num;
	}
	public void setCorresponding_num(Integer corresponding_num) {
		this.corresponding_num = corresponding_num;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	
}
