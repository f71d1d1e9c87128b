/*
 * Pairs a user with a sofa as one result object; both references start null and are set only
 * through the setters.
 */
package com.vellavik.dwzb.model;

public class BuySofaModel {

	private UserModel user;
	private SofaModel sofa;

	public SofaModel getSofa() {
		return sofa;
	}

	public void setSofa(SofaModel sofa) {
		this.sofa = sofa;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

}
