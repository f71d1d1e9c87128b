/*
 * Generic chat-message envelope. It holds a message type and status, the sender's id, type, rank,
 * role, guard type, nickname and small head URL, and a payload obj whose type T the caller picks.
 * roomID, anchorID and userRole have setters only, so this class never returns them. Every other
 * field has a matching getter and setter.
 */
package com.vellavik.dwzb.model;

public class MessageModel<T> {
    private int messageType;
    /**
     * roomID and anchorID are longs while userID is a String, so ids of the two kinds can't be
     * compared or swapped without conversion.
     */
    private long roomID;
    private long anchorID;
    private String userID;
    private int userType;
    private int userRank;
    private int userRole;
    private int guardType;
    private String nickname;
    private int status;
    private String small_head_url;
    /**
     * Because of type erasure, obj is not checked at runtime. getObj returns whatever was set, and
     * a mismatched T shows up as a ClassCastException where the caller uses the value.
     */
    private T obj;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setRoomID(long roomID) {
        this.roomID = roomID;
    }

    public void setAnchorID(long anchorID) {
        this.anchorID = anchorID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getGuardType() {
        return guardType;
    }

    public void setGuardType(int guardType) {
        this.guardType = guardType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSmall_head_url() {
        return small_head_url;
    }

    public void setSmall_head_url(String small_head_url) {
        this.small_head_url = small_head_url;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
