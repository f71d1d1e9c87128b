/*
 * Read-only holder of a single int ver, read through getVer.
 */
package com.vellavik.dwzb.model;

public class ResVersion {
    private int ver;

    public int getVer() {
        return ver;
    }
}
