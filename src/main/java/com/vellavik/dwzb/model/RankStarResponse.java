/*
 * Serializable wrapper around one list of StarRankList entries; the list is null until the setter
 * stores one.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;
import java.util.List;

public class RankStarResponse implements Serializable {
    private List<StarRankList> rankList;

    public List<StarRankList> getRankList() {
        return rankList;
    }

    public void setRankList(List<StarRankList> rankList) {
        this.rankList = rankList;
    }
}
