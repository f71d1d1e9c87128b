/*
 * Serializable server settings: image server, header upload address, socket host and port, a
 * ratios value and an agreement address. All fields are Strings stored as given, including the
 * port, so a caller needing a number must parse it, for example with Integer.parseInt, and handle
 * a NumberFormatException or a null value.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

/**
 * 服务器配置相关数据
 */
public class ServerModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 图片服务器 */
	private String img_server;
	/** 头像上传地址 */
	private String upload_header_url;
	/** socket服务器 */
	private String socket_server;
	/** socket服务器端口 */
	private String socket_port;
	/** 比例 */
	private String ratios;
	/** 协议地址 */
	private String agreement_url;
	public String getImg_server() {
		return img_server;
	}
	public void setImg_server(String img_server) {
		this.img_server = img_server;
	}
	public String getUpload_header_url() {
		return upload_header_url;
	}
	public void setUpload_header_url(String upload_header_url) {
		this.upload_header_url = upload_header_url;
	}
	public String getSocket_server() {
		return socket_server;
	}
	public void setSocket_server(String socket_server) {
		this.socket_server = socket_server;
	}
	public String getSocket_port() {
		return socket_port;
	}
	/**
	 * Keeps the port text unchanged, with no range or format check.
	 */
	public void setSocket_port(String socket_port) {
		this.socket_port = socket_port;
	}
	public String getRatios() {
		return ratios;
	}
	public void setRatios(String ratios) {
		this.ratios = ratios;
	}
	public String getAgreement_url() {
		return agreement_url;
	}
	public void setAgreement_url(String agreement_url) {
		this.agreement_url = agreement_url;
	}

}
