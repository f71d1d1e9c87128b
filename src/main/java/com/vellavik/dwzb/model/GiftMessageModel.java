/*
 * Mutable gift-message record with a getter and a setter for most fields. giftToken, name and
 * imgUrl can only be set, because no getter returns them here.
 */
package com.vellavik.dwzb.model;

public class GiftMessageModel {
    private int giftID;
    private String giftToken;
    private int giftCount;
    /**
     * Kept as a String, whereas GiftTokenModel.getGiftAccCount returns an int, so copying a value
     * from one to the other needs a conversion such as String.valueOf.
     */
    private String giftAccCount;
    private String name;
    private String giftName;
    /**
     * Stored as an int rather than a boolean; this class only stores the value and gives it no
     * meaning.
     */
    private int isLuck;
    private String imgUrl;
    private String drawName;

    public int getGiftID() {
        return giftID;
    }

    public void setGiftID(int giftID) {
        this.giftID = giftID;
    }

    public void setGiftToken(String giftToken) {
        this.giftToken = giftToken;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftAccCount() {
        return giftAccCount;
    }

    public void setGiftAccCount(String giftAccCount) {
        this.giftAccCount = giftAccCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getIsLuck() {
        return isLuck;
    }

    public void setIsLuck(int isLuck) {
        this.isLuck = isLuck;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDrawName() {
        return drawName;
    }

    public void setDrawName(String drawName) {
        this.drawName = drawName;
    }
}
