/*
 * Public fields with no accessors hold prize lists, two draw prices and a gold count; unset ints
 * read as 0.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class PrizesResult {

	/**
	 * 摇一摇返回的礼品信息.
	 */
	public List<GiftInfo> prizesList      ;
	public List<GiftInfo> prizesListChild ;
	
	/**
	 * 摇一摇开启明日之星后，采用新的返回结构
	 */
	public int draw_price; // 摇中惊喜礼物需要多少摇钱
	public int multi_draw_price; // 摇中超惊喜礼物需要多少摇钱
	public List<GiftInfo> prizes; // 礼物列表
	
	/** 表示摇中的有多少个金币 */
    public int golds;
}
