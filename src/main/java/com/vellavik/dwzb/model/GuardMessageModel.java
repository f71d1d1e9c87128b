/*
 * Wraps a single list of user records, which stays null until the setter is called.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class GuardMessageModel {
    private List<UserModel> guardList;

    public List<UserModel> getGuardList() {
        return guardList;
    }

    public void setGuardList(List<UserModel> guardList) {
        this.guardList = guardList;
    }
}
