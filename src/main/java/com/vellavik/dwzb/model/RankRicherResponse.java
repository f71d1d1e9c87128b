/*
 * Wraps a single list of UserRankList entries, which stays null until the setter runs.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class RankRicherResponse {
    private List<UserRankList> rankList;

    public List<UserRankList> getRankList() {
        return rankList;
    }

    public void setRankList(List<UserRankList> rankList) {
        this.rankList = rankList;
    }
}
