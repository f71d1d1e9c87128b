/*
 * Wraps one list of pay product entries; the getter hands back the stored list itself, which is
 * null until set.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class PayProductListModel {
    private List<PayProductModel> payProductList;

    public List<PayProductModel> getPayProductList() {
        return payProductList;
    }

    public void setPayProductList(List<PayProductModel> payProductList) {
        this.payProductList = payProductList;
    }
}
