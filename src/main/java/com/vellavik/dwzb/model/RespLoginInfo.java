/*
 * Pairs an identity string with a UserModel from login; both stay null until set.
 */
package com.vellavik.dwzb.model;

/**
 * 登陆信息
 */
public class RespLoginInfo {
	private String identity;// 标示符
	private UserModel user;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

}
