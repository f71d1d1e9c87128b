/*
 * Serializable channel whose id and title can be read and set. selected can only be set, because
 * no getter returns it here.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class ChannelModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
