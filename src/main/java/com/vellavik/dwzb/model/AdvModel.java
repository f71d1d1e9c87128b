/*
 * Serializable holder of an advert's link address and content text, with getters only and no code
 * here that assigns them.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class AdvModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String link_address;
    private String content;

    public String getLink_address() {
        return link_address;
    }

    public String getContent() {
        return content;
    }
}
