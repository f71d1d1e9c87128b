/*
 * Wraps one list of followed rooms, which is assigned and returned as the same reference with no
 * copying.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class FollowedResponse {
	private List<AnchorRoomModel> followedList;

	public List<AnchorRoomModel> getFollowedList() {
		return followedList;
	}

	public void setFollowedList(List<AnchorRoomModel> followedList) {
		this.followedList = followedList;
	}

}
