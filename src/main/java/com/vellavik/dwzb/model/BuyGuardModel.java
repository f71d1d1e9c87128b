/*
 * Read-only pair of one UserModel and a list of UserModel guards, with no setters.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class BuyGuardModel {
    private UserModel user;
    private List<UserModel> guardList;

    public UserModel getUser() {
        return user;
    }

    public List<UserModel> getGuardList() {
        return guardList;
    }
}
