/*
 * Serializable column with read-only id, name and a list of AnchorRoomModel rooms. The rooms must
 * also be serializable for the list to serialize.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;
import java.util.List;

public class ColumnRoomModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private List<AnchorRoomModel> roomList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AnchorRoomModel> getRoomList() {
        return roomList;
    }
}
