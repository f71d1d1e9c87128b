/*
 * Guard price option with read-only id, name, long price and pay_type; callers toggle the public
 * isSelected flag directly.
 */
package com.vellavik.dwzb.model;

public class GuardPriceModel {
    private int id;
    private String name;
    private long price;
    private int pay_type;
    public boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public int getPay_type() {
        return pay_type;
    }
}
