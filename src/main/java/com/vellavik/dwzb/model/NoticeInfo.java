/*
 * Read-only notice with a title and a url, and no setters.
 */
package com.vellavik.dwzb.model;

public class NoticeInfo {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
