/*
 * Plain gift record with only public fields and no accessors; id and giftID are separate fields,
 * and price is kept as a string.
 */
package com.vellavik.dwzb.model;

public class GiftInfo {

	public String token;
	
	public String id;
	
	public int zone;
	
	public int count;
	
	public String name;
	
	public String img_url;
	
	public String price;
	
	public String type;
	
	public String gift_enum;
	
	public boolean guard;
	
	public String reward_type;
	
	public String reward_animate_type;
	
	public String prize_id;
	
	public int prize_count;
	
	public String giftID;
	public int sun_count;
	
	public String texture;
	
	public String draw_type;
}
