/*
 * Read-only wrapper exposing a single UserModel.
 */
package com.vellavik.dwzb.model;

public class SunModel {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
