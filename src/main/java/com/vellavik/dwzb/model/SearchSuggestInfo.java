/*
 * Read-only holder of a single suggestion term string.
 */
package com.vellavik.dwzb.model;

public class SearchSuggestInfo {
    private String term;

    public String getTerm() {
        return term;
    }
}
