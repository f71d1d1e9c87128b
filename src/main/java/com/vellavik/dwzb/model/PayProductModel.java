/*
 * Serializable, read-only pay product with an int id, a name, a description, a double price and an
 * int recommendFlag. A double may not hold decimal amounts exactly, so format the price before
 * showing it.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class PayProductModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String payName;
    private String payDesc;
    private double price;
    private int recommendFlag;

    public int getId() {
        return id;
    }

    public String getPayName() {
        return payName;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public double getPrice() {
        return price;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }
}
