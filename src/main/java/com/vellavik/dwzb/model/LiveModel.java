/*
 * Holds one live room's details as a serializable bean: identity, type and status codes, images,
 * text, anchor and viewer data, tag lists and stream addresses. Each getter returns its field and
 * each setter overwrites it, with no checks, defaults or derived values, so an instance reflects
 * exactly what a caller last set. Apart from play_url, which holds a PlayUrlModel, every field is
 * a primitive or a String.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class LiveModel implements Serializable {

	/**
	 * Fixed so previously serialized instances still deserialize; changing it makes reading them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/** 房间号 */
	private long id;
	/** 房间类型，1：大陆房；2：美国房 */
	private int room_type;
	/** 最大图路径 */
	private String max_img_path;
	/** 最小图路径 */
	private String min_img_path;
	/** 房间状态0没有0人数,1开启状态0有人数,2未开启状态  */
	private int room_status;
	
	/**
	 * Kept apart from room_status; nothing here links the two, and any int is accepted.
	 */
	private int status;
	
	/** 房间简介 */
	private String introduce;
	
	/** 房间公告 */
	private String notice;
	/** 主播id */
	private long anchor_id;
	/** 直播间标题 */
	private String title;
	
	/**当前房间在线人数*/
	private long curr_online_num;
	
	/**直播间类型标签id */
	private String tag_type_ids;
	/** 直播间类型标签名 */
	private String tag_type_names;
	/** 直播间二维码图片地址 */
	private String two_dimension_code_path;
	
	/** 推流通道: 1代表 通道1,2代表 通道2,3代表 通道3,4代表 通道4  */
	private long stream_channel_id;
	
	private String mark;
	
	private int column_id;
	/**
	 * No code here keeps hls_url, rtmp_url and play_url consistent with each other; each setter
	 * changes only its own field.
	 */
	private String hls_url;
	private String rtmp_url;
	private String nickname;
	private String small_head_url;
	private String big_head_url;
	
	/**
	 * Serializing a LiveModel also writes this object, so a non-null value whose class is not
	 * Serializable makes writeObject throw NotSerializableException.
	 */
	private PlayUrlModel play_url;
	/**
	 * Accessor names keep the underscored field names, so JavaBeans introspection reports
	 * properties such as "room_type" and "anchor_id" rather than camel-cased ones.
	 */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getRoom_type() {
		return room_type;
	}
	public void setRoom_type(int room_type) {
		this.room_type = room_type;
	}
	public String getMax_img_path() {
		return max_img_path;
	}
	public void setMax_img_path(String max_img_path) {
		this.max_img_path = max_img_path;
	}
	public String getMin_img_path() {
		return min_img_path;
	}
	public void setMin_img_path(String min_img_path) {
		this.min_img_path = min_img_path;
	}
	public int getRoom_status() {
		return room_status;
	}
	public void setRoom_status(int room_status) {
		this.room_status = room_status;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public long getAnchor_id() {
		return anchor_id;
	}
	public void setAnchor_id(long anchor_id) {
		this.anchor_id = anchor_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * A long, like id and anchor_id, so large counts need no narrowing; the setter still accepts
	 * negative values unchanged.
	 */
	public long getCurr_online_num() {
		return curr_online_num;
	}
	public void setCurr_online_num(long curr_online_num) {
		this.curr_online_num = curr_online_num;
	}
	public String getTag_type_ids() {
		return tag_type_ids;
	}
	public void setTag_type_ids(String tag_type_ids) {
		this.tag_type_ids = tag_type_ids;
	}
	public String getTag_type_names() {
		return tag_type_names;
	}
	public void setTag_type_names(String tag_type_names) {
		this.tag_type_names = tag_type_names;
	}
	public String getTwo_dimension_code_path() {
		return two_dimension_code_path;
	}
	public void setTwo_dimension_code_path(String two_dimension_code_path) {
		this.two_dimension_code_path = two_dimension_code_path;
	}
	public long getStream_channel_id() {
		return stream_channel_id;
	}
	public void setStream_channel_id(long stream_channel_id) {
		this.stream_channel_id = stream_channel_id;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public int getColumn_id() {
		return column_id;
	}
	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}
	public String getRtmp_url() {
		return rtmp_url;
	}
	public void setRtmp_url(String rtmp_url) {
		this.rtmp_url = rtmp_url;
	}
	public String getHls_url() {
		return hls_url;
	}
	public void setHls_url(String hls_url) {
		this.hls_url = hls_url;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * Returns the stored reference itself, so changes made through it show up in this model too.
	 */
	public PlayUrlModel getPlay_url() {
		return play_url;
	}
	public void setPlay_url(PlayUrlModel play_url) {
		this.play_url = play_url;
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
	
}
