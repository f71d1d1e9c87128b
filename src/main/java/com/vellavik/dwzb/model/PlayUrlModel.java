/*
 * Serializable holder for nine stream address strings, one for each combination of three formats
 * (flv, rtmp, hls) and three levels (low, high, raw). Every field is a plain String stored exactly
 * as given, with no trimming or validation. Each field starts null, so a caller that chooses a
 * stream must check the chosen getter for null before use. The fields are declared in mixed order
 * rather than grouped by format, but the getters and setters match them one to one.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class PlayUrlModel implements Serializable{

	/**
	 * Fixed version constant; changing it makes previously serialized instances incompatible when
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Field names follow the pattern format, then play_url, then level; for example, hls at the
	 * high level is hls_play_url_high.
	 */
	private String flv_play_url_low;
	private String flv_play_url_high;
	private String flv_play_url_raw;
	private String rtmp_play_url_low;
	private String hls_play_url_high;
	private String rtmp_play_url_raw;
	private String rtmp_play_url_high;
	private String hls_play_url_raw;
	private String hls_play_url_low;
	
	public String getFlv_play_url_low() {
		return flv_play_url_low;
	}
	public void setFlv_play_url_low(String flv_play_url_low) {
		this.flv_play_url_low = flv_play_url_low;
	}
	public String getFlv_play_url_high() {
		return flv_play_url_high;
	}
	public void setFlv_play_url_high(String flv_play_url_high) {
		this.flv_play_url_high = flv_play_url_high;
	}
	public String getFlv_play_url_raw() {
		return flv_play_url_raw;
	}
	public void setFlv_play_url_raw(String flv_play_url_raw) {
		this.flv_play_url_raw = flv_play_url_raw;
	}
	public String getRtmp_play_url_low() {
		return rtmp_play_url_low;
	}
	public void setRtmp_play_url_low(String rtmp_play_url_low) {
		this.rtmp_play_url_low = rtmp_play_url_low;
	}
	public String getHls_play_url_high() {
		return hls_play_url_high;
	}
	public void setHls_play_url_high(String hls_play_url_high) {
		this.hls_play_url_high = hls_play_url_high;
	}
	public String getRtmp_play_url_raw() {
		return rtmp_play_url_raw;
	}
	public void setRtmp_play_url_raw(String rtmp_play_url_raw) {
		this.rtmp_play_url_raw = rtmp_play_url_raw;
	}
	public String getRtmp_play_url_high() {
		return rtmp_play_url_high;
	}
	public void setRtmp_play_url_high(String rtmp_play_url_high) {
		this.rtmp_play_url_high = rtmp_play_url_high;
	}
	public String getHls_play_url_raw() {
		return hls_play_url_raw;
	}
	public void setHls_play_url_raw(String hls_play_url_raw) {
		this.hls_play_url_raw = hls_play_url_raw;
	}
	public String getHls_play_url_low() {
		return hls_play_url_low;
	}
	public void setHls_play_url_low(String hls_play_url_low) {
		this.hls_play_url_low = hls_play_url_low;
	}
	
}
