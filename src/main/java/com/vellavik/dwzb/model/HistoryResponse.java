/*
 * Read-only wrapper around a list of HistoryInfo entries, with no setter.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class HistoryResponse {
    private List<HistoryInfo> historyList;

    public List<HistoryInfo> getHistoryList() {
        return historyList;
    }
}
