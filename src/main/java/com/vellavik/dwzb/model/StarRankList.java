/*
 * Ranking entry that extends AnchorRoomModel with a user id, a user rank string and boxed gold and
 * sun totals. Because gold and sun are Long, either can be null, and unboxing one without a check
 * throws a NullPointerException.
 */
package com.vellavik.dwzb.model;

public class StarRankList extends AnchorRoomModel {
    private String user_id;
    private Long gold;
    private String user_rank;
    private Long sun;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Long getGold() {
        return gold;
    }

    public void setGold(Long gold) {
        this.gold = gold;
    }

    public String getUser_rank() {
        return user_rank;
    }

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }

    public Long getSun() {
        return sun;
    }

    public void setSun(Long sun) {
        this.sun = sun;
    }
}
