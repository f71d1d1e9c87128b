/*
 * Holds a notice with an anchor nickname, a gift name, a date string, a link and a title.
 */
package com.vellavik.dwzb.model;

public class FullServMessageModel {

	private String anchor_nickname;
	private String msg_url;
	private String gift_name;
	private String msg_title;
	private String date_time;

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getAnchor_nickname() {
		return anchor_nickname;
	}

	public void setAnchor_nickname(String anchor_nickname) {
		this.anchor_nickname = anchor_nickname;
	}

	/**
	 * Accessor names differ from the fields: url reads and writes msg_url, and message reads and
	 * writes msg_title, so the bean property names are url and message.
	 */
	public String getUrl() {
		return msg_url;
	}

	public void setUrl(String url) {
		this.msg_url = url;
	}

	public String getMessage() {
		return msg_title;
	}

	public void setMessage(String message) {
		this.msg_title = message;
	}

}
