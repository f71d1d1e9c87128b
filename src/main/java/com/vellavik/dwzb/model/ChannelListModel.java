/*
 * Wraps a single list of rooms, which the setter stores and the getter returns as the same
 * reference without copying.
 */
package com.vellavik.dwzb.model;

import java.util.List;

// 关注 推荐
public class ChannelListModel {

	private List<AnchorRoomModel> channelList;

	public List<AnchorRoomModel> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<AnchorRoomModel> channelList) {
		this.channelList = channelList;
	}
}
