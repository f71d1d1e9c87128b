/*
 * Serializable holder for three lists read together: column rooms, hot anchor rooms and banners.
 * Unlike most sibling models, each list starts as an empty ArrayList, so a fresh instance returns
 * non-null lists until a setter replaces one, possibly with null.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<ColumnRoomModel> columnRoomList = new ArrayList<ColumnRoomModel>();
	private List<AnchorRoomModel> indexHotList = new ArrayList<AnchorRoomModel>();
	private List<BannerModel> bannerList = new ArrayList<BannerModel>();
	/**
	 * Exposes the serialization version constant; changing its value makes previously serialized
	 * instances fail to deserialize with an InvalidClassException.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public List<ColumnRoomModel> getColumnRoomList() {
		return columnRoomList;
	}

	public void setColumnRoomList(List<ColumnRoomModel> columnRoomList) {
		this.columnRoomList = columnRoomList;
	}

	public List<AnchorRoomModel> getIndexHotList() {
		return indexHotList;
	}

	public void setIndexHotList(List<AnchorRoomModel> indexHotList) {
		this.indexHotList = indexHotList;
	}

	public List<BannerModel> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<BannerModel> bannerList) {
		this.bannerList = bannerList;
	}
}
