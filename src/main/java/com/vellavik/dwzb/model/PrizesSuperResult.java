/*
 * Public fields hold nested prize lists and a money amount that defaults to 0.
 */
package com.vellavik.dwzb.model;

import java.util.List;

/**
 * 摇一摇服务器返回的结构.
 */
public class PrizesSuperResult {

	/**
	 * 摇一摇返回的礼品信息.
	 */
	public List<List<GiftInfo>> prizesList     ;
	public List<PrizesResult> prizesList_    ;
	
	/** 单位:分 */
	public long red_joker_money;
}
