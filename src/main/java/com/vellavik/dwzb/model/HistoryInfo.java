/*
 * Adds nothing to AnchorRoomModel; it only gives these entries their own type.
 */
package com.vellavik.dwzb.model;

public class HistoryInfo extends AnchorRoomModel {
}
