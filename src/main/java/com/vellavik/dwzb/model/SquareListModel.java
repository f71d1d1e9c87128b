/*
 * Read-only pair of lists: columns holds ColumnModel, while columnList, despite its name, holds
 * AnchorRoomModel.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class SquareListModel {
    private List<ColumnModel> columns;
    private List<AnchorRoomModel> columnList;

    public List<ColumnModel> getColumns() {
        return columns;
    }

    public List<AnchorRoomModel> getColumnList() {
        return columnList;
    }
}
