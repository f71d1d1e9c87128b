package com.vellavik.dwzb.model;

public class GiftTypeInfo {
	/** 礼品类型 */
	public String id;
	/** 礼品名称 */
	public String draw_name;
	/** 礼品icon */
	public String icon;
	/** 惊喜物品价格 */
	public String draw_price;
	/** 超惊喜物品价格 */
	public String multi_draw_price;
	/** 是否可用 1：可用 0:不可用 */
	public String status;
	
	public String link_url;
}
