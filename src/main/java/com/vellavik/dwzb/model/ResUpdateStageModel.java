/*
 * One resource entry in an update: a display name, a package name, a code and a size. The size is
 * a long, so values above Integer.MAX_VALUE fit; it reads 0 until set.
 */
package com.vellavik.dwzb.model;

public class ResUpdateStageModel {
	/** 资源名称 */
	private String name;
	/** 资源包名称 */
	private String dl_name;
	/** 资源编码 */
	private String code;
	/** 文件大小 */
	private long filesize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDl_name() {
		return dl_name;
	}

	public void setDl_name(String dl_name) {
		this.dl_name = dl_name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	
	

}
