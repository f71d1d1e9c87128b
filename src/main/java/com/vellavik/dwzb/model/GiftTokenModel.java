/*
 * Read-only gift-send result: the updated user, a token and an int accumulated count. VipDialog
 * reads these after a 200 response.
 */
package com.vellavik.dwzb.model;

public class GiftTokenModel {
    private UserModel user;
    private String token;
    private int giftAccCount;

    public UserModel getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public int getGiftAccCount() {
        return giftAccCount;
    }
}
