/*
 * Resource update description made of a status code, an int version, a list of stage entries and a
 * download domain string. Fields are null or 0 until set, and nothing here checks status against
 * the listed codes.
 */
package com.vellavik.dwzb.model;

import java.util.List;

/**
 * 资源更新数据
 */
public class ResUpdateModel {
	/** 更新状态 OK 可更新,P 版本为评审版本,M 维护中 */
	private String status;
	private int ver;
	private List<ResUpdateStageModel> stage;
	private String dl_domain;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public List<ResUpdateStageModel> getStage() {
		return stage;
	}

	public void setStage(List<ResUpdateStageModel> stage) {
		this.stage = stage;
	}

	public String getDl_domain() {
		return dl_domain;
	}

	public void setDl_domain(String dl_domain) {
		this.dl_domain = dl_domain;
	}

}
