/*
 * Mutable record in which action and effectID can be read and set. nickname and userID have
 * setters only, so this class never hands them back.
 */
package com.vellavik.dwzb.model;

public class ComeMessageModel {
    private String action;
    private int effectID;
    private String nickname;
    private String userID;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getEffectID() {
        return effectID;
    }

    public void setEffectID(int effectID) {
        this.effectID = effectID;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
