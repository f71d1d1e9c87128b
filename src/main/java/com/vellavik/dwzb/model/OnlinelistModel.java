/*
 * Read-only wrapper around a rankList of UserModel entries.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class OnlinelistModel {
    private List<UserModel> rankList;

    public List<UserModel> getRankList() {
        return rankList;
    }
}
