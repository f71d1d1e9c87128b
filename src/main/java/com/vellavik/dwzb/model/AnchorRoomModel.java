/*
 * Describes one live room and its anchor: identity and state codes, title and text, cover and
 * avatar images, stream and playback addresses, tags, and display settings for orientation and
 * screen mode. It is a Serializable bean with accessor pairs and no logic, and nothing here checks
 * codes against their documented ranges or keeps related fields consistent. The room can carry a
 * nested PlayUrlModel and a public isLoading flag, which is reachable both directly and through
 * isLoading()/setLoading().
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class AnchorRoomModel implements Serializable {
	/**
	 * Fixed at 1 and also exposed by the static getSerialversionuid(); changing it breaks
	 * deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive long, so an unset id reads as 0 and cannot be told apart from a real id of 0.
	 */
	private long id;//房间id
	private int status;//房间状态 00-初始状态，01-关闭，02-直播中，03-暂停直播，04-创建时

	private String last_play_time;
	private int room_type;//房间类型 0-默认，1-锁
	private long anchor_id;//用户id
	private String title;//房间标题
	/**
	 * Kept separately from status; setting one never updates the other.
	 */
	private int room_status;//房间状态
	/**
	 * Same 0/1 meaning as orientation below, yet the two are independent fields and may disagree.
	 */
	private int room_style;//0:竖屏现实，1：横屏显示
	/**
	 * Counts here are strings, and so is variable_online_num, so callers must parse them; a null
	 * or non-numeric value is passed through unchanged.
	 */
	private String follow_num;//关注人数

	private String introduce;//房间介绍
	private String notice;

	private String max_img_path;//房间封面图
	private String min_img_path;//房间封面图的缩略图

	private String stream_channel_id;//直播平台的流ID
	private String mark;//其值为手机型号
	private String column_id;//专区ID
	private String rtmp_url;//RTMP播放地址
	private String hls_url;//HLS播放地址
	private String variable_online_num;//在线人数
	private String nickname ;//用户昵称
	private String small_head_url ;//头像缩略图
	private String big_head_url;//头像图片
	/**
	 * If Java serialization is used while this is non-null, PlayUrlModel must itself be
	 * Serializable, or writing this object throws NotSerializableException.
	 */
	private PlayUrlModel play_url;//播放地址实体
	private String anchor_rank;//主播等级
	
	/**
	 * Ids and names are two unrelated strings; any pairing between them is not enforced here.
	 */
	private String tag_type_ids;//房间标签类型id
	private String tag_type_names;//房间标签类型名称
	private String two_dimension_code_path;//房间二维码
	
	/**
	 * The three display settings start at 0 and stay 0 unless a setter changes them.
	 */
	private int publish_tool = 0;
	/** 0:竖屏现实，1：横屏显示 */
	private int orientation = 0;
	private int screen_mode = 0;
	
	/**
	 * Public and not transient, so it is serialized with the room and can be changed without going
	 * through setLoading().
	 */
	public boolean isLoading = false;
	
	public int getPublish_tool() {
		return publish_tool;
	}

	public void setPublish_tool(int publish_tool) {
		this.publish_tool = publish_tool;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getScreen_mode() {
		return screen_mode;
	}

	public void setScreen_mode(int screen_mode) {
		this.screen_mode = screen_mode;
	}

	public String getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(String follow_num) {
		this.follow_num = follow_num;
	}

	public int getRoom_style() {
		return room_style;
	}

	public void setRoom_style(int room_style) {
		this.room_style = room_style;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public String getVariable_online_num() {
		return variable_online_num;
	}

	public void setVariable_online_num(String variable_online_num) {
		this.variable_online_num = variable_online_num;
	}

	/**
	 * Static, so it reports the class constant rather than anything about this instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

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

	public String getStream_channel_id() {
		return stream_channel_id;
	}

	public void setStream_channel_id(String stream_channel_id) {
		this.stream_channel_id = stream_channel_id;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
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

	public PlayUrlModel getPlay_url() {
		return play_url;
	}

	public void setPlay_url(PlayUrlModel play_url) {
		this.play_url = play_url;
	}

	public String getLast_play_time() {
		return last_play_time;
	}

	public void setLast_play_time(String last_play_time) {
		this.last_play_time = last_play_time;
	}

	public String getAnchor_rank() {
		return anchor_rank;
	}

	public void setAnchor_rank(String anchor_rank) {
		this.anchor_rank = anchor_rank;
	}

}
