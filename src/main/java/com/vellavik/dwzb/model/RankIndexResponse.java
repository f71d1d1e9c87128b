/*
 * Groups three ranking lists. richerList holds StarRankList entries, while starList and
 * starPopularityList both hold UserRankList entries. Each list is null until its setter runs.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class RankIndexResponse {
    private List<StarRankList> richerList;
    private List<UserRankList> starList;
    private List<UserRankList> starPopularityList;

    public List<StarRankList> getRicherList() {
        return richerList;
    }

    public void setRicherList(List<StarRankList> richerList) {
        this.richerList = richerList;
    }

    public List<UserRankList> getStarList() {
        return starList;
    }

    public void setStarList(List<UserRankList> starList) {
        this.starList = starList;
    }

    public List<UserRankList> getStarPopularityList() {
        return starPopularityList;
    }

    public void setStarPopularityList(List<UserRankList> starPopularityList) {
        this.starPopularityList = starPopularityList;
    }
}
