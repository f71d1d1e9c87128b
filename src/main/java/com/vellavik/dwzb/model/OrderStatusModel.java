/*
 * Read-only wrapper exposing the UserModel of an order status.
 */
package com.vellavik.dwzb.model;

public class OrderStatusModel {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
