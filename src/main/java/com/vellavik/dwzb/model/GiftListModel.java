/*
 * Pairs a gift list with a string-to-string map named ani; both are stored and returned by
 * reference.
 */
package com.vellavik.dwzb.model;

import java.util.List;
import java.util.Map;

public class GiftListModel {
	private List<GiftModel> giftlist;
	private Map<String,String> ani;
	public List<GiftModel> getGiftlist() {
		return giftlist;
	}
	public void setGiftlist(List<GiftModel> giftlist) {
		this.giftlist = giftlist;
	}
	public Map<String, String> getAni() {
		return ani;
	}
	public void setAni(Map<String, String> ani) {
		this.ani = ani;
	}

}
