/*
 * Carries a text message with an int flag; when unset, the flag reads 0 and the message reads
 * null.
 */
package com.vellavik.dwzb.model;

public class NormalMessageModel {
    private int isLuck;
    private String message;

    public int getIsLuck() {
        return isLuck;
    }

    public void setIsLuck(int isLuck) {
        this.isLuck = isLuck;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
}
