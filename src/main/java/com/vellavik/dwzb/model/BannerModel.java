/*
 * Serializable banner entry with read-only type and small_pic and a settable customObject.
 * Serializing it throws NotSerializableException if customObject holds a non-serializable value.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class BannerModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String small_pic;
    private Object customObject;

    public String getType() {
        return type;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public Object getCustomObject() {
        return customObject;
    }

    public void setCustomObject(Object customObject) {
        this.customObject = customObject;
    }
}
