/*
 * Groups three lists of users under the names local, all and seven, each set and read whole. The
 * fields have package access, so classes in this package can also reach them directly.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class AllRankModel {
	List<UserModel>local;

	List<UserModel>all;

	List<UserModel>seven;

	public List<UserModel> getLocal() {
		return local;
	}

	public void setLocal(List<UserModel> local) {
		this.local = local;
	}

	public List<UserModel> getAll() {
		return all;
	}

	public void setAll(List<UserModel> all) {
		this.all = all;
	}

	public List<UserModel> getSeven() {
		return seven;
	}

	public void setSeven(List<UserModel> seven) {
		this.seven = seven;
	}
	
}
